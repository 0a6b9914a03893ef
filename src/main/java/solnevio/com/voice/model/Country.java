/*
 * Plain holder of a country's numeric id and name.
 */
package solnevio.com.voice.model;

public class Country {

	public int id;
	public String name;
}
