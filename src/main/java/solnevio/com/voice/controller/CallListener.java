/*
 * Declares the call events CallController receives, keyed by an integer call id; the failure and
 * not-available events add a status code.
 */
package solnevio.com.voice.controller;

public interface CallListener {

	public void onCallInitiated(int callId);
	public void onCallRinging(int callId);
	public void onCallStarted(int callId);
	public void onCallCanceled(int callId);
	public void onCallBusy(int callId);
	public void onCallEnded(int callId);
	public void onCallFailed(int callId , int statusCode);
	public void onCallDeclined(int callId);
	public void onIncomingCall(int callId, String contactNumber);
	public void onParticpantNotAvailable(int callId , int statusCode);
	
}
