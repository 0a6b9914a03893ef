/*
 * Models one roster entry of the logged-in account, stored in the user_roster table and passed
 * between components as a Parcelable. It can be built from constructor arguments, ContentValues, a
 * database Cursor or a Parcel, and getContentValues turns it back into a row for insert and
 * update. The int fields presence, type, muteNotification, muteInternalNotification and isPrivate
 * use -1 to mean unset, and such fields are left out of the row. Every row-level call and static
 * helper scopes its SQL to UserProfile.loggedInAccount.id, so that account must be set before any
 * of them runs.
 */
package solnevio.com.voice.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import solnevio.com.voice.view.BlaBlaApplication;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class Contact extends Participant implements Parcelable {

	final public static String ROSTER_TABLE_NAME = "user_roster";

	final public static String FIELD_ID = "_id";
	final public static String FIELD_NAME = "name";
	final public static String FIELD_PHONE = "phone";
	final public static String FIELD_LAST_SEEN = "last_seen";
	final public static String FIELD_STATUS_MESSAGE = "status_message";
	final public static String FIELD_PRESENCE = "presence";
	final public static String FIELD_SUBSCRIBTION = "subsrcribtion";
	final public static String FIELD_AVATAR_ID = "avatar_id";
	final public static String FIELD_AVATAR_DATA = "avatar_data";
	final public static String FIELD_MUTE_NOTIFICATION = "mute_Notification";
	final public static String FIELD_MUTE_INTERNAL_NOTIFICATION = "mute_internal_notification";
	final public static String FIELD_USER_PROFILE_ID = "user_profile_id";
	final public static String FIELD_IS_PRIVATE = "is_private";
	final public static String FIELD_IMAGE_FILE_ID = "image_file_id";
	final public static String FIELD_INCHAT_BACKGROUND = "inchat_background";

	/**
	 * Subscription values stored in the subsrcribtion column and held in type;
	 * loadAllContactsImages keeps only TO and BOTH.
	 */
	final static public int SUBSCRIBTION_TO = 1;
	final static public int SUBSCRIBTION_BOTH = 2;
	final static public int SUBSCRIBTION_FROM = 3;
	final static public int SUBSCRIBTION_NONE = 4;

	/**
	 * Contact status
	 * 
	 */
	public enum Availability {
		AVAILABLE
		, AWAY
		, BUSY
		, OFFLINE
	}

	/**
	 * Stored in avatar_id; of the constructors, only the ContentValues and Parcel ones fill it.
	 */
	public String avatarId;
	public Bitmap contactPhoto;
	public Bitmap addressBookPhoto;
	public Date lastSeen;

	/**
	 * Default status text; getContentValues leaves it out of the row, and getStatusMessage returns
	 * it for null or empty text.
	 */
	public String statusMessage = "Let's BlaBla";
	/**
	 * -1 marks presence and subscription type as unknown, and getContentValues skips them in that
	 * case.
	 */
	public int presence = -1, type = -1;
	public boolean typing;
	public int userProfileId;
	public CharSequence emojiStatusMessage;
	public boolean isBlablaContact = true;
	public boolean archivedMessagesCalled = false;

	/**
	 * Copies the arguments as given, with contactNo becoming the jid; avatarId stays null and
	 * lastMessage starts empty. userProfileId is kept on the object, but getContentValues writes
	 * the logged-in account's id instead.
	 */
	public Contact(int userProfileId, String contactNo, String name,
			String statusMessage, int type, Date lastSeen, int presence,
			int image_fileid, int mute_Notification,
			int mute_internal_notification, String pinChatBackground,
			int isPrivate) {
		super();
		this.userProfileId = userProfileId;
		this.jid = contactNo;
		this.name = name;
		this.statusMessage = statusMessage;
		this.type = type;
		this.presence = presence;
		this.lastSeen = lastSeen;
		this.muteNotification = mute_Notification;
		this.muteInternalNotification = mute_internal_notification;
		this.InChatBackground = pinChatBackground;
		this.isPrivate = isPrivate;
		lastMessage = "";
	}

	/**
	 * Copies a column only when it is present and not -1, so anything else keeps its field
	 * default, such as the default status message. presence is reset to -1 first, and the user
	 * profile id column is not read.
	 */
	public Contact(ContentValues cv) {
		super();
		int type;
		Long lastSeen;
		String phone, name, avatarId, inChatBackground;
		phone = name = avatarId = inChatBackground = null;
		presence = type = -1;
		lastSeen = null;
		if ((phone = cv.getAsString(FIELD_PHONE)) != null) {
			jid = phone;
		}
		if ((name = cv.getAsString(FIELD_NAME)) != null) {
			this.name = name;
		}

		if ((name = cv.getAsString(FIELD_STATUS_MESSAGE)) != null) {
			this.statusMessage = name;
		}
		if ((type = cv.getAsInteger(FIELD_SUBSCRIBTION)) != -1) {
			this.type = type;
		}
		if ((lastSeen = cv.getAsLong(FIELD_LAST_SEEN)) != null) {
			this.lastSeen = new Date(lastSeen);
		}
		if ((type = cv.getAsInteger(FIELD_PRESENCE)) != -1) {
			this.presence = type;
		}
		if ((avatarId = cv.getAsString(FIELD_AVATAR_ID)) != null) {
			this.avatarId = avatarId;
		}
		if ((type = cv.getAsInteger(FIELD_IS_PRIVATE)) != -1) {
			this.isPrivate = type;
		}
		if (cv.getAsInteger(FIELD_MUTE_NOTIFICATION) != -1) {
			this.muteNotification = cv.getAsInteger(FIELD_MUTE_NOTIFICATION);
		}

		if (cv.getAsInteger(FIELD_MUTE_INTERNAL_NOTIFICATION) != -1) {
			this.muteInternalNotification = cv
					.getAsInteger(FIELD_MUTE_INTERNAL_NOTIFICATION);
		}
		if ((inChatBackground = cv.getAsString(FIELD_INCHAT_BACKGROUND)) != null) {
			this.InChatBackground = inChatBackground;
		}
	}

	/**
	 * Reads the row at the cursor's current position, so every column named here must be in the
	 * query. A NULL status message keeps the default text; avatarId, isPrivate and userProfileId
	 * are not read.
	 */
	public Contact(final Cursor cursor) {
		super();
		jid = cursor.getString(cursor.getColumnIndex(FIELD_PHONE));
		name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
		if (!cursor.isNull(cursor.getColumnIndex(FIELD_STATUS_MESSAGE))) {
			statusMessage = cursor.getString(cursor
					.getColumnIndex(FIELD_STATUS_MESSAGE));
		}
		presence = cursor.getInt(cursor.getColumnIndex(FIELD_PRESENCE));
		lastSeen = new Date(
				cursor.getLong(cursor.getColumnIndex(FIELD_LAST_SEEN)));
		type = cursor.getInt(cursor.getColumnIndex(FIELD_SUBSCRIBTION));
		muteNotification = cursor.getInt(cursor
				.getColumnIndex(FIELD_MUTE_NOTIFICATION));
		muteInternalNotification = cursor
				.getInt(cursor
						.getColumnIndex(Contact.FIELD_MUTE_INTERNAL_NOTIFICATION));
		InChatBackground = cursor.getString(cursor
				.getColumnIndex(FIELD_INCHAT_BACKGROUND));
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, since a parcel has no field
	 * names and a shifted order would mix fields. An exception stops reading and leaves the
	 * remaining fields at their defaults.
	 */
	public Contact(Parcel readFrom) {
		super();

		try {
			jid = readFrom.readString();
			name = readFrom.readString();
			statusMessage = readFrom.readString();
			avatarId = readFrom.readString();
			lastSeen = new Date(readFrom.readLong());
			presence = readFrom.readInt();
			type = readFrom.readInt();
			typing = (readFrom.readInt() != 0);
			isBlablaContact = (readFrom.readInt() != 0);
			hasNotification = (readFrom.readInt() != 0);
			archivedMessagesCalled = (readFrom.readInt() != 0);

		} catch (Exception e) {

		}
	}

	/**
	 * Builds a row holding only values that are set, so an update changes just those columns.
	 * Example: jid "555", name null, type 2 and everything else unset gives phone "555",
	 * user_profile_id of the logged-in account and subsrcribtion 2.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		if (jid != null) {
			cv.put(FIELD_PHONE, jid);
		}
		if (name != null) {
			cv.put(FIELD_NAME, name);
		}
		// The account id always comes from the logged-in account, not from userProfileId.
		cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);

		if (!statusMessage.equals("Let's BlaBla")) {
			cv.put(FIELD_STATUS_MESSAGE, statusMessage);
		}
		if (type != -1) {
			cv.put(FIELD_SUBSCRIBTION, type);
		}
		if (lastSeen != null) {
			cv.put(FIELD_LAST_SEEN, lastSeen.getTime());
		}
		if (presence != -1) {
			cv.put(FIELD_PRESENCE, presence);
		}
		if (avatarId != null) {
			cv.put(FIELD_AVATAR_ID, avatarId);
		}

		if (muteNotification != -1) {
			cv.put(FIELD_MUTE_NOTIFICATION, muteNotification);
		}

		if (muteInternalNotification != -1) {
			cv.put(FIELD_MUTE_INTERNAL_NOTIFICATION, muteInternalNotification);
		}
		if (isPrivate != -1) {
			cv.put(FIELD_IS_PRIVATE, isPrivate);
		}
		// The photo is stored as PNG bytes in avatar_data; PNG is lossless, so the quality value
		// 100 has no effect.
		if (contactPhoto != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream);
			cv.put(FIELD_AVATAR_DATA, stream.toByteArray());
		}

		if (InChatBackground != null) {

			cv.put(FIELD_INCHAT_BACKGROUND, InChatBackground);
		}

		return cv;
	}

	/**
	 * Contact constructor
	 */
	public Contact() {
	}

	/**
	 * Returns the status message of the contact.
	 * 
	 * @return the message
	 */
	public String getStatusMessage() {
		return ((statusMessage != null) && (!statusMessage.equals("")) ? statusMessage
				: "Let's BlaBla");
	}

	/**
	 * Return the name of the contact.
	 * 
	 * @return the name if any otherwise the jid
	 */
	public String getName() {
		return (name != null ? (!name.equals("") ? name : jid) : jid);
	}

	/**
	 * Returns the name followed by the jid, or only the jid if the name is
	 * null.
	 * 
	 * @return name and jid
	 */
	@Override
	public String toString() {
		return (name != null ? name + " " + jid : jid);
	}

	/**
	 * Insert contact into database
	 * 
	 * @return the inserted row id
	 */
	public long insert() {
		return BlaBlaApplication.getDataBaseCreator().insert(ROSTER_TABLE_NAME,
				getContentValues());
	}

	/**
	 * Update this contact in database.
	 */
	public boolean update() {
		// Matches the row by phone and logged-in account id; sqlEscapeString quotes the phone so
		// its text cannot end the SQL literal.
		return BlaBlaApplication.getDataBaseCreator().update(
				ROSTER_TABLE_NAME,
				FIELD_PHONE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid)) + " AND " + FIELD_USER_PROFILE_ID
						+ "=" + UserProfile.loggedInAccount.id,
				getContentValues());
	}

	/**
	 * Deletes this contact from database.
	 */
	public boolean delete() {
		return BlaBlaApplication.getDataBaseCreator().delete(
				ROSTER_TABLE_NAME,
				FIELD_PHONE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid)) + " AND " + FIELD_USER_PROFILE_ID
						+ "=" + UserProfile.loggedInAccount.id);
	}

	/**
	 * 0 declares that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// every value is always written so that the reading constructor stays aligned
		dest.writeString(jid);
		dest.writeString(name);
		dest.writeString(statusMessage);
		dest.writeString(avatarId);
		// A null lastSeen is written as 0 and read back as Date(0), the epoch, not as null.
		dest.writeLong(lastSeen != null ? lastSeen.getTime() : 0);
		dest.writeInt(presence);
		dest.writeInt(type);
		dest.writeInt(typing ? 1 : 0);
		dest.writeInt(isBlablaContact ? 1 : 0);
		dest.writeInt(hasNotification ? 1 : 0);
		dest.writeInt(archivedMessagesCalled ? 1 : 0);
	}

	/**
	 * Android uses this creator to rebuild contacts, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	/**
	 * True when at least one contact of the logged-in account has mute_Notification set to 1.
	 */
	public static boolean getIfMutedContactsFound() {
		String query = "SELECT * FROM user_roster WHERE user_roster.mute_Notification=1 and user_roster.user_profile_id = "+UserProfile.loggedInAccount.id;
		return rowFound(query);
	}

	/**
	 * Same check for mute_Notification 0.
	 */
	public static boolean getIfUnMutedContactsFound() {
		String query = "SELECT * FROM user_roster WHERE user_roster.mute_Notification=0 and user_roster.user_profile_id = "+UserProfile.loggedInAccount.id;
		return rowFound(query);
	}

	/**
	 * True when the query gives at least one row. The cursor is closed either way.
	 */
	private static boolean rowFound(String query) {
		Cursor cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Sets the mute value on every contact of the logged-in account in one statement.
	 */
	public static void updateMuteField(int muteField) {
		String updateQuery = "update user_roster set mute_Notification = "+muteField+" where  user_profile_id = "+UserProfile.loggedInAccount.id;
		BlaBlaApplication.getDataBaseCreator().db.execSQL(updateQuery);
		
	}
	/**
	 * With isMultiContacts true, every contact of the account gets the value and Jid is ignored;
	 * otherwise only the row whose phone matches the escaped Jid changes.
	 */
	public static void updatePrivateField (int isPrivate , String Jid, boolean isMultiContacts){
		String updateQuery ="";
		if (isMultiContacts)
			updateQuery = "update user_roster set is_private = "+isPrivate+" where  user_profile_id = "+UserProfile.loggedInAccount.id;
		else 
			updateQuery = "update user_roster set is_private = "+isPrivate+" where  phone = "+DatabaseUtils.sqlEscapeString(String.valueOf(Jid))+" and user_profile_id = "+UserProfile.loggedInAccount.id;
		BlaBlaApplication.getDataBaseCreator().db.execSQL(updateQuery);
	}
	/**
	 * Runs the same statement as the isMultiContacts case of updatePrivateField.
	 */
	public static void updateAllContactsWithPrivateChat( int isPrivate){
		String query = "update user_roster set is_private = "+ isPrivate +" where  user_profile_id = "+UserProfile.loggedInAccount.id;
		BlaBlaApplication.getDataBaseCreator().db.execSQL(query);
	}
	/**
	 * Returns an open cursor of avatar_data and phone for TO and BOTH subscriptions of the
	 * logged-in account, sorted by name; the caller must close it.
	 */
	public static Cursor loadAllContactsImages()
	{
		Cursor cursor ;
		String query = "select "+FIELD_AVATAR_DATA+", "+FIELD_PHONE+" from "+ROSTER_TABLE_NAME+" where "+FIELD_USER_PROFILE_ID+"="+UserProfile.loggedInAccount.id+" And ( "+FIELD_SUBSCRIBTION+" = "+SUBSCRIBTION_BOTH+" or "+FIELD_SUBSCRIBTION+" = "+SUBSCRIBTION_TO+" ) ORDER BY name";			
		cursor = BlaBlaApplication.getDataBaseCreator().db.rawQuery(query, null);
		return cursor;
		
	}
}
