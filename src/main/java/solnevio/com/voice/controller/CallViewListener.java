/*
 * Declares what CallController reports to views: state changes with the Call, and a per-second
 * hh:mm:ss duration.
 */
package solnevio.com.voice.controller;

import solnevio.com.voice.model.Call;

public interface CallViewListener {

	public void onCallInitiated(Call call);
	public void onCallRinging(Call call);
	public void onCallStarted(Call call);
	public void onCallEnded(Call call);
	public void updateDuration(String timerValue);
	public void onIncomingCall(Call call);
	
}
