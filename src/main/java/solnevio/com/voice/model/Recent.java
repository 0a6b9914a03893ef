/*
 * Represents one entry of the recents list, either a call or a money transaction of the logged-in
 * account. Each loader runs raw SQL that renames the columns of the calls and transactions tables
 * to shared aliases, copies every row into ContentValues and builds a Recent from it, then
 * attaches a photo: the account's own for its own number, otherwise a profile picture looked up by
 * number. Results come newest first, and the cursor is closed even when a step throws.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import solnevio.com.voice.R;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;

import java.util.ArrayList;
import java.util.Date;

public class Recent {
	
	public Bitmap contactPhoto;
	/**
	 * Holds the call duration for calls or the amount for transactions.
	 */
	public String value;
	public Date date;
	public int status; 
	/**
	 * True only when is_blabla_call is 1; transaction rows carry '-1', so they are always false.
	 */
	public Boolean isBlaBlaCall;
	public int id;
	/**
	 * Holds the call cost for calls or the transaction id for transactions.
	 */
	public String extra_data;
	public String contactName,contactNumber;
	public int recentType;
	/**
	 * Child entries; starts as an empty list unless the full constructor replaces it.
	 */
	public ArrayList<Recent> groupedRecent;
	
	/**
	 * Falls back to the placeholder drawable when no photo is attached.
	 */
	public Bitmap getContactPhoto() {
		return (contactPhoto != null ? contactPhoto : BlaBlaHome.getImageManager().getBitmap(R.drawable.picture_unknown));
	}

	public Recent() {
		super();
		groupedRecent = new ArrayList<Recent>();
	}
	
	/**
	 * The passed childRecent replaces the empty list just created, so a null argument leaves
	 * groupedRecent null.
	 */
	public Recent(int id , String extra_data,String name, String number, String value, int type,Bitmap photo, ArrayList<Recent> childRecent, int status) {
		super();
		groupedRecent = new ArrayList<Recent>();
		this.id = id;
		this.extra_data = extra_data;
		this.contactName = name;
		this.contactNumber = number;
		this.value = value;
		this.recentType = type;
		this.contactPhoto = photo;
		this.groupedRecent = childRecent;
		this.status = status;
	}
	
	
	/**
	 * Reads the aliased columns produced by the loaders; a value of -1 or a null string leaves the
	 * field unset. Example: a transaction row's is_blabla_call is the text '-1', which
	 * getAsInteger parses to -1, so isBlaBlaCall becomes false, while a call row holding 1 gives
	 * true.
	 */
	public Recent(ContentValues cv) {
		super();
		groupedRecent = new ArrayList<Recent>();
		int id, type, status;
		String phone,name;
		String value ;
		phone = name  = value = extra_data = null;
		Long date;
		if ((id = cv.getAsInteger("id")) != -1) {
			this.id = id;
		}
		if ((value = cv.getAsString("extra_data")) != null) {
			this.extra_data = value;
		}
		if ((type = cv.getAsInteger("type")) != -1) {
			this.recentType = type;
		}
		if ((name = cv.getAsString("name")) != null) {
			this.contactName = name;
		}
		if ((phone = cv.getAsString("number")) != null) {
			this.contactNumber = phone;
		}
		if ((value = cv.getAsString("value")) != null) {
			this.value = value;
		}
		if ((date = cv.getAsLong("date")) != -1) {
			this.date = new Date(date);
		}
		if ((status = cv.getAsInteger("status")) != -1) {
			this.status = status;
		}
		this.isBlaBlaCall = cv.getAsInteger("is_blabla_call") == 1;
	}
	
	static public ArrayList<Recent> getAllRecent()
	{
		ArrayList<Recent> recentHolder ;
		// UNION merges both tables into one result with the same eight aliases and drops identical
		// rows, and the trailing order by date desc sorts the combined set.
		String query = "select transactions._id as 'id', transactions.transaction_id as 'extra_data', transactions.beneficiary as 'number', transactions.amount as 'value', transactions.date as 'date',transactions.type as 'type', transactions.status as 'status', '-1' as 'is_blabla_call'  from transactions where transactions.user_id = "+UserProfile.loggedInAccount.id+" union select calls._id as 'id', calls.cost as 'extra_data', calls.contact as 'number', calls.duration as 'value', calls.date as 'date', calls.type as 'type', calls.status as 'status', calls.is_blabla_call as 'is_blabla_call'  from calls where calls.user_profile_id = "+UserProfile.loggedInAccount.id+" order by date desc;";
		Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
		try
		{
			recentHolder  = new ArrayList<Recent>();
			if (cursor.moveToFirst()) {
                do {
                	ContentValues cv = new ContentValues();
        			DatabaseUtils.cursorRowToContentValues(cursor, cv);
        			Recent recent = new Recent(cv);
        			// The number is compared with the account number minus its first two
        			// characters; a match uses the account's own photo instead of a looked-up
        			// picture.
        			if (recent.contactNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
        				recent.contactPhoto = UserProfile.loggedInAccount.getPhoto();
        			} else {
        				recent.contactPhoto = BlaBlaHome.getImageManager().getProfilePicture(recent.contactNumber, false);
        			}
        			recentHolder.add(recent);
                } while (cursor.moveToNext());
            }
			return recentHolder;
		}finally {
            cursor.close();
        }
	}
	
	/**
	 * Same per-row handling as getAllRecent, limited to the calls table.
	 */
	static public ArrayList<Recent> getAllRecentCalls()
	{
		ArrayList<Recent> recentHolder ;
		String query = " select calls._id as 'id', calls.cost as 'extra_data', calls.contact as 'number', calls.duration as 'value', calls.date as 'date', calls.type as 'type', calls.status as 'status', calls.is_blabla_call as 'is_blabla_call' from calls where calls.user_profile_id = "+UserProfile.loggedInAccount.id+" order by date desc;";
		Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
		try
		{
			recentHolder  = new ArrayList<Recent>();
			if (cursor.moveToFirst()) {
                do {
                	ContentValues cv = new ContentValues();
        			DatabaseUtils.cursorRowToContentValues(cursor, cv);
        			Recent recent = new Recent(cv);
        			if (recent.contactNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
        				recent.contactPhoto = UserProfile.loggedInAccount.getPhoto();
        			} else {
        				recent.contactPhoto = BlaBlaHome.getImageManager().getProfilePicture(recent.contactNumber, false);
        			}
        			recentHolder.add(recent);
                } while (cursor.moveToNext());
            }
			return recentHolder;
		}finally {
            cursor.close();
        }
	}
	/**
	 * Same per-row handling as getAllRecent, limited to transactions, whose is_blabla_call alias
	 * is the fixed text '-1'.
	 */
	static public ArrayList<Recent> getAllRecentTransactions()
	{
		ArrayList<Recent> recentHolder ;
		String query = "select transactions._id as 'id', transactions.transaction_id as 'extra_data', transactions.beneficiary as 'number', transactions.amount as 'value', transactions.date as 'date',transactions.type as 'type', transactions.status as 'status', '-1' as 'is_blabla_call'  from transactions where transactions.user_id = "+UserProfile.loggedInAccount.id+" order by date desc;";
		Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
		try
		{
			recentHolder  = new ArrayList<Recent>();
			if (cursor.moveToFirst()) {
                do {
                	ContentValues cv = new ContentValues();
        			DatabaseUtils.cursorRowToContentValues(cursor, cv);
        			Recent recent = new Recent(cv);
        			if (recent.contactNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
        				recent.contactPhoto = UserProfile.loggedInAccount.getPhoto();
        			} else {
        				recent.contactPhoto = BlaBlaHome.getImageManager().getProfilePicture(recent.contactNumber, false);
        			}
        			recentHolder.add(recent);
                } while (cursor.moveToNext());
            }
			return recentHolder;
		}finally {
            cursor.close();
        }
	}
}
