/*
 * Plain holder of an id, a description and the SIP credential values.
 */
package solnevio.com.voice.model;

public class SipCredentialsResponse {
    public String id;
    public SipCredentialsValue value;
    public String description;
}
