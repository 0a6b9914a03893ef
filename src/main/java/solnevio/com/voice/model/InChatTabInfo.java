/*
 * Holds one inchat_tabs row, a contact number with a tab type of TAB_TYPE_GROUP or
 * TAB_TYPE_CONTACT, stored under the logged-in account's id.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import solnevio.com.voice.view.BlaBlaApplication;

public class InChatTabInfo {

	final public static String INCHAT_TABS_TABLE_NAME ="inchat_tabs";
	final public static String FIELD_ID = "_id";
	final public static String FIELD_CONTACT_NUMBER = "contact_number";
	final public static String FIELD_USER_PROFILE_ID = "user_profile_id";
	final public static String FIELD_TAP_TYPE = "tap_type";
	
	final public static int TAB_TYPE_GROUP = 1;
	final public static int TAB_TYPE_CONTACT = 2;


	public String contactMobileNumber;
	public int tabType;

	public InChatTabInfo(String contactMobileNumber, int tabType) {
		super();
		this.contactMobileNumber = contactMobileNumber;
		this.tabType = tabType;
	}

	/**
	 * Copies the cursor's current row into ContentValues and parses it through
	 * createFromContentValue.
	 */
	public InChatTabInfo(Cursor cursor) {
		createFromDb(cursor);
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// The account id is taken from the logged-in account at write time; the object itself does
		// not hold it.
		cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
		cv.put(FIELD_CONTACT_NUMBER, contactMobileNumber);
		cv.put(FIELD_TAP_TYPE, tabType);
		return cv;
	}

	public void createFromDb(final Cursor cursor) {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, cv);
		createFromContentValue(cv);
	}

	/**
	 * The number is replaced only when the column is present, but the tab type is always read.
	 */
	public void createFromContentValue(ContentValues cv) {

		String phone = null;
		if ((phone = cv.getAsString(FIELD_CONTACT_NUMBER)) != null) {
			contactMobileNumber = phone;
		}

		tabType = cv.getAsInteger(FIELD_TAP_TYPE);
	}


	public long insert() {
		return BlaBlaApplication.getDataBaseCreator().insert(
				INCHAT_TABS_TABLE_NAME, getContentValues());
	}
	

}
