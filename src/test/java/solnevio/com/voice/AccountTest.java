/*
 * Drives the app through AppDriver under Robolectric to check account behaviour. It covers network
 * loss and return stopping and restarting the background service and SIP registration, the status
 * after a logout, per-day transaction lookup, the side-menu rows and the timed close of a
 * backgrounded home screen. The tests share static state such as UserProfile.loggedInAccount and
 * the SIP shadow. They poll with waitFor wherever results come from other threads.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.model.Transactions;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.stubs.ShadowSipManager;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.view.About;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.BlaBlaService;
import solnevio.com.voice.view.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Opens the side menu, clicks the row and lets 100 ms run. It then takes the next activity the
	 * app started, or null when the row starts none. Taking it consumes it, so a later follow
	 * won't see it.
	 */
	static Intent tapSideMenuRow(AppDriver app, int row) {
		((BlaBlaHome) app.current).toggle();
		ListView rows = (ListView) app.current.findViewById(R.id.listView);
		rows.performItemClick(rows.getChildAt(row), row, row);
		app.run(100);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theNetworkGoingAndComingStopsAndStartsTheService() {
		final AppDriver app = LoginTest.loginWith("100200300400");
		app.waitFor(() -> app.follow() instanceof BlaBlaHome);
		assertTrue(app.waitFor(() -> app.services.containsKey(BlaBlaService.class)));
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change imitates losing the connection;
		// the saved info is restored further down.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(app.waitFor(() -> !app.services.containsKey(BlaBlaService.class)));
		assertFalse(ShadowSipManager.get().registered);
		// The stopped service no longer hears the phone.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing native call would set nativePhoneCall if the stopped service still listened.
		// The state goes back to idle afterwards so later steps see no call.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "441234");
		assertFalse(BlaBlaService.nativePhoneCall);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		((BlaBlaHome) app.current).toggle();
		assertTrue(app.waitFor(() -> app.text(R.id.contactMsg).equals("Disconnected")));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(app.waitFor(() -> ShadowSipManager.get().registered && UserController.sipConnected));
		assertTrue(app.waitFor(() -> app.text(R.id.contactMsg).equals("Connected")));
	}

	@Test
	public void aLogoutWithNoHomeOnScreenLeavesTheStatusDisconnected() {
		AppDriver app = AppDriver.startLoggedIn();
		assertEquals(UserController.CONNECTION_STATUS_CONNECTED, UserController.CONNECTION_STATUS);
		// Home is destroyed before the service stops, so no home is on screen when the logout
		// happens.
		app.controller.pause().stop().destroy();
		Context context = RuntimeEnvironment.getApplication();
		context.stopService(new Intent(context, BlaBlaService.class));
		app.run(50);
		assertFalse(ShadowSipManager.get().registered);
		assertEquals(UserController.CONNECTION_STATUS_DISCONNECTED, UserController.CONNECTION_STATUS);
	}

	@Test
	public void transactionsOfADayAreThatDaysOnly() {
		AppDriver.storeAccount();
		long now = System.currentTimeMillis();
		// Two transactions are stored three ChatTest.DAY apart. The undated query returns both,
		// while getTransactions(now) returns only t1.
		new Transactions("t1", UserProfile.loggedInAccount.id, now, "5.00", "447700900111", Transactions.TYPE_VOUCHER,
				Transactions.STATUS_SUCCESS).insert();
		new Transactions("t2", UserProfile.loggedInAccount.id, now - 3 * ChatTest.DAY, "2.00", "447700900111",
				Transactions.TYPE_VOUCHER, Transactions.STATUS_SUCCESS).insert();
		assertEquals(2, BlaBlaApplication.getUserController().getTransactions().size());
		assertEquals("t1", BlaBlaApplication.getUserController().getTransactions(now).get(0).transactionID);
		assertEquals(1, BlaBlaApplication.getUserController().getTransactions(now).size());
	}

	@Test
	public void inviteAboutAndCrashReportRows() {
		AppDriver app = AppDriver.startLoggedIn();
		// Row 0 shares an invite and row 1 opens About. About is then started from that same
		// intent so its version text can be read.
		assertEquals(Intent.ACTION_SEND, tapSideMenuRow(app, 0).getAction());
		Intent about = tapSideMenuRow(app, 1);
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		app.start(About.class, about);
		assertTrue(app.screenText().contains("Version 1.0"));
	}

	@Test
	public void crashReportsFromTheMenuAndTheCrashDialog() {
		AppDriver app = AppDriver.startLoggedIn();
		Intent report = tapSideMenuRow(app, 2);
		assertEquals(Intent.ACTION_SEND, report.getAction());
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).startsWith("<<<Tell us what went wrong>>>"));

		// The crash dialog's positive button sends a report with a different preface and finishes
		// the dialog's activity.
		app.start(CrashedHandler.class, null);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(crash.getStringExtra(Intent.EXTRA_TEXT).startsWith("<<<PLEASE ADD THE BUG DESCRIPTION HERE>>>"));
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void changingTheVoucherLogsOutToLogin() {
		final AppDriver app = AppDriver.startLoggedIn();
		assertNull(tapSideMenuRow(app, 3));
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.waitFor(() -> app.follow() instanceof LoginActivity));
		// After confirming, the stored account is inactive and the service is gone, besides the
		// screen returning to login.
		assertFalse(UserProfile.getLastLogedInAccount("00447700900123", true).active);
		assertFalse(app.services.containsKey(BlaBlaService.class));
	}

	@Test
	public void leavingHomeClosesItWhenTheCloseTimeComes() {
		AppDriver app = AppDriver.startLoggedIn();
		app.current.onBackPressed();
		// Runs CloseAppTask directly after back was pressed on home; home must then be finishing.
		BlaBlaApplication.getUserController().new CloseAppTask().run();
		app.run(50);
		assertTrue(app.current.isFinishing());
	}
}
