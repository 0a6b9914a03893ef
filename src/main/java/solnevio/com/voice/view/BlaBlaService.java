/*
 * Keeps the app's VoIP session in step with the device's telephony and audio state while the
 * service runs. onCreate registers the service with the call and webservice controllers and
 * subscribes a PhoneStateListener; onDestroy undoes both and logs out of SIP. onStartCommand runs
 * the application's Login again when the local IP address changes or more than a second has passed
 * since the last attempt. Call callbacks move audio into and out of in-call mode and ring for
 * incoming calls. A native GSM call holds the current VoIP call or silences the ringer, and
 * previousAudioState carries the user's ringer mode between these paths.
 */
package solnevio.com.voice.view;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import solnevio.com.voice.controller.CallController;
import solnevio.com.voice.controller.CallViewListener;
import solnevio.com.voice.controller.NotificationHandler;
import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.utilities.ConnectionDetector;
import solnevio.com.voice.utilities.Ringer;

import java.util.ArrayList;
import java.util.Date;

public class BlaBlaService extends Service implements CallViewListener, WebserviceListener {

	ToneGenerator toneGenerator;
	/**
	 * Static so the static stopRing can reach it; it is assigned in onCreate, so ringing relies on
	 * the service having been created.
	 */
	private static Ringer ringer;
	AudioManager audioManager;
	ServicePhoneStateReceiver phoneConnectivityReceiver;
	private TelephonyManager telephonyManager;
	public final static String ExceptionTag = "BlaBlaConnectApplication , Exception==> ";
	/**
	 * Set to true by onGSMStateChanged for any non-idle native call state and back to false on
	 * idle; public static so other code can read it.
	 */
	public static boolean nativePhoneCall = false;
	/**
	 * Epoch milliseconds of the last Login started from onStartCommand; it starts at 0, so the
	 * first start passes the one-second check.
	 */
	long lastConnectingDate;
	/**
	 * True when the latest Login was triggered by an address change, false when it was triggered
	 * by the time check.
	 */
	public static boolean ipChanged = false;
	public static String oldIpAddress;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			Log.d("com.solneVio", "OnCreate serviceeeeeeeeeeeeeeeeeeeeeee");
			final PackageManager pm = getPackageManager();
			final String packageName = getPackageName();
			pm.getPackageInfo(packageName, 0);
			// These registrations make this service receive call and webservice callbacks;
			// onDestroy removes both.
			BlaBlaApplication.getCallController().addCallViewListener(this);
			BlaBlaApplication.getWebserviceController().addWebServiceViewListener(this);
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (phoneConnectivityReceiver == null) {
				phoneConnectivityReceiver = new ServicePhoneStateReceiver();
				// Only onCallStateChanged is overridden, so data-connection changes reach just the
				// base listener.
				telephonyManager.listen(phoneConnectivityReceiver, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			}
			ringer = new Ringer(this);
		} catch (Exception e) {
			// Any setup exception is only logged, and the service keeps running with whatever
			// fields were assigned before it.
			Log.d("com.solneVio", ExceptionTag, e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Acts only for a logged-in account whose userNumber is not the literal string "null".
		if (UserProfile.loggedInAccount != null) {
			if (!UserProfile.loggedInAccount.userNumber.equals("null")) {
				Date date = new Date();

				long newConnectingDate = date.getTime();
				String newIpAddress = ConnectionDetector.getLocalIpAddress();
				if (oldIpAddress != null && newIpAddress != null && !newIpAddress.equalsIgnoreCase(oldIpAddress)) {
					ipChanged = true;
					lastConnectingDate = newConnectingDate;
					Log.d("com.solneVio", "start serviceeeeeeeeeeeeeeeeeeeeeee");
					BlaBlaApplication app = (BlaBlaApplication) getApplication();
					app.Login();
				} else if (newConnectingDate - lastConnectingDate > 1000) {
					ipChanged = false;
					lastConnectingDate = newConnectingDate;
					Log.d("com.solneVio", "start serviceeeeeeeeeeeeeeeeeeeeeee");
					BlaBlaApplication app = (BlaBlaApplication) getApplication();
					app.Login();
				}
				// Stored in every case, even null, so the next start compares against this
				// address.
				oldIpAddress = newIpAddress;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("com.solneVio", "Stop serviceeeeeeeeeeeeeeeeeeeeeee");
		BlaBlaApplication.getCallController().removeCallViewListener(this);
		BlaBlaApplication.getWebserviceController().removeWebServiceViewListener(this);
		if (phoneConnectivityReceiver != null)
			telephonyManager.listen(phoneConnectivityReceiver, PhoneStateListener.LISTEN_NONE);
		// The flag is cleared before sipLogOut runs.
		UserController.sipConnected = false;
		BlaBlaApplication.getUserController().sipLogOut();
		super.onDestroy();
	}

	@Override
	public void onCallInitiated(Call call) {

	}

	@Override
	public void onCallStarted(Call call) {
		actualSetAudioInCall();

	}

	@Override
	public void onCallRinging(Call call) {

	}

	@Override
	public void onCallEnded(Call call) {
		// Audio and the in-call notification are reset for every ended call. A missed-call
		// notification is added only for a non-null call of TYPE_MISSED.
		actualUnsetAudioInCall();
		NotificationHandler.removeInCallNotification(BlaBlaService.this);
		if (call != null) {
			if (call.type == Call.TYPE_MISSED) {
				new NotificationHandler().generateMissedCallNotification(BlaBlaService.this, call, false);
			}
		}

	}

	@Override
	public void onIncomingCall(Call call) {
		if (call != null) {
			startRing();
			Intent i = new Intent(this, InCall.class);
			// NEW_TASK is needed because the activity is started from a Service context.
			// SINGLE_TOP reuses an InCall already on top instead of stacking another.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public void updateDuration(String duration) {

	}

	@Override
	public void OnReceiveFullNameResponse(String fullName) {

	}

	@Override
	public void OnReceiveBalanceResponse(String result) {
		// Only the exact text "Authentication Failed" signs the user out; any other balance result
		// is ignored.
		if (result.equals("Authentication Failed")) {
			try {
				if (UserProfile.loggedInAccount != null) {
					UserProfile.loggedInAccount.active = false;
					UserProfile.loggedInAccount.updateUserProfile();
					// The stored profile is marked inactive and saved first, then replaced in
					// memory by a fresh UserProfile.
					UserProfile.loggedInAccount = new UserProfile();
				}
				// Stops this service, disables the application's component without killing the
				// process, closes the in-chat, then opens BlaBlaHome with "finish" set to "1"
				// followed by LoginActivity. Any exception is logged.
				Intent stopIntent = new Intent(BlaBlaService.this, BlaBlaService.class);
				stopService(stopIntent);
				final PackageManager pm = getPackageManager();
				pm.setComponentEnabledSetting(BlaBlaApplication.component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				BlaBlaApplication.getUserController().closeInchatNow();
				Intent intent = new Intent(BlaBlaService.this, BlaBlaHome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("finish", "1");
				startActivity(intent);				
				final Intent loginIntent = new Intent(BlaBlaService.this, LoginActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loginIntent);
				System.gc();
			} catch (Exception e) {
				Log.d("com.solneVio", "WebserviceController: ", e);
			}
		}
	}

	@Override
	public void OnReceiveRateResponse(String rate) {

	}

	@Override
	public void OnReceiveSmsMessageResponse(WebservicesResponse webRes, Object tag) {

	}

	@Override
	public void OnReceiveCountriesResponse(ArrayList<Country> counties) {

	}

	@Override
	public void OnReceiveOperatorsResponse(ArrayList<Operator> operators) {

	}

	@Override
	public void OnReceiveProductsResponse(ArrayList<Product> products) {

	}

	@Override
	public void OnReceiveTopupResponse(WebservicesResponse webRes, Object tag) {

	}

	@Override
	public void OnReceivevoucherRechargeResponse(WebservicesResponse webRes, Object tag) {

	}

	@Override
	public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webRes, Object tag) {

	}

	@Override
	public void OnReceiveAliasResponse(String result) {

	}

	Date currentDate = new Date();

	public void startRing() {
		// A ring already in progress is left alone, so repeated incoming events don't restart the
		// system default ringtone.
		if (!ringer.isRinging()) {
			ringer.ring(Settings.System.DEFAULT_RINGTONE_URI.toString());
		} else
			Log.d("com.solneVio", "Already ringing ....");
	}

	public static void stopRing() {
		if (ringer.isRinging()) {
			ringer.stopRing();
		}
	}

	/**
	 * -1 means no ringer mode is saved; any other value is the mode to restore.
	 */
	public int previousAudioState = -1;

	/**
	 * Saves the ringer mode before switching to MODE_IN_CALL, then solos the in-call stream at
	 * maximum volume. Flags 0 means no volume UI is shown. It shares this instance's lock with
	 * actualUnsetAudioInCall.
	 */
	private synchronized void actualSetAudioInCall() {
		stopRing();
		previousAudioState = audioManager.getRingerMode();
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		final int stream = getInCallStream();
		audioManager.setStreamSolo(stream, true);
		int maxVolume = audioManager.getStreamMaxVolume(stream);
		audioManager.setStreamVolume(stream, maxVolume, 0);
	}

	private class ServicePhoneStateReceiver extends PhoneStateListener {
		/**
		 * Skips the first callback, which reports the state current at registration rather than a
		 * change.
		 */
		boolean ignoreFirstCallState = true;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (!ignoreFirstCallState) {
				Log.d("com.solneVio", "Call state has changed !" + state + " : " + incomingNumber);
				onGSMStateChanged(state, incomingNumber);
			} else {
				ignoreFirstCallState = false;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Reverses actualSetAudioInCall on the same stream from getInCallStream, and also unmutes the
	 * microphone.
	 */
	private synchronized void actualUnsetAudioInCall() {
		stopRing();
		final int stream = getInCallStream();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setRingerMode(previousAudioState);
		// Restored once; a later native call must not bring back this old mode.
		previousAudioState = -1;
		audioManager.setMicrophoneMute(false);
		audioManager.setStreamSolo(stream, false);
	}

	public void onGSMStateChanged(int state, String incomingNumber) {
		// Example: during a VoIP call a native call rings, so the ringer is silenced. Answering it
		// gives OFFHOOK, which holds the VoIP call. Hanging up gives IDLE, which unholds it.
		// Without a VoIP call, IDLE only restores any saved ringer mode.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			nativePhoneCall = false;
			if (CallController.currentCall != null) {
				BlaBlaApplication.getCallController().unHoldCall();
			} else {
				if (previousAudioState != -1) {
					audioManager.setRingerMode(previousAudioState);
					previousAudioState = -1;
				}
			}
		} else {
			nativePhoneCall = true;
			stopRing();
			// a VoIP call is in progress
			if (CallController.currentCall != null) {
				// Saved before a ringing native call is silenced, so the mode restored when the
				// VoIP call ends is the user's and not the silence set here.
				if (state == TelephonyManager.CALL_STATE_RINGING)
					previousAudioState = audioManager.getRingerMode();
				switch (state) {

				// ringing
				case TelephonyManager.CALL_STATE_RINGING:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					break;
				// OFFHOOK and any other non-idle, non-ringing state hold the VoIP call.
				case TelephonyManager.CALL_STATE_OFFHOOK:
				default:
					BlaBlaApplication.getCallController().holdCall();
					break;
				}
			}
		}
	}

	public int getInCallStream() {

		// Only the archos brand with device g7a, matched without case, uses the music stream;
		// every other device uses the voice-call stream.
		if (Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a"))
			return AudioManager.STREAM_MUSIC;
		else
			return AudioManager.STREAM_VOICE_CALL;
	}

	@Override
	public void OnReceiveVersionUpToDateResponse(VersionUpToDateResponse versionWebservicesResponse) {

	}

	@Override
	public void onLocationImageDownloaded() {

	}

	@Override
	public void OnReceiveAccountInfoResponse(ProfileInfoResponse profileInfo) {

	}

	@Override
	public void OnReceiveUpdateInfoResponse(Boolean success) {
		
	}

}
