/*
 * Sets the look and placement of chat message rows by changing the views of a
 * ChatMessageViewHolder for one message. The body and avatar methods compare the message with a
 * neighbour, the previous one for body margins and the next one for the avatar, so that
 * consecutive messages on the same side form a run with tighter spacing and a single avatar. Every
 * size goes through dpToPx, which reads the density from ChatFragment.displayMetrics and caches
 * results in a shared static SparseIntArray. Layout params are built fresh on each call, but some
 * view properties are set only on some branches, so a recycled holder keeps whatever those
 * branches skip.
 */
package solnevio.com.voice.utilities;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import solnevio.com.voice.R;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.utilities.ViewHolders.ChatMessageViewHolder;
import solnevio.com.voice.view.ChatFragment;

public class LayoutManager {
    /**
     * Cache of pixel values keyed by dp. It is static and shared by every caller, and a stored 0
     * cannot be told apart from a missing key.
     */
    public static SparseIntArray dpToPxHashMap = new SparseIntArray();


    /**
     * Computes each distinct dp once and returns the cached pixel value after that. A result that
     * rounds to 0, such as dp 0, is recomputed on every call because 0 reads as not cached.
     */
    public static int dpToPx(int dp) {

        // SparseIntArray.get returns 0 for an absent key, and the check below relies on that to
        // mean not yet computed.
        int px = dpToPxHashMap.get(dp);
        if (px == 0) {

            // Scales by the logical density over 160. For example, 20 dp at a density of 320 dpi
            // gives 40 px. ChatFragment.displayMetrics must be set before the first call, and
            // cached values never follow later changes to it.
            px = Math.round(dp * (ChatFragment.displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
            dpToPxHashMap.put(dp, px);
        }
        return px;
    }

    /**
     * Incoming messages go on one side and every other type on the other. The top margin is 5 dp
     * when the row continues a run and 10 dp when it starts one.
     */
    public synchronized static void changeMessageBodyLayout(XmppMessage cursorMessage, ChatMessageViewHolder holder, XmppMessage prevMessage) {

        // Fresh params on each call mean a RIGHT_OF or LEFT_OF rule left from the other side
        // cannot carry over to a recycled holder.
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        if (cursorMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING) {

            bodyLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.senderAvatar);
            holder.messageLayout.setBackgroundResource(R.drawable.incoming_selector);
            holder.pendingIndicator.setVisibility(View.GONE);

            // Group rows show the member name and get a 180 dp minimum width. One-to-one rows use
            // 55 dp.
            if (cursorMessage.isGroup == XmppMessage.GROUP_MESSAGE) {
                // In a group, a run continues only for the same sender and a previous contentType
                // up to video. prevMessage.senderJid must not be null here.
                if (prevMessage != null && prevMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING && prevMessage.senderJid.equals(cursorMessage.senderJid) && (prevMessage.contentType <= XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO )) {
                    // At 320 dpi this is a 10 px top margin and a 40 px right margin. The starting
                    // branch below gives 20 px on top.
                    bodyLayoutParams.setMargins(0, dpToPx(5), dpToPx(20), 0);
                } else {
                    bodyLayoutParams.setMargins(0, dpToPx(10), dpToPx(20), 0);
                }
                holder.memberName.setVisibility(View.VISIBLE);
                holder.messageBody.setMinWidth(dpToPx(180));
            } else {
                // In one-to-one chats a run continues whenever the previous message is incoming,
                // whatever its content type or sender.
                if (prevMessage != null && prevMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING) {
                    bodyLayoutParams.setMargins(0, dpToPx(5), dpToPx(20), 0);
                } else {
                    bodyLayoutParams.setMargins(0, dpToPx(10), dpToPx(20), 0);
                }
                holder.memberName.setVisibility(View.GONE);
                holder.messageBody.setMinWidth(dpToPx(55));
            }
            holder.messageBody.setTextColor(Color.WHITE);

        } else {

            holder.messageBody.setMinWidth(dpToPx(55));
            holder.memberName.setVisibility(View.GONE);
            // Any deliveryStatus other than undelivered or delivered leaves the background and text
            // colour as the holder already had them. Undelivered also leaves the pending indicator as it was.
            if (cursorMessage.deliveryStatus == XmppMessage.MESSAGE_DELIVERD) {
                holder.messageLayout.setBackgroundResource(R.drawable.delivered_selector);
                holder.pendingIndicator.setVisibility(View.GONE);
                holder.messageBody.setTextColor(Color.WHITE);
            } else if (cursorMessage.deliveryStatus == XmppMessage.MESSAGE_UNDELIVERD) {
                holder.messageLayout.setBackgroundResource(R.drawable.undeliverd_selector);
                holder.messageBody.setTextColor(Color.parseColor("#ff1aa0da"));
            }
            // Pending and outgoing both count when deciding whether this row continues a run.
            if (prevMessage != null && (prevMessage.type == XmppMessage.MESSAGE_TYPE_PENDING || prevMessage.type == XmppMessage.MESSAGE_TYPE_OUTGOING)) {
                bodyLayoutParams.setMargins(dpToPx(20), dpToPx(5), 0, 0);
            } else {
                bodyLayoutParams.setMargins(dpToPx(20), dpToPx(10), 0, 0);
            }
            bodyLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.senderAvatar);
        }

        // setBackgroundResource can apply the drawable's own padding, so the padding is zeroed
        // only after the background has been chosen above.
        holder.messageLayout.setPadding(0, 0, 0, 0);
        holder.messageBody.setPadding(dpToPx(22), 0, dpToPx(22), 0);
        // The params are applied last, once both rules and margins are final.
        holder.messageLayout.setLayoutParams(bodyLayoutParams);
    }

    /**
     * Incoming dates are white and right-aligned. Others are left-aligned, white only when
     * delivered and a fixed colour otherwise, which includes pending and undelivered.
     */
    public static void changeDateViewLayout(XmppMessage cursorMessage, ChatMessageViewHolder holder) {
        if (cursorMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING) {
            holder.messageDateTextView.setTextColor(Color.WHITE);
            holder.messageDateTextView.setGravity(Gravity.RIGHT);
        } else {
            holder.messageDateTextView.setGravity(Gravity.LEFT);
            if (cursorMessage.deliveryStatus == XmppMessage.MESSAGE_DELIVERD) {
                holder.messageDateTextView.setTextColor(Color.WHITE);
            } else {
                holder.messageDateTextView.setTextColor(Color.parseColor("#ff938f93"));
            }
        }

        // The date gets 3 dp of horizontal padding on each side for both directions.
        holder.messageDateTextView.setPadding(dpToPx(3), 0, dpToPx(3), 0);
    }

    /**
     * The avatar shows only on the last message of a run. The private chat switches always end a
     * run, and so do the group events (8 to 13) except in one-to-one incoming chats.
     */
    public static void changeAvatarViewLayout(XmppMessage cursorMessage, ChatMessageViewHolder holder, XmppMessage nextMessage) {
        // The 40 dp square avatar is aligned to the bubble's bottom, so it sits level with the
        // bubble's last line.
        RelativeLayout.LayoutParams avatarLayoutParam = new RelativeLayout.LayoutParams(dpToPx(40), dpToPx(40));
        avatarLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.messageLayout);
        boolean showProfileImage = true;
        if (cursorMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING) {
            if (cursorMessage.isGroup == XmppMessage.GROUP_MESSAGE) {
                // In a group the avatar hides only when the next message is incoming from the same
                // sender with a content type that keeps the run going. For example, with two
                // incoming texts in a row from one sender, the first hides its avatar and the
                // second, with a null or different next message, shows it.
                if (nextMessage != null
                        && nextMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING
                        && cursorMessage.senderJid.equals(nextMessage.senderJid)
                        && (nextMessage.contentType <= XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO || nextMessage.contentType >= XmppMessage.MESSAGE_CONTENT_TYPE_LOCATION)
                        && nextMessage.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT
                        && nextMessage.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT
                        )
                    showProfileImage = false;
            } else {
                // One-to-one incoming rows ignore the sender and the video and location range, and
                // only the private chat switches end a run.
                if (nextMessage != null
                        && nextMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING
                        && nextMessage.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT
                        && nextMessage.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT)
                    showProfileImage = false;
            }
            // Because the body is laid out RIGHT_OF the avatar, this negative right margin pulls
            // the bubble's start 20 dp back over the avatar.
            avatarLayoutParam.setMargins(dpToPx(5), 0, dpToPx(-20), 0);
            avatarLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            if (nextMessage != null
                    && (nextMessage.type == XmppMessage.MESSAGE_TYPE_PENDING || nextMessage.type == XmppMessage.MESSAGE_TYPE_OUTGOING)
                    && (nextMessage.contentType <= XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO || nextMessage.contentType >= XmppMessage.MESSAGE_CONTENT_TYPE_LOCATION)
                    && nextMessage.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT
                    && nextMessage.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT)
                showProfileImage = false;
            // This mirrors the incoming case. The negative left margin lets a bubble laid out
            // LEFT_OF the avatar reach 20 dp over it.
            avatarLayoutParam.setMargins(dpToPx(-20), 0, dpToPx(5), 0);
            avatarLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        holder.senderImageView.setLayoutParams(avatarLayoutParam);

        if (showProfileImage) {
            holder.senderImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space, so the body still has its
            // anchor and the bubbles in a run stay aligned.
            holder.senderImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any non-zero isPrivate shows the marker, pinned 9 dp above the bubble's bottom at its right
     * edge for incoming messages and its left edge otherwise.
     */
    public static void changePrivateForNormalMessage(XmppMessage cursorMessage, ChatMessageViewHolder holder) {

        if (cursorMessage.isPrivate == 0) {
            // The marker's layout params are left as they were when it is hidden and are only
            // replaced when it shows.
            holder.privateImage.setVisibility(View.GONE);
        } else {
            holder.privateImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams dateLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (cursorMessage.type == XmppMessage.MESSAGE_TYPE_INCOMING) {

                dateLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.messageLayout);
                dateLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.messageLayout);
                dateLayout.setMargins(0, 0, 0, dpToPx(9));
            } else {
                dateLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.messageLayout);
                dateLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.messageLayout);
                dateLayout.setMargins(0, 0, 0, dpToPx(9));
            }
            holder.privateImage.setLayoutParams(dateLayout);
        }

    }


}
