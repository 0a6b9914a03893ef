/*
 * A ContentProvider that serves the address book from the fixed PEOPLE table. A phone-lookup URI
 * returns the 1-based index of each person whose number's digits end with the digits asked for;
 * any other URI returns every person's name, number and raw contact id, whatever projection,
 * selection or sort order is given. The write methods change nothing.
 */
package solnevio.com.voice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's address book, as its contacts provider serves it: two people with a number each. */
public class Contacts extends ContentProvider {

	/**
	 * Each row holds a name and a formatted number; the row index plus 1 is the id in both
	 * cursors.
	 */
	public static final String[][] PEOPLE = { { "Alice Example", "+44 7700 900111" }, { "Bob Example", "+49 151 2345 6789" } };

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().startsWith("/phone_lookup/")) {
			MatrixCursor lookup = new MatrixCursor(new String[] { ContactsContract.PhoneLookup._ID });
			// Only digits are compared, and by suffix, so a number given without its country code
			// still finds the full international one.
			String wanted = uri.getLastPathSegment().replaceAll("\\D", "");
			for (int i = 0; i < PEOPLE.length; i++)
				if (!wanted.isEmpty() && PEOPLE[i][1].replaceAll("\\D", "").endsWith(wanted))
					lookup.addRow(new Object[] { i + 1 });
			return lookup;
		}
		MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID });
		for (int i = 0; i < PEOPLE.length; i++)
			phones.addRow(new Object[] { PEOPLE[i][0], PEOPLE[i][1], i + 1 });
		return phones;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
