/*
 * Tests the call-log tab of the home screen with Robolectric. logTab() stores an account and three
 * calls, starts the app logged in, switches to the log tab and waits until the list shows two
 * rows. fragment() and rows() find the list on the current home activity, and row() renders one
 * row to read its text. The tests then drive grouping, deletion from the context menu, the details
 * screen and its menu through AppDriver, and check both the list and the stored calls.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import solnevio.com.voice.model.Call;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.ChatFragment;
import solnevio.com.voice.view.InCall;
import solnevio.com.voice.view.RecentDetails;
import solnevio.com.voice.view.RecentFragment.RecentListFragment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	/** The app with a log of two answered calls to Alice and, before them, a missed one from Bob. */
	static AppDriver logTab() {
		AppDriver.storeAccount();
		long now = System.currentTimeMillis();
		// The dates are 3 s, 2 s and 1 s before now, so the Bob call is the oldest and the last
		// Alice call the newest; the tests expect Alice's group as row 0.
		new Call(-1, 3, 0, new Date(now - 3000), "4915123456789", 8, false, false, null).insert();
		new Call(-1, 1, 65000, new Date(now - 2000), "447700900111", 7, false, false, "0.24").insert();
		new Call(-1, 1, 5000, new Date(now - 1000), "447700900111", 7, false, false, "0.12").insert();
		final AppDriver app = AppDriver.startLoggedIn();
		((BlaBlaHome) app.current).getSupportActionBar().setSelectedNavigationItem(BlaBlaHome.LOG_INDEX);
		// Three calls give two rows because the two calls to the same number form one group;
		// waitFor polls until the count is reached instead of checking once.
		assertTrue(app.waitFor(() -> rows(app).getCount() == 2));
		return app;
	}

	static ListView rows(AppDriver app) {
		return fragment(app).getListView();
	}

	/**
	 * Looks through every fragment of the current home activity; null comes back if no log list
	 * fragment is attached, and rows() would then throw a NullPointerException.
	 */
	static RecentListFragment fragment(AppDriver app) {
		for (Fragment fragment : ((BlaBlaHome) app.current).getSupportFragmentManager().getFragments())
			if (fragment instanceof RecentListFragment)
				return (RecentListFragment) fragment;
		return null;
	}

	static String row(ListView rows, int position, int id) {
		// Asks the adapter for a fresh row view (no view to reuse), so the text is read without
		// depending on which children the ListView has laid out.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	@Test
	public void callsAreGroupedWithTheirOutcomeAndDeleted() {
		AppDriver app = logTab();
		ListView rows = rows(app);
		assertEquals("+447700900111", row(rows, 0, R.id.contact_name));
		assertEquals("Outgoing Call (2)", row(rows, 0, R.id.value));
		assertEquals("+4915123456789", row(rows, 1, R.id.contact_name));
		assertEquals("Missed Call", row(rows, 1, R.id.value));
		// The missed call's time is shown on a 12-hour clock, for example "3:07 PM".
		assertTrue(row(rows, 1, R.id.date).matches("\\d+:\\d\\d [AP]M"));

		// Deleting row 1 after the confirmation removes the Bob group, and the missed-call query
		// shows it is gone from storage as well.
		fragment(app).onContextItemSelected(AppDriver.contextItem(1, RecentListFragment.MENU_ITEM_DELETE_RAW, 1));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getCount());
		assertEquals(0, Call.getAllMissedCalls().getCount());

		// Delete-all empties the list and the stored calls alike.
		fragment(app).onContextItemSelected(AppDriver.contextItem(1, RecentListFragment.MENU_ITEM_DELETE_ALL, 0));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows.getCount());
		assertEquals(0, Call.getAllCalls().getCount());
	}

	@Test
	public void detailsCallMessageAndDeleteARow() {
		final AppDriver app = logTab();
		ListView rows = rows(app);
		// Row 0 is Alice's group, so the details list holds her two calls.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(app.follow() instanceof RecentDetails);
		ListView details = (ListView) app.current.findViewById(R.id.listViewRecents);
		assertEquals(2, details.getCount());
		// A long press on the second call, the first dialog item and the confirmation delete just
		// that call: the stored total goes from 3 to 2.
		details.getOnItemLongClickListener().onItemLongClick(details, details.getChildAt(1), 1, 1);
		app.pickDialogItem(0);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, details.getCount());
		assertEquals(2, Call.getAllCalls().getCount());

		// Turning the phone recreates the screen with the same call.
		app.controller.recreate();
		// recreate() replaces the activity instance, so app.current must be read again or later
		// lookups would go to the destroyed one.
		app.current = app.controller.get();
		assertEquals("Outgoing Call", app.text(R.id.callType));

		app.current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(9));
		// The Intent is only recorded, not launched; its participant extra is the number with a
		// leading +.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatFragment.class.getName(), chat.getComponent().getClassName());
		assertEquals("+447700900111", chat.getStringExtra("participant"));
		app.current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(6));
		// The call screen is reached later, so the test keeps following started activities until
		// one is InCall.
		assertTrue(app.waitFor(() -> app.follow() instanceof InCall));
	}
}
