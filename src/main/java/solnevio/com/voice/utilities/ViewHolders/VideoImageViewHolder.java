/*
 * Holds public references to the widgets of one image or video message view, including a
 * ProgressWheel, a media size text and a download button image; with no methods, every field stays
 * null until other code assigns it.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.utilities.ProgressWheel;
import solnevio.com.voice.utilities.RoundedImageView;

public class VideoImageViewHolder
{
	public RelativeLayout videoImageLayout;
	public RoundedImageView senderImageView;
	public TextView memberName;
	public ImageView mediaBubble;
	public RoundedImageView mediaContent;
	public ProgressWheel progressBar;
	public TextView messageDateTextView;
	public TextView mediaSize;
	public ImageView downloadButton;
	public ImageView pendingIndicator;
	public ImageView privateImage;
}
