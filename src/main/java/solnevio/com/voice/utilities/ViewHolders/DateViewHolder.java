/*
 * Holds the text view and layout of a date bubble; no behavior.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class DateViewHolder
{
	public TextView dateBubbleText;
	public RelativeLayout dateLayout;
}
