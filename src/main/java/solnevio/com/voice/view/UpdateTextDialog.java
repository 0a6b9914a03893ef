/*
 * Shows the status-message layout with its sendText field prefilled from the intent's "string"
 * extra; a missing extra leaves the field empty.
 */
package solnevio.com.voice.view;

import android.os.Bundle;
import android.widget.EditText;

import solnevio.com.voice.R;

public class UpdateTextDialog extends AbstractFragmentActivity
{
	@Override
	protected void onCreate (Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.edit_status_message);
		EditText personal_message = (EditText) UpdateTextDialog.this.findViewById(R.id.sendText);
		
	    personal_message.setText(getIntent().getStringExtra("string"));

	}

}
