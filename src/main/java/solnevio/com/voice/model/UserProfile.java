/*
 * Maps one row of the accounts table to and from a mutable in-memory profile. A row comes in
 * through createFromDb, which copies the cursor row into ContentValues for createFromContentValue,
 * or through getLastLogedInAccount, which reads the columns directly. getDbContentValues builds
 * the reverse mapping that insert and updateUserProfile send to the application's database helper.
 * In each input path a field keeps its placeholder default unless the source gives a non-null
 * value. When no stored image exists, a placeholder bitmap comes from the home screen's image
 * manager.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import solnevio.com.voice.R;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;

import java.io.ByteArrayOutputStream;

public class UserProfile {

	// Fields of Account Table
	public static final String FIELD_ID = "_id";
	public static final String FIELD_COUNTRY_CODE = "country_code";
	public static final String FIELD_USERNUMBER = "user_number";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_STATUS_MESSAGE = "status_Message";
	public static final String FIELD_BALANCE = "balance";
	public static final String FIELD_USER_NAME = "user_name";
	public static final String FIELD_ACTIVE = "active";
	public static final String FIELD_ALIAS = "alias";
	public static final String FIELD_PRESENCE = "presence";
	public static final String FIELD_READ_CONTACTS = "read_contacts";
	public static final String FIELD_AVATAR_ID = "avatar_id";
	public static String FIELD_IMAGE_FILE_ID = "image_file_id";
	public static final String FIELD_AVATAR_DATA = "avatar_data";
	public static final String FIELD_GCM_ID = "gcm_registration_id";
	public static final String FIELD_CITY = "city";
	public static final String FIELD_ADDRESS = "address";
	public static final String FIELD_EMAIL = "email";
	public static final String ACCOUNTS_TABLE_NAME = "accounts";

	/**
	 * Presence codes kept in the presence column; the default presence of 0 equals available.
	 */
	public static final int available = 0;
	public static final int away = 1;
	public static final int busy = 2;
	public static final int offline = 3;

	public static final int unRead = 1;
	public static final int read = 2;

	public static UserProfile loggedInAccount;
	/**
	 * -1 marks a profile with no stored row; getDbContentValues leaves _id out while id is -1.
	 */
	public int id = -1;
	/**
	 * These defaults are the text "null", not null references, and getDbContentValues writes user
	 * number and password out as they are.
	 */
	public String userNumber = "null";
	public String password = "null";
	public int sipAccountId = -1;
	/**
	 * This default also acts as a marker: getDbContentValues omits the status column while the
	 * message still equals it.
	 */
	public String statusMessage = "Let's BlaBla";
	public String countryCode = "";
	public String userName;
	public Bitmap avatar;
	/**
	 * Placeholder shown by getPhoto when avatar is null; it is never written to the database.
	 */
	public Bitmap tempAvatar;
	public String avatarId;
	public String balance = "";
	public int presence = 0;
	public String city = "";
	public String address = "";
	public String email = "";
	public boolean active = false;
	public String gcm_registration_id = "";
	public int readContact = 0;

	private static final String LOG_TAG = "com.solneVio";

	public UserProfile() {

	}

	/**
	 * The cursor must already be positioned on a row; only that current row is copied.
	 */
	public void createFromDb(Cursor c) {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		createFromContentValue(cv);
	}

	/*
	 * Fills this profile from the given content values, keeping defaults for missing entries
	 */
	public void createFromContentValue(ContentValues cv) {

		// getAsInteger gives null when the key is missing or its value cannot be converted, so the
		// default id of -1 stays in that case.
		Integer account_id = cv.getAsInteger(FIELD_ID);
		if (account_id != null)
			this.id = account_id;

		String userNumberOfAccount = cv.getAsString(FIELD_USERNUMBER);
		if (userNumberOfAccount != null) {
			this.userNumber = userNumberOfAccount;
		}
		
		String password = cv.getAsString(FIELD_PASSWORD);
		if (password != null) {
			this.password = password;
		}
		String statMessage = cv.getAsString(FIELD_STATUS_MESSAGE);
		if (statMessage != null) {
			this.statusMessage = statMessage;
		}
		String countryCode = cv.getAsString(FIELD_COUNTRY_CODE);
		if (countryCode != null)
			this.countryCode = countryCode;
		String balance = cv.getAsString(FIELD_BALANCE);
		if (balance != null)
			this.balance = balance;
		String userName = cv.getAsString(FIELD_USER_NAME);
		if (userName != null) {
			this.userName = userName;
		}
		Integer presence = cv.getAsInteger(FIELD_PRESENCE);
		if (presence != null)
			this.presence = presence;

		// A missing active column counts as active; any stored nonzero value, such as 2, also
		// gives true.
		Integer activeAccount = cv.getAsInteger(FIELD_ACTIVE);

		if (activeAccount != null) {
			this.active = activeAccount != 0;
		} else {
			this.active = true;
		}
		
		Integer isContactReadAllowed = cv.getAsInteger(FIELD_READ_CONTACTS);
		if (isContactReadAllowed != null) {
			this.readContact = isContactReadAllowed;
		}
		
		String gcmRegistrationID = cv.getAsString(FIELD_GCM_ID);
		if (gcmRegistrationID != null) {
			this.gcm_registration_id = gcmRegistrationID;
		}
			
		String avatarId = cv.getAsString(FIELD_AVATAR_ID);
		if (avatarId != null)
			this.avatarId = avatarId;
		
		// With no image bytes, avatar keeps whatever bitmap it already held and only the
		// placeholder is loaded, once, into tempAvatar.
		byte[] avatar = cv.getAsByteArray(FIELD_AVATAR_DATA);
		if (avatar != null) {

			this.avatar = BitmapFactory.decodeByteArray(avatar, 0,
					avatar.length);

		} else {
			if (tempAvatar == null) {
				tempAvatar = BlaBlaHome.getImageManager().getBitmap(
						R.drawable.picture_unknown);
			}

		}
		
		String city = cv.getAsString(FIELD_CITY);
		if (city != null)
			this.city = city;

		String address = cv.getAsString(FIELD_ADDRESS);
		if (address != null)
			this.address = address;

		String email = cv.getAsString(FIELD_EMAIL);
		if (email != null)
			this.email = email;

	}

	/*
	 * Gets the user profile values in the form of Content Values
	 */
	public ContentValues getDbContentValues() {
		// Blank or default fields are left out, so an update leaves those columns unchanged
		// instead of overwriting them with empty text.
		ContentValues dcv = new ContentValues();
		if (this.id != -1) {
			dcv.put(FIELD_ID, this.id);
		}
		dcv.put(FIELD_ACTIVE, this.active ? 1 : 0);
		dcv.put(FIELD_USERNUMBER, this.userNumber);
		dcv.put(FIELD_PASSWORD, this.password);

		if (!this.statusMessage.equals("Let's BlaBla")) {
			dcv.put(FIELD_STATUS_MESSAGE, this.statusMessage);
		}

		if (!TextUtils.isEmpty(this.countryCode)) {
			dcv.put(FIELD_COUNTRY_CODE, this.countryCode);
		}

		if (!TextUtils.isEmpty(this.userName)) {
			dcv.put(FIELD_USER_NAME, this.userName);
		}
		if (!TextUtils.isEmpty(this.balance)) {
			dcv.put(FIELD_BALANCE, this.balance);
		}
		dcv.put(FIELD_PRESENCE, this.presence);

		// A readContact of 0 is never written, so an update cannot replace a stored nonzero value
		// with 0.
		if(readContact != 0)
		dcv.put(FIELD_READ_CONTACTS, this.readContact);
		
		// Written even when empty, unlike the other text fields.
		dcv.put(FIELD_GCM_ID, this.gcm_registration_id);
		if (this.avatarId != null) {
			dcv.put(FIELD_AVATAR_ID, this.avatarId);
		}
		if (this.avatar != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the stored bytes.
			this.avatar.compress(Bitmap.CompressFormat.PNG, 100, bos);
			dcv.put(FIELD_AVATAR_DATA, bos.toByteArray());
		}

		if (!TextUtils.isEmpty(this.city)) {
			dcv.put(FIELD_CITY, this.city);
		}

		if (!TextUtils.isEmpty(this.address)) {
			dcv.put(FIELD_ADDRESS, this.address);
		}

		if (!TextUtils.isEmpty(this.email)) {
			dcv.put(FIELD_EMAIL, this.email);
		}

		return dcv;
	}

	/*
	 * This method used to get the avatar image in the form of bitmap
	 */
	public Bitmap getPhoto() {
		// Prefers the stored avatar; otherwise it loads the placeholder on first use and caches it
		// in tempAvatar for later calls.
		Bitmap photo = null;
		if (this.avatar != null) {
			photo = this.avatar;
		} else {

			if (this.tempAvatar == null) {
				this.tempAvatar = BlaBlaHome.getImageManager().getBitmap(
						R.drawable.picture_unknown);
			}
			photo = this.tempAvatar;
		}

		return photo;

	}

	public void updateUserProfile() {
		// Targets the row whose _id equals this.id, so the profile must already carry the id of a
		// stored row.
		BlaBlaApplication.getDataBaseCreator().update(ACCOUNTS_TABLE_NAME,
				FIELD_ID + " = " + this.id, getDbContentValues());
	}

	public long insert() {
		// Returns the helper's insert result; this.id is not updated from it.
		return BlaBlaApplication.getDataBaseCreator().insert(
				ACCOUNTS_TABLE_NAME, getDbContentValues());
	}

	/*
	 * Delete current profile data from data base
	 */
	public void delete() {
		// The delete runs on its own thread, so the caller returns before the row is gone, and id
		// is read when the thread runs, not when delete is called.
		Thread deleteThread = new Thread(new Runnable() {

			@Override
			public void run() {
				BlaBlaApplication.getDataBaseCreator().delete(ACCOUNTS_TABLE_NAME,
						FIELD_ID + " = " + id);

			}
		});

		deleteThread.start();

	}

	/*
	 * Get the account from the local database, either by user number or the active one
	 */
	public static UserProfile getLastLogedInAccount(String userNumber,
			boolean firstLogin) {

		UserProfile userProfile = null;
		Cursor c = null;
		try {
			String sql;
			String[] sqlArgs = null;
			
			// On first login the row is matched by user number as a bound argument; a null
			// userNumber becomes the text "null" through String.valueOf, which equals the
			// placeholder user number. Otherwise the row flagged active=1 is used.
			if(firstLogin){
				sql = "select * from accounts where accounts.user_number=?";
				sqlArgs = new String[] { String.valueOf(userNumber) };
			}else{
				sql = "select * from accounts where accounts.active=1";
			}
			
			c = BlaBlaApplication.getDataBaseCreator().db.rawQuery(sql, sqlArgs);

			// Every matching row is written into the same profile, so the last row wins; a column
			// that is null in a later row keeps the value from an earlier row.
			if (c.moveToFirst()) {
				userProfile = new UserProfile();
				do {

					userProfile.id = c.getInt(c.getColumnIndex(FIELD_ID));
					
					if (!c.isNull(c.getColumnIndex(FIELD_USERNUMBER))) {
						userProfile.userNumber = c.getString(c
								.getColumnIndex(FIELD_USERNUMBER));
					}

					if (!c.isNull(c.getColumnIndex(FIELD_PASSWORD))) {
						userProfile.password = c.getString(c
								.getColumnIndex(FIELD_PASSWORD));
					}

					if (!c.isNull(c.getColumnIndex(FIELD_STATUS_MESSAGE))) {
						userProfile.statusMessage = c.getString(c
								.getColumnIndex(FIELD_STATUS_MESSAGE));
					}

					if (!c.isNull(c.getColumnIndex(FIELD_COUNTRY_CODE))) {
						userProfile.countryCode = c.getString(c
								.getColumnIndex(FIELD_COUNTRY_CODE));
					}
					if (!c.isNull(c.getColumnIndex(FIELD_USER_NAME))) {
						userProfile.userName = c.getString(c
								.getColumnIndex(FIELD_USER_NAME));
					}
					
					if (!c.isNull(c.getColumnIndex(FIELD_PRESENCE))) {
						userProfile.presence = c.getInt(c.getColumnIndex(FIELD_PRESENCE));
							
					}

					if (!c.isNull(c.getColumnIndex(FIELD_BALANCE))) {
						userProfile.balance = c.getString(c
								.getColumnIndex(FIELD_BALANCE));
							}

					
					// A stored 0 gives an inactive profile and any other value an active one.
					Integer activeAccount = c.getInt(c
							.getColumnIndex(FIELD_ACTIVE));
					userProfile.active = false;

					if (activeAccount != null) {
						userProfile.active = activeAccount != 0;
					} else {
						userProfile.active = true;
					}

					if (!c.isNull(c.getColumnIndex(FIELD_READ_CONTACTS))) {
						userProfile.readContact = c.getInt(c
								.getColumnIndex(FIELD_READ_CONTACTS));
						}	

					if (!c.isNull(c.getColumnIndex(FIELD_GCM_ID))) {
						userProfile.gcm_registration_id = c.getString(c
								.getColumnIndex(FIELD_GCM_ID));
						}
						
					if (!c.isNull(c.getColumnIndex(FIELD_AVATAR_ID))) {
						userProfile.avatarId = c.getString(c
								.getColumnIndex(FIELD_AVATAR_ID));
						}
					

					byte[] profileImage = c.getBlob(c
							.getColumnIndex(FIELD_AVATAR_DATA));
					// Unlike createFromContentValue, the placeholder goes into avatar itself here,
					// so a later getDbContentValues writes it out as PNG avatar data.
					if (profileImage != null) {
						userProfile.avatar = BitmapFactory.decodeByteArray(
								profileImage, 0, profileImage.length);
					} else {
						userProfile.avatar = BlaBlaHome.getImageManager()
								.getBitmap(R.drawable.picture_unknown);
					}

					if (!c.isNull(c.getColumnIndex(FIELD_CITY))) {
						userProfile.city = c.getString(c
								.getColumnIndex(FIELD_CITY));
						}
					
					
					if (!c.isNull(c.getColumnIndex(FIELD_ADDRESS))) {
						userProfile.address = c.getString(c
								.getColumnIndex(FIELD_ADDRESS));
						}
									
					
					if (!c.isNull(c.getColumnIndex(FIELD_EMAIL))) {
						userProfile.email = c.getString(c
								.getColumnIndex(FIELD_EMAIL));
						}

					} while (c.moveToNext());
			}

			c.close();

		} catch (SQLException e) {
			// The error is only logged; the method then returns null if it failed before the first
			// row, or the partly filled profile.
			Log.d(LOG_TAG, "Exception on query", e);
		}
		// Null when no row matched the query.
		return userProfile;
	}

}
