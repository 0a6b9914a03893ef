/*
 * Maps rows of the recent_chats table to and from ContentValues, and runs raw SQL against that
 * table through the application's database helper. Every read, update and delete is limited to
 * rows whose user_profile_id equals the logged-in account's id. getContentValues always writes
 * that id, so inserted rows belong to that account. Numeric fields use -1 for "unset" and are then
 * left out of the written values, so an update keeps the stored column. The exceptions are
 * user_profile_id and unread_count, which are always written. getAllRecentChats also fills
 * display-only fields that are never stored.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import solnevio.com.voice.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;

public class RecentChats {

    public static final String RECENT_CHATS_TABLE_NAME = "recent_chats";
    public static final String FIELD_MESSAGE_ID = "message_id";
    public static final String FIELD_JID = "jid";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_LAST_MESSAGE = "last_message";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_DELIVERY = "delivery";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_UNREAD_COUNT = "unread_count";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    public static final String FIELD_PARTICIPANT_TYPE = "participant_type";
    public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
    public static final String FIELD_IS_PRIVATE = "isPrivate";
    /**
     * Values of the participant_type column; deleteAllExceptGroup and getAllRecentChats branch on
     * them.
     */
    public static final int PARTICIPANT_TYPE_CONTACT = 1;
    public static final int PARTICIPANT_TYPE_GROUP = 2;
    public static final int CHAT_TYPE_PRIVAVTE = 1;
    public static final int CHAT_TYPE_PUBLIC = 0;
    public Date date = null;
    /**
     * memberName, messageBody and emojiName are filled only by getAllRecentChats and are never
     * written back by getContentValues; checkMuted and typing are not read from or written to the
     * table here.
     */
    public String memberName;
    public CharSequence messageBody;
    public CharSequence emojiName;
    public boolean checkMuted;
    public String messageId = null;
    public String jid = null;
    public String name = null;
    public String lastMessage = null;
    /**
     * For these ints, -1 means unset, and getContentValues then leaves the column out.
     */
    public int delivery = -1;
    public int unreadCount = 0;
    public int messageType = -1;

    /**
     * Read from rows, but getContentValues ignores it and always writes the logged-in account's id
     * instead.
     */
    public int userProfileId;
    public int participantType = -1;
    public int muteNotification = -1;
    public int isPrivate = -1;
    public boolean typing;

    public enum RecentType {newMessage, sentMessage, archiveMessage, deliveryMessage, syncMessage}


    public RecentChats() {

    }

    /**
     * Builds an object from one table row. String and date columns are copied only when present,
     * so absent ones stay null. Integer columns are copied unless they hold -1, which leaves the
     * field's default.
     */
    public RecentChats(ContentValues values) {

        String stringValue;
        Long longValue;
        Integer intValue;

        stringValue = values.getAsString(FIELD_MESSAGE_ID);
        if (stringValue != null) {
            this.messageId = stringValue;
        }
        stringValue = values.getAsString(FIELD_JID);
        if (stringValue != null) {
            this.jid = stringValue;
        }

        stringValue = values.getAsString(FIELD_NAME);
        if (stringValue != null) {
            this.name = stringValue;
        }

        stringValue = values.getAsString(FIELD_LAST_MESSAGE);
        if (stringValue != null) {
            this.lastMessage = stringValue;
        }

        // The column holds epoch milliseconds, the same form getContentValues writes with
        // date.getTime().
        longValue = values.getAsLong(FIELD_DATE);
        if (longValue != null) {
            this.date = new Date(longValue);
        }

        intValue = values.getAsInteger(FIELD_DELIVERY);
        if (intValue != -1) {
            this.delivery = intValue;
        }

        intValue = values.getAsInteger(FIELD_TYPE);
        if (intValue != -1) {
            this.messageType = intValue;
        }

        intValue = values.getAsInteger(FIELD_UNREAD_COUNT);
        if (intValue != -1) {
            this.unreadCount = intValue;
        }

        intValue = values.getAsInteger(FIELD_USER_PROFILE_ID);
        if (intValue != -1) {
            this.userProfileId = intValue;
        }

        // Rows written without a participant type keep -1.
        intValue = values.getAsInteger(FIELD_PARTICIPANT_TYPE);
        if (intValue != null) {
            this.participantType = intValue;
        }

        intValue = values.getAsInteger(FIELD_MUTE_NOTIFICATION);
        if (intValue != -1) {
            this.muteNotification = intValue;
        }

        intValue = values.getAsInteger(FIELD_IS_PRIVATE);
        if (intValue != -1) {
            this.isPrivate = intValue;
        }
    }

    /**
     * userProfileId is not set here; for writing this does not matter, because getContentValues
     * takes the id from the logged-in account.
     */
    public RecentChats(String messageId, String jid, String name, String lastMessage, Date date, int delivery, int type, int unreadCount, int participantType, int muteNotification, int isPrivate) {

        this.messageId = messageId;
        this.jid = jid;
        this.name = name;
        this.lastMessage = lastMessage;
        this.date = date;
        this.delivery = delivery;
        this.messageType = type;
        this.unreadCount = unreadCount;
        this.participantType = participantType;
        this.muteNotification = muteNotification;
        this.isPrivate = isPrivate;
    }

    @Override
    public String toString() {
        // Without a name only the jid is returned; e.g. name "Ann", jid "a@x" and lastMessage "hi"
        // give "Ann a@x hi".
        return name != null ? name + " " + jid + " " + lastMessage : jid;
    }

    /**
     * Only user_profile_id and unread_count are always put; the other columns are omitted when
     * null or -1. An update through this map therefore leaves those stored columns unchanged.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        if (messageId != null) {
            cv.put(FIELD_MESSAGE_ID, messageId);
        }
        if (jid != null) {
            cv.put(FIELD_JID, jid);
        }
        cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
        if (name != null) {
            cv.put(FIELD_NAME, name);
        }
        if (lastMessage != null) {
            cv.put(FIELD_LAST_MESSAGE, lastMessage);
        }
        if (messageType != -1) {
            cv.put(FIELD_TYPE, messageType);
        }
        if (date != null) {
            cv.put(FIELD_DATE, date.getTime());
        }
        if (delivery != -1) {
            cv.put(FIELD_DELIVERY, delivery);
        }
        cv.put(FIELD_UNREAD_COUNT, unreadCount);

        if (participantType != -1) {
            cv.put(FIELD_PARTICIPANT_TYPE, participantType);
        }
        if (isPrivate != -1) {
            cv.put(FIELD_IS_PRIVATE, isPrivate);
        }

        // Stored as a boolean: 1 becomes true, and any other value except -1, such as 0 or 2,
        // becomes false.
        if (muteNotification != -1) {
            if (muteNotification == 1) {
                cv.put(FIELD_MUTE_NOTIFICATION, true);
            } else {
                cv.put(FIELD_MUTE_NOTIFICATION, false);
            }
        }
        return cv;
    }

    /**
     * Adds this chat as a new row for the logged-in account and returns the helper's insert result
     * unchanged.
     */
    public long insert() {

        long result = BlaBlaApplication.getDataBaseCreator().insert(RECENT_CHATS_TABLE_NAME, getContentValues());
        return result;
    }

    public boolean update() {

        // Matches on the logged-in account and this jid. String.valueOf turns a null jid into the
        // text "null", and sqlEscapeString wraps the value in single quotes, doubling any inner
        // quotes.
        boolean result = BlaBlaApplication.getDataBaseCreator().update(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " And " + FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid)), getContentValues());

        return result;
    }


    public boolean delete() {

        // Removes this account's row for the same jid, matched exactly as in update.
        boolean result = BlaBlaApplication.getDataBaseCreator().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid)));
        return result;
    }

    /**
     * Removes only contact rows, participant type 1, for this account; group rows and rows with
     * any other participant type remain.
     */
    public boolean deleteAllExceptGroup() {

        boolean result = BlaBlaApplication.getDataBaseCreator().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_PARTICIPANT_TYPE + " = " + PARTICIPANT_TYPE_CONTACT);
        return result;
    }

    /**
     * Loads the logged-in account's recent chats, newest date first. For group rows it splits
     * lastMessage into a sender and a body; other rows use lastMessage as the body. The cursor is
     * closed in finally even if building an object throws.
     */
    public static ArrayList<RecentChats> getAllRecentChats() {
        String query = "select * from " + RECENT_CHATS_TABLE_NAME + " where " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " order by " + FIELD_DATE + " DESC";
        Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);

        ArrayList<RecentChats> list;
        try {
            list = new ArrayList<RecentChats>();
            RecentChats recentChat;
            if (cursor.moveToFirst()) {
                do {

                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    recentChat = new RecentChats(cv);
                    if (recentChat.participantType == PARTICIPANT_TYPE_GROUP) {
                        // Group messages are stored as "member:body"; the body itself may contain ':'
                        String[] parts = String.valueOf(recentChat.lastMessage).split(":");
                        // Example: "Ann:see you: 5pm" splits into "Ann", "see you" and " 5pm".
                        // memberName becomes "Ann", and the loop below rejoins the rest with ':'
                        // into "see you: 5pm".
                        recentChat.memberName = parts[0];

                        String msg = "";
                        for (int i = 1; i < parts.length; i++) {
                            // A colon is appended after each rejoined part except the last one.
                            if (parts.length - i != 1) {
                                msg += parts[i] + ":";
                            } else {
                                msg += parts[i];
                            }
                        }
                        recentChat.messageBody = msg;
                        // For groups emojiName keeps the stored name, not the sender.
                        recentChat.emojiName = recentChat.name;
                    } else {

                        recentChat.messageBody = recentChat.lastMessage;

                        // For contacts a non-null jid takes precedence over any stored name and
                        // replaces both name and emojiName.
                        if (recentChat.jid != null) {
                            recentChat.name = recentChat.jid;
                            recentChat.emojiName = recentChat.jid;
                        } else if (recentChat.name == null || recentChat.name.equals("")) {
                            recentChat.name = "+" + recentChat.name;
                            recentChat.emojiName = recentChat.name;
                        } else {
                            recentChat.emojiName = recentChat.name;
                        }
                    }

                    list.add(recentChat);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the logged-in account's first row for this jid, or null when none matches. Unlike
     * getAllRecentChats, it does not derive memberName, messageBody or emojiName.
     */
    public static RecentChats getRecentChatByJid(String Jid) {

        String query = "SELECT * FROM " + RECENT_CHATS_TABLE_NAME + " WHERE " + FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(Jid)) + " AND " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
        ContentValues cv;
        RecentChats recentChats = null;
        try {
            if (cursor.moveToFirst()) {
                cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                recentChats = new RecentChats(cv);
            }
        } finally {
            cursor.close();
        }
        return recentChats;
    }

    /**
     * Sets mute_Notification to muteType on every row of the given participant type for this
     * account. Any exception is logged and swallowed, so callers are not told whether the update
     * ran.
     */
    public static void UpateMuteField(int muteType, int participantType) {
        try {
            String query = "update " + RECENT_CHATS_TABLE_NAME + " set " + FIELD_MUTE_NOTIFICATION + "=" + muteType + " where " + FIELD_PARTICIPANT_TYPE + "=" + participantType + " and " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
            BlaBlaApplication.getDataBaseCreator().db.execSQL(query);
        } catch (Exception e) {

            Log.d("com.solneVio", " Exception in recent Chat ==>", e);
        }
    }

    /**
     * With isPrivate 0 the participant is ignored and every row of the account is reset; any other
     * value changes only the row with that jid. Unlike UpateMuteField, exceptions from execSQL
     * reach the caller.
     */
    public static void updatePrivateField(int isPrivate, String participant) {
        String query;
        if (isPrivate == 0) {

            query = "update " + RECENT_CHATS_TABLE_NAME + " set " + FIELD_IS_PRIVATE + " = " + isPrivate + " where  " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        } else {
            query = "update " + RECENT_CHATS_TABLE_NAME + " set " + FIELD_IS_PRIVATE + " = " + isPrivate + " where  " + FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(participant)) + " and " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        }
        BlaBlaApplication.getDataBaseCreator().db.execSQL(query);
    }

    /**
     * Sets isPrivate on every row of the logged-in account. It runs the same statement as the zero
     * branch of updatePrivateField, but for any value.
     */
    public static void updateRecentChatsWithPrivateChat(int isPrivate) {

        String query = "update " + RECENT_CHATS_TABLE_NAME + " set " + FIELD_IS_PRIVATE + " = " + isPrivate + " where  " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        BlaBlaApplication.getDataBaseCreator().db.execSQL(query);

    }
}
