/*
 * Plain holder of a SIP username, password and balance, all as strings.
 */
package solnevio.com.voice.model;

public class SipCredentialsValue {
    public String sip_username;
    public String sip_password;
    public String balance;
}
