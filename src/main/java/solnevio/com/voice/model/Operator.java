/*
 * Plain holder of an operator's numeric id and name.
 */
package solnevio.com.voice.model;

public class Operator {
	public int id;
    public String name;
    public Operator() {
	}
}
