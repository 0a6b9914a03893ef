/*
 * Maps chat messages between in-memory objects and rows of the messages table in the application's
 * database. A message can be built from constructor arguments, from a Cursor, or from
 * ContentValues. Each static query uses the ContentValues path, copying a result row with
 * DatabaseUtils.cursorRowToContentValues. getContentValues goes the other way and feeds insert and
 * update; it leaves out any field still at its unset marker, which is null or -1. Every query,
 * update, delete and row built here is scoped to UserProfile.loggedInAccount.id, so an account
 * must be logged in before any of them is called.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import solnevio.com.voice.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;

public class XmppMessage
{
    /**
     * Column names of the messages table. getContentValues, the ContentValues constructor and the
     * SQL strings in the queries below all use them as keys.
     */
    public static String FIELD_ID = "_id";
    public static String FIELD_XMPPID = "xmpp_id";
    public static String FIELD_PARTICIPANT = "participant";
    public static String FIELD_SENDER = "sender_jid";
    public static String FIELD_BODY = "message_body";
    public static String FIELD_TYPE = "type";
    public static String FIELD_DATE = "date";
    public static String FIELD_IS_GROUP = "is_group";
    public static String FIELD_READ = "read";
    public static String FIELD_DELIVERED = "delivered";
    public static String FIELD_CONTENT_TYPE = "content_type";
    public static String FIELD_IS_PRIVATE = "is_private";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";

    public static final String MESSAGES_TABLE_NAME = "messages";

    /**
     * Values kept in the is_group column. insert compares against GROUP_MESSAGE to choose which
     * jid is the contact, and getAllNormalMessages selects rows equal to NORMAL_MESSAGE.
     */
    public static final int NORMAL_MESSAGE = 1;
    public static final int GROUP_MESSAGE = 2;
    public int FILE_TYPE_LOCATION;

    /**
     * Values kept in the delivered column.
     */
    public static final int MESSAGE_UNDELIVERD = 0;
    public static final int MESSAGE_DELIVERD = 1;
    public static final int MESSAGE_FAILED = 2;

    /**
     * Values kept in the read column.
     */
    public static final int MESSAGE_UNREAD = 0;
    public static final int MESSAGE_READ = 1;

    // different content types of messages.
    public static final int MESSAGE_CONTENT_MESSAGE = 1;
    /**
     * Values kept in the content_type column. getLastMessageOfTypeMessage skips SMS, and
     * getFileMessagesByGroupId selects only AUDIO, IMAGE and VIDEO.
     */
    public static final int MESSAGE_CONTENT_TYPE_SMS = 3;
    public static final int MESSAGE_CONTENT_TYPE_AUDIO = 5;
    public static final int MESSAGE_CONTENT_TYPE_IMAGE = 6;
    public static final int MESSAGE_CONTENT_TYPE_VIDEO = 7;
    public static final int MESSAGE_CONTENT_GROUP_CREATED = 8;
    public static final int MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED = 9;
    public static final int MESSAGE_CONTENT_GROUP_IMAGE_CHANGED = 10;
    public static final int MESSAGE_CONTENT_GROUP_MEMBER_LEFT = 11;
    public static final int MESSAGE_CONTENT_GROUP_MEMBER_JOINED = 12;
    public static final int MESSAGE_CONTENT_GROUP_MEMBER_KICKED = 13;
    public static final int MESSAGE_CONTENT_TYPE_LOCATION = 14;
    public static final int UN_READ_SECTION = 15;
    public static final int MESSAGE_CONTENT_TYPE_VCARD = 16;
    public static final int MESSAGE_CONTENT_TYPE_VOICE_MESSAGE = 17;
    public static final int MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT = 18;
    public static final int MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT = 19;

    /**
     * Values kept in the type column; insert treats MESSAGE_TYPE_INCOMING specially.
     */
    public static final int MESSAGE_TYPE_INCOMING = 1;
    public static final int MESSAGE_TYPE_OUTGOING = 2;
    public static final int MESSAGE_TYPE_PENDING = 5;

    public static final int SMS_FAILED_INSUFFICIENT_BALANCE = 3;

    public static final String SERVER = "chat.messenger.example";
    /**
     * 5222 is the standard XMPP client port.
     */
    public static final int PORT = 5222;

    /**
     * A field left at null or -1 counts as unset, so getContentValues omits it. An update
     * therefore leaves the matching column unchanged.
     */
    public String xmppId = null;
    /**
     * Only the ContentValues constructor fills this field. getContentValues writes the logged-in
     * account's id, not this value.
     */
    public int userProfileId;
    public String participant = null;
    public String senderJid = null;
    public String senderName = null;
    public String stringDate;
    public String body = null;
    public Date date;
    public int type = -1;
    public int readStatus = -1;
    public int deliveryStatus = -1;
    public int contentType = -1;
    public int isGroup = -1;
    public int isPrivate = -1;
    public int numberOfTrying = 0;
    public Bitmap fileImage;
    public boolean showAnimation = false;
    /**
     * Optional display form of body. getEmojiText falls back to body while this is null.
     */
    private CharSequence emojiText;
    public VcardFile vcardFile;

    public XmppMessage() {
        // Do nothing
    }

    /**
     * Sets every persisted field except userProfileId, which getContentValues supplies from the
     * logged-in account.
     */
    public XmppMessage(String aXmppId, String participant, String senderJid, String aBody, Date aDate, int aType, int aread, int adelivered, int isGroup, int acontentType, int isPrivate) {
        this.xmppId = aXmppId;
        this.participant = participant;
        this.senderJid = senderJid;
        this.body = aBody;
        this.date = aDate;
        this.type = aType;
        this.readStatus = aread;
        this.deliveryStatus = adelivered;
        this.isGroup = isGroup;
        this.contentType = acontentType;
        this.isPrivate = isPrivate;
    }

    /**
     * Builds the row that insert and update write. user_profile_id is always included; every other
     * column is included only when its field is set. Example: a message with only xmppId and
     * readStatus=1 yields three entries (xmpp_id, user_profile_id, read), so an update changes the
     * read column and leaves body, date and the rest untouched.
     */
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        if (xmppId != null) {
            cv.put(FIELD_XMPPID, xmppId);
        }
        cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
        if (participant != null) {
            cv.put(FIELD_PARTICIPANT, participant);
        }
        if (senderJid != null) {
            cv.put(FIELD_SENDER, senderJid);
        }
        if (body != null) {
            cv.put(FIELD_BODY, body);
        }
        if (type != -1) {
            cv.put(FIELD_TYPE, type);
        }
        if (date != null) {
            // Stored as epoch milliseconds, which the ContentValues and Cursor constructors turn
            // back into a Date.
            cv.put(FIELD_DATE, Long.valueOf(date.getTime()));
        }
        if (readStatus != -1) {
            cv.put(FIELD_READ, readStatus);
        }
        if (deliveryStatus != -1) {
            cv.put(FIELD_DELIVERED, deliveryStatus);
        }
        if (isGroup != -1) {
            cv.put(FIELD_IS_GROUP, isGroup);
        }
        if (contentType != -1) {
            cv.put(FIELD_CONTENT_TYPE, contentType);
        }
        if (isPrivate != -1) {
            cv.put(FIELD_IS_PRIVATE, isPrivate);
        }
        return cv;
    }

    /**
     * Reads a row from a cursor whose columns are named xmppId, participant, sender_jid,
     * messageType, messageDate, isGroup, read, delivered, contentType and is_private. A NULL
     * column leaves its field at the default, and body and userProfileId are never read here.
     */
    public XmppMessage(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("xmppId"))) {
            this.xmppId = cursor.getString(cursor.getColumnIndex("xmppId"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("participant"))) {
            this.participant = cursor.getString(cursor.getColumnIndex("participant"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("sender_jid"))) {
            this.senderJid = cursor.getString(cursor.getColumnIndex("sender_jid"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("messageType"))) {
            this.type = cursor.getInt(cursor.getColumnIndex("messageType"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("messageDate"))) {
            this.date = new Date(cursor.getLong(cursor.getColumnIndex("messageDate")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("isGroup"))) {
            this.isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("read"))) {
            this.readStatus = cursor.getInt(cursor.getColumnIndex("read"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("delivered"))) {
            this.deliveryStatus = cursor.getInt(cursor.getColumnIndex("delivered"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("contentType"))) {
            this.contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("is_private"))) {
            this.isPrivate = cursor.getInt(cursor.getColumnIndex("is_private"));
        }
    }

    /**
     * Rebuilds a message from a row keyed by the FIELD_ column names. Every static query below
     * builds its results this way after copying the cursor row into ContentValues.
     */
    public XmppMessage(ContentValues cv) {

        String stringReader = cv.getAsString(FIELD_XMPPID);
        if (stringReader != null) {
            xmppId = stringReader;
        }
        Integer integerReader = cv.getAsInteger(FIELD_USER_PROFILE_ID);
        if (integerReader != -1) {
            userProfileId = integerReader;
        }
        stringReader = cv.getAsString(FIELD_PARTICIPANT);
        if (stringReader != null) {
            participant = stringReader;
        }
        stringReader = cv.getAsString(FIELD_SENDER);
        if (stringReader != null) {
            senderJid = stringReader;
        }
        stringReader = cv.getAsString(FIELD_BODY);
        if (stringReader != null) {
            body = stringReader;
        }
        // A missing date leaves date null instead of producing an epoch-zero Date.
        Long longReader = cv.getAsLong(FIELD_DATE);
        if (longReader != null) {
            date = new Date(longReader.longValue());
        }
        integerReader = cv.getAsInteger(FIELD_TYPE);
        if (integerReader != -1) {
            type = integerReader;
        }
        integerReader = cv.getAsInteger(FIELD_IS_PRIVATE);
        if (integerReader != -1) {
            isPrivate = integerReader;
        }
        readStatus = cv.getAsInteger(FIELD_READ);
        deliveryStatus = cv.getAsInteger(FIELD_DELIVERED);
        isGroup = cv.getAsInteger(FIELD_IS_GROUP);
        contentType = cv.getAsInteger(FIELD_CONTENT_TYPE);
    }

    /**
     * Returns null only when both emojiText and body are null.
     */
    public CharSequence getEmojiText() {
        return this.emojiText != null ? this.emojiText : this.body;
    }

    public void setEmojiText(CharSequence message) {
        this.emojiText = message;
    }

    /**
     * Inserts this message and returns the row id reported by the database helper. For an incoming
     * message it also stores the message date as the contact's lastSeen. The contact is the sender
     * in a group message and the participant otherwise. That contact update runs on a separate
     * thread and is never joined, so it may finish after insert returns, and its outcome is not
     * reported to the caller.
     */
    public long insert() {
        if (type == XmppMessage.MESSAGE_TYPE_INCOMING) {
            final Contact contact = new Contact();
            if (isGroup == GROUP_MESSAGE) {
                contact.jid = senderJid;
            } else {
                contact.jid = participant;
            }
            contact.lastSeen = date;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    contact.update();
                }
            });
            thread.start();
        }
        long id = BlaBlaApplication.getDataBaseCreator().insert(MESSAGES_TABLE_NAME, getContentValues());
        return id;
    }

    /**
     * Rewrites the row with this xmppId for the logged-in account, using only the set fields from
     * getContentValues. xmppId is quoted with sqlEscapeString; a null xmppId becomes the text
     * "null" through String.valueOf, so no row is likely to match.
     */
    public boolean update() {

        boolean result = BlaBlaApplication.getDataBaseCreator().update(MESSAGES_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " And " + FIELD_XMPPID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(xmppId)), getContentValues());
        return result;
    }

    /**
     * Removes the row with this xmppId for the logged-in account, using the same where clause as
     * update.
     */
    public boolean delete() {

        boolean result = BlaBlaApplication.getDataBaseCreator().delete(MESSAGES_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_XMPPID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(xmppId)));
        return result;
    }

    /**
     * Deletes every row of the logged-in account whose participant starts with this message's
     * participant, because LIKE with a trailing % matches a prefix. Example: participant "abc"
     * removes rows for "abc" and for "abc@host".
     */
    public boolean deleteByGroupId() {

        boolean result = BlaBlaApplication.getDataBaseCreator().delete(MESSAGES_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_PARTICIPANT + " like " + DatabaseUtils.sqlEscapeString(participant + "%"));
        return result;
    }

    /**
     * Never returns null. When nothing matches, it returns an empty instance whose int fields are
     * -1. SMS rows are excluded, participant is matched by prefix, and the latest message wins.
     */
    public static XmppMessage getLastMessageOfTypeMessage(String contact) {
        // The contact is bound as a parameter with % appended. The account id and the SMS constant
        // are concatenated into the SQL because both are numbers.
        String selectQuery = "select * from messages where " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_PARTICIPANT + " like ? and " + FIELD_CONTENT_TYPE + " <> " + MESSAGE_CONTENT_TYPE_SMS + " order by " + FIELD_DATE + " DESC limit 1";
        Cursor c = BlaBlaApplication.getDataBaseCreator().db.rawQuery(selectQuery, new String[]{contact + "%"});
        XmppMessage xmppMessage = null;
        try {
            xmppMessage = new XmppMessage();
            if (c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                xmppMessage = new XmppMessage(cv);
            }
        } finally {
            // Closing in finally releases the cursor even if copying the row throws.
            c.close();
        }
        return xmppMessage;
    }

    /**
     * Collects the logged-in account's audio, image and video messages whose participant starts
     * with groupid. With no ORDER BY, the list follows whatever order the database returns, and it
     * is empty rather than null when nothing matches.
     */
    public static ArrayList<XmppMessage> getFileMessagesByGroupId(String groupid) {
        String selectQuery = "select * from messages where " + FIELD_PARTICIPANT + " like ? and " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_CONTENT_TYPE + " in (" + MESSAGE_CONTENT_TYPE_AUDIO + ", " + MESSAGE_CONTENT_TYPE_IMAGE + ", " + MESSAGE_CONTENT_TYPE_VIDEO + ")";
        Cursor c = BlaBlaApplication.getDataBaseCreator().db.rawQuery(selectQuery, new String[]{groupid + "%"});
        ArrayList<XmppMessage> xmppMessages = null;
        try {
            xmppMessages = new ArrayList<XmppMessage>();

            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    XmppMessage xmppMessage = new XmppMessage(cv);
                    xmppMessages.add(xmppMessage);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return xmppMessages;
    }

    /**
     * Looks up one message by exact xmppId within the logged-in account. Unlike
     * getLastMessageOfTypeMessage, it returns null when no row matches.
     */
    public static XmppMessage getMessageById(String xmppId) {

        String selectQuery = "SELECT * FROM messages WHERE " + FIELD_XMPPID + " = ? AND " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        Cursor c = BlaBlaApplication.getDataBaseCreator().db.rawQuery(selectQuery, new String[]{String.valueOf(xmppId)});

        XmppMessage xmppMessage = null;
        try {
            if (c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                xmppMessage = new XmppMessage(cv);
            }
        } finally {
            c.close();
        }
        return xmppMessage;
    }

    /**
     * Returns the newest message of any content type, including SMS, whose participant equals
     * contact exactly rather than by prefix. Returns null when there is none.
     */
    public static XmppMessage getLastArchivedMessage(String contact) {
        String selectQuery = "select * from messages where " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_PARTICIPANT + " = ? order by " + FIELD_DATE + " DESC limit 1";
        Cursor c = BlaBlaApplication.getDataBaseCreator().db.rawQuery(selectQuery, new String[]{String.valueOf(contact)});
        XmppMessage xmppMessage = null;
        try {
            if (c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                xmppMessage = new XmppMessage(cv);
            }
        } finally {
            c.close();
        }
        return xmppMessage;
    }

    /**
     * Returns the xmpp ids of the logged-in account's one-to-one messages, or an empty list when
     * there are none. Only xmpp_id is selected, so the rows are read as strings and no XmppMessage
     * objects are built.
     */
    public static ArrayList<String> getAllNormalMessages() {
        String selectQuery = "SELECT " + FIELD_XMPPID + " from " + MESSAGES_TABLE_NAME + " where " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_IS_GROUP + " = " + NORMAL_MESSAGE;
        Cursor c = BlaBlaApplication.getDataBaseCreator().db.rawQuery(selectQuery, null);
        ArrayList<String> messageIds = new ArrayList<>();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        String nextId = c.getString(c.getColumnIndex(FIELD_XMPPID));
                        messageIds.add(nextId);
                    } while (c.moveToNext());
                }
            } catch (Throwable e) {
                c.close();
                throw e;
            }
        }
        c.close();
        return messageIds;
    }
}
