/*
 * Shows the about layout with its version line filled from the app's versionName; the format
 * string receives null when the name can't be read.
 */
package solnevio.com.voice.view;

import android.os.Bundle;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.utilities.Utils;

/**
 * The app's name and version.
 */
public class About extends AbstractFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.version)).setText(getString(R.string.version, Utils.getCurrentVersionCode()));
	}
}
