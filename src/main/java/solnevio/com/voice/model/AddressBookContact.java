/*
 * Maps one phone number of an address book contact to a row of the user_contacts table and back,
 * using ContentValues in both directions. Every row carries the logged-in account's id, and update
 * and delete find their row by phone number within that account. Several rows can share one _id,
 * and getNumbersForSameContact uses that shared _id to collect every number of the same contact.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import solnevio.com.voice.view.BlaBlaApplication;

import java.util.ArrayList;

public class AddressBookContact {

    public static final String FIELD_CONTACT_NAME = "contact_name";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    public static final String FIELD_SENT = "sent";
    public static final String FIELD_PHONE = "phone";


    public static final String FIELD_ID = "_id";

    public String contactName;
    public String id;
    public String phoneNumber;
    public boolean sent;

    public static final String USER_CONTACTS_TABLE_NAME = "user_contacts";


    public AddressBookContact(String id, String phoneNumber,String contactName, boolean sent)
    {
        this.id=id;
        this.phoneNumber=phoneNumber;
        this.contactName=contactName;
        this.sent=sent;
    }

    /**
     * Reads all four fields straight from values and replaces what they held; sent must be present
     * as a boolean value.
     */
    public AddressBookContact(ContentValues values) {
        id = values.getAsString(AddressBookContact.FIELD_ID);
        phoneNumber = values.getAsString(AddressBookContact.FIELD_PHONE);
        contactName = values.getAsString(AddressBookContact.FIELD_CONTACT_NAME);
        sent = values.getAsBoolean(AddressBookContact.FIELD_SENT);
    }


    /**
     * Requires UserProfile.loggedInAccount; its id is written as user_profile_id so the row
     * belongs to the current account. The _id is written too, so an update can move a row to this
     * object's id.
     */
    public ContentValues getContentValues() {
        ContentValues values;
        values = new ContentValues();

        values.put(AddressBookContact.FIELD_USER_PROFILE_ID,
                UserProfile.loggedInAccount.id);

        values.put(AddressBookContact.FIELD_ID, id);
        values.put(AddressBookContact.FIELD_PHONE, phoneNumber);
        values.put(AddressBookContact.FIELD_CONTACT_NAME, contactName);
        values.put(AddressBookContact.FIELD_SENT, sent);

        return values;
    }

    public AddressBookContact() {
        super();
    }


    public void createFromDb(Cursor cur) {
        ContentValues values;

        values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cur, values);

        createFromContentValue(values);
    }

    /**
     * Unlike the ContentValues constructor, a missing id, name or phone keeps its current value.
     * Sent is read as an integer: 1 gives true, while 0 or a missing value gives false.
     */
    public void createFromContentValue(ContentValues values) {
        String tString;
        Integer tInteger;

        tString = values.getAsString(AddressBookContact.FIELD_ID);
        if (tString != null)
            id =tString;

        tString = values.getAsString(AddressBookContact.FIELD_CONTACT_NAME);
        if (tString != null)
            contactName = tString;

        tString = values.getAsString(AddressBookContact.FIELD_PHONE);
        if (tString != null)
            phoneNumber = tString;

        tInteger = values.getAsInteger(AddressBookContact.FIELD_SENT);
        if (tInteger != null) {
            if (tInteger > 0)
                sent = true;
            else
                sent = false;
        } else
            sent = false;

    }

    /**
     * The subquery finds the _id of a row whose phone matches, and the outer query returns every
     * row of the account with that _id. The phone is used with LIKE, so % and _ in it act as
     * wildcards.
     */
    public static ArrayList<AddressBookContact> getNumbersForSameContact(String phone) {
        String sql = "select * from user_contacts" + " where user_profile_id = "
                + UserProfile.loggedInAccount.id + " and _id like ( select _id from user_contacts where user_profile_id = ? and phone like ? )";

        Cursor cur = BlaBlaApplication.getDataBaseCreator().db.rawQuery(sql, new String[] { String.valueOf(UserProfile.loggedInAccount.id), String.valueOf(phone) });


        ArrayList<AddressBookContact> phoneContactList;
        try {

            phoneContactList = new ArrayList<AddressBookContact>();
            // A contact with a single number yields an empty list, not a one-item list. Three rows
            // sharing an _id come back as three contacts, while one row comes back as none.
            if(cur.getCount()<2) return phoneContactList;
            AddressBookContact phoneContact;
            if (cur.moveToFirst()) {
                do {
                    ContentValues values;

                    values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cur, values);
                    phoneContact = new AddressBookContact(values);
                    phoneContactList.add(phoneContact);

                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        return phoneContactList;
    }


    public long insert(){
        long id = BlaBlaApplication.getDataBaseCreator().insert(
                AddressBookContact.USER_CONTACTS_TABLE_NAME, getContentValues());

        return id;
    }
    public boolean update() {
        boolean result;

        // Matches on phone and account rather than _id. The phone is quoted with sqlEscapeString,
        // and a null phone becomes the text "null".
        result = BlaBlaApplication.getDataBaseCreator().update(
                AddressBookContact.USER_CONTACTS_TABLE_NAME,
                AddressBookContact.FIELD_PHONE + "= "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNumber))
                        + " And " + AddressBookContact.FIELD_USER_PROFILE_ID
                        + " = " + UserProfile.loggedInAccount.id,
                getContentValues());

        return result;
    }

    public boolean delete() {
        boolean result;
        result = BlaBlaApplication.getDataBaseCreator().delete(
                AddressBookContact.USER_CONTACTS_TABLE_NAME,
                AddressBookContact.FIELD_PHONE + " = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNumber)) + " And "
                        + AddressBookContact.FIELD_USER_PROFILE_ID + " = "
                        + UserProfile.loggedInAccount.id);

        return result;
    }





}
