/*
 * Plain holder pairing a contact's name with its phone number.
 */
package solnevio.com.voice.model;

public class VcardFile {
	
	public String contactName;
	public String contactNumber;
	
}
