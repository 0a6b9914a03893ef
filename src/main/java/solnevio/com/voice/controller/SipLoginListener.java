/*
 * Declares the two callbacks that report SIP login success or failure.
 */
package solnevio.com.voice.controller;

public interface SipLoginListener {

	public void onSipLoginSuccess();
	public void onSipLoginFailed();


}
