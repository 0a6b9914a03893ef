/*
 * Offers two ways to call phoneNumber. The first places the call through the app's CallController.
 * The second passes a "tel:+" URI to the system with ACTION_CALL and clears the keypad field.
 * phoneNumber must be set before an option is picked.
 */
package solnevio.com.voice.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import solnevio.com.voice.R;

public class CallOptionsDialog extends DialogFragment {
	Context context;
	String phoneNumber;
	String rate;
	String[] options;

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// Set here because getDialog() only returns the dialog once onCreateDialog has built it.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		options = new String[] { getString(R.string.BlaBla_to_Phone), getString(R.string.Phone_to_Phone) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Call_type);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into options, so case 0 and case 1 follow that array's order.
				switch (which) {
				case 0:

					BlaBlaApplication.getCallController().makeCall(phoneNumber);
					break;

				case 1:
					// Example: " 4412345 " becomes "tel:+4412345".
					String number = "tel:+" + phoneNumber.trim();
					Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
					startActivity(phoneCallIntent);
					KeypadFragment.Keypad.phoneNumberEditText.setText("");
					break;
				}

			}
		});
		return builder.create();
	}

}
