/*
 * Callbacks that report login progress: connecting, waiting, success, or failure with a reason.
 */
package solnevio.com.voice.controller;

public interface LoginListener {
	void onConnecting();
	void onLoginSuccess();
	void onLoginFailed(int reason);
	void onWaiting();
}
