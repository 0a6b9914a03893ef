/*
 * Keeps a static cache of phone contacts as number and name pairs, and looks up names and photos
 * by number. getAllAddressBookContacts reads every phone row on a new thread, reduces each number
 * to digits, passes it through Utils.adjustNumber, then swaps the finished list into the cache and
 * raises fetchAddressBookFinished. getNameIfFound blocks its caller until that flag is raised and
 * then scans the cache. The flag starts false, so a fetch must have been started before the first
 * lookup. getBitmap bypasses the cache and queries the contacts provider directly.
 */
package solnevio.com.voice.controller;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import solnevio.com.voice.R;
import solnevio.com.voice.utilities.Utils;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;

import java.io.InputStream;
import java.util.ArrayList;

public class AddressBookController {

    public static final String ExceptionTag = "AddressBookController , Exception==> ";
    public static final String MethodTag = "AddressBookController , Method==> ";
    /**
     * Shared by every instance and replaced by the background thread in getAllAddressBookContacts
     * once a refill is complete, so a lookup never sees a list that is being filled.
     */
    public static volatile ArrayList<CachedAddressBookContact> cachedAddressBookContacts = new ArrayList<>();
    /**
     * Static, so registrations outlive any one controller; addAddressBookListener skips a listener
     * already present by equals.
     */
    public static ArrayList<AddressBookViewListener> listeners = new ArrayList<>();

    /**
     * Lowered when a fetch finds rows and raised when the fetch thread ends, whatever it found;
     * getNameIfFound polls it.
     */
    public static volatile boolean fetchAddressBookFinished = false;
    Context context;

    public AddressBookController(Context context) {
        this.context = context;
    }

    public void addAddressBookListener(AddressBookViewListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);

    }

    public void removeAddressBookListener(AddressBookViewListener listener) {
        listeners.remove(listener);
    }


    /**
     * Finds a matching contact through the PhoneLookup filter and decodes its photo. Falls back to
     * the stock unknown picture when no contact matches or the photo decodes to null. The query
     * runs on the calling thread, and the cursor is closed on both paths.
     */
    public static Bitmap getBitmap(String number) {
        Uri uriId = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        Cursor cursor = BlaBlaApplication.context.getContentResolver().query(uriId, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

        InputStream photoStream;
        Bitmap bitmap;
        if (cursor != null && cursor.moveToFirst()) {

            // Column 0 is _ID, the only column projected above.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getInt(0));
            photoStream = ContactsContract.Contacts.openContactPhotoInputStream(BlaBlaApplication.context.getContentResolver(), contactUri);
            bitmap = BitmapFactory.decodeStream(photoStream);
            if (bitmap == null) {
                bitmap = BlaBlaHome.getImageManager().getBitmap(R.drawable.picture_unknown);
            }
        } else {
            bitmap = BlaBlaHome.getImageManager().getBitmap(R.drawable.picture_unknown);
        }
        if (cursor != null) {
            cursor.close();
        }
        return bitmap;
    }


    /**
     * Loads every phone row on a new thread. The cache is replaced only when at least one row
     * exists, so an empty result keeps the old entries.
     */
    public static void getAllAddressBookContacts() {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor phones = getAllContacts();
                if (phones != null) {
                    if (phones.moveToFirst()) {
                        ArrayList<CachedAddressBookContact> contacts = new ArrayList<>();
                        // Lowered only once rows exist, so lookups wait while this new list is
                        // built.
                        fetchAddressBookFinished = false;
                        do {
                            try {
                                String contactName = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Keeps digits only, so "+1 (555) 010-0199" becomes "15550100199"
                                // before adjustNumber runs.
                                number = number.replaceAll("\\D+", "");
                                number = Utils.adjustNumber(number);
                                contacts.add(new CachedAddressBookContact(number, contactName));
                            } catch (Exception ex) {
                                Log.d("com.solneVio", ExceptionTag , ex);
                            }
                        } while (phones.moveToNext());
                        cachedAddressBookContacts = contacts;
                    }
                    phones.close();
                }
                // Raised even when the cursor is null or empty, so waiting lookups then search the
                // previous list.
                fetchAddressBookFinished = true;

            }
        });
        if (!thr.isAlive()) {
            Log.d("com.solneVio", "aaaaaaaa 22");
            thr.start();
        }
    }


    /**
     * Returns one row per phone number from the Data table, filtered by the phone MIME type and
     * sorted by display name. A contact with two numbers therefore yields two rows, and the caller
     * closes the cursor.
     */
    private static Cursor getAllContacts() {

        //query to retrieve all the contact phone numbers
        final String WHERE_CONDITION = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
        final String[] PROJECTION = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
        final String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME;

        Cursor contactCursor = BlaBlaApplication.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, WHERE_CONDITION, null, SORT_ORDER);
        return contactCursor;
    }


    /**
     * Sleeps in 200 ms steps until the fetch flag is raised, logging interrupts and continuing. It
     * then returns the first cached contact whose stored number contains the argument, or null.
     * The argument is not normalized here, so "0100199" matches a cached "15550100199", but
     * "010-0199" does not.
     */
    public static CachedAddressBookContact getNameIfFound(String number) {
        while (!fetchAddressBookFinished) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // The for-each reads the cache field once, so a swap during the scan does not affect it.
        for (CachedAddressBookContact cachedAddressBookContact : cachedAddressBookContacts) {
            if (cachedAddressBookContact.contactNumber.contains(number)) {
                return cachedAddressBookContact;
            }
        }
        return null;
    }


    /**
     * One phone row: the normalized digit number and the display name.
     */
    public static class CachedAddressBookContact {
        public String contactName;
        public String contactNumber;

        public CachedAddressBookContact(String contactNumber, String contactName) {
            this.contactName = contactName;
            this.contactNumber = contactNumber;
        }
    }

}
