/*
 * Robolectric tests that drive a logged-in app through outgoing and incoming calls while
 * ShadowSipManager plays the far end and the SIP stack. The helpers call, connectedCall and
 * incomingCall bring the app to the InCall screen, and hangUp has the far end end the call with a
 * given status. Each test then checks the on-screen status, the stored last Call's status, type
 * and cost, the posted notifications, the account balance and the ringer. The static
 * CallController.currentCall is the shared state the tests poll: its pjsipId leaves -1 once the
 * SIP side holds the call, and it turns null once the call is over.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solnevio.com.voice.controller.CallController;
import solnevio.com.voice.controller.NotificationHandler;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.stubs.ShadowSipManager;
import solnevio.com.voice.stubs.VoiceService;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.InCall;

import java.math.BigDecimal;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/** Dials the number from the keypad and follows the app to the in-call screen. */
	static AppDriver call(String number) {
		// The digits are pressed on the home keypad, so they must be pressed before the app moves
		// on to the in-call screen.
		final AppDriver app = AppDriver.startLoggedIn();
		KeypadTest.press(app, number);
		app.current.findViewById(R.id.callButton).performClick();
		// Once this holds, app.current is the in-call screen, and the callers rely on that when
		// they look up R.id.status and the call buttons.
		assertTrue(app.waitFor(() -> app.follow() instanceof InCall));
		return app;
	}

	/** Ends the call from the far end once the SIP stack has it, with this status. */
	static void hangUp(AppDriver app, int status) {
		// hangUp targets the call by pjsipId, so it must wait until the SIP side has given the
		// call an id; with -1 there would be no call to end.
		assertTrue(app.waitFor(() -> CallController.currentCall.pjsipId != -1));
		ShadowSipManager.get().hangUp(CallController.currentCall.pjsipId, status);
	}

	/**
	 * Dials the first address-book person and returns only at "Connected", which the hold, mute
	 * and duration checks need.
	 */
	static AppDriver connectedCall() {
		final AppDriver app = call("447700900111");
		assertTrue(app.waitFor(() -> app.text(R.id.status).equals("Connected")));
		return app;
	}

	/** The app rung from this number, with its in-call screen. */
	static AppDriver incomingCall() {
		final AppDriver app = AppDriver.startLoggedIn();
		// The caller's number matches an address-book entry, so the incoming screen can show a
		// name.
		ShadowSipManager.get().ring("447700900111");
		assertTrue(app.waitFor(() -> app.follow() instanceof InCall));
		// The accept and reject buttons live in this layout, so the tests wait for it to show
		// before pressing them.
		assertTrue(app.waitFor(() -> app.current.findViewById(R.id.incomingCallLayout).getVisibility() == View.VISIBLE));
		return app;
	}

	static Notification[] notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow lists only notifications that are still posted, so a cancelled one drops out,
		// and a count of 0 after a call proves it was removed.
		return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
	}

	@Test
	public void anOutgoingCallDialsRingsConnectsAndIsLogged() {
		final AppDriver app = call("447700900111");
		assertTrue(app.waitFor(() -> app.text(R.id.status).equals("Ringing")));
		assertEquals("Alice Example", app.text(R.id.contactName));
		// The single notification during ringing is the ongoing-call one; it must be gone again
		// after the end, as checked below.
		assertEquals(1, notifications().length);
		assertTrue(app.waitFor(() -> app.text(R.id.status).equals("Connected")));
		// The pattern accepts 1 to 9 seconds, so the timer must have ticked at least once without
		// the test depending on exact timing.
		assertTrue(app.waitFor(() -> app.text(R.id.duration).matches("00:00:0[1-9]")));
		// The cost equals the rate the keypad shows for this number, "$0.12".
		assertEquals("Cost: $0.12", app.text(R.id.Cost));

		// The service balance changes before hanging up, so the refresh after the call has a new
		// value: 5.00 at login minus 0.12 gives 4.88.
		VoiceService.account("100200300400").balance = new BigDecimal("4.88");
		app.current.findViewById(R.id.endCallButton).performClick();
		assertTrue(app.waitFor(() -> app.text(R.id.status).equals("Ended")));
		assertTrue(app.waitFor(() -> app.current.isFinishing()));
		assertEquals(0, notifications().length);
		Call last = Call.getLastCall();
		assertEquals("447700900111", last.contact);
		// An answered call ended from this side is stored as status 7, and its cost is kept as a
		// plain decimal string with no currency sign.
		assertEquals(7, last.status);
		assertEquals("0.12", last.cost);
		// The balance is a String, so it must equal "4.88" exactly, with no other formatting.
		assertTrue(app.waitFor(() -> UserProfile.loggedInAccount.balance.equals("4.88")));

		// An empty keypad's call button brings back the last number.
		app.back();
		app.current.findViewById(R.id.callButton).performClick();
		// The recalled number comes back with a leading plus, like a typed number does.
		assertEquals("+447700900111", app.text(R.id.numberView));
	}

	@Test
	public void holdMuteSpeakerAndKeypadReachTheSipStack() {
		AppDriver app = connectedCall();
		ShadowSipManager sip = ShadowSipManager.get();
		// Each button toggles its state, so one press of each turns all three on and a second
		// press turns them off, as the shadow's flags record.
		app.current.findViewById(R.id.hold).performClick();
		app.current.findViewById(R.id.muteMic).performClick();
		app.current.findViewById(R.id.speaker).performClick();
		assertTrue(sip.held && sip.muted && sip.loudSpeaker);
		app.current.findViewById(R.id.hold).performClick();
		app.current.findViewById(R.id.muteMic).performClick();
		app.current.findViewById(R.id.speaker).performClick();
		assertFalse(sip.held || sip.muted || sip.loudSpeaker);

		app.current.findViewById(R.id.keypad).performClick();
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.keypadLayout).getVisibility());
		// With the in-call keypad open, key presses go to the SIP stack as DTMF in order and also
		// show in numberView.
		KeypadTest.press(app, "1#");
		assertEquals("1#", sip.dtmfDigits.toString());
		assertEquals("1#", app.text(R.id.numberView));
	}

	@Test
	public void anIncomingCallIsAnswered() {
		final AppDriver app = incomingCall();
		assertEquals("Alice Example", app.text(R.id.contactName));
		app.current.findViewById(R.id.acceptButton).performClick();
		assertTrue(app.waitFor(() -> app.text(R.id.status).equals("Connected")));
		// After answering, the incoming layout becomes INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, app.current.findViewById(R.id.incomingCallLayout).getVisibility());
	}

	@Test
	public void anIncomingCallIsRejected() {
		final AppDriver app = incomingCall();
		app.current.findViewById(R.id.rejectButton).performClick();
		assertTrue(app.waitFor(() -> app.text(R.id.status).equals("Ended")));
		// Both conditions are checked in one wait because the call is cleared and stored after the
		// screen already shows "Ended"; a rejected call is stored as status 11.
		assertTrue(app.waitFor(() -> CallController.currentCall == null && Call.getLastCall().status == 11));
		assertTrue(app.waitFor(() -> app.current.isFinishing()));
	}

	@Test
	public void aCallerWhoHangsUpFirstLeavesAMissedCall() throws Exception {
		final AppDriver app = incomingCall();
		// A caller who ends the call before it is answered leaves a missed call: the stored type
		// becomes 3 and one notification is posted.
		hangUp(app, 487);
		assertTrue(app.waitFor(() -> Call.getLastCall().type == 3 && notifications().length == 1));
		// The intent the notification's PendingIntent would fire is kept, so that a home screen
		// can be started with it at the end.
		Intent open = shadowOf(notifications()[0].contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("missedCall", false));

		// A second caller: the notification lists both, and a later notification of another kind
		// leaves its tap working.
		ShadowSipManager.get().ring("4915123456789");
		// hangUp reads currentCall, so it must first be the second caller's call; otherwise there
		// would be no call to end, or the wrong one.
		assertTrue(app.waitFor(() -> CallController.currentCall.contact.equals("4915123456789")));
		hangUp(app, 487);
		// The second missed call updates the same notification: there is still one, and its number
		// count is 2.
		assertTrue(app.waitFor(() -> notifications().length == 1 && notifications()[0].number == 2));
		Notification missed = notifications()[0];
		// The lines are sorted before the comparison, so their order in the notification does not
		// matter.
		assertEquals("[+447700900111, +4915123456789]", sorted(missed.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		// Posting a notification of another kind must leave the missed-call PendingIntent
		// uncancelled, or tapping the missed-call notification would do nothing.
		new NotificationHandler().generateNewUserJoinedNotification(RuntimeEnvironment.getApplication(), "Bob joined");
		assertFalse(shadowOf(missed.contentIntent).isCanceled());

		// A fresh home screen started with the missed-call intent must open on the log tab.
		BlaBlaHome home = (BlaBlaHome) new AppDriver().start(BlaBlaHome.class, open).current;
		assertEquals(BlaBlaHome.LOG_INDEX, home.mViewPager.getCurrentItem());
	}

	/**
	 * Turns the lines into Strings and sorts them, so that the output is stable; for example {"b",
	 * "a"} gives "[a, b]".
	 */
	static String sorted(CharSequence[] lines) {
		String[] texts = new String[lines.length];
		for (int i = 0; i < lines.length; i++)
			texts[i] = lines[i].toString();
		Arrays.sort(texts);
		return Arrays.toString(texts);
	}

	@Test
	public void aCallEndedBeforeAnswerAfterAnAnsweredOneIsCanceled() {
		final AppDriver first = connectedCall();
		// The first call must really have been up, with the timer running, before the far end ends
		// it with 480; it is then stored as status 12.
		assertTrue(first.waitFor(() -> first.text(R.id.duration).matches("00:00:0[1-9]")));
		hangUp(first, 480);
		assertTrue(first.waitFor(() -> CallController.currentCall == null && Call.getLastCall().status == 12));

		final AppDriver second = call("447700900111");
		assertTrue(second.waitFor(() -> CallController.currentCall.pjsipId != -1));
		// A second call ended by the user before it is answered is stored as status 8 with no
		// cost, even though the call before it was answered and charged.
		second.current.findViewById(R.id.endCallButton).performClick();
		assertTrue(second.waitFor(() -> CallController.currentCall == null));
		assertEquals(8, Call.getLastCall().status);
		assertNull(Call.getLastCall().cost);
	}

	@Test
	public void theFarEndBusyOrDecliningIsShownAndStored() {
		final AppDriver busy = call("447700900111");
		// A 486 from the far end shows "Busy" and is stored as status 9.
		hangUp(busy, 486);
		assertTrue(busy.waitFor(() -> busy.text(R.id.status).equals("Busy")));
		assertTrue(busy.waitFor(() -> CallController.currentCall == null && Call.getLastCall().status == 9));

		final AppDriver declined = call("447700900111");
		assertTrue(declined.waitFor(() -> declined.text(R.id.status).equals("Ringing")));
		// A 603 given while ringing shows "Declined" and is stored as status 10.
		hangUp(declined, 603);
		assertTrue(declined.waitFor(() -> declined.text(R.id.status).equals("Declined")));
		assertTrue(declined.waitFor(() -> CallController.currentCall == null && Call.getLastCall().status == 10));
	}

	@Test
	public void aFailedOrUnavailableCallIsShownAndStored() {
		// The stand-in has no rate for 999 and refuses the call with 404.
		final AppDriver failed = call("99912345");
		// A refused dial and a 480 while ringing both end up stored as status 12, the same status
		// as the answered call ended with 480 above.
		assertTrue(failed.waitFor(() -> CallController.currentCall == null && Call.getLastCall().status == 12));
		assertTrue(failed.waitFor(() -> failed.text(R.id.status).equals("Ended")));

		final AppDriver unavailable = call("447700900111");
		assertTrue(unavailable.waitFor(() -> unavailable.text(R.id.status).equals("Ringing")));
		hangUp(unavailable, 480);
		assertTrue(unavailable.waitFor(() -> CallController.currentCall == null && Call.getLastCall().status == 12));
	}

	@Test
	public void aPhoneCallHoldsTheVoipCallUntilItEnds() {
		AppDriver app = connectedCall();
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts at normal, so the test can see it silenced and then given back.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// The phone call rings (silenced for the VoIP call) and is answered.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "441234");
		// A phone call ringing during the VoIP call silences the ringer at once, so this check
		// needs no wait.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "441234");
		// Answering the phone call puts the VoIP call on hold, and the phone going idle takes it
		// off hold.
		assertTrue(app.waitFor(() -> ShadowSipManager.get().held));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "441234");
		assertTrue(app.waitFor(() -> !ShadowSipManager.get().held));

		// The VoIP call's end gives back the ringer the user had, and a later phone call keeps
		// the one the user chooses then.
		app.current.findViewById(R.id.endCallButton).performClick();
		assertTrue(app.waitFor(() -> CallController.currentCall == null));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// With no VoIP call left, a phone call that rings and ends must leave the mode the user
		// picked, vibrate, untouched.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "441234");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "441234");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}
}
