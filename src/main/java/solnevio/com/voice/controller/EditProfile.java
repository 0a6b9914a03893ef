/*
 * Holds an id, a description and a ProfileInfoResponse value as public fields.
 */
package solnevio.com.voice.controller;

import solnevio.com.voice.model.ProfileInfoResponse;

public class EditProfile {
	public String id;
	public String description;
	public ProfileInfoResponse value;
}
