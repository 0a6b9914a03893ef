/*
 * Builds a plain-text share intent whose body is the caller's preface, a blank line, then the
 * current log read line by line from a logcat child process. If the process can't be started or
 * read, the report keeps the preface and whatever lines came before the failure.
 */
package solnevio.com.voice.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Builds the crash report: a send intent whose text is a preface for the user followed by the
 * app's log.
 */
public class CollectLogs {

	public static Intent getLogReportIntent(String preface, Context context) {
		StringBuilder report = new StringBuilder(preface).append("\n\n");
		try {
			// The -d flag dumps the buffered log and exits, so the read loop below ends at end of
			// stream instead of following new lines.
			Process logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
				report.append(line).append('\n');
			reader.close();
		} catch (IOException e) {
			Log.d("com.solneVio", "CollectLogs: no log", e);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " crash report");
		intent.putExtra(Intent.EXTRA_TEXT, report.toString());
		return intent;
	}
}
