/*
 * Holds public references to the widgets of one pending audio message view, including a progress
 * bar and pendingAydioLayout; fields stay null until other code assigns them.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PendingAudioViewHolder
{
	public ImageView senderImage;
	public TextView mediaBubble;
	public ImageView mediaImage;
	public TextView messageDate;
	public ImageView recordedMessage;
	public ProgressBar progressBar;
	public RelativeLayout pendingAydioLayout;
	public ImageView privateImage;
	public TextView memberName;
}
