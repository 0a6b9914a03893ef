/*
 * Keeps one ring at a time: ring sets the flag and starts whatever tone and vibration the ringer
 * mode permits, and stopRing clears the flag and stops both. Each method locks the instance, so a
 * ring and a stop from different threads don't interleave.
 */
package solnevio.com.voice.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

/**
 * Rings and vibrates for an incoming call, as the ringer mode allows, until stopped.
 */
public class Ringer {

	/**
	 * The pattern is no delay, vibrate 1000 ms, then pause 1000 ms. The repeat index 1 passed to
	 * vibrate loops from the vibrate step until cancel.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };

	private final Context context;
	private Ringtone ringtone;
	private boolean ringing;

	public Ringer(Context context) {
		this.context = context;
	}

	public synchronized boolean isRinging() {
		return ringing;
	}

	public synchronized void ring(String ringtoneUri) {
		// A second ring while ringing is ignored, so the first ringtone field is never overwritten
		// while it still plays.
		if (ringing)
			return;
		ringing = true;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
			if (ringtone != null) {
				// Looping is available only from API 28; on older devices the tone plays once
				// while the vibration keeps repeating.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					ringtone.setLooping(true);
				ringtone.play();
			}
		}
		if (ringerMode != AudioManager.RINGER_MODE_SILENT)
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, 1);
	}

	public synchronized void stopRing() {
		if (!ringing)
			return;
		ringing = false;
		if (ringtone != null)
			ringtone.stop();
		ringtone = null;
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
}
