/*
 * Builds and posts the app's status-bar notifications: missed calls under ID 12, an ongoing
 * in-call notice under ID 13 and new-user alerts under ID 14. It also keeps a launcher badge count
 * through the com.sec.badge content provider. Missed-call wording comes from Call's unseen-call
 * queries, and each post uses either NotificationCompat.Builder or the older Notification
 * constructor depending on SDK level. Because each kind reuses a fixed ID, a new post replaces the
 * earlier one of the same kind. The in-call pair is static and needs no instance.
 */
package solnevio.com.voice.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import solnevio.com.voice.R;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.Contact;
import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.utilities.BlaBlaPreferences;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.InCall;

import java.util.ArrayList;
import java.util.Date;

public class NotificationHandler {
    final String TAG = "NotificationHandler";
    /**
     * Fetched from BlaBlaApplication at construction, so the application must be set up before a
     * handler is created.
     */
    DataBaseCreator db;
    /**
     * The number of distinct contacts with unseen calls. It is refreshed on each missed-call post
     * and chooses between single-caller and multi-contact wording.
     */
    int contactCounter = 0;
    /**
     * Read from preferences on each new-user post. Null means the default notification sound is
     * used.
     */
    String tonePath = null ;
    int firstVibrateDuration;
    int sleepDuration;
    int secondVibrateDuration;
    boolean isTheSame;
    int vibrationType = 2;
    private AudioManager  myAudioManager;
    /**
     * The numeric LedColour preference, read on each new-user post.
     */
    int ledColor;
    boolean isVibrate;
    Uri tonePathUri = null;
    boolean isMute =true;
    int waitBeforeVib =0;
    public NotificationHandler(){
        db = BlaBlaApplication.getDataBaseCreator();
    }

    // Increments the launcher badge count exposed by the badge content provider
    private void showBadgeCounter(Context context){

        // The provider is queried first, and a null cursor ends the method without touching the
        // badge.
        final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");
        Cursor c = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
        if (c == null) {
            return;
        }
        try {
            // An empty cursor skips the update, so no badge row is written when the provider
            // returns none.
            if (c.moveToFirst()) {

                int i = 0;
                // moveToFirst only tests whether rows exist; rewinding to -1 lets the while loop
                // begin at the first row.
                c.moveToPosition(-1);
                String rowPackage;
                while (c.moveToNext())
                {
                    // Column 1 is compared with a package string and column 3 gives its count. If
                    // several rows match, the last one wins.
                    rowPackage=c.getString(1);

                    if (rowPackage.equals("com.blablaconnect"))
                    {
                        i = c.getInt(3);

                    }
                }


                // For example, a stored count of 4 becomes 5; with no matching row, i stays 0 and
                // becomes 1.
                i = i+1;

                ContentValues cv = new ContentValues();
                cv.put("package", context.getPackageName());
                cv.put("class", "com.blablaconnect.view.SplashScreen");
                cv.put("badgecount", i);
                // The incremented count is inserted as a new row keyed by this app's package name
                // and a fixed class name, rather than updated in place.
                context.getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"), cv);
            }

        }
        finally{
            // The cursor closes even if reading or inserting throws, and the exception still
            // reaches the caller's catch.
            c.close();
        }
    }

    /**
     * Sets badgecount to 0 on rows whose package equals this app's package name. The query only
     * checks that the provider answers, and any exception is swallowed.
     */
    public static void removeBadgeCounter(Context context){

        try
        {
            final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");
            Cursor c = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (c == null) {
                return;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("badgecount", 0);
                context.getContentResolver().update(Uri.parse("content://com.sec.badge/apps"), cv, "package=?", new String[]{context.getPackageName()});
                c.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * isManual is for a call not yet stored. It is filled in as a cancelled, unseen, missed,
     * non-BlaBla call and inserted before the counts are read, so the counts include it. Manual
     * posts also play the default notification sound.
     */
    public void generateMissedCallNotification(Context context, Call call, boolean isManual) {
        try{

            // The badge increment runs first inside the same try, so if it fails, no notification
            // is posted and the error is swallowed.
            showBadgeCounter(context);

            if(isManual){
                call.duration = 0;
                call.isBlaBlaCall = false;
                call.seen = false;
                call.status = Call.STATUS_CANCELLED;
                call.type = Call.TYPE_MISSED;
                call.insert();
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The caller is shown as "+" plus the stored number; for example, contact 12345 shows
            // as +12345.
            String contactName = "+"+call.contact;
            contactCounter = Call.getNotSeenCallsContacts();
            ArrayList<Call> missedCalls = Call.getAllNotSeenCalls();
            // finalCount, the number of unseen calls, sets the notification number and the wording
            // below.
            int finalCount = missedCalls.size();

            // With a fixed ID, each missed-call post replaces the previous one instead of
            // stacking.
            int notificationID = 12;

            // API 11 and above use the compat builder. Older versions take the else branch near
            // the end, which uses the Notification constructor.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
                notification.setSmallIcon(R.drawable.blabla_notif);
                notification.setTicker("Missed Call "+contactName);
                notification.setWhen(call.date.getTime());
                notification.setOnlyAlertOnce(false);
                notification.setAutoCancel(true);
                if(isManual){
                    Uri notification_alert_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notification.setSound(notification_alert_uri);
                }
                Log.d("com.solneVio", "last notification date ==>"+BlaBlaApplication.lastNotificationArrived+"   now ==>"+(new Date()).getTime());
                notification.setNumber(finalCount);
                Intent intent;
                // Several calls from several contacts open the home screen plainly. Otherwise the
                // intent carries the missedCall extra and the missed-call icon is added.
                if(finalCount>1 && contactCounter>1){
                    intent = new Intent(context, BlaBlaHome.class);
                }else{
                    intent = getCallLogIntent(context);
                    notification.setLargeIcon(BlaBlaHome.getImageManager().getBitmap(android.R.drawable.stat_notify_missed_call));
                }

                // The request code matches the notification ID, so FLAG_UPDATE_CURRENT swaps in
                // this intent's extras for any earlier pending intent with that code.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setContentIntent(pendingIntent);
                // Above API 15, several calls get an inbox style. For example, 3 unseen calls from
                // 2 contacts give the title "Missed Calls", the text "3 Missed calls from 2
                // Contacts" and three caller lines.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    if(finalCount<=1){
                        notification.setContentTitle("Missed Call");
                        notification.setContentText(contactName);
                    }
                    else{
                        if(contactCounter<=1){
                            notification.setContentTitle("Missed Calls");
                            notification.setContentText(finalCount+" Missed calls from "+contactName);
                        }else{
                            notification.setContentTitle("Missed Calls");
                            notification.setContentText(finalCount+" Missed calls from "+contactCounter+" Contacts");
                        }
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        // Adds one line per unseen call, each showing its caller.
                        for(int i=0;i<finalCount;i++){
                            inboxStyle.addLine("+"+missedCalls.get(i).contact);
                        }
                        notification.setStyle(inboxStyle);
                    }
                    notificationManager.notify(notificationID, notification.build());
                }else{
                    // API 11 to 15 always use the title "Missed Call", and only the text changes
                    // with the counts. These versions post via getNotification instead of build.
                    notification.setContentTitle("Missed Call");
                    if(finalCount<=1){
                        notification.setContentText(contactName);
                    }
                    else{
                        if(contactCounter<=1){
                            notification.setContentText(finalCount+" Missed calls from "+contactName);
                        }else{
                            notification.setContentText(finalCount+" Missed calls from "+contactCounter+" Contacts");
                        }
                    }

                    notificationManager.notify(notificationID, notification.getNotification());
                }


            }else{
                // Before API 11, the Notification constructor and setLatestEventInfo are used, and
                // every branch opens the call-log intent.
                Notification notification = new Notification(android.R.drawable.stat_notify_missed_call, contactName+" Missed Call", System.currentTimeMillis());
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                if(finalCount<=1){
                    Intent intent = getCallLogIntent(context);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setLatestEventInfo(context, contactName, "Missed Call", pendingIntent);
                }
                else{
                    if(contactCounter<=1){
                        Intent intent = getCallLogIntent(context);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, contactName, finalCount+" Missed Calls", pendingIntent);
                    }else{
                        Intent intent = getCallLogIntent(context);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, "Missed Calls", finalCount+" Missed Calls from "+contactCounter+" contacts", pendingIntent);
                    }
                }

                // This assignment replaces the DEFAULT_LIGHTS bit set earlier with every default,
                // which adds sound and vibration.
                notification.defaults = Notification.DEFAULT_ALL;
                notificationManager.notify(notificationID, notification);

            }
        }catch(Exception ex){
        }


    }


    /**
     * Static, so it can be posted without a handler. A temporary Contact only formats the caller
     * name. The notification is ongoing, or uses FLAG_NO_CLEAR on old APIs, so the user cannot
     * dismiss it during the call. There is no try block here, so failures reach the caller.
     */
    public static void generateInCallNotification(Context context,  Call call){

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Contact contact = new Contact();
        contact.name = "+"+call.contact;
        contact.jid= call.contact;
        String contactName = contact.name;

        int notificationID = 13;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
            notification.setSmallIcon(R.drawable.blabla_notif);
            notification.setLargeIcon(BlaBlaHome.getImageManager().getBitmap(android.R.drawable.stat_sys_phone_call));
            notification.setTicker("In Call with "+contactName);
            // A null call date falls back to the current time.
            if(call.date != null)
                notification.setWhen(call.date.getTime());
            else
                notification.setWhen((new Date()).getTime());
            notification.setOnlyAlertOnce(false);
            notification.setOngoing(true);
            Log.d("com.solneVio", "last notification date ==>"+BlaBlaApplication.lastNotificationArrived+"   now ==>"+(new Date()).getTime());
            Intent intent = getInCallIntent(context);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(pendingIntent);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                notification.setContentTitle(contactName);
                notification.setContentText("In Call");
            }else{
                notification.setContentTitle("In Call");
                notification.setContentText(" In Call with "+contactName);
            }


            notificationManager.notify(notificationID, notification.getNotification());
        }else{
            Notification notification = new Notification(android.R.drawable.stat_sys_phone_call, "In Call with "+contactName, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            Intent intent = getInCallIntent(context);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, contactName, "In Call Call", pendingIntent);
            notificationManager.notify(notificationID, notification);

        }
    }

    /**
     * Cancels the same literal ID 13 that generateInCallNotification posts with, so the two values
     * must stay equal.
     */
    public static void removeInCallNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(13);
    }

    private Intent getCallLogIntent(Context context){
        Intent intent = new Intent(context, BlaBlaHome.class);
        intent.putExtra("missedCall", true);
        return intent;
    }

    private static Intent getInCallIntent(Context context){
        Intent intent = new Intent(context, InCall.class);
        intent.putExtra("missedCall", true);
        // NEW_TASK allows the launch from a non-activity context, and SINGLE_TOP reuses an InCall
        // screen already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Posts under ID 14 after a badge increment. It uses the user's LED colour and single-chat
     * tone, and a big-text style so long messages expand. Failures are swallowed.
     */
    public void generateNewUserJoinedNotification(Context context, String messageText){
        try{
            showBadgeCounter(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notificationID = 14;
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
            notification.setSmallIcon(R.drawable.blabla_notif);
            notification.setTicker(messageText);
            notification.setWhen(System.currentTimeMillis());
            notification.setOnlyAlertOnce(false);
            notification.setAutoCancel(true);
            notification.setLargeIcon(BlaBlaHome.getImageManager().getBitmap(R.drawable.blabla_logo));
            notification.setContentTitle("New BlaBla User");
            notification.setContentText(messageText);

            ledColor = BlaBlaApplication.getBlaBlaPreferences().getLedColor();
            // Each LedColour maps to its Color constant with 1000 ms on and 1000 ms off. An
            // unrecognised value falls back to blue.
            if (ledColor== BlaBlaPreferences.LedColour.Blue.getNumericType()){
                notification.setLights(Color.BLUE,1000, 1000);
            }else if(ledColor== BlaBlaPreferences.LedColour.Green.getNumericType()){
                notification.setLights(Color.GREEN,1000, 1000);
            }else if (ledColor== BlaBlaPreferences.LedColour.Red.getNumericType()){
                notification.setLights(Color.RED,1000, 1000);
            }else if(ledColor== BlaBlaPreferences.LedColour.white.getNumericType()){
                notification.setLights(Color.WHITE,1000, 1000);
            }else if(ledColor== BlaBlaPreferences.LedColour.Yellow.getNumericType()){
                notification.setLights(Color.YELLOW,1000, 1000);
            }else{
                notification.setLights(Color.BLUE,1000, 1000);
            }


            // A null path falls back to the default notification sound. Any non-null string is
            // parsed as a URI exactly as stored.
            tonePath = BlaBlaApplication.getBlaBlaPreferences().getSingleChatTonePath();
            if(tonePath!=null){
                tonePathUri =  Uri.parse(tonePath);
            }else{
                tonePathUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            notification.setSound(tonePathUri);

            Intent intent = new Intent(context, BlaBlaHome.class);
            // Marks this launch with newUserNotification set to true for BlaBlaHome to read.
            intent.putExtra("newUserNotification", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(pendingIntent);
            notification.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));
            notificationManager.notify(notificationID, notification.build());

        }catch(Exception ex){
        }
    }
}
