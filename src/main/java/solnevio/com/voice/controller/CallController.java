/*
 * Drives one SIP call at a time and turns SIP callbacks into stored Call records and view events.
 * makeCall sets codec priorities and creates the Call, then a worker thread requests the rate and
 * dials. It then opens the InCall screen and arms two watchdogs that cancel the attempt if no SIP
 * id or no onCallInitiated arrives in time. The CallListener handlers match each callback's id
 * against currentCall.pjsipId, set the status, stop the duration task, tell every
 * CallViewListener, persist the Call with update, and clear currentCall. DurationTimer ticks each
 * second after onCallStarted, reporting hh:mm:ss and keeping the running cost.
 */
package solnevio.com.voice.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.utilities.ConnectionDetector;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaService;
import solnevio.com.voice.view.InCall;
import solnevio.com.voice.view.KeypadFragment;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one call at a time in the static currentCall, where null means idle. It drives the SIP
 * manager and forwards SIP events to the view listeners. makeCall starts an outgoing call and
 * onIncomingCall takes an incoming one.
 */
public class CallController implements CallListener {

    public static final String ExceptionTag = "CallController , Exception==> ";
    public static final String MethodTag = "CallController, Method";
    /**
     * Static and read from several threads without a lock. makeCall and onIncomingCall proceed
     * only when it is null, and each end handler sets it back to null, some from a worker thread.
     */
    public static Call currentCall;
    /**
     * Per-minute price as text, parsed with Double.parseDouble for cost; while it is null no cost
     * is set. In this class it is only ever assigned null, in onCallEnded.
     */
    public static String rate;
    final int MSG_START_TIMER = 0;
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    /**
     * SystemClock.elapsedRealtime taken at onCallStarted; DurationTimer subtracts it, so device
     * sleep counts and wall-clock changes do not.
     */
    public long startedTimer;
    DurationTimer durationTimer;
    /**
     * Milliseconds of talk time, written only by DurationTimer; endCall treats zero as a call that
     * never connected.
     */
    public long currentCallDuration;
    /**
     * A single Timer, so one background thread runs both the six-second initiation check and the
     * per-second duration task.
     */
    Timer timer = new Timer();
    /**
     * Cleared by makeCall and set by onCallInitiated; cancelCall checks it before hanging up.
     */
    static boolean callIniated = false;
    /**
     * Copy-on-write, so the SIP and timer threads iterate safely while the UI adds or removes.
     */
    private List<CallViewListener> listeners = new CopyOnWriteArrayList<>();
    TimerForInitiateCall timerForInitiateCall;

    /**
     * Created with the controller, so it posts to the looper of the constructing thread;
     * constructing on a thread without a Looper throws.
     */
    public Handler cancelCallHandler = new Handler();
    cancelCall cancelcall ;

    public CallController() {
    }

    /**
     * Refuses a new call while currentCall is set, and refuses to dial without SIP registration
     * and network, showing a toast in each case. Otherwise it hands the network work to a new
     * thread and, on the caller's thread, starts InCall, shows the notification and arms the
     * ten-second cancel.
     */
    public void makeCall(String numberToCall) {
        Log.d("com.solneVio","makeCall");
        if (currentCall == null) {
            // Pushed on each attempt made while idle, even when dialing is then refused; from
            // highest: g729 255, ilbc 243, pcmu 242, gsm 240, amr 235, speex 220.
            setCodecPeriorety("g729", 255);
            setCodecPeriorety("gsm", 240);
            setCodecPeriorety("pcmu", 242);
            setCodecPeriorety("ilbc", 243);
            setCodecPeriorety("amr", 235);
            setCodecPeriorety("speex", 220);
            // On refusal currentCall stays null and the method returns before the screen and
            // timers are set up.
            if (UserController.sipConnected && ConnectionDetector.checkNetworkAvailability()) {
                currentCall = new Call();
                currentCall.contact = numberToCall;
                currentCall.type = Call.TYPE_OUTGOING;
                currentCall.isBlaBlaCall = false;
                // Reset so endCall and cancelCall see a fresh attempt, not the previous call's
                // values.
                currentCallDuration = 0;
                callIniated = false;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BlaBlaApplication.getWebserviceController().getRate(numberToCall);
                        // Runs after getRate on this same thread. The raw number goes straight
                        // into the URI, so "123" is dialed as sip:123@ the fixed voice host, port
                        // 5070, over TLS.
                        BlaBlaApplication.getSipManager().makeCall(UserProfile.loggedInAccount.sipAccountId, "sip:" + numberToCall + "@voice.blablaconnect.com:5070;transport=tls");
                        // Clearing the keypad field touches a view, so it is posted to the main
                        // looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (KeypadFragment.Keypad.phoneNumberEditText != null) {
                                    KeypadFragment.Keypad.phoneNumberEditText.setText("");
                                }
                            }
                        });

                        // Six seconds after dialing, cancels locally if pjsipId is still -1 by
                        // then.
                        timerForInitiateCall = new TimerForInitiateCall();
                        timer.schedule(timerForInitiateCall, 6000);


                    }
                });
                thread.start();
            } else {
                Log.d("com.solneVio", "No Iternet connection to make call");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BlaBlaApplication.context, "Not connected to voice services, please try again later", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
        } else {

            // An active call blocks new ones; this toast is shown on the caller's thread rather
            // than posted.
            Toast.makeText(BlaBlaApplication.context, "Wait for current call to be ended!", Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after the dialing thread was started. NEW_TASK allows starting from a
        // non-activity context, and SINGLE_TOP reuses an InCall already on top.
        Intent inCallIntent = new Intent(BlaBlaApplication.context, InCall.class);
        inCallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        BlaBlaApplication.context.startActivity(inCallIntent);
        // Set on the caller's thread while the dialing thread may already be running;
        // onCallInitiated sets the same status when the SIP id arrives.
        currentCall.status = Call.STATUS_INITIATED;
        NotificationHandler.generateInCallNotification(BlaBlaApplication.context, currentCall);
        // Ten seconds later endCall runs, unless onCallInitiated has set callIniated by then.
        cancelcall = new cancelCall();
        cancelCallHandler.postDelayed(cancelcall, 10000);
    }

    /**
     * Hangs up through the SIP manager, then runs this class's own end handler instead of waiting
     * for one, choosing by duration. A call that never ticked, with duration 0, goes through
     * onCallCanceled. One with 5000 ms of talk goes through onCallEnded and may get a cost.
     */
    public void endCall() {
        if (currentCall != null) {
            // Captured first, because worker threads started by the end handlers can clear
            // currentCall at any time.
            int callId = currentCall.pjsipId;
            BlaBlaApplication.getSipManager().endCall(currentCall.pjsipId);
            if (currentCallDuration != 0)
                onCallEnded(callId);
            else
                onCallCanceled(callId);
        }
    }

    public void setCodecPeriorety(String codecName, int codecPriority) {
        BlaBlaApplication.getSipManager().setCodecPeriorety(codecName, codecPriority);
    }

    /**
     * Only the SIP answer is sent here; status changes arrive later through the callbacks, such as
     * onCallStarted.
     */
    public void answerCall() {
        if (currentCall != null)
            BlaBlaApplication.getSipManager().answerCall(currentCall.pjsipId);
    }

    /**
     * Hangs up, then runs onCallDeclined directly, which marks an incoming call REJECTED.
     */
    public void rejectCall() {
        if (currentCall != null) {
            int callId = currentCall.pjsipId;
            BlaBlaApplication.getSipManager().endCall(currentCall.pjsipId);
            onCallDeclined(callId);
        }
    }

    /**
     * isHolded is inverted rather than set, as in unHoldCall, so the flag follows the real state
     * only while the two calls alternate.
     */
    public void holdCall() {
        if (currentCall != null) {
            BlaBlaApplication.getSipManager().holdCall(currentCall.pjsipId);
            currentCall.isHolded = !currentCall.isHolded;
        }
    }

    public void unHoldCall() {
        if (currentCall != null) {
            BlaBlaApplication.getSipManager().unHoldCall(currentCall.pjsipId);
            currentCall.isHolded = !currentCall.isHolded;
        }
    }

    /**
     * Sends to the call passed in, not to currentCall, and does nothing for null.
     */
    public void dialDTMF(Call callToSend, String dtmf) {
        if (callToSend != null)
            BlaBlaApplication.getSipManager().sendDTMFToCallId(callToSend.pjsipId, dtmf);
    }

    /**
     * Same toggle pattern as hold: muteMic and unMuteMic each invert isMicMuted, as the two
     * loud-speaker methods do with isSpeakerActivated.
     */
    public void muteMic() {
        if (currentCall != null) {
            BlaBlaApplication.getSipManager().muteMic();
            currentCall.isMicMuted = !currentCall.isMicMuted;

        }
    }

    public void unMuteMic() {
        if (currentCall != null) {
            BlaBlaApplication.getSipManager().unMuteMic();
            currentCall.isMicMuted = !currentCall.isMicMuted;

        }
    }

    public void activateLoudSpeakers() {
        if (currentCall != null) {
            BlaBlaApplication.getSipManager().activateLoudSpeakers();
            currentCall.isSpeakerActivated = !currentCall.isSpeakerActivated;

        }
    }

    public void deactivateLoudSpeakers() {
        if (currentCall != null) {
            BlaBlaApplication.getSipManager().deactivateLoudSpeakers();
            currentCall.isSpeakerActivated = !currentCall.isSpeakerActivated;

        }
    }

    /**
     * The list allows duplicates, so a listener added twice is notified twice per event.
     */
    public void addCallViewListener(CallViewListener callListener) {
        listeners.add(callListener);
    }

    public void removeCallViewListener(CallViewListener callListener) {
        listeners.remove(callListener);
    }

    /**
     * Fires once on the shared timer; it passes -1 because onCallCanceled acts only when the id
     * equals currentCall.pjsipId.
     */
    private class TimerForInitiateCall extends TimerTask {

        @Override
        public void run() {
            if(currentCall!=null && currentCall.pjsipId==-1)
            onCallCanceled(-1);
        }
    }

    /**
     * Adopts the SIP id for the pending outgoing call, inserts its record on a worker thread and
     * tells listeners at once. Setting callIniated stops cancelCall from hanging up. With no call
     * pending, as after a local cancel, the SIP call is ended so it does not run unattached.
     */
    @Override
    public void onCallInitiated(int callId) {
        try {
            Log.d("kamal", "onCallInitiated in callController");
            if (currentCall == null) {
                BlaBlaApplication.getSipManager().endCall(callId);
            } else {
                callIniated = true;
                Log.d("com.solneVio", MethodTag +  "   onCallInitiated()"+callId);
                currentCall.pjsipId = callId;
                currentCall.status = Call.STATUS_INITIATED;
                currentCall.type = Call.TYPE_OUTGOING;
                currentCall.date = new Date();
                // The local reference keeps the insert aimed at this Call even if currentCall is
                // cleared meanwhile.
                final Call call = currentCall;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The insert runs on a background thread, so listeners below may see
                            // the call before its id is set. Call.update takes the same lock, so an
                            // end never falls between the insert and the id it gives.
                            synchronized (call) {
                                call.id = (int) call.insert();
                            }
                        } catch (Exception ex) {
                            Log.d("com.solneVio", ExceptionTag , ex);
                        }
                    }
                });
                thread.start();
                // Listeners run on this callback's thread, possibly before the insert thread has
                // set call.id.
                for (CallViewListener l : listeners) {
                    l.onCallInitiated(currentCall);
                }
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }

    }

    /**
     * Callbacks for another id, or with no current call, are ignored, as in the other state
     * handlers.
     */
    @Override
    public void onCallRinging(int callId) {
        try {
            Log.d("com.solneVio", MethodTag +  "   onCallRinging()"+callId);
            Log.d("kamal","in onCallRinging incallController");
            if (currentCall != null && callId == currentCall.pjsipId) {
                currentCall.status = Call.STATUS_RINGING;
                for (CallViewListener l : listeners) {
                    l.onCallRinging(currentCall);
                }
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }
    }

    @Override
    public void onCallStarted(int callId) {
        try {
            Log.d("com.solneVio", MethodTag +  "   onCallStarted()"+callId);

            if (currentCall != null && callId == currentCall.pjsipId) {
                startedTimer = SystemClock.elapsedRealtime();
                durationTimer = new DurationTimer();
                timer.schedule(durationTimer, 0, 1000);
                currentCall.status = Call.STATUS_STARTED;
                for (CallViewListener l : listeners) {
                    l.onCallStarted(currentCall);
                }
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }
    }

    @Override
    public void onCallCanceled(int callId) {
        try {
            if (currentCall != null && callId == currentCall.pjsipId) {
                currentCall.pjsipId = callId;
                currentCall.status = Call.STATUS_CANCELLED;
                // An incoming call that is canceled becomes a missed call.
                if (currentCall.type == Call.TYPE_INCOMING)
                    currentCall.type = Call.TYPE_MISSED;
                if (durationTimer != null)
                    durationTimer.cancel();
                if (currentCall != null) {
                    currentCall.update();
                }
                Log.d("com.solneVio", MethodTag +  "   onCallCanceled() 55555" + "   " + callId);
                for (CallViewListener l : listeners)
                    l.onCallEnded(currentCall);
                currentCall = null;
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }

    }

    @Override
    public void onCallBusy(int callId) {
        try {
            Log.d("com.solneVio", MethodTag +  "   onCallBusy()"+callId);

            if (currentCall != null && callId == currentCall.pjsipId) {
                // Busy after ringing counts as declined.
                if (currentCall.status == Call.STATUS_RINGING)
                    currentCall.status = Call.STATUS_DECLINED;
                else
                    currentCall.status = Call.STATUS_BUSY;
                if (durationTimer != null)
                    durationTimer.cancel();

                for (CallViewListener l : listeners) {
                    l.onCallEnded(currentCall);
                }

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentCall != null) {
                            currentCall.update();
                            currentCall = null;
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }
    }

    @Override
    public void onCallEnded(int callId) {
        try {
            BlaBlaApplication.getWebserviceController().getBalance();
            if (currentCall != null && callId == currentCall.pjsipId) {
                currentCall.status = Call.STATUS_ENDED;
                currentCall.duration = currentCallDuration;
                // Only outgoing calls with isBlaBlaCall false are priced.
                if (!currentCall.isBlaBlaCall
                        && currentCall.type == Call.TYPE_OUTGOING) {
                    // Any started minute is charged whole: 90,000 ms gives toMinutes 1, so 2
                    // minutes are charged, and a rate of "0.05" gives cost "0.1".
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(currentCallDuration);
                    if (rate != null) {
                        currentCall.cost = String.valueOf((minutes + 1) * Double.parseDouble(rate));
                    }
                }

                if (durationTimer != null)
                    durationTimer.cancel();

                for (CallViewListener l : listeners) {
                    l.onCallEnded(currentCall);
                }
                // Persists on this thread, then resets duration and rate so the next call starts
                // without them.
                if (currentCall != null) {
                    currentCall.update();
                    currentCall = null;
                    currentCallDuration = 0;
                    rate = null;
                }
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }
    }

    @Override
    public void onParticpantNotAvailable(int callId, int statusCode) {
        try {
            if (currentCall != null && callId == currentCall.pjsipId) {
                currentCall.pjsipId = callId;
                currentCall.status = Call.STATUS_FAILED;

                if (durationTimer != null)
                    durationTimer.cancel();

                for (CallViewListener l : listeners) {
                    l.onCallEnded(currentCall);
                }

                final String number = currentCall.contact;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentCall != null) {
                            currentCall.update();
                            currentCall = null;
                        }
                    }
                });
                thread.start();
                Log.d("com.solneVio", "call sendMissedCallMessage with number===> " + number);
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }
    }

    @Override
    public void onCallFailed(int callId, int callStatusCode) {

        try {
            if (currentCall != null && callId == currentCall.pjsipId) {
                currentCall.pjsipId = callId;
                // Failure after ringing counts as no answer.
                if (currentCall.status == Call.STATUS_RINGING)
                    currentCall.status = Call.STATUS_NO_ANSWER;
                else
                    currentCall.status = Call.STATUS_FAILED;
                if (durationTimer != null)
                    durationTimer.cancel();

                for (CallViewListener l : listeners) {
                    l.onCallEnded(currentCall);
                }

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentCall != null) {
                            currentCall.update();
                            currentCall = null;
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);
        }
    }

    @Override
    public void onCallDeclined(int callId) {
        try {

            if (currentCall != null && callId == currentCall.pjsipId) {
                // A declined incoming call counts as rejected.
                if (currentCall.type == Call.TYPE_INCOMING)
                    currentCall.status = Call.STATUS_REJECTED;
                else
                    currentCall.status = Call.STATUS_DECLINED;

                if (durationTimer != null)
                    durationTimer.cancel();

                for (CallViewListener l : listeners) {
                    l.onCallEnded(currentCall);
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentCall != null) {
                            currentCall.update();
                            currentCall = null;
                        }
                    }

                });
                thread.start();
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }

    }

    @Override
    public synchronized void onIncomingCall(int pjSipCallId, String sipNumber) {
        try {

            if (currentCall == null && !BlaBlaService.nativePhoneCall) {

                currentCall = new Call();
                currentCallDuration = 0;
                Log.d("com.solneVio","callerNumber : "+sipNumber);
                // Takes the text between the first ':' and the '@': "sip:12345@host" gives
                // "12345", and "sip:a12345%3Bx@host" gives "a12345%3Bx", which is cut below to
                // "12345".
                String contactNumber = sipNumber.split(":")[1].split("@")[0];
                if (contactNumber.charAt(0) == 'a') {
                    currentCall.contact = contactNumber.substring(1).split("%")[0]; //drop the leading 'a' and everything from '%' on
                } else {
                    currentCall.contact = contactNumber;
                }

                Log.d("com.solneVio","number after split : "+currentCall.contact);
                currentCall.type = Call.TYPE_INCOMING;
                currentCall.status = Call.STATUS_RINGING;
                currentCall.pjsipId = pjSipCallId;
                currentCall.date = new Date();
                Log.d("com.solneVio", MethodTag +  "   onIncomingCall()" + pjSipCallId + "   ==> " + currentCall.contact);
                final Call call = currentCall;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The call is kept here, since a quick reject or cancel clears currentCall.
                        synchronized (call) {
                            call.id = (int) call.insert();
                        }
                        Log.d("com.solneVio", MethodTag +  "  inserterd call id ===> " + call.id);
                    }
                });
                thread.start();

                // Views learn of the call right away, possibly before the insert thread has set
                // call.id.
                for (CallViewListener l : listeners) {
                    l.onIncomingCall(currentCall);
                }


            } else {

                // A second call, or one arriving during a native phone call, is ended without
                // being recorded.
                BlaBlaApplication.getSipManager().endCall(pjSipCallId);
            }
        } catch (Exception ex) {
            Log.d("com.solneVio", ExceptionTag , ex);

        }
    }


    /**
     * Each tick recomputes the duration, its hh:mm:ss text and, for priced calls, the cost, once
     * per listener. With no listeners the loop body never runs, so currentCallDuration stays
     * unchanged.
     */
    private class DurationTimer extends TimerTask {
        @Override
        public void run() {
            try {
                for (CallViewListener l : listeners) {
                    currentCallDuration = SystemClock.elapsedRealtime() - startedTimer;
                    // Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                    // seconds, shown as "01:02:05".
                    final String timerValue = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(currentCallDuration),
                            TimeUnit.MILLISECONDS.toMinutes(currentCallDuration) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentCallDuration)),
                            TimeUnit.MILLISECONDS.toSeconds(currentCallDuration) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentCallDuration))
                    );
                    if (currentCall != null
                            && !currentCall.isBlaBlaCall
                            && currentCall.type == Call.TYPE_OUTGOING) {
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentCallDuration);
                        if (rate != null) {
                            // Same whole-minute formula as onCallEnded, so the shown cost steps up
                            // at each minute boundary.
                            currentCall.cost = String.valueOf((minutes + 1) * Double.parseDouble(rate));
                        }
                    }

                    l.updateDuration(timerValue);
                }
            } catch (Exception ex) {
                Log.d("com.solneVio", ExceptionTag , ex);

            }

        }
    }

    /**
     * Posted ten seconds after makeCall. It ends the attempt only if onCallInitiated never came,
     * and endCall does nothing if currentCall is already null.
     */
    public class cancelCall implements Runnable {

        @Override
        public void run() {

            if (!callIniated) {
                endCall();
            }
        }
    }

}
