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

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** The app after SMS to Alice and Bob, sent as the chat sends them. */
	static AppDriver withConversations() {
		AppDriver.storeAccount();
		final XmppMessage toAlice = BlaBlaApplication.getSMSController().sendSms("447700900111", "Hi Alice");
		final XmppMessage toBob = BlaBlaApplication.getSMSController().sendSms("4915123456789", "Hi Bob");
		final AppDriver app = AppDriver.startLoggedIn();
		assertTrue(app.waitFor(() -> toAlice.deliveryStatus == 1 && toBob.deliveryStatus == 1
				&& RecentChats.getAllRecentChats().size() == 2));
		return app;
	}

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
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatFragment.class.getName(), chat.getComponent().getClassName());
		assertEquals("4915123456789", chat.getStringExtra("participant"));
	}

	@Test
	public void conversationsAreDeletedOneOrAll() {
		AppDriver app = withConversations();
		RcentChatFragment.RecentChatListFragment tab = messagesTab(app);
		tab.onContextItemSelected(AppDriver.contextItem(0, RcentChatFragment.RecentChatListFragment.MENU_ITEM_DELETE_RAW, 0));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, tab.getListView().getCount());
		assertEquals(1, RecentChats.getAllRecentChats().size());

		tab.onContextItemSelected(AppDriver.contextItem(0, RcentChatFragment.RecentChatListFragment.MENU_ITEM_DELETE_ALL, 0));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, tab.getListView().getCount());
		assertEquals(0, RecentChats.getAllRecentChats().size());
		assertEquals(0, BlaBlaApplication.getDataBaseCreator().db
				.rawQuery("select * from messages where user_profile_id = ?", new String[] { "" + UserProfile.loggedInAccount.id })
				.getCount());
	}
}
