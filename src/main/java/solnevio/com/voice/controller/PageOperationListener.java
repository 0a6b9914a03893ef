/*
 * Callbacks for closing a chat page and choosing a crouton or emoticon.
 */
package solnevio.com.voice.controller;

public interface PageOperationListener {
	 void onChatPageClosed(int indexOfSelectedVoice);
     void onCroutonSelected(int indexOfSelectedVoice);

	void onEmoticoneSelected(String key);
}
