package solnevio.com.voice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class BlaBlaPreferences {

	public enum LedColour {
		Blue, Green, Red, white, Yellow;

		/**
		 * The code stored for this colour.
		 */
		public int getNumericType() {
			return ordinal();
		}
	}

	private static final String LAST_UPDATE_PROMPT = "lastUpdatePrompt";
	private static final String LED_COLOR = "ledColor";
	private static final String SINGLE_CHAT_TONE = "singleChatTone";
	private static final String KEYBOARD_HEIGHT = "keyboardHeight";

	private final SharedPreferences preferences;

	public BlaBlaPreferences(Context context) {
		preferences = context.getSharedPreferences("BlaBlaPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * When the optional update was last offered, in epoch ms; 0 if never.
	 */
	public long getLastweek() {
		return preferences.getLong(LAST_UPDATE_PROMPT, 0);
	}

	public void setCurrentweek(long time) {
		preferences.edit().putLong(LAST_UPDATE_PROMPT, time).commit();
	}

	public void setKeyboardHight(int height) {
		preferences.edit().putInt(KEYBOARD_HEIGHT, height).commit();
	}

	public int getLedColor() {
		return preferences.getInt(LED_COLOR, LedColour.Blue.getNumericType());
	}

	/**
	 * The chat notification sound, or null for the default one.
	 */
	public String getSingleChatTonePath() {
		return preferences.getString(SINGLE_CHAT_TONE, null);
	}
}
