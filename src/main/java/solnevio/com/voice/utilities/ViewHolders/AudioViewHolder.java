/*
 * Holds public, mutable references to the widgets of one audio message view, such as its seek bar,
 * progress bar and duration text, plus an int position; it has no methods, so fields stay null or
 * 0 until other code sets them.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class AudioViewHolder
{
	public TextView audioDate;
	public RelativeLayout audioLayout;
	public ImageView senderImage;
	public TextView duration;
	public TextView audioBubble;
	public SeekBar audioSeekBar;
	public ProgressBar progressBar;
	public TextView memberName;
	public ImageView audioBtnController;
	public ImageView pendingIndicator;
	public ImageView privateImage;
	public ImageView recordedMessage;
	public int position;
}
