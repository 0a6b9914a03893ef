/*
 * Plain holder of profile details such as address, balance, email and mobile number, all as
 * strings.
 */
package solnevio.com.voice.model;

public class ProfileInfoResponse {
	
	public String address;
	public String balance;
	public String city;
	public String country;
	public String email;
	public String fullName;
	public String mobileNumber;

}
