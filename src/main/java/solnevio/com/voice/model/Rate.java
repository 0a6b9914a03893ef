/*
 * Holds a rate's country, price and breakdown text, all as strings.
 */
package solnevio.com.voice.model;

public class Rate {
	public String breakdown;
    public String country;
    public String price;
    
	public Rate() {
		super();
	}
}
