/*
 * Bridges Java to the native pjsua SIP library. A static block loads the library, the native
 * methods drive registration and calls, and the JNI side calls back into the three public
 * handlers. Those handlers turn registration codes and call states into LoginListener and
 * CallListener events, using the listeners passed in at construction.
 */
package solnevio.com.voice.controller;

import android.os.Build;
import android.util.Log;

public class SipManager 
{

	static{
		try {

			// Below Gingerbread the library is loaded from its absolute install path; newer
			// versions resolve it by name. If loading fails the error is only printed, and any
			// native method then throws UnsatisfiedLinkError when called.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
			{
				System.load("/data/data/solnevio.com.voice/lib/libpjsua.so");
			}
			else
			{
				System.loadLibrary("pjsua");

			}
			Log.d("com.solneVio","looooooooooooooooooooooaeddd");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
	}

	public native int init();

	public native int sipLogin(String sipUsername, String sipServer, String proxyServer, String username, String password, String authRealm, boolean accountForIPChangeEnabled);

	public native int sipLogOut();    

	public native int makeCall (int userId, String remoteUser); 

	public native int answerCall(int callId);

	public native int setCodecPeriorety(String codecName,int priority);

	public native int endCall(int callId);

	public native int holdCall(int callId);

	public native int keepAlive();

	public native int unHoldCall(int callId);

    public native int sendDTMFToCallId(int callId, String  digits);

	public native int muteMic();

	public native int unMuteMic();

	public native int activateLoudSpeakers();

	public native int deactivateLoudSpeakers();
	
	LoginListener loginListener;

	CallListener callListener;

	public SipManager(LoginListener loginListener,CallListener callListener)
	{
		init();

		this.loginListener=loginListener;
		this.callListener=callListener;
		
	}

	//called from JNI
	public void onRegStateChanged(int code)
	{
		// Every nonzero code is reported as UnAUTHORIZED (401), so a registration code of 408
		// reaches the listener as 401.
		if(code==0)
		{
			Log.e("com.solneVio","Sip Connected");
			loginListener.onLoginSuccess();
		}
		else
		{

			loginListener.onLoginFailed(UserController.UnAUTHORIZED);
		}

	}

	//called from JNI
	public void onIncomingCall(final int callId, final String number)
	{
		callListener.onIncomingCall(callId, number);
	}
	
//	called from JNI
	public void onCallStateChanged(int callId, int callState,	int callStatus)
	{
		Log.d("com.solneVio","onCallStaaaaaaaaate ====>"+callState+"  callLastState===>"+callStatus);
		// Call states other than 1, 3, 5 and 6 produce no callback.
		switch(callState)
		{
		case 1: // calling

			callListener.onCallInitiated(callId);
			break;

		case 6: // disconnected; callStatus is the SIP status code

			// Disconnect status codes not listed here, such as 503, produce no callback at all.
			switch (callStatus)
			{
			case 403:
			case 404:
			case 408:
			case 415:
			case 485:
			case 504:
			case 600:

				callListener.onCallFailed(callId,callStatus);
				break;

			case 603:

				callListener.onCallDeclined(callId);
				break;

			case 200:

				callListener.onCallEnded(callId);
				break;

			case 480:
			case 484:
			case 500:

				callListener.onParticpantNotAvailable(callId,callStatus);
				break;

			case 486:

				callListener.onCallBusy(callId);
				break;	
			case 487:

				callListener.onCallCanceled(callId);
				break;	
			}
			
			break;
		case 5: // confirmed
			
			callListener.onCallStarted(callId);
			break;
		case 3: // early
			
			callListener.onCallRinging(callId);
			break;
		}

	}

}
