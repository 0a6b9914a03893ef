/*
 * Maps rows of the transactions table to and from ContentValues and writes them through the
 * application's database helper. Each row carries a type from the TYPE_ codes and a status from
 * the STATUS_ codes. deleteAll, deleteAllByContact and get filter on user_id equal to the
 * logged-in account's id. delete and update instead target the single _id row, whose id insert
 * stores on the object.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import solnevio.com.voice.view.BlaBlaApplication;

public class Transactions {
    public static final String TRANSACTIONS_TABLE_NAME = "transactions";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TRANSACTION_ID = "transaction_id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_BENEFICIARY = "beneficiary";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STATUS = "status";
    /**
     * Codes for the type column; the STATUS_ codes below go in the status column.
     */
    public static final int TYPE_BLABLA_TOPUP = 5;
    public static final int TYPE_INTERNATIONAL_TOPUP = 4;
    public static final int TYPE_VOUCHER = 6;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_SUCCESS = 3;

    public int id;
    public int userID;
    public String transactionID;
    public String amount;
    public String beneficiary;
    public long date;
    public int type;
    public int status;

    public Transactions() {
    }

    public Transactions(String transactionID, int userID, long date, String amount, String beneficiary, int type, int status) {
        this.transactionID = transactionID;
        this.userID = userID;
        this.date = date;
        this.amount = amount;
        this.beneficiary = beneficiary;
        this.type = type;
        this.status = status;
    }

    /**
     * Reads a row including its _id, so an object built from a cursor can later be passed to
     * update or delete. Integer and date columns holding -1 leave the field at 0.
     */
    public Transactions(ContentValues values) {
        int intValue;

        intValue = values.getAsInteger(FIELD_ID);
        if (intValue != -1) {
            this.id = intValue;
        }

        String stringValue = values.getAsString(FIELD_TRANSACTION_ID);
        if (intValue != -1) {
            this.transactionID = stringValue;
        }

        intValue = values.getAsInteger(FIELD_USER_ID);
        if (intValue != -1) {
            this.userID = intValue;
        }

        long longValue;
        longValue = values.getAsLong(FIELD_DATE);
        if (longValue != -1) {
            this.date = longValue;
        }

        stringValue = values.getAsString(FIELD_AMOUNT);
        if (stringValue != null) {
            this.amount = stringValue;
        }
        stringValue = values.getAsString(FIELD_BENEFICIARY);
        if (stringValue != null) {
            this.beneficiary = stringValue;
        }
        intValue = values.getAsInteger(FIELD_TYPE);
        if (intValue != -1) {
            this.type = intValue;
        }
        intValue = values.getAsInteger(FIELD_STATUS);
        if (intValue != -1) {
            this.status = intValue;
        }
    }

    /**
     * Zero and null count as unset and are omitted, so 0 is never written for date, user_id, type
     * or status. _id is never included.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        if (beneficiary != null) {
            cv.put(FIELD_BENEFICIARY, beneficiary);
        }
        if (transactionID != null) {
            cv.put(FIELD_TRANSACTION_ID, transactionID);
        }
        if (amount != null) {
            cv.put(FIELD_AMOUNT, amount);
        }
        if (date != 0) {
            cv.put(FIELD_DATE, date);
        }
        if (userID != 0) {
            cv.put(FIELD_USER_ID, userID);
        }
        if (type != 0) {
            cv.put(FIELD_TYPE, type);
        }
        if (status != 0) {
            cv.put(FIELD_STATUS, status);
        }
        return cv;
    }

    public long insert() {
        // Keeps the returned row id, narrowed to int, so a later update or delete targets the new
        // row.
        id = (int) BlaBlaApplication.getDataBaseCreator().insert(TRANSACTIONS_TABLE_NAME, getContentValues());
        return id;
    }

    public boolean delete() {
        return BlaBlaApplication.getDataBaseCreator().delete(TRANSACTIONS_TABLE_NAME, FIELD_ID + "=" + id);
    }

    public void deleteAll() {
        // Removes every transaction of the logged-in account, whatever object this is called on.
        BlaBlaApplication.getDataBaseCreator().delete(TRANSACTIONS_TABLE_NAME, FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id);
    }

    public static void deleteAllByContact(String Jid) {
        // The beneficiary is compared with the jid as quoted by sqlEscapeString, so only this
        // account's transactions with that beneficiary are removed.
        BlaBlaApplication.getDataBaseCreator().delete(TRANSACTIONS_TABLE_NAME, FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_BENEFICIARY + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(Jid)));
    }

    public boolean update() {
        return BlaBlaApplication.getDataBaseCreator().update(TRANSACTIONS_TABLE_NAME, FIELD_ID + " = " + id, getContentValues());
    }

    /**
     * Returns an open cursor over the account's transactions, newest first; the caller must close
     * it.
     */
    public static Cursor get() {
        String query = "SELECT * FROM " + TRANSACTIONS_TABLE_NAME + " WHERE " + FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id + " order by " + FIELD_DATE + " DESC";
        return BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
    }
}
