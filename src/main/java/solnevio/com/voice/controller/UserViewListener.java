/*
 * Declares the login and connection-state events UserController sends to views.
 */
package solnevio.com.voice.controller;

public interface UserViewListener {
	public void onLoginSuccess();

	public void onloginFailed(int errorCode);

	public void onWaiting();

	public void onConnecting();

}
