/*
 * Robolectric tests of the intents other apps hand to BlaBlaHome: an smsto URI opens the chat, a
 * tel URI fills the keypad once, a messageNotification extra opens the messages tab, and shared
 * plain text goes into the chat the user picks. home() stores an account first so that home does
 * not redirect to login.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.ChatFragment;

/** What other apps hand to BlaBlaHome. */
@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

	static AppDriver home(Intent intent) {
		AppDriver.storeAccount();
		return new AppDriver().start(BlaBlaHome.class, intent);
	}

	@Test
	public void anSmsToOpensTheChat() {
		// "%2B" decodes to a plus, and the participant extra comes out without it.
		AppDriver app = home(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:%2B447700900111")));
		assertTrue(app.follow() instanceof ChatFragment);
		assertEquals("447700900111", app.current.getIntent().getStringExtra("participant"));
	}

	@Test
	public void aTelNumberFillsTheKeypad() {
		final AppDriver app = home(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:447700900111")));
		// The tel number arrives without a plus and is shown with one.
		assertTrue(app.waitFor(() -> app.text(R.id.numberView).equals("+447700900111")));
		// Once shown, the number does not come back over what the user does next.
		app.current.findViewById(R.id.backSpaceButton).performLongClick();
		app.controller.pause().resume();
		assertEquals("", app.text(R.id.numberView));
	}

	@Test
	public void aMessageNotificationOpensTheMessagesTab() {
		AppDriver app = home(null);
		// The extra arrives at the running home through newIntent, and idle lets the app handle it
		// before the tab is read.
		app.controller.newIntent(new Intent(app.current, BlaBlaHome.class).putExtra("messageNotification", true));
		app.idle();
		assertEquals(BlaBlaHome.RECENT_INDEX, ((BlaBlaHome) app.current).mViewPager.getCurrentItem());
	}

	@Test
	public void sharedTextGoesToThePickedChat() {
		MessagesTest.withConversations();
		final AppDriver app = new AppDriver().start(BlaBlaHome.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this"));
		assertEquals(BlaBlaHome.RECENT_INDEX, ((BlaBlaHome) app.current).mViewPager.getCurrentItem());
		ListView chats = MessagesTest.messagesTab(app).getListView();
		// Picking row 1 and confirming the dialog opens that chat, with the shared text already in
		// its input box.
		chats.performItemClick(chats.getChildAt(1), 1, 1);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.follow() instanceof ChatFragment);
		assertEquals("Look at this", app.text(R.id.sendText));
	}
}
