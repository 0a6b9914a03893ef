/*
 * Shows a warning dialog that offers to send a crash report and then closes itself on every path
 * out of the dialog. The static handle method launches it from any Context. OK hands a fixed
 * placeholder description to CollectLogs.getLogReportIntent and starts the returned intent;
 * Cancel, Back and outside taps only finish.
 */
package solnevio.com.voice.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import solnevio.com.voice.R;

public class CrashedHandler extends FragmentActivity implements DialogInterface.OnCancelListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
		.setIcon(getResources().getDrawable(R.drawable.warning_icon))
		.setTitle("Warning")
		.setMessage("It seems BlaBla Connect has been crashed, send the crash " +
				"report to fix it and improve the performance of your application.")
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The text passed here is a placeholder the user is meant to replace when the
				// report opens. finish() runs right after, so this activity does not stay behind
				// the report screen.
				startActivity(CollectLogs.getLogReportIntent("<<<PLEASE ADD THE BUG DESCRIPTION HERE>>>",
						CrashedHandler.this));
				finish();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		})
		.setOnCancelListener(this)
		.show();
	}
	
	/**
	 * Fires when the dialog is dismissed without a button, for example with Back. It finishes so
	 * that an empty activity is not left on screen.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
	
	public static void handle(Context context) {
		Intent myIntent = new Intent(context, CrashedHandler.class);
		// NEW_TASK is needed because the context passed in may not be an Activity, for example an
		// Application or a Service. Starting an activity from such a context without this flag
		// throws.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}
	
}
