/*
 * Shows and drives the screen for one voice call. It copies the controller's current call, looks
 * up the callee's name on a worker thread, then shows name, status text, status colour, duration
 * and cost. Each listener method copies the Call it receives into currentCall and posts a message
 * code to a Handler that holds the activity weakly, so all view changes run in handleMessage on
 * the thread that built the activity. Button taps send DTMF digits, hold, mute, speaker, answer,
 * reject and end requests to the call controller and flip local flags. Near the ear the screen is
 * blanked either by a proximity wake lock or, where that is unavailable, by proximity sensor
 * readings that swap layouts.
 */
package solnevio.com.voice.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.AddressBookController;
import solnevio.com.voice.controller.CallController;
import solnevio.com.voice.controller.CallViewListener;
import solnevio.com.voice.controller.NotificationHandler;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.utilities.Ringer;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * Registered as a call listener in onStart and removed only in onDestroy, so call events still
 * reach it while it is stopped.
 */
public class InCall extends SherlockFragmentActivity implements
		View.OnClickListener, CallViewListener, SensorEventListener {
	ImageButton holdButton, muteButton, speakerButton, endCallButton;
	ImageButton keypadButton;
	Button acceptButton, rejectButton;
	TextView contactName, contactNumber, callStatus, duration, Cost;
	ImageView contactImage;
	/**
	 * Local copy filled through Call.clone, starting from the controller's call in onCreate and
	 * then from each listener event; the button handlers read its status and flags, not the
	 * controller's call.
	 */
	private Call currentCall;
	RelativeLayout inCallLayout;
	LinearLayout lockScreenLayout;
	protected PowerManager powerManager;
	private Sensor proximitySensor;
	LinearLayout incomingCallLayout, keypadLayout, callOptios;
	EditText phoneNumber;
	Animation toUpAnimation;
	Animation toDownAnimation, hideAnimation, showAnimation, repeatAnimation;
	/**
	 * True while the keypad is shown; onClick writes typed digits back into phoneNumber only while
	 * this is true.
	 */
	boolean keypadSelected = false;
	/**
	 * Filled by the Initialize thread before it posts INITE_VIEW; calleeName stays null when the
	 * address book has no match, and the header then shows only the number.
	 */
	String calleeName;
	String calleeNumber;
	AudioManager audioManager;
	RelativeLayout callStatusLayout;
	Initialize initialize;
	/**
	 * Built during construction, so it runs messages on the looper of the thread that created the
	 * activity.
	 */
	MyHandler handler = new MyHandler(this);
	/** Wake lock that turns the screen off while the proximity sensor is covered */
	private PowerManager.WakeLock proximityWakeLock;

	/**
	 * Indicates whether we are using the proximity sensor or not
	 */
	private boolean proximitySensorTracked = false;

	/**
	 * Set true each time sensor tracking starts in onResume and cleared by the first sensor
	 * reading.
	 */
	private boolean isFirstRun = true;

	private SensorManager sensorManager;

	/**
	 * Message codes for MyHandler; INCOMING_CALL and INITE_VIEW share one branch, as do
	 * CALL_INITED and CALL_RINGING.
	 */
	static final int INITE_VIEW = 0, CALL_INITED = 1, CALL_RINGING = 2,
			CALL_STARTED = 3, CALL_ENDED = 8, UPDATE_DURATION = 9,
			INCOMING_CALL = 10;

	/**
	 * Key feedback: a 15 ms buzz, and in normal ringer mode a 150 ms tone on the music stream.
	 */
	private static final int VIBRATE_LENGTH_MS = 15;
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final int TONE_LENGTH_MS = 150;
	private static final int TONE_RELATIVE_VOLUME = 200;
		private Ringer ringer;
	/**
	 * Bright screen lock, not reference counted, so one release frees it however many times it was
	 * acquired.
	 */
	private PowerManager.WakeLock screenLock;

	ToneGenerator toneGenerator;

	private Vibrator vibrator;

	/**
	 * When true, flips the near/far result computed in onSensorChanged.
	 */
	private static boolean INVERT_PROXIMITY_SENSOR = false;
	/**
	 * Proximity readings below 5.0 (centimetres, the platform's unit) count as near.
	 */
	private static final float PROXIMITY_THRESHOLD = 5.0F;

	/** WakeLock.release(int), looked up by reflection */
	private static Method powerLockReleaseIntMethod;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		// Window features must be requested before setContentView; the flags let this screen
		// appear over the keyguard and switch the display on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Also wakes the device on acquire and keeps the screen on briefly after release; only
		// setAudioInCall acquires it.
		screenLock = powerManager
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE,
						"com.blablaconnect.view.InCall.SCREEN");
		screenLock.setReferenceCounted(false);
		// Runs after powerManager and sensorManager are set, since it needs both to choose between
		// the proximity wake lock and the sensor.
		checkForScreenLockSupport();
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ringer = new Ringer(this);

		toUpAnimation = AnimationUtils.loadAnimation(this, R.anim.to_up_anim);
		toDownAnimation = AnimationUtils.loadAnimation(this, R.anim.to_down);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		repeatAnimation = AnimationUtils.loadAnimation(this, R.anim.repated_fade);

		setContentView(R.layout.incall);
		callStatusLayout = (RelativeLayout) findViewById(R.id.callStatus);
		contactImage = (ImageView) findViewById(R.id.contactImage);
		duration = (TextView) findViewById(R.id.duration);
		contactName = (TextView) findViewById(R.id.contactName);
		contactNumber = (TextView) findViewById(R.id.contactNumber);
		Cost = (TextView) findViewById(R.id.Cost);
		callStatus = (TextView) findViewById(R.id.status);
		speakerButton = ((ImageButton) findViewById(R.id.speaker));
		holdButton = ((ImageButton) findViewById(R.id.hold));
		keypadButton = ((ImageButton) findViewById(R.id.keypad));
		muteButton = ((ImageButton) findViewById(R.id.muteMic));

		endCallButton = (ImageButton) findViewById(R.id.endCallButton);

		acceptButton = (Button) findViewById(R.id.acceptButton);
		rejectButton = (Button) findViewById(R.id.rejectButton);
		// Starting from an empty Call keeps currentCall non-null even when the controller has no
		// call; in that case the in-call notification is removed here.
		currentCall = new Call();
		if (BlaBlaApplication.getCallController().currentCall != null) {

			currentCall.clone(BlaBlaApplication.getCallController().currentCall);
		}else {
			NotificationHandler.removeInCallNotification(this);			
		}

		phoneNumber = (EditText) findViewById(R.id.numberView);

		keypadLayout = (LinearLayout) findViewById(R.id.keypadLayout);
		callOptios = (LinearLayout) findViewById(R.id.callOptions);
		incomingCallLayout = (LinearLayout) findViewById(R.id.incomingCallLayout);
		inCallLayout = (RelativeLayout) findViewById(R.id.incallLayout);
		lockScreenLayout = (LinearLayout) findViewById(R.id.lockScreenLayout);

		// The touch is consumed, so touching the number field does not focus it or bring up the
		// keyboard; digits come only from the dial pad.
		phoneNumber.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		phoneNumber.setOnClickListener(this);

		
		// The name lookup runs off the main thread and ends by posting INITE_VIEW, which fills the
		// header and may show accept/reject.
		initialize = new Initialize(this);
		initialize.start();
		speakerButton.setOnClickListener(this);
		keypadButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		holdButton.setOnClickListener(this);
		endCallButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);

		// Created once, reused by playKeyTone for every key press and released in onDestroy.
		toneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE,
				TONE_RELATIVE_VOLUME);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Each of the twelve dial pad keys routes to onClick, which maps the view id to a shown
		// character, a tone and a DTMF send.
		ImageButton dialPadBlabutton0 = (ImageButton) findViewById(R.id.button0);
		dialPadBlabutton0.setOnClickListener(this);

		ImageButton dialPadBlabutton1 = (ImageButton) findViewById(R.id.button1);
		dialPadBlabutton1.setOnClickListener(this);

		ImageButton dialPadBlabutton2 = (ImageButton) findViewById(R.id.button2);
		dialPadBlabutton2.setOnClickListener(this);

		ImageButton dialPadBlabutton3 = (ImageButton) findViewById(R.id.button3);
		dialPadBlabutton3.setOnClickListener(this);

		ImageButton dialPadBlabutton4 = (ImageButton) findViewById(R.id.button4);
		dialPadBlabutton4.setOnClickListener(this);

		ImageButton dialPadBlabutton5 = (ImageButton) findViewById(R.id.button5);
		dialPadBlabutton5.setOnClickListener(this);

		ImageButton dialPadBlabutton6 = (ImageButton) findViewById(R.id.button6);
		dialPadBlabutton6.setOnClickListener(this);

		ImageButton dialPadBlabutton7 = (ImageButton) findViewById(R.id.button7);
		dialPadBlabutton7.setOnClickListener(this);

		ImageButton dialPadBlabutton8 = (ImageButton) findViewById(R.id.button8);
		dialPadBlabutton8.setOnClickListener(this);

		ImageButton dialPadBlabutton9 = (ImageButton) findViewById(R.id.button9);
		dialPadBlabutton9.setOnClickListener(this);

		ImageButton dialPadBlabuttonpound = (ImageButton) findViewById(R.id.buttonpound);
		dialPadBlabuttonpound.setOnClickListener(this);

		ImageButton dialPadBlabuttonstar = (ImageButton) findViewById(R.id.buttonstar);
		dialPadBlabuttonstar.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		Log.d("com.solneVio", "Method yad InCall Screen onStart()");

		super.onStart();
		// Cancels the pending close-app task, then subscribes to call events until onDestroy.
		BlaBlaApplication.getUserController().cancelCloseAppTask();
		BlaBlaApplication.getCallController().addCallViewListener(this);

	}

	@Override
	protected void onStop() {
		Log.d("com.solneVio", "Method yad InCall Screen onStop()");
		
		super.onStop();
	}

	/**
	 * Stops the lookup thread if it is still running, unsubscribes, frees both wake locks and the
	 * tone generator, and clears the contact image.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (initialize.isAlive()) {
			initialize.interrupt();			
		}

		BlaBlaApplication.getCallController().removeCallViewListener(this);
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityWakeLock.release();
		}
		// A still-held bright lock would keep the screen awake after this screen is gone.
		if (screenLock.isHeld()) {
			screenLock.release();
		}
		toneGenerator.release();
		contactImage.setImageBitmap(null);
	}

	/**
	 * Acquires the bright lock at most once; the isHeld check skips a repeat acquire, and
	 * CALL_ENDED or onDestroy releases it.
	 */
	public void setAudioInCall() {

		if (screenLock != null && (!screenLock.isHeld())) {
			screenLock.acquire();
		}
	}

	/**
	 * Holds the activity weakly so that queued messages do not keep a destroyed screen alive.
	 */
	private static class MyHandler extends Handler {
		WeakReference<InCall> inCall;

		public MyHandler(InCall inCall) {
			this.inCall = new WeakReference<InCall>(inCall);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every branch reads currentCall, which the listener method copied before sending the
			// code, so the view reflects the latest state.
			switch (msg.what) {
			case INCOMING_CALL:
			// Header fill: with no name, the number goes into contactName and contactNumber keeps
			// its layout text; the number is prefixed with a plus, so "123" shows as "+123".
			case INITE_VIEW: {
				inCall.get().contactImage
						.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
								R.drawable.picture_unknown));
				if (inCall.get().calleeName == null) {
					inCall.get().contactName
							.setText("+"+inCall.get().calleeNumber);
				} else {
					inCall.get().contactName.setText(inCall.get().calleeName);
					inCall.get().contactNumber
							.setText("+"+inCall.get().calleeNumber);
				}
				inCall.get().callStatus.setText(inCall.get().getCallStatus(
						inCall.get().currentCall.status));
				inCall.get().callStatusLayout.setBackgroundColor(inCall.get()
						.getCallStatusColor(inCall.get().currentCall.status));
				// The options row slides up only when hidden, so repeated INITE_VIEW or
				// CALL_STARTED messages do not replay the animation.
				if (inCall.get().callOptios.getVisibility() == View.INVISIBLE) {
					inCall.get().callOptios
							.startAnimation(inCall.get().toUpAnimation);
					inCall.get().callOptios.setVisibility(View.VISIBLE);
				}
				// Accept and reject show only while an incoming call rings.
				inCall.get().incomingCallLayout.setVisibility(inCall.get().currentCall.type == Call.TYPE_INCOMING
						&& inCall.get().currentCall.status == Call.STATUS_RINGING ? View.VISIBLE : View.INVISIBLE);
				break;
			}
			case CALL_INITED:
			case CALL_RINGING: {
				inCall.get().callStatus.setText(inCall.get().getCallStatus(
						inCall.get().currentCall.status));
				inCall.get().callStatusLayout.setBackgroundColor(inCall.get()
						.getCallStatusColor(inCall.get().currentCall.status));
				break;
			}
			case CALL_STARTED: {
				// A 200 ms buzz marks the connection of any call whose type is not incoming;
				// answered incoming calls get none.
				if (inCall.get().currentCall!=null&&inCall.get().currentCall.type!=Call.TYPE_INCOMING) {
					inCall.get().vibrator.vibrate(200);
				}
				
				if (inCall.get().callOptios.getVisibility() == View.INVISIBLE) {
					inCall.get().callOptios
							.startAnimation(inCall.get().toUpAnimation);
					inCall.get().callOptios.setVisibility(View.VISIBLE);
				}
				// Accept and reject are hidden once connected, whatever the call type.
				inCall.get().incomingCallLayout.setVisibility(View.INVISIBLE);
				inCall.get().callStatus.setText(inCall.get().getCallStatus(
						inCall.get().currentCall.status));
				Log.d("devlog","call States is (CALL_STARTED ) ====>"+inCall.get().getCallStatus(
						inCall.get().currentCall.status));
				inCall.get().callStatusLayout.setBackgroundColor(inCall.get()
						.getCallStatusColor(inCall.get().currentCall.status));

				break;
			}
			case CALL_ENDED: {

				// Releasing the bright lock lets the screen time out normally again.
				if (inCall.get().screenLock != null
						&& inCall.get().screenLock.isHeld()) {
					inCall.get().screenLock.release();
				}

				if (inCall.get().incomingCallLayout.getVisibility() != View.INVISIBLE) {
					inCall.get().incomingCallLayout.setVisibility(View.INVISIBLE);
				}
				// Sliding the options row down and making it invisible stops its buttons from
				// taking taps on an ended call.
				if (inCall.get().callOptios.getVisibility() == View.VISIBLE) {
					inCall.get().callOptios
							.startAnimation(inCall.get().toDownAnimation);
					inCall.get().callOptios.setVisibility(View.INVISIBLE);				
				}
				inCall.get().callStatus.setText(inCall.get().getCallStatus(
						inCall.get().currentCall.status));
				inCall.get().callStatusLayout.setBackgroundColor(inCall.get()
						.getCallStatusColor(inCall.get().currentCall.status));
				// The status band keeps fading while the ended state shows, and the posted
				// runnable closes the screen 3000 ms later.
				inCall.get().callStatusLayout.startAnimation(inCall.get().repeatAnimation);

				inCall.get().callStatusLayout.postDelayed( new Runnable() {
					@Override
					public void run() {
						
						inCall.get().finish();
					}
				},3000);
				
				break;
			}
			case UPDATE_DURATION: {
				String duration = "";
				// msg.obj carries the duration text from updateDuration; null shows an empty
				// string.
				if (msg.obj != null) {
					duration = (String) msg.obj;
				}

				inCall.get().duration.setText(duration);
				// cost is a string parsed as a double and shown with at most three decimals, so
				// "0.5" shows as "Cost: $0.5".
				if (inCall.get().currentCall.cost!=null) {
					inCall.get().Cost.setText("Cost: $"+roundThreeDecimals(Double.parseDouble(inCall.get().currentCall.cost)));	
				}
		
				break;
			}

			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The #.### pattern drops trailing zeros and uses DecimalFormat's default half-even rounding
	 * and the default locale's decimal sign: 2.0 gives "2" and 0.0625 gives "0.062", the tie going
	 * to the even digit.
	 */
	public static String roundThreeDecimals(double t) {
		DecimalFormat threeDecimals = new DecimalFormat("#.###");
		return threeDecimals.format(t);
	}

	/**
	 * Started is what shows as Connected, and what hold and mute check. Any status not listed,
	 * rejected included, shows as Ended.
	 */
	public String getCallStatus(int callState) {
		String str_callState;
		switch (callState) {
		case Call.STATUS_STARTED:
			str_callState = getString(R.string.Connected);
			break;
		case Call.STATUS_CANCELLED:
			str_callState = getString(R.string.Canceled);
			break;
		case Call.STATUS_NO_ANSWER:
			str_callState = getString(R.string.No_answer);
			break;
		case Call.STATUS_BUSY:
			str_callState = getString(R.string.Busy);
			break;
		case Call.STATUS_INITIATED:
			str_callState = getString(R.string.Dialling);
			break;
		case Call.STATUS_RINGING:
			str_callState = getString(R.string.Ringing);
			break;
		case Call.STATUS_ENDED:
			str_callState = getString(R.string.Ended);
			break;
		case Call.STATUS_DECLINED:
			str_callState = getString(R.string.Declined);
			break;
		default:
			str_callState = getString(R.string.Ended);
			break;
		}
		return str_callState;

	}

	/**
	 * ARGB values with partial alpha. Dialling and ringing share one colour, and every status
	 * other than those and started uses the default.
	 */
	public int getCallStatusColor(int callState) {
		int color;
		switch (callState) {
		case Call.STATUS_STARTED: {
			// Alpha AA (about two-thirds opaque) over green for a connected call.
			color = 0xAA2A9E00;
			break;
		}
		case Call.STATUS_INITIATED: 
		case Call.STATUS_RINGING: {
			// Alpha BB (about 73 percent opaque) over black.
			color = 0xBB000000;
			break;
		}
		default: {
			// Same alpha over orange for ended, cancelled, busy and every other status.
			color = 0xBBC95E00;
			break;
		}

		}
		return color;

	}

	@Override
	public void onClick(View v) {
		// Reads the shown digits first; each key case appends its character, so "12" plus key 3
		// becomes "123", written back at the end only while the keypad is open.
		String displayedNumber = phoneNumber.getText().toString();
		switch (v.getId()) {
		// Digit keys pass the digit itself as the tone code and send the same character as DTMF on
		// currentCall.
		case R.id.button1:
			displayedNumber += "1";

			playKeyTone(1);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "1");
			break;
		case R.id.button2:
			displayedNumber += "2";

			playKeyTone(2);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "2");
			break;
		case R.id.button3:
			displayedNumber += "3";
			playKeyTone(3);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "3");
			break;
		case R.id.button4:
			displayedNumber += "4";
			playKeyTone(4);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "4");
			break;
		case R.id.button5:
			displayedNumber += "5";
			playKeyTone(5);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "5");
			break;
		case R.id.button6:
			displayedNumber += "6";
			playKeyTone(6);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "6");
			break;
		case R.id.button7:
			displayedNumber += "7";
			playKeyTone(7);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "7");
			break;
		case R.id.button8:
			displayedNumber += "8";
			playKeyTone(8);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "8");
			break;
		case R.id.button9:
			displayedNumber += "9";
			playKeyTone(9);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "9");
			break;
		case R.id.buttonstar:
			displayedNumber += "*";
			// ToneGenerator's DTMF tones 0 to 9 match the digits.
			playKeyTone(ToneGenerator.TONE_DTMF_S);
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "*");
			break;
		case R.id.button0:
			playKeyTone(0);
			displayedNumber += "0";

			BlaBlaApplication.getCallController().dialDTMF(currentCall, "0");
			break;
		case R.id.buttonpound:
			// Pound uses the DTMF pound tone constant rather than a digit code.
			playKeyTone(ToneGenerator.TONE_DTMF_P);
			displayedNumber += "#";
			BlaBlaApplication.getCallController().dialDTMF(currentCall, "#");
			break;
		// The screen runs its own ended path as rejected rather than waiting for a callback. A
		// fresh Call is used when the controller no longer holds one.
		case R.id.rejectButton:
			BlaBlaApplication.getCallController().rejectCall();
			if (CallController.currentCall==null) {
				
				currentCall=new Call();
			}
			currentCall.status=Call.STATUS_REJECTED;
			onCallEnded(currentCall);
			break;
		case R.id.acceptButton:

			// Only asks the controller to answer; accept and reject are hidden later by the
			// CALL_STARTED message, not here.
			BlaBlaApplication.getCallController().answerCall();
			break;
		case R.id.hold:
			// Hold and mute act only on a connected call. The local flag toggles after
			// the controller call.
			if (currentCall.status == Call.STATUS_STARTED) {
				if (currentCall.isHolded) {

					// Images follow the state after the toggle: unholding shows hold_1 and holding
					// shows un_hold, each set before the controller call.
					holdButton
							.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
									R.drawable.hold_1));

					BlaBlaApplication.getCallController().unHoldCall();
				} else {

					holdButton.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
							R.drawable.un_hold));
					BlaBlaApplication.getCallController().holdCall();
				}
				if (currentCall!=null) {
					
				currentCall.isHolded = !currentCall.isHolded;
				}
			}
			
			break;
		case R.id.keypad:
			// Closing slides the keypad down and waits 300 ms before hiding it, so the slide can
			// play, then fades the contact image and status band back in.
			if (keypadSelected) {
				keypadButton.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
						R.drawable.show_keypad));
				keypadLayout.startAnimation(toDownAnimation);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						keypadLayout.setVisibility(View.INVISIBLE);
						contactImage.setVisibility(View.VISIBLE);
						callStatusLayout.setVisibility(View.VISIBLE);
						contactImage.startAnimation(showAnimation);
						callStatusLayout.startAnimation(showAnimation);
					}
				}, 300);

			} else {

				// Opening shows the keypad at once and fades out the contact image and status
				// band.
				keypadButton.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
						R.drawable.hide_keypad));
				keypadLayout.setVisibility(View.VISIBLE);
				contactImage.startAnimation(hideAnimation);
				callStatusLayout.startAnimation(hideAnimation);
				contactImage.setVisibility(View.INVISIBLE);
				callStatusLayout.setVisibility(View.INVISIBLE);

				keypadLayout.startAnimation(toUpAnimation);

			}
			// Toggled after the branch, so the write-back at the end of onClick sees the new
			// value; the keypad tap itself adds no digit.
			keypadSelected = !keypadSelected;

			break;

		case R.id.speaker:
			// Speaker switches the platform audio route directly and also tells the controller;
			// unlike hold and mute it acts in any call status.
			if (currentCall.isSpeakerActivated) {

				audioManager.setSpeakerphoneOn(false);

				speakerButton.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
						R.drawable.speaker_on));

				BlaBlaApplication.getCallController().deactivateLoudSpeakers();
			} else {

				audioManager.setSpeakerphoneOn(true);

				speakerButton.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
						R.drawable.speaker_off));
				BlaBlaApplication.getCallController().activateLoudSpeakers();
			}
			if (currentCall!=null) {
				
				currentCall.isSpeakerActivated = !currentCall.isSpeakerActivated;
			}

			break;
		case R.id.muteMic:
			if (currentCall.status == Call.STATUS_STARTED) {

				// Mute images swap the same way as hold: unmuting shows mute and muting shows
				// unmute.
				if (currentCall.isMicMuted) {
					muteButton
							.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
									R.drawable.mute));
					
					BlaBlaApplication.getCallController().unMuteMic();

				} else {
					muteButton.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(
							R.drawable.unmute));

					BlaBlaApplication.getCallController().muteMic();
				}
				if (currentCall!=null) {
					
				currentCall.isMicMuted = !currentCall.isMicMuted;

				}

			}
			break;

		// Same as reject but as ended.
		case R.id.endCallButton:
			BlaBlaApplication.getCallController().endCall();
			if (CallController.currentCall==null) {
				
				currentCall=new Call();
			}
			currentCall.status=Call.STATUS_ENDED;
			onCallEnded(currentCall);
	      
		}
		// Moving the cursor to the end keeps the newest digit in view.
		if (keypadSelected) {

			phoneNumber.setText(displayedNumber);
			phoneNumber.setSelection(phoneNumber.getText().length());
		}
	}

	/**
	 * The tone plays only in normal ringer mode, and silent gives no feedback at all.
	 */
	private void playKeyTone(int tone) {

		// Vibrate mode gives only the 15 ms buzz; normal mode plays the tone and also buzzes.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrator.vibrate(VIBRATE_LENGTH_MS);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			
			toneGenerator.startTone(tone, TONE_LENGTH_MS);
			vibrator.vibrate(VIBRATE_LENGTH_MS);			
			break;
		}
	}

	/**
	 * Each listener method copies the call into currentCall and leaves all view work to the
	 * handler through a message code.
	 */
	@Override
	public void onCallInitiated(Call call) {
		if (currentCall == null) {
			currentCall = new Call();
		}
		currentCall.clone(call);
		handler.sendEmptyMessage(CALL_INITED);
	}

	@Override
	public void onCallStarted(Call call) {
		// A null call is ignored here, as in onCallRinging and onIncomingCall, while
		// onCallInitiated and onCallEnded copy what they are given.
		if (call != null) {

			if (currentCall == null) {
				currentCall = new Call();
			}
			currentCall.clone(call);
			handler.sendEmptyMessage(CALL_STARTED);
		}
	}

	@Override
	public void onCallEnded(Call call) {
		Log.d("com.solneVio","InCall Screeen ==>onCallEnded" );
		if (currentCall == null) {
			currentCall = new Call();

		}
		currentCall.clone(call);
		handler.sendEmptyMessage(CALL_ENDED);
	}

	@Override
	public void onCallRinging(Call call) {
		if (call != null) {
			if (currentCall == null) {
				currentCall = new Call();
			}
			currentCall.clone(call);

			handler.sendEmptyMessage(CALL_RINGING);
		}
	}

	@Override
	public void onIncomingCall(Call call) {

		if (call != null) {
			if (currentCall == null) {
				currentCall = new Call();
			}
			currentCall.clone(call);
			handler.sendEmptyMessage(INCOMING_CALL);
		}

	}

	@Override
	public void updateDuration(String duration) {

		Message msg = new Message();
		msg.what = UPDATE_DURATION;
		msg.obj = duration;
		if (BlaBlaApplication.getCallController().currentCall!=null) {
			currentCall.cost=BlaBlaApplication.getCallController().currentCall.cost;
		}
		handler.sendMessage(msg);

	}

	/**
	 * proximitySensor is set only when no proximity wake lock could be made, so only then does
	 * this register; the tracked flag stops a second registration.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (proximitySensor != null) {
			if (!proximitySensorTracked) {
				isFirstRun = true;

				sensorManager.registerListener(this, proximitySensor,
						SensorManager.SENSOR_DELAY_NORMAL);

				proximitySensorTracked = true;
			}
		}
	}

	/**
	 * Unregistering stops sensor readings while the screen is not in front; onResume registers
	 * again.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if (proximitySensor != null) {
			if (proximitySensorTracked) {

				proximitySensorTracked = false;
				sensorManager.unregisterListener(this);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** ProximitySensor: while the sensor is covered the in-call layout is
	 * replaced by the lock screen layout, and restored once it is released.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// values[0] is the distance reading.
		float distance = event.values[0];

		boolean active;

		// Near needs a non-negative reading below both 5.0 and the sensor's maximum range; a
		// sensor with range 1.0 that reports 0.0 or 1.0 is near at 0.0 and far at 1.0, which is
		// not below its range.
		if (distance >= 0.0 && distance < PROXIMITY_THRESHOLD
				&& distance < event.sensor.getMaximumRange()) {
			active = true;
		} else {
			active = false;
		}


		if (INVERT_PROXIMITY_SENSOR) {
			active = !active;
		}

		Log.d("com.solneVio", "Distance is now " + distance);
		if (active) {
			Log.d("com.solneVio" ,"active nowwww " + distance );
			inCallLayout.setVisibility(View.GONE);
			lockScreenLayout.setVisibility(View.VISIBLE);
		} else {
			inCallLayout.setVisibility(View.VISIBLE);
			lockScreenLayout.setVisibility(View.GONE);
			Log.d("com.solneVio" ,"not active now nowwww " + distance );
		}

		if (isFirstRun) {
			isFirstRun = false;
		}
	}

	/**
	 * Picks the near-ear method: if the platform supports the proximity screen-off wake lock
	 * level, that lock is made and acquired, otherwise the proximity sensor is fetched for
	 * onSensorChanged.
	 */
	public void checkForScreenLockSupport() {
		if (powerManager != null) {
			try {
				boolean supportProximity = false;

				// Check for proximity wake lock support
				final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = (Integer) PowerManager.class
						.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").get(null);
				// When Utils.isCompatible accepts JELLY_BEAN_MR1, the level is tested with
				// isWakeLockLevelSupported; otherwise the mask from getSupportedWakeLockFlags is
				// ANDed with the level.
				if (Utils.isCompatible(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
					Method isWakeLockLevelSupported = powerManager.getClass()
							.getDeclaredMethod("isWakeLockLevelSupported",
									int.class);
					supportProximity = (Boolean) isWakeLockLevelSupported
							.invoke(powerManager, PROXIMITY_SCREEN_OFF_WAKE_LOCK);
				} else {
					Method getSupportedWakeLockFlags = powerManager.getClass()
							.getDeclaredMethod("getSupportedWakeLockFlags");
					int supportedFlags = (Integer) getSupportedWakeLockFlags
							.invoke(powerManager);
					supportProximity = (supportedFlags & PROXIMITY_SCREEN_OFF_WAKE_LOCK) != 0;
				}

				if (supportProximity) {
					proximityWakeLock = powerManager.newWakeLock(
							PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
					proximityWakeLock.setReferenceCounted(false);
				}

			} catch (Exception e) {
				// A reflection failure, such as a missing field or method, leaves
				// proximityWakeLock null, so the sensor path below is taken.
				Log.d("com.solneVio", "Impossible to get power manager supported wake lock flags ");
			}
			if (powerLockReleaseIntMethod == null) {
				try {
					powerLockReleaseIntMethod = proximityWakeLock.getClass()
							.getDeclaredMethod("release", int.class);
				} catch (Exception e) {
					Log.d("com.solneVio", "Impossible to get power manager release with it");
				}

			}

			// Check proximity sensor
			if (proximityWakeLock == null) {
				// getDefaultSensor gives null on devices without a proximity sensor, and onResume
				// then skips registration.
				proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			} else {
				// The proximity wake lock stays held for the life of the screen and is released in
				// onDestroy.
				if (!proximityWakeLock.isHeld()) {
					proximityWakeLock.acquire();
				}
			}
		}
	}
	/**
	 * Does the address book lookup off the main thread and only posts INITE_VIEW, so view changes
	 * stay on the handler's thread.
	 */
	private static class Initialize extends Thread {
		WeakReference<InCall> inCall;

		public Initialize(InCall inCall) {
			this.inCall = new WeakReference<InCall>(inCall);

		}

		@Override
		public void run() {
			if (inCall.get() == null) {
				NotificationHandler.removeInCallNotification(inCall.get());
			} else if (inCall.get().currentCall != null
					&& (inCall.get().currentCall.contact != null)) {
				// contact supplies the number for both display and lookup; the name is set only
				// when the cache has a match.
				inCall.get().calleeNumber = inCall.get().currentCall.contact;
				
				AddressBookController.CachedAddressBookContact cachedAddressBookContact=AddressBookController.getNameIfFound(inCall.get().calleeNumber);
				if (cachedAddressBookContact!=null) {
					inCall.get().calleeName=cachedAddressBookContact.contactName;
				}
				

				inCall.get().handler.sendEmptyMessage(
						InCall.INITE_VIEW);
			} else {
				// With no call or no contact there is nothing to show, so the screen closes.
				inCall.get().finish();
				NotificationHandler.removeInCallNotification(inCall.get());
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// An incoming call that is not yet answered
		// gets its ringing silenced by the volume and power keys
		handled = (currentCall != null && (currentCall.type == Call.TYPE_INCOMING) && (currentCall.status != Call.STATUS_STARTED));
		// All other keys, and every key once the call is answered or for a call that is not
		// incoming, get the default handling.
		if (handled) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_POWER:
				// handled stays true, so the key press is consumed and, for volume keys, the
				// volume does not change.
				BlaBlaService.stopRing();
				break;

			default:
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

}
