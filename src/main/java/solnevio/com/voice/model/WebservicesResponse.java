/*
 * Data holder for a general web service reply, every field kept as text.
 */
package solnevio.com.voice.model;

public class WebservicesResponse {
	public String id;
	public String description;
	public String value;
	public String balance;
}
