/*
 * Holds public references to the widgets of one text message view: layouts, sender image, member
 * name, body, date and pending and private images; each stays null until assigned.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.utilities.RoundedImageView;

public class ChatMessageViewHolder
{
	public RelativeLayout normalMessage;
	public LinearLayout messageLayout;
	public RoundedImageView senderImageView;
	public TextView memberName;
	public TextView messageBody;
	public TextView messageDateTextView;
	public ImageView pendingIndicator;
	public ImageView privateImage;
}
