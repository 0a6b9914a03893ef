/*
 * Holds the layout, the unreadMessages text and the unreadArrow image of an unread section; no
 * methods.
 */
package solnevio.com.voice.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UnreadSectionViewHolder
{
	public RelativeLayout relativeLayout;
	public TextView unreadMessages;
	public ImageView unreadArrow;
}
