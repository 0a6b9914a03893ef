/*
 * Robolectric tests of the SMS chat screen, ChatFragment. chat() stores the account, inserts two
 * messages from one participant, one dated a day back and one a second back, then opens the chat
 * and waits for four rows: a date separator before each message. list and item read rows from the
 * list's adapter, and send types a text, presses send and confirms the dialog. The tests check the
 * separators, the character counter, delivery status and the charge, the copy and delete items of
 * the long-press menu, the call option and the sliding list with its search item.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.view.ChatFragment;
import solnevio.com.voice.view.InCall;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/** The chat with Alice, whose history holds an SMS of yesterday and one of today. */
	static AppDriver chat() {
		AppDriver.storeAccount();
		long now = System.currentTimeMillis();
		new XmppMessage("1_1", "447700900111", null, "Yesterday's news", new Date(now - DAY), 2, 1, 1, 1, 3, 0).insert();
		new XmppMessage("1_2", "447700900111", null, "Today's news", new Date(now - 1000), 2, 1, 1, 1, 3, 0).insert();
		final AppDriver app = AppDriver.startLoggedIn();
		app.start(ChatFragment.class, new Intent(RuntimeEnvironment.getApplication(), ChatFragment.class)
				.putExtra("participant", "447700900111").putExtra("isSms", true));
		// Rows are separator, message, separator, message: positions 0 and 2 hold the "Yesterday"
		// and "Today" separators, positions 1 and 3 the bodies.
		assertTrue(app.waitFor(() -> list(app).getCount() == 4));
		return app;
	}

	static ListView list(AppDriver app) {
		return (ListView) app.current.findViewById(R.id.chat_list);
	}

	static XmppMessage item(AppDriver app, int position) {
		return (XmppMessage) list(app).getAdapter().getItem(position);
	}

	static void send(AppDriver app, String text) {
		((EditText) app.current.findViewById(R.id.sendText)).setText(text);
		app.current.findViewById(R.id.send).performClick();
		// Sending asks for a confirmation, and only the positive button sends the message.
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theHistoryHasDaySeparatorsAndACounter() {
		AppDriver app = chat();
		assertEquals("Yesterday", item(app, 0).stringDate);
		assertEquals("Yesterday's news", item(app, 1).body);
		assertEquals("Today", item(app, 2).stringDate);
		// The counter shows the characters left: 160 when empty, and 160 − 5 = 155 after "Hello".
		assertEquals("160", app.text(R.id.smsCounter));
		((EditText) app.current.findViewById(R.id.sendText)).setText("Hello");
		// The test runs for a while before reading, so the counter's update has taken place.
		app.run(50);
		assertEquals("155", app.text(R.id.smsCounter));
	}

	@Test
	public void aConfirmedSmsIsDeliveredAndCharged() {
		final AppDriver app = chat();
		send(app, "See you");
		// The sent message becomes row 4, and deliveryStatus 1 marks it delivered; the balance
		// falls from 5.00 to 4.90, so one SMS is charged 0.10.
		assertTrue(app.waitFor(() -> list(app).getCount() == 5 && item(app, 4).deliveryStatus == 1));
		assertEquals("See you", item(app, 4).body);
		assertTrue(app.waitFor(() -> "4.90".equals(UserProfile.loggedInAccount.balance)));
	}

	@Test
	public void anSmsBeyondTheBalanceIsMarked() {
		final AppDriver app = chat();
		// The account's password and user as the stand-in has them for the almost empty voucher.
		UserProfile.loggedInAccount.userNumber = "00491512345678";
		UserProfile.loggedInAccount.password = "beta-secret";
		send(app, "See you");
		// Sent from the account with too little balance, the message still gets a row, but its
		// deliveryStatus is 3.
		assertTrue(app.waitFor(() -> list(app).getCount() == 5 && item(app, 4).deliveryStatus == 3));
	}

	@Test
	public void aLongPressCopiesOrDeletesThePressedMessage() {
		final AppDriver app = chat();
		ChatFragment chat = (ChatFragment) app.current;
		// contextItem's last argument is the pressed row; row 1 is the first message, so its body
		// is copied.
		chat.onContextItemSelected(AppDriver.contextItem(0, ChatFragment.MENU_ITEM_COPY_MESSAGE, 1));
		ClipboardManager clipboard = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Yesterday's news", clipboard.getText().toString());

		// Deleting the message at row 3 also removes its "Today" separator: the count goes from 4
		// to 2, leaving the "Yesterday" separator and its message.
		chat.onContextItemSelected(AppDriver.contextItem(0, ChatFragment.MENU_ITEM_DELETE_MESSAGE, 3));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.waitFor(() -> list(app).getCount() == 2));
		assertEquals("Yesterday's news", item(app, 1).body);

		// The first row too: its menu, and its deletion.
		assertTrue(list(app).showContextMenuForChild(list(app).getChildAt(0)));
		chat.onContextItemSelected(AppDriver.contextItem(0, ChatFragment.MENU_ITEM_DELETE_MESSAGE, 0));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list(app).getCount());
		assertEquals("Yesterday's news", item(app, 0).body);
	}

	@Test
	public void theChatCallsItsParticipant() {
		final AppDriver app = chat();
		// The participant option starts a call, which ends on the in-call screen.
		app.current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ChatFragment.MAINOPTION));
		assertTrue(app.waitFor(() -> app.follow() instanceof InCall));
	}

	@Test
	public void theSlidingListOfChatsAndItsSearch() {
		// searchMenuItem is static and outlives a test, so it is cleared first; otherwise a value
		// left by an earlier test would pass the final check.
		ChatFragment.searchMenuItem = null;
		final AppDriver app = chat();
		ChatFragment chat = (ChatFragment) app.current;
		chat.getSupportActionBar().getCustomView().findViewById(R.id.recentButton).performClick();
		assertTrue(chat.getSlidingMenu().isMenuShowing());
		app.run(100);
		assertNotNull(ChatFragment.searchMenuItem);
	}
}
