/*
 * Holds a product's id with its buying, selling and local amounts, all as strings.
 */
package solnevio.com.voice.model;

public class Product {
	public String id;
   
    public String buyingPrice;
    public String sellingPrice;
    public String localAmount;
    public Product() {
	} 
}
