/*
 * Describes one call, both as a row of the calls table and as live state during a call. The values
 * -1, 0 and null mark fields as unset. getContentValues leaves unset fields out and the
 * ContentValues constructor skips them, so a partly filled object can update a row without
 * clearing its columns. The pjsipId and the hold, speaker and mute flags exist only in memory.
 * Static methods query or change the logged-in account's calls, and those returning a Cursor leave
 * closing it to the caller.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import solnevio.com.voice.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;

public class Call {
    /**
     * Column names of the calls table, used by every query in this class.
     */
    public static final String CALLS_TABLE_NAME = "calls";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_CONTACT = "contact";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    public static final String FIELD_IS_BLABLA_CALL = "is_blabla_call";
    public static final String FIELD_SEEN = "seen";
    public static final String FIELD_COST = "cost";

    /**
     * Types (1 to 3) and statuses (4 to 13) share no values.
     */
    public static final int TYPE_OUTGOING = 1;
    public static final int TYPE_INCOMING = 2;
    public static final int TYPE_MISSED = 3;

    public static final int STATUS_INITIATED = 4;
    public static final int STATUS_RINGING = 5;
    public static final int STATUS_STARTED = 6;
    public static final int STATUS_ENDED = 7;
    public static final int STATUS_CANCELLED = 8;
    public static final int STATUS_BUSY = 9;
    public static final int STATUS_DECLINED = 10;
    public static final int STATUS_REJECTED = 11;
    public static final int STATUS_FAILED = 12;
    public static final int STATUS_NO_ANSWER = 13;

    /**
     * Stored as 1 or 0 in is_blabla_call and seen.
     */
    public static final boolean REGULAR_CALL = false;
    public static final boolean BLABLA_CALL = true;

    public static final boolean SEEN = true;
    public static final boolean NOT_SEEN = false;


    /**
     * Starts at -1 and is not part of getContentValues, so it is never stored.
     */
    public int pjsipId = -1;


    /**
     * -1 means no database id yet; update and delete match rows on this value.
     */
    public int id = -1;
    public int type = -1;
    public long duration = 0;
    public Date date;
    public String contact;
    public int status = -1;
    public boolean isBlaBlaCall;
    public String cost;
    public boolean isHolded = false;
    public boolean isSpeakerActivated = false;
    public boolean isMicMuted = false;
    public boolean seen;

    public Call() {
        super();
    }

    public Call(int id, int type, long duration, Date date,
                String contact, int status, boolean isBlaBlaCall, boolean seen,
                String cost) {
        super();

        this.id = id;
        this.type = type;
        this.duration = duration;
        this.date = date;
        this.contact = contact;
        this.status = status;
        this.isBlaBlaCall = isBlaBlaCall;
        this.seen = seen;
        this.cost = cost;

    }

    /**
     * Each column is used only when it differs from its unset marker. An id, type or status of -1,
     * a date of -1 or a duration of 0 leaves the default, so a date column of -1 gives a null
     * date. The id, type, date, duration, status, is_blabla_call and seen columns must be present,
     * since they are unboxed.
     */
    public Call(ContentValues values) {
        String tString;
        Long tLong;

        int tempId = values.getAsInteger(Call.FIELD_ID);
        if (tempId != -1)
            this.id = tempId;

        int tempType = values.getAsInteger(Call.FIELD_TYPE);
        if (tempType != -1)
            this.type = tempType;

        tString = values.getAsString(Call.FIELD_CONTACT);
        if (tString != null)
            this.contact = tString;

        tLong = values.getAsLong(Call.FIELD_DATE);
        if (tLong != -1)
            this.date = new Date(tLong);

        tLong = values.getAsLong(Call.FIELD_DURATION);
        if (tLong != 0)
            this.duration = tLong;

        int tempInt = values.getAsInteger(Call.FIELD_STATUS);
        if (tempInt != -1)
            this.status = tempInt;
        this.isBlaBlaCall = values.getAsBoolean(Call.FIELD_IS_BLABLA_CALL);
        tString = values.getAsString(Call.FIELD_COST);
        if (tString != null)
            this.cost = tString;

        this.seen = values.getAsBoolean(Call.FIELD_SEEN);
    }

    /**
     * Copies every field, including the in-memory call flags; the Date object is shared rather
     * than copied. A null call leaves this object unchanged.
     */
    public void clone(Call call) {
        if (call != null) {
            this.pjsipId = call.pjsipId;
            this.cost = call.cost;
            this.contact = call.contact;
            this.date = call.date;
            this.duration = call.duration;
            this.id = call.id;
            this.isBlaBlaCall = call.isBlaBlaCall;
            this.isHolded = call.isHolded;
            this.isMicMuted = call.isMicMuted;
            this.isSpeakerActivated = call.isSpeakerActivated;
            this.seen = call.seen;
            this.status = call.status;
            this.type = call.type;
        }
    }

    /**
     * Never includes _id, so an insert lets the database assign it. Example: a new call of type 1
     * with status 4, no duration and no cost gives type, status, the date and contact if set,
     * user_profile_id, is_blabla_call and seen. Duration and cost are left out, so an update keeps
     * their stored values.
     */
    public ContentValues getContentValues() {
        ContentValues values;
        values = new ContentValues();
        if (type != -1)
            values.put(Call.FIELD_TYPE, type);
        if (duration != 0)
            values.put(Call.FIELD_DURATION, duration);
        if (date != null)
            values.put(Call.FIELD_DATE, date.getTime());
        if (contact != null)
            values.put(Call.FIELD_CONTACT, contact);
        if (status != -1)
            values.put(Call.FIELD_STATUS, status);
        values.put(Call.FIELD_USER_PROFILE_ID,
                UserProfile.loggedInAccount.id);

        values.put(Call.FIELD_IS_BLABLA_CALL, isBlaBlaCall);
        values.put(Call.FIELD_SEEN, seen);
        if (cost != null)
            values.put(Call.FIELD_COST, cost);
        return values;
    }

    /**
     * Returns the row id from the database helper; it is not stored into id here.
     */
    public long insert() {
        long id = BlaBlaApplication.getDataBaseCreator().insert(
                Call.CALLS_TABLE_NAME, getContentValues());

        return id;
    }

    /**
     * Matches on _id alone, so id must hold the database id. While it is -1, the where clause
     * targets _id = -1. Synchronized with CallController's insert of a new call, which holds this
     * call's lock until its id is set.
     */
    public synchronized boolean update() {
        Log.d("com.solneVio", " Call Model===>   Update ()"
                + id);
        boolean result = BlaBlaApplication.getDataBaseCreator().update(
                Call.CALLS_TABLE_NAME, Call.FIELD_ID + " = " + id,
                getContentValues());

        return result;
    }

    /**
     * Removes the row by _id alone, without checking the account.
     */
    public void delete() {
        BlaBlaApplication.getDataBaseCreator().delete(
                Call.CALLS_TABLE_NAME,
                Call.FIELD_ID + " = " + id);
    }

    /**
     * Deletes every call of the logged-in account, whatever this object holds.
     */
    public void deleteAll() {
        BlaBlaApplication.getDataBaseCreator().delete(
                Call.CALLS_TABLE_NAME,
                Call.FIELD_USER_PROFILE_ID + " = "
                        + UserProfile.loggedInAccount.id);
    }

    /////////////////////////////////////// static functions/////////////////

    public static Cursor getCall(int id) {
        // Not limited to the current account; the caller must close the returned Cursor.
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_ID + " = "
                + id;
        Cursor result = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        return result;
    }

    public static Cursor getCallWithTime(Date time) {
        // Matches the exact millisecond timestamp across all accounts; the caller closes the
        // Cursor.
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_DATE + " = "
                + time.getTime();
        Cursor result = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        return result;
    }

    public static Cursor getAllCalls() {
        // Newest first by date; the caller closes the Cursor.
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_USER_PROFILE_ID + " = "
                + UserProfile.loggedInAccount.id + " order by "
                + Call.FIELD_DATE + " desc ";
        ;

        Cursor result = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        return result;
    }

    public static Cursor getAllMissedCalls() {
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_USER_PROFILE_ID + " = "
                + UserProfile.loggedInAccount.id + " and "
                + Call.FIELD_TYPE + " = " + Call.TYPE_MISSED + " order by "
                + Call.FIELD_DATE + " desc ";

        Cursor result = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        return result;
    }

    public static Call getLastCall() {
        // Picks the row with the highest _id, not the latest date.
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_USER_PROFILE_ID + " = "
                + UserProfile.loggedInAccount.id + " order by "
                + Call.FIELD_ID + " desc limit 1";
        ;

        Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        Call result;
        try {
            // With no calls on record, the result is a fresh Call with id -1.
            result = new Call();

            if (cursor.moveToFirst()) {
                ContentValues values;

                values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);

                result = new Call(values);

            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static int getNotSeenCallsForContact(String contact) {
        // Counts the missed calls from contact that are not yet seen. The contact is bound as a
        // parameter, so a null contact is matched as the text "null".
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_USER_PROFILE_ID + " = "
                + UserProfile.loggedInAccount.id + " and "
                + Call.FIELD_TYPE + " = " + Call.TYPE_MISSED
                + " and " + Call.FIELD_SEEN + " = 0  and "
                + Call.FIELD_CONTACT + " = ?";

        Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, new String[] { String.valueOf(contact) });
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public static int getNotSeenCallsContacts() {
        // GROUP BY yields one row per contact, so the row count is the number of distinct
        // contacts, not calls. Three unseen missed calls from one contact and one from another
        // return 2.
        String sql = "select count(*) from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_USER_PROFILE_ID + " = "
                + UserProfile.loggedInAccount.id + " and "
                + Call.FIELD_TYPE + " = " + Call.TYPE_MISSED
                + " and " + Call.FIELD_SEEN + " = 0 " + " GROUP BY "
                + Call.FIELD_CONTACT;
        Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public static ArrayList<Call> getAllNotSeenCalls() {
        // An unordered list of the account's unseen missed calls, each built through the
        // ContentValues constructor.
        String sql = "select * from " + Call.CALLS_TABLE_NAME
                + " where " + Call.FIELD_USER_PROFILE_ID + " = "
                + UserProfile.loggedInAccount.id + " and "
                + Call.FIELD_TYPE + " = " + Call.TYPE_MISSED
                + " and " + Call.FIELD_SEEN + " = 0 ";

        Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(
                sql, null);
        ArrayList<Call> result;
        try {
            result = new ArrayList<Call>();
            Call call;
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values;

                    values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    call = new Call(values);
                    result.add(call);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static void deleteAllCAllsByContact(String Jid) {
        // Jid is quoted with sqlEscapeString before it goes into the where clause.
        BlaBlaApplication.getDataBaseCreator().delete(
                Call.CALLS_TABLE_NAME,
                Call.FIELD_USER_PROFILE_ID + " = "
                        + UserProfile.loggedInAccount.id + " and "
                        + Call.FIELD_CONTACT + " = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(Jid)));
    }

    public static void makeCallsSeen() {
        // Marks every unseen missed call of the account as seen in one statement; other call types
        // keep their seen value.
        ContentValues values = new ContentValues();

        values.put(Call.FIELD_SEEN, Call.SEEN);

        BlaBlaApplication.getDataBaseCreator().db.update(Call.CALLS_TABLE_NAME,
                values, Call.FIELD_USER_PROFILE_ID + " = "
                        + UserProfile.loggedInAccount.id + " and "
                        + Call.FIELD_TYPE + " = " + Call.TYPE_MISSED
                        + " and " + Call.FIELD_SEEN + " = 0 ", null);

    }

}
