/*
 * Plain holder for a user's display details, with no behaviour beyond toString.
 */
package solnevio.com.voice.model;

import android.graphics.Bitmap;

import java.util.Date;

public class XmppUserInfo
{
	public String userName;

	public String userPhone;

	public long userID;

	public Date lastseen;

	public boolean typing;

	public int mode;

	public Bitmap messageDirectIndicator;

	public CharSequence statusMessage;

	public CharSequence messageBody;

	public int unRedmsgNumbers;

	public Date date;

	/**
	 * Yields userName when set and otherwise userPhone, so the result is null only when both are
	 * null.
	 */
	@Override
	public String toString()
	{
		if (userName != null) {
			return userName;
		} else {
			return userPhone;
		}
	}
}
