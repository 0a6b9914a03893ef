/*
 * SQLite storage for a messaging and calling app: it defines the schema, holds one process-wide
 * SQLiteOpenHelper, and offers query, update and delete helpers for accounts, messages, chat tabs,
 * roster, address-book contacts and calls. A caller constructs an instance with a Context and must
 * call open() before anything else, because every data method goes through the db field that
 * open() fills. Most methods scope their SQL to UserProfile.loggedInAccount.id, so that static
 * account must already be set; getAccountByUsername sets it, and getUnRedMessages sets it when it
 * is empty. Methods that return a Cursor leave it open for the caller to close, while boolean and
 * count methods close their own cursors. Shared state is the static helper and the static opened
 * flag, which all instances see.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every instance goes through the same static helper, so all of them get the connection that the
 * helper's getWritableDatabase hands out; db stays null until open() runs.
 */
public class DataBaseCreator {

    /**
     * The file name handed to SQLiteOpenHelper, which creates the file in the app's database
     * directory on first open.
     */
    private static final String DATABASE_NAME = "solnevio.com.voice.db";
    /**
     * The helper compares this number with the one stored in an existing file; a higher value here
     * makes it call onUpgrade.
     */
    private static final int DATABASE_VERSION = 46;
    /**
     * Kept only so open() can build the helper lazily.
     */
    private final Context context;
    /**
     * Public and null until open(); every data method below dereferences it, so calling one before
     * open() throws NullPointerException.
     */
    public SQLiteDatabase db;
    /**
     * Created once in getHelper; the Context passed on that first call is the one the helper
     * keeps, and Contexts passed on later calls are ignored.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * One row per local login; activeAccount treats any nonzero active as logged in, while
     * getLastLoginAccount and getAccountByUsername match active = 1 exactly.
     */
    private static final String ACCOUNT_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_number TEXT,password TEXT,user_name TEXT,balance TEXT,country_code TEXT,status_Message TEXT,presence INTEGER,active INTEGER,gcm_registration_id TEXT,read_contacts INTEGER, avatar_id TEXT, alias TEXT, avatar_data BLOB, "
            + UserProfile.FIELD_IMAGE_FILE_ID + " TEXT, city TEXT, address TEXT, email TEXT);";

    /**
     * Column names come from XmppMessage constants so these statements and the queries below
     * agree; an insert that omits the private flag stores 0.
     */
    private static final String MESSAGES_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS messages ("
            + XmppMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + XmppMessage.FIELD_XMPPID + " TEXT, user_profile_id INTEGER, "
            + XmppMessage.FIELD_PARTICIPANT + " TEXT,"
            + XmppMessage.FIELD_SENDER + " TEXT, "
            + XmppMessage.FIELD_BODY + " TEXT,"
            + XmppMessage.FIELD_TYPE + " INTEGER,"
            + XmppMessage.FIELD_DATE + " INTEGER,"
            + XmppMessage.FIELD_IS_GROUP + " INTEGER,"
            + XmppMessage.FIELD_READ + " BOOLEAN,"
            + XmppMessage.FIELD_DELIVERED + " BOOLEAN, "
            + XmppMessage.FIELD_CONTENT_TYPE + " INTEGER, "
            + XmppMessage.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0 );";

    /**
     * Serves lookups by packet id in messageExists, getMessageById and updateDeliveredMessages;
     * the statement has no IF NOT EXISTS, so it only runs on a fresh file from onCreate.
     */
    private static final String MESSAGES_XMPP_ID_INDEX = "CREATE INDEX messages_xmpp_id_index ON messages(" + XmppMessage.FIELD_XMPPID + ");";

    /**
     * Backs the user_profile_id filter that nearly every message query adds.
     */
    private static final String MESSAGES_USER_PROFILE_ID_INDEX = "CREATE INDEX messages_user_profile_id_index ON messages(user_profile_id);";

    /**
     * Backs the participant filter used by conversation, unread and delete queries.
     */
    private static final String MESSAGES_CONTACT_INDEX = "CREATE INDEX messages_contact_index ON messages(" + XmppMessage.FIELD_PARTICIPANT + ");";

    /**
     * Autoincrement _id gives creation order, which getInChatTabs and getInChatTab sort by.
     */
    private static final String INCHAT_TABS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS inchat_tabs (_id INTEGER PRIMARY KEY AUTOINCREMENT ,user_profile_id INTEGER, contact_number TEXT ,tap_type INTEGER);";

    /**
     * The subsrcribtion column is spelled the same way in the roster queries below, and the two
     * spellings must stay in step.
     */
    private static final String ROSTER_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS user_roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_profile_id INTEGER, " +
            "phone TEXT,name TEXT,status_message TEXT,presence INTEGER,subsrcribtion INTEGER,avatar_id TEXT, last_seen INTEGER, " +
            "mute_Notification BOOLEAN DEFAULT 0, mute_internal_notification BOOLEAN DEFAULT 0, avatar_data BLOB, image_file_id TEXT, inchat_background TEXT, is_private INTEGER DEFAULT 0 );";

    private static final String USER_ROSTER_USER_PROFILE_ID_INDEX = "CREATE INDEX user_roster_profile_id_index ON user_roster(user_profile_id);";

    private static final String USER_ROSTER_PHONE_ID_INDEX = "CREATE INDEX phone_index ON user_roster(phone);";

    /**
     * _id is TEXT and not a key, so duplicate rows are accepted; contactExist checks by phone
     * before callers insert.
     */
    private static final String ADDRESS_BOOK_CONTACTS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS user_contacts (_id TEXT, user_profile_id INTEGER, phone TEXT,contact_name TEXT,sent BOOLEAN);";

    /**
     * Any insert that leaves user_id, date, beneficiary, type or status empty breaks a NOT NULL
     * rule, and insert() then returns -1.
     */
    private static final String TRANSACTIONS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT ,transaction_id TEXT ,"
            + "user_id INTEGER NOT NULL ,"
            + "date INTEGER NOT NULL ,"
            + "amount TEXT ,"
            + "beneficiary TEXT NOT NULL ,"
            + "type INTEGER NOT NULL ,"
            + "status INTEGER NOT NULL );";

    private static final String TRANSACTIONS_BENEFICIARY_INDEX = "CREATE INDEX transactions_beneficiary_index ON transactions(beneficiary);";

    private static final String TRANSACTIONS_USER_ID_INDEX = "CREATE INDEX transactions_user_profile_id_index ON transactions(user_id);";

    /**
     * duration defaults to the text '0', not a number, when an insert omits it.
     */
    private static final String CALLS_TABLE_CREATOR =
            "CREATE TABLE IF NOT EXISTS calls "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT "
                    + ",contact TEXT "
                    + ",type INTEGER "
                    + ",date INTEGER "
                    + ",user_profile_id INTEGER "
                    + ",duration TEXT DEFAULT '0' "
                    + ",status INTEGER "
                    + ", is_blabla_call BOOLEAN "
                    + ", cost TEXT "
                    + ", seen BOOLEAN "
                    + ");";

    private static final String CALLS_CONTACT_INDEX = "CREATE INDEX calls_contact_index ON calls(contact);";

    private static final String CALLS_USER_PROFILE_ID_INDEX = "CREATE INDEX calls_user_profile_id_index ON calls(user_profile_id);";

    /**
     * The composite key allows one row per jid per account, so a second insert of the same pair
     * fails and insert() returns -1.
     */
    private static final String RECENT_CHATS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS recent_chats (" +
            "message_id TEXT," +
            "jid TEXT," +
            "name TEXT," +
            "last_message TEXT, " +
            "date INTEGER, " +
            "delivery INTEGER, " +
            "type INTEGER, " +
            "unread_count INTEGER, " +
            "mute_Notification BOOLEAN DEFAULT 0 , " +
            "participant_type INTEGER, " +
            "user_profile_id INTEGER, " +
            "isPrivate INTEGER DEFAULT 0, " +
            "PRIMARY KEY(jid,user_profile_id));";

    /**
     * Set only in onOpen and not reset anywhere in this class, so it reports whether the helper
     * has opened the database at least once in this process.
     */
    private static boolean opened = false;

    /**
     * SQLiteOpenHelper calls onCreate when getWritableDatabase finds no file, and calls onOpen
     * each time it opens a connection.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory makes queries return the default SQLiteCursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys = ON;");
            // Tables are created before any index because each CREATE INDEX names a table that
            // must already exist.
            db.execSQL(ACCOUNT_TABLE_CREATOR);
            db.execSQL(MESSAGES_TABLE_CREATOR);
            db.execSQL(ADDRESS_BOOK_CONTACTS_TABLE_CREATOR);
            db.execSQL(TRANSACTIONS_TABLE_CREATOR);
            db.execSQL(CALLS_TABLE_CREATOR);
            db.execSQL(RECENT_CHATS_TABLE_CREATOR);
            db.execSQL(ROSTER_TABLE_CREATOR);
            db.execSQL(INCHAT_TABS_TABLE_CREATOR);

            //Indexes
            db.execSQL(MESSAGES_CONTACT_INDEX);
            db.execSQL(MESSAGES_USER_PROFILE_ID_INDEX);
            db.execSQL(MESSAGES_XMPP_ID_INDEX);
            db.execSQL(CALLS_CONTACT_INDEX);
            db.execSQL(CALLS_USER_PROFILE_ID_INDEX);
            db.execSQL(TRANSACTIONS_BENEFICIARY_INDEX);
            db.execSQL(TRANSACTIONS_USER_ID_INDEX);
            db.execSQL(USER_ROSTER_USER_PROFILE_ID_INDEX);
            db.execSQL(USER_ROSTER_PHONE_ID_INDEX);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Log.d("com.solneVio", "onUpgrade, Method==>onOpen");
            super.onOpen(db);
            db.execSQL("PRAGMA foreign_keys = ON;");
            // databaseOpened reads this flag.
            opened = true;
        }

        /**
         * With an empty body, a version increase only stamps the file with the new number and runs
         * no statements, so an existing file keeps the tables and columns it already had.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * Does no database work; the file is opened only by open().
     */
    public DataBaseCreator(Context aContext) {
        this.context = aContext;
    }

    // -------------------------------------
    // ----------- Database Methods --------
    // -------------------------------------
    public boolean databaseOpened() {
        // Because the flag is static, this returns true once any instance has opened the helper,
        // even when this instance's db is still null.
        return opened;
    }

    /**
     * getWritableDatabase may create the file (onCreate, then onOpen) and throws on failure;
     * returning this allows new DataBaseCreator(ctx).open() in one expression.
     */
    public synchronized DataBaseCreator open() throws SQLException {
        db = getHelper(context).getWritableDatabase();
        return this;
    }

    /**
     * static synchronized locks on the class, so two threads calling at the same moment cannot
     * build two helpers.
     */
    public synchronized static DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    public long insert(String tableName, ContentValues contentValues) {
        // Returns the new row id, or -1 if the insert fails; with a null nullColumnHack, empty
        // ContentValues cannot be inserted.
        return db.insert(tableName, null, contentValues);
    }

    /**
     * where is raw SQL with no bound arguments; the result is true only when at least one row
     * changed.
     */
    public boolean update(String tableName, String where, ContentValues values) {
        return db.update(tableName, values, where, null) > 0;
    }

    /**
     * Like update, the clause is raw SQL and the result is true only when at least one row was
     * removed.
     */
    public boolean delete(String tableName, String where) {
        return db.delete(tableName, where, null) > 0;
    }

    // ---------------------------------------
    // ---------------Accounts----------------
    // ---------------------------------------
    public boolean activeAccount() {
        // Not scoped to any account: any row with a nonzero active makes this return true.
        String query = "SELECT * FROM accounts WHERE active != 0";
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false on an empty result, which is the no-active-account case.
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;

        } else {
            cursor.close();
            return false;
        }
    }

    public UserProfile getLastLoginAccount() {
        Log.d("com.solneVio", "getLastLoginAccount!!");
        UserProfile ret = null;
        try {
            // If several rows have active = 1, the first row in SQLite's result order is used.
            Cursor c = db.query("accounts", null, "active= 1", null, null, null, null, null);
            int numRows = c.getCount();
            if (numRows > 0) {
                c.moveToFirst();
                ret = new UserProfile();
                ret.createFromDb(c);

                // Copies sipAccountId from the account already in memory onto the new object, when
                // there is one.
                if (UserProfile.loggedInAccount != null) {
                    ret.sipAccountId = UserProfile.loggedInAccount.sipAccountId;
                }
            }

            c.close();
        } catch (SQLException e) {
            Log.e("com.solneVio", "Exception on query", e);
        }

        return ret;
    }

    public boolean userAvatarExist(String avatarId) {
        // The avatar id is bound as an argument while the account id is concatenated in, so
        // loggedInAccount must be non-null.
        String query = "select * from accounts where avatar_id= ? AND _id = " + UserProfile.loggedInAccount.id;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(avatarId)});

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;

        } else {
            cursor.close();
            return false;
        }
    }

    public UserProfile getAccountByUsername(String username, boolean activesOnly) {
        UserProfile ret = null;
        try {
            String whereClause = "user_number=?";
            // With activesOnly set, an account whose active column is not exactly 1 is not
            // matched.
            if (activesOnly) {
                whereClause += " AND active=1 ";
            }
            Cursor c = db.query("accounts", null, whereClause, new String[]{String.valueOf(username)}, null, null, null);
            int numRows = c.getCount();
            if (numRows > 0) {
                c.moveToFirst();
                ret = new UserProfile();
                ret.createFromDb(c);
                // A match also becomes the global logged-in account, so the scoped queries that
                // follow use it; with no match the previous value stays.
                UserProfile.loggedInAccount = ret;
            }
            c.close();
        } catch (SQLException e) {
            Log.e("com.solneVio", "Exception on query", e);
        }

        return ret;
    }

    public UserProfile getAccount(long accountId) {
        UserProfile ret = null;
        try {

            // A negative id returns a blank UserProfile instead of null; for example
            // getAccount(-1) gives an empty profile, while getAccount(7) with no row 7 returns
            // null.
            if (accountId < 0) {
                ret = new UserProfile();
                return ret;
            }

            Cursor c = db.query("accounts", null, "_id=" + accountId, null, null, null, null);
            int numRows = c.getCount();
            if (numRows > 0) {
                c.moveToFirst();
                ret = new UserProfile();
                ret.createFromDb(c);
                c.close();
                return ret;
            }
            c.close();

        } catch (SQLException e) {
            Log.e("com.solneVio", "Exception on query", e);
        }

        return null;
    }

    // ------------------------------------------------
    // -----------Messages---------------
    // ------------------------------------------------
    public Cursor getConversation(String remoteFrom, Date date) {
        String query;
        // A null date loads the whole conversation; otherwise only messages whose stored millis
        // are at or after date.getTime(), newest first in both cases.
        if (date == null)
            query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = ? AND " +
                    "user_profile_id = " + UserProfile.loggedInAccount.id + " order by " + XmppMessage.FIELD_DATE + " DESC";
        else
            query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = ? AND " +
                    "user_profile_id = " + UserProfile.loggedInAccount.id + " AND " + XmppMessage.FIELD_DATE + " >= " + date.getTime() + " order by " + XmppMessage.FIELD_DATE + " DESC";

        return db.rawQuery(query, new String[]{String.valueOf(remoteFrom)});
    }

    /**
     * Pages backwards: with the oldest shown message at time 1000, this returns up to 30 earlier
     * rows (date < 1000), newest first; date must be non-null.
     */
    public Cursor loadMore(String remoteFrom, Date date) {
        String query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = ? AND " +
                "user_profile_id = " + UserProfile.loggedInAccount.id + " AND " + XmppMessage.FIELD_DATE + " < " + date.getTime() + " order by " + XmppMessage.FIELD_DATE + " DESC LIMIT 30";

        return db.rawQuery(query, new String[]{String.valueOf(remoteFrom)});
    }

    public Cursor getUnDeliveredMessages(String contactNumber) {
        String query = "";
        String[] args = null;
        // An empty contact number means all participants, so args stays null because the query has
        // no placeholder; only the xmpp id column of type-2, undelivered rows is returned.
        if (contactNumber.equals("")) {
            query = "select " + XmppMessage.FIELD_XMPPID + " from "
                    + "messages where user_profile_id = " + UserProfile.loggedInAccount.id
                    + " and " + XmppMessage.FIELD_DELIVERED + " = 0 and " + XmppMessage.FIELD_TYPE + "= 2";
        } else {
            query = "select " + XmppMessage.FIELD_XMPPID + " from "
                    + "messages where user_profile_id = " + UserProfile.loggedInAccount.id
                    + " and " + XmppMessage.FIELD_PARTICIPANT + " =? and " + XmppMessage.FIELD_DELIVERED
                    + " = 0 and " + XmppMessage.FIELD_TYPE + "= 2";
            args = new String[]{contactNumber};
        }
        return db.rawQuery(query, args);
    }

    public long getLastDateConversation(String remoteFrom) {
        long date = 0;
        // An aggregate max returns one row even when nothing matches, with NULL in max_date.
        String query = "SELECT max(" + XmppMessage.FIELD_DATE + ") as max_date" + " FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = ? AND " +
                "user_profile_id = " + UserProfile.loggedInAccount.id;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(remoteFrom)});
        try {
            if (cursor.moveToFirst()) {
                date = cursor.getLong(cursor.getColumnIndex("max_date"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("com.solneVio", "getLastDateConversation , Exception => ", e);
            return 0;
        } finally {
            cursor.close();
        }

        return date;
    }

    public boolean messageExists(String packetID) {
        // Used to check for duplicates by packet id, only within the current account.
        String query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_XMPPID + " = ? AND " +
                "user_profile_id = " + UserProfile.loggedInAccount.id;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packetID)});

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;

        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * The returned cursor stays open, and the caller must close it.
     */
    public Cursor getMessageById(String packetID) {
        String query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_XMPPID + " = ? AND " +
                "user_profile_id = " + UserProfile.loggedInAccount.id;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packetID)});
        return cursor;

    }

    public Cursor getConversations() {
        // The left join keeps messages from numbers that have no roster entry, whose name, status
        // and last_seen are then null; joining on the same account keeps another account's roster
        // row for that phone out. The outer query yields one row per contact, ordered by date
        // descending.
        String query = "select * from (select messages._id, messages.xmpp_id, messages.contact, messages.message_body, messages.type, messages.date, messages.delivered, messages.read, messages.user_profile_id, user_roster.name, user_roster.status_message, user_roster.last_seen" +
                " from messages left join user_roster" +
                " on messages.contact = user_roster.phone" + " and user_roster.user_profile_id = " + UserProfile.loggedInAccount.id +
                " where messages.user_profile_id = " + UserProfile.loggedInAccount.id + " order by date ASC) GROUP BY contact ORDER BY date DESC";

        return db.rawQuery(query, null);
    }

    public Cursor getFailedConversations() {
        // Selects every stored column for this account's messages of type 5.
        String query = "SELECT * FROM messages " +
                "WHERE user_profile_id=" + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_TYPE + " = 5";

        return db.rawQuery(query, null);
    }

    public Cursor getUndeliveredIncomingMessages() {
        // Selects this account's messages of type 1 still marked undelivered.
        String query = "SELECT * FROM messages " +
                "WHERE user_profile_id=" + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_TYPE + " = 1 and " + XmppMessage.FIELD_DELIVERED + " = 0";
        return db.rawQuery(query, null);
    }

    public boolean deleteConversation(String remoteFrom) {

        // True when at least one message with that participant was removed.
        return db.delete("messages", XmppMessage.FIELD_PARTICIPANT + " = ? AND user_profile_id="
                + UserProfile.loggedInAccount.id, new String[]{String.valueOf(remoteFrom)}) > 0;
    }

    public Cursor getUnRedMessages() {
        // Fills the global account from the active row before the query below reads its id.
        if (UserProfile.loggedInAccount == null) {
            UserProfile.loggedInAccount = getLastLoginAccount();
        }
        String query = "SELECT * FROM messages WHERE user_profile_id=" + UserProfile.loggedInAccount.id + " AND " +
                XmppMessage.FIELD_READ + "= 0";

        Cursor cursor = db.rawQuery(query, null);
        return cursor;

    }

    public int unReadMessages(String account) {
        int num = 0;
        // count() returns one row even when zero messages match, so moveToFirst succeeds and the
        // text of that count is parsed.
        String query = "SELECT count(" + XmppMessage.FIELD_READ + ") FROM messages WHERE user_profile_id=" + UserProfile.loggedInAccount.id +
                " AND " + XmppMessage.FIELD_PARTICIPANT + "=? and " + XmppMessage.FIELD_READ + "= 0";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(account)});

        try {
            if (cursor.moveToFirst()) {
                num = Integer.parseInt(cursor.getString(0));
                cursor.close();
                return num;

            } else {
                cursor.close();
                return num;

            }
        } finally {
            cursor.close();
        }
    }

    public int unReadMessagesContacts() {
        int num = 0;
        // Counts conversations, not messages: recent_chats rows with unread counts 2, 0 and 5 give
        // 2.
        String query = "SELECT * FROM recent_chats WHERE user_profile_id=" + UserProfile.loggedInAccount.id +
                " AND unread_count > 0 ";
        Cursor cursor = db.rawQuery(query, null);
        num = cursor.getCount();
        cursor.close();
        return num;
    }

    public void updateReadMessages(final String account) {
        // The update runs on a new thread and this method returns before it finishes, reporting no
        // result; loggedInAccount is read when the thread runs, not when the method is called.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                // ContentValues stores the boolean true as the integer 1 in SQLite.
                cv.put(XmppMessage.FIELD_READ, true);
                db.update("messages", cv, XmppMessage.FIELD_PARTICIPANT + " = ? AND user_profile_id="
                        + UserProfile.loggedInAccount.id, new String[]{String.valueOf(account)});
            }
        });
        thread.start();
    }

    public boolean updateDeliveredMessages(String packetId) {

        ContentValues cv = new ContentValues();
        cv.put(XmppMessage.FIELD_DELIVERED, true);
        // Matches by packet id within the current account; true when at least one row changed.
        return db.update("messages", cv, XmppMessage.FIELD_XMPPID + "=? AND user_profile_id="
                + UserProfile.loggedInAccount.id, new String[]{String.valueOf(packetId)}) > 0;
    }

    public boolean deleteAllConversation() {
        // Removes every message of the current account only; other accounts' rows stay.
        return db.delete("messages", "user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }

    public boolean markConversationAsRead(String remoteFrom) {

        ContentValues args = new ContentValues();
        args.put(XmppMessage.FIELD_READ, true);
        // Does the same update as updateReadMessages, but on the calling thread, and reports
        // whether any row changed.
        return db.update("messages", args, XmppMessage.FIELD_PARTICIPANT + "=? AND " +
                "user_profile_id=" + UserProfile.loggedInAccount.id, new String[]{remoteFrom}) > 0;
    }

    public Cursor getInChatTabs() {
        // The left join keeps tabs whose number has no roster entry; the join is restricted to the
        // same account, and _id order gives tab creation order.
        String query = "select * from inchat_tabs" +
                " left JOIN user_roster ON inchat_tabs.contact_number = user_roster.phone and user_roster.user_profile_id = " + UserProfile.loggedInAccount.id +
                " where inchat_tabs.user_profile_id = " + UserProfile.loggedInAccount.id +
                " ORDER BY inchat_tabs._id";

        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getInChatTab() {
        // Same tabs and order as getInChatTabs, without roster columns.
        String query = "select * from inchat_tabs where inchat_tabs.user_profile_id = " + UserProfile.loggedInAccount.id +
                " ORDER BY inchat_tabs._id";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public boolean tabFound(String contactNumber) {
        // True when this account already has a tab for the number.
        String query = "SELECT * FROM inchat_tabs WHERE contact_number = ? AND user_profile_id = " + UserProfile.loggedInAccount.id;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(contactNumber)});
        try {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;

            } else {
                cursor.close();
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    public void deleteInChatTab(String contactNumber) {
        // Removes only the current account's tab for that number.
        db.delete("inchat_tabs", "contact_number= ? AND user_profile_id = " + UserProfile.loggedInAccount.id,
                new String[]{String.valueOf(contactNumber)});
    }

    public void deleteAllInChatTabs() {
        db.delete("inchat_tabs", "user_profile_id = " + UserProfile.loggedInAccount.id, null);
    }

    // ---------------------------------------
    // ---------------User Roster---------------
    // ---------------------------------------
    public Cursor getAllRoster() {

        // Keeps roster rows whose subsrcribtion value is 1 or 2, sorted by name.
        String query = "select * from user_roster where user_profile_id=" + UserProfile.loggedInAccount.id
                + " And ( subsrcribtion = 2 or subsrcribtion = 1 ) ORDER BY name";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getRosterSearch(String search) {
        String query = "select * from user_roster where subsrcribtion=2 and name LIKE ? and user_profile_id = " + UserProfile.loggedInAccount.id +
                " ORDER BY name";

        // The search text is wrapped in %, so it matches anywhere in the name; % or _ inside
        // search also act as wildcards, and SQLite's LIKE ignores ASCII case.
        Cursor cursor = db.rawQuery(query, new String[]{"%" + search + "%"});
        return cursor;
    }

    public Cursor getRosterByPhone(String search) {
        String query = "select * from user_roster where subsrcribtion=2 and phone LIKE ? and user_profile_id = " + UserProfile.loggedInAccount.id +
                " ORDER BY name";

        // Same substring matching as getRosterSearch, applied to the phone column.
        Cursor cursor = db.rawQuery(query, new String[]{"%" + search + "%"});
        return cursor;
    }

    public boolean userExist(String user) {

        // Exact phone match within the current account's roster.
        String query = "select phone from user_roster where phone= ? AND user_profile_id=" + UserProfile.loggedInAccount.id;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(user)});
        try {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;

            } else {
                cursor.close();
                return false;
            }

        } finally {
            cursor.close();
        }
    }

    public boolean avatarExist(String avatarId) {

        // True when any roster entry of this account already has that avatar id.
        String query = "select phone from user_roster where avatar_id= ? AND user_profile_id=" + UserProfile.loggedInAccount.id;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(avatarId)});
        try {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;

            } else {
                cursor.close();
                return false;
            }

        } finally {
            cursor.close();
        }
    }

    public boolean deleteAllRoster() {
        // Clears only the current account's roster.
        return db.delete("user_roster", "user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }

    // ---------------------------------------
    // ---------Address Book contacts---------
    // ---------------------------------------
    public Cursor getAllUnSentUserContacts() {

        // Contacts still flagged sent = 0 for this account; the caller closes the cursor.
        return db.rawQuery("select * from user_contacts where sent=0 AND user_profile_id=" + UserProfile.loggedInAccount.id, null);
    }

    public ArrayList<AddressBookContact> getAllAddressBookContacts() {
        ArrayList<AddressBookContact> addressBookContact = new ArrayList<AddressBookContact>();

        Cursor cursor = db.rawQuery("select * from user_contacts where user_profile_id=" + UserProfile.loggedInAccount.id, null);
        int numRows = cursor.getCount();
        // On an empty result moveToFirst fails, but numRows is 0, so the loop does not run.
        cursor.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            AddressBookContact userContact = new AddressBookContact();

            userContact.createFromDb(cursor);
            addressBookContact.add(userContact);

            cursor.moveToNext();
        }

        cursor.close();

        return addressBookContact;
    }

    public boolean contactExist(String number) {

        // Exact phone match in this account's address-book copy.
        String query = "select phone from user_contacts where phone= ? AND user_profile_id=" + UserProfile.loggedInAccount.id;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(number)});
        try {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;

            } else {
                cursor.close();
                return false;
            }

        } finally {
            cursor.close();
        }
    }

    public boolean deleteAllUserContacts() {
        // Clears only the current account's address-book rows.
        return db.delete("user_contacts", "user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }

    // Files ..............................................
    public static boolean deleteDirectory(File path) {
        // A path that does not exist skips straight to delete(), which returns false.
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null when the path is a plain file or cannot be read; the method
            // then returns true without deleting the path.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Recursion empties each subdirectory before deleting it; the child results
                    // are not checked.
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // The return value reflects only whether this top-level path was removed.
        return (path.delete());
    }
}
