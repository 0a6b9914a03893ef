/*
 * Stand-in for the native SIP stack (libpjsua behind SipManager's native methods) and the
 * provider's SIP server, neither of which can be had here. A Robolectric shadow registered in
 * robolectric.properties: it registers the SIP users of the voice-service stand-in with their
 * passwords, answers calls to numbers that have a rate, remembers what the app sent it, and calls
 * SipManager's own callbacks from a thread of its own, as the native code does. ring() and
 * hangUp() play the network side.
 */
package solnevio.com.voice.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import solnevio.com.voice.controller.SipManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = SipManager.class, isInAndroidSdk = false)
public class ShadowSipManager {

	/** How long the far end takes to ring (or refuse) and then to answer, in ms. */
	public static final long ANSWER_DELAY = 1000;

	private static ShadowSipManager current;

	@RealObject
	SipManager sipManager;

	public volatile boolean registered;
	public volatile String registeredUser;
	public volatile boolean held;
	public volatile boolean muted;
	public volatile boolean loudSpeaker;
	public volatile int activeCall = -1;
	public final StringBuffer dtmfDigits = new StringBuffer();
	private static int nextCallId = 1;

	/** The shadow of the app's SipManager. */
	public static ShadowSipManager get() {
		return current;
	}

	@Implementation
	protected int init() {
		current = this;
		return 0;
	}

	@Implementation
	protected int setCodecPeriorety(String codecName, int priority) {
		return 0;
	}

	@Implementation
	protected int keepAlive() {
		return 0;
	}

	@Implementation
	protected int sipLogin(String sipUsername, String sipServer, String proxyServer, String username,
			String password, String authRealm, boolean accountForIPChangeEnabled) {
		VoiceService.Account account = VoiceService.accountOfSipUser(username);
		final boolean accepted = account != null && account.sipPassword.equals(password);
		if (accepted) {
			registered = true;
			registeredUser = username;
		}
		later(0, new Runnable() {
			public void run() {
				sipManager.onRegStateChanged(accepted ? 0 : 403);
			}
		});
		return 1;
	}

	@Implementation
	protected int sipLogOut() {
		registered = false;
		registeredUser = null;
		return 0;
	}

	@Implementation
	protected int makeCall(int userId, String remoteUser) {
		final int callId = newCallId();
		Matcher number = Pattern.compile("sip:\\+?([^@]*)@").matcher(remoteUser);
		final boolean reachable = number.find() && VoiceService.rate(number.group(1)) != null;
		activeCall = callId;
		later(0, new Runnable() {
			public void run() {
				sipManager.onCallStateChanged(callId, 1, 0);
				pause(ANSWER_DELAY);
				if (!reachable) {
					sipManager.onCallStateChanged(callId, 6, 404);
					return;
				}
				if (activeCall == callId)
					sipManager.onCallStateChanged(callId, 3, 180);
				pause(ANSWER_DELAY);
				if (activeCall == callId)
					sipManager.onCallStateChanged(callId, 5, 200);
			}
		});
		return callId;
	}

	@Implementation
	protected int answerCall(final int callId) {
		later(0, new Runnable() {
			public void run() {
				sipManager.onCallStateChanged(callId, 5, 200);
			}
		});
		return 0;
	}

	@Implementation
	protected int endCall(int callId) {
		if (activeCall == callId)
			activeCall = -1;
		return 0;
	}

	@Implementation
	protected int holdCall(int callId) {
		held = true;
		return 0;
	}

	@Implementation
	protected int unHoldCall(int callId) {
		held = false;
		return 0;
	}

	@Implementation
	protected int sendDTMFToCallId(int callId, String digits) {
		dtmfDigits.append(digits);
		return 0;
	}

	@Implementation
	protected int muteMic() {
		muted = true;
		return 0;
	}

	@Implementation
	protected int unMuteMic() {
		muted = false;
		return 0;
	}

	@Implementation
	protected int activateLoudSpeakers() {
		loudSpeaker = true;
		return 0;
	}

	@Implementation
	protected int deactivateLoudSpeakers() {
		loudSpeaker = false;
		return 0;
	}

	/** The network rings the app from this number; returns the new call's id. */
	public int ring(final String number) {
		final int callId = newCallId();
		activeCall = callId;
		later(0, new Runnable() {
			public void run() {
				sipManager.onIncomingCall(callId, "sip:" + number + "@sip.telco.example");
			}
		});
		return callId;
	}

	/** The far end ends the call with this SIP status. */
	public void hangUp(final int callId, final int status) {
		if (activeCall == callId)
			activeCall = -1;
		later(0, new Runnable() {
			public void run() {
				sipManager.onCallStateChanged(callId, 6, status);
			}
		});
	}

	/** Call ids are never reused, as the SIP stack's are not within a run. */
	private static synchronized int newCallId() {
		return nextCallId++;
	}

	private static void later(final long delay, final Runnable action) {
		new Thread(new Runnable() {
			public void run() {
				pause(delay);
				action.run();
			}
		}, "sip-stand-in").start();
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
