package solnevio.com.voice.utilities;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import solnevio.com.voice.controller.WebserviceController;
import solnevio.com.voice.view.BlaBlaApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for dates, phone numbers, hashing and the app's own package information.
 */
public class Utils {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Returns "Today" or "Yesterday" for those days, and the literal "" for any other date, which
	 * callers compare by reference.
	 */
	public static String compareWithCurrentDate(Date date) {
		Date day = getZeroTimeDate(date);
		Calendar today = Calendar.getInstance();
		today.setTime(getZeroTimeDate(new Date()));
		if (day.equals(today.getTime()))
			return "Today";
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(today.getTime()))
			return "Yesterday";
		return "";
	}

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Date getZeroTimeDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * The stored form of a number: its digits, without a leading "+", "00" or "0". For example
	 * "+44 7700" and "0044 7700" both become "447700".
	 */
	public static String adjustNumber(String number) {
		String digits = number.replaceAll("\\D+", "");
		if (digits.startsWith("00"))
			return digits.substring(2);
		if (digits.startsWith("0"))
			return digits.substring(1);
		return digits;
	}

	/**
	 * The file path behind a file:// or content:// URI, or null when it has none.
	 */
	public static String getPath(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = BlaBlaApplication.context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * The app's versionName, such as "2.1.0", or null when it can't be read.
	 */
	public static String getCurrentVersionCode() {
		try {
			return BlaBlaApplication.context.getPackageManager().getPackageInfo(
					BlaBlaApplication.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * Random characters from WebserviceController.AB, such as "A1B2C3".
	 */
	public static String randomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			builder.append(WebserviceController.AB.charAt(random.nextInt(WebserviceController.AB.length())));
		return builder.toString();
	}

	/**
	 * The SHA-1 digest of the UTF-8 text, as lower-case hex.
	 */
	public static String sha1(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
