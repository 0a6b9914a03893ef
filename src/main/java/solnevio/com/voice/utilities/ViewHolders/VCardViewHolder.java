/*
 * Holds public references to the widgets of one contact card message view: sender and contact
 * images, name, number, date and indicator views; nothing is set here.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VCardViewHolder
{
	public RelativeLayout vcardLayout;
	public ImageView senderImage;
	public ImageView contactImage;
	public TextView vcardBubble;
	public TextView contactName;
	public TextView contactNumber;
	public TextView vcardDate;
	public TextView memberName;
	public ImageView pendingIndicator;
	public ImageView privateImageLock;
}
