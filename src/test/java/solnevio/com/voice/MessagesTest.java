/*
 * Tests the messages tab with Robolectric. withConversations() stores an account, sends two SMS
 * through the app's SMS controller, starts the app logged in and waits for both deliveries and two
 * recent chats. messagesTab() selects the tab, finds its list fragment and waits for two rows. The
 * other tests insert RecentChats and XmppMessage rows directly to check how a group row is split
 * and which message counts as a contact's last one.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solnevio.com.voice.model.RecentChats;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.ChatFragment;
import solnevio.com.voice.view.RcentChatFragment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** The app after SMS to Alice and Bob, sent as the chat sends them. */
	static AppDriver withConversations() {
		AppDriver.storeAccount();
		// Sent before the home screen starts; the returned messages are kept so their
		// deliveryStatus can be polled.
		final XmppMessage toAlice = BlaBlaApplication.getSMSController().sendSms("447700900111", "Hi Alice");
		final XmppMessage toBob = BlaBlaApplication.getSMSController().sendSms("4915123456789", "Hi Bob");
		final AppDriver app = AppDriver.startLoggedIn();
		// Waits for both delivery statuses to reach 1 and for two recent-chat entries, so the tab
		// has its data before tests read it.
		assertTrue(app.waitFor(() -> toAlice.deliveryStatus == 1 && toBob.deliveryStatus == 1
				&& RecentChats.getAllRecentChats().size() == 2));
		return app;
	}

	/**
	 * Returns null when no recent-chat list fragment is attached; otherwise it returns only after
	 * that list shows two rows.
	 */
	static RcentChatFragment.RecentChatListFragment messagesTab(final AppDriver app) {
		((BlaBlaHome) app.current).getSupportActionBar().setSelectedNavigationItem(BlaBlaHome.RECENT_INDEX);
		for (Fragment fragment : ((BlaBlaHome) app.current).getSupportFragmentManager().getFragments())
			if (fragment instanceof RcentChatFragment.RecentChatListFragment) {
				final ListView rows = ((RcentChatFragment.RecentChatListFragment) fragment).getListView();
				assertTrue(app.waitFor(() -> rows.getCount() == 2));
				return (RcentChatFragment.RecentChatListFragment) fragment;
			}
		return null;
	}

	@Test
	public void theTabListsConversationsAndOpensOne() {
		AppDriver app = withConversations();
		ListView rows = messagesTab(app).getListView();
		// Row 0 is Bob, whose SMS was sent second; unlike the call log, the participant extra
		// keeps the number without a +.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatFragment.class.getName(), chat.getComponent().getClassName());
		assertEquals("4915123456789", chat.getStringExtra("participant"));
	}

	@Test
	public void aGroupRowIsSplitIntoMemberAndBody() {
		AppDriver.storeAccount();
		// The group body "Ann:see you: 5pm" is split at its first colon only, so the member is
		// "Ann" and the later colon stays in the body.
		new RecentChats("g_1", "team", "Team", "Ann:see you: 5pm", new Date(), 1, 1, 0,
				RecentChats.PARTICIPANT_TYPE_GROUP, 0, 0).insert();
		// This chat is the only one stored, so index 0 is it.
		RecentChats group = RecentChats.getAllRecentChats().get(0);
		assertEquals("Ann", group.memberName);
		assertEquals("see you: 5pm", group.messageBody.toString());
		assertEquals("Team", group.name);
	}

	@Test
	public void theLastMessageOfAContactIsItsLatest() {
		AppDriver.storeAccount();
		long now = System.currentTimeMillis();
		new XmppMessage("m_1", "447700900111", null, "Older", new Date(now - 2000), 2, 1, 1, 1, 1, 0).insert();
		// "Newer" is both inserted later and dated 1 s after "Older", and it is the one returned.
		new XmppMessage("m_2", "447700900111", null, "Newer", new Date(now - 1000), 2, 1, 1, 1, 1, 0).insert();
		assertEquals("Newer", XmppMessage.getLastMessageOfTypeMessage("447700900111").body);
	}

	@Test
	public void conversationsAreDeletedOneOrAll() {
		AppDriver app = withConversations();
		RcentChatFragment.RecentChatListFragment tab = messagesTab(app);
		// Deleting one conversation takes one row from the list and one entry from the store,
		// leaving 1 of 2.
		tab.onContextItemSelected(AppDriver.contextItem(0, RcentChatFragment.RecentChatListFragment.MENU_ITEM_DELETE_RAW, 0));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, tab.getListView().getCount());
		assertEquals(1, RecentChats.getAllRecentChats().size());

		tab.onContextItemSelected(AppDriver.contextItem(0, RcentChatFragment.RecentChatListFragment.MENU_ITEM_DELETE_ALL, 0));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, tab.getListView().getCount());
		assertEquals(0, RecentChats.getAllRecentChats().size());
		// Delete-all also removes the message rows of the logged-in account, checked here with raw
		// SQL on the messages table.
		assertEquals(0, BlaBlaApplication.getDataBaseCreator().db
				.rawQuery("select * from messages where user_profile_id = ?", new String[] { "" + UserProfile.loggedInAccount.id })
				.getCount());
	}
}
