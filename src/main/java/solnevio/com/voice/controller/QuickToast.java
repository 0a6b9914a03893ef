/*
 * Static helpers that show toasts. Plain text or string-resource toasts show with the default
 * placement, others are placed by gravity alone or by gravity plus an x/y offset, and one inflates
 * a custom contact layout. getPresenceBitmap turns a presence code into its status icon, and the
 * custom toast uses it. No state is kept, so the methods can be called in any order from any
 * context that can show a toast.
 */
package solnevio.com.voice.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import solnevio.com.voice.R;
import solnevio.com.voice.model.Contact;
import solnevio.com.voice.model.UserProfile;

public class QuickToast
{
    /**
     * Duration is passed straight to Toast.makeText, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG is
     * expected.
     */
    public static void displayToast(Context c, String txt, int duration)
    {
        Toast.makeText(c, txt, duration).show();
    }

    /**
     * id is a string resource id, which Toast resolves itself.
     */
    public static void displayToast(Context c, int id, int duration)
    {
        Toast.makeText(c, id, duration).show();
    }

    public static void displayToast(Context c, String txt, int duration, int gravity)
    {
        Toast t = Toast.makeText(c, txt, duration);
        // Places the toast by gravity alone, with zero x and y offsets.
        t.setGravity(gravity, 0, 0);
        t.show();
    }

    /**
     * lxy must hold at least two values, the x offset and then the y offset, both passed to
     * setGravity.
     */
    public static void displayToast(Context  c, String txt, int duration, int gravity, int[] lxy)
    {
        Toast t = Toast.makeText(c, txt, duration);
        t.setGravity(gravity, lxy[0], lxy[1]);
        t.show();
    }

    /**
     * Inflates toast_notification and fills it in. The photo and name are fixed placeholders,
     * while the status message and presence icon come from the contact passed in.
     */
    public static void displayNotificationToast(Context c, Contact contact)
    {
        LayoutInflater inflater = LayoutInflater.from(c);
        View layout = inflater.inflate(R.layout.toast_notification, null);

        // Display Contact photo
        ImageView contactImage = (ImageView) layout.findViewById(R.id.n_contact_picture);
        contactImage.setImageResource(R.drawable.picture_unknown);

        // Display Contact name
        TextView contactName = (TextView) layout.findViewById(R.id.n_contact_name);
        contactName.setText("Sample Contact");

        // Display Contact status message
        TextView contactStatusMessage = (TextView) layout.findViewById(R.id.n_contactMsg);
        contactStatusMessage.setText(contact.getStatusMessage());

        // Display Contact status
        ImageView presenceIcon = (ImageView) layout.findViewById(R.id.n_presenceIcon);
        presenceIcon.setImageBitmap(getPresenceBitmap(contact.presence, c));
        presenceIcon.setVisibility(View.VISIBLE);

        Toast t = new Toast(c);
        // Uses the raw gravity value 4 with offsets of 50 on both axes, and always shows for
        // LENGTH_LONG.
        t.setGravity(4, 50, 50);
        t.setDuration(Toast.LENGTH_LONG);
        t.setView(layout);
        t.show();
    }

    /**
     * Available, away, busy and offline map to online, idle, busy and offline; any other value
     * shows offline. The casts assume these drawables are bitmaps.
     */
    public static Bitmap getPresenceBitmap(int key, Context context)
    {
        Bitmap temp = null;

        switch(key)
        {
            case UserProfile.available:
                Drawable onlineDrawble = context.getResources().getDrawable(R.drawable.online);
                temp = ((BitmapDrawable)onlineDrawble).getBitmap();
                break;
            case UserProfile.away:
                Drawable awayDrawble = context.getResources().getDrawable(R.drawable.idle);
                temp = ((BitmapDrawable)awayDrawble).getBitmap();
                break;
            case UserProfile.busy:
                Drawable dndDrawble = context.getResources().getDrawable(R.drawable.busy);
                temp = ((BitmapDrawable)dndDrawble).getBitmap();
                break;
            case UserProfile.offline:
                Drawable offlineDrawble = context.getResources().getDrawable(R.drawable.offline);
                temp = ((BitmapDrawable)offlineDrawble).getBitmap();
                break;
            default:
                Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.offline);
                temp = ((BitmapDrawable)defaultDrawable).getBitmap();
                break;
        }

        return temp;
    }
}
