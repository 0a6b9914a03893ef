/*
 * Holds public references to the widgets of one location message view, including sender and
 * content images, member name, date and the pending and private images; it has no methods.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.utilities.RoundedImageView;

public class LocationViewHolder
{
	public RelativeLayout locationLayout;
	public RoundedImageView senderImageView;
	public TextView memberName;
	public ImageView mediaBubble;
	public RoundedImageView mediaContent;
	public TextView messageDateTextView;
	public ImageView pendingIndicator;
	public ImageView privateImage;
}
