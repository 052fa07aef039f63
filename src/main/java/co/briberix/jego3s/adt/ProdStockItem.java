/*
 * Immutable pair of a storehouse name and its stock, both kept as display strings.
 */
package co.briberix.jego3s.adt;

public class ProdStockItem {

	private String mStorehouse, mStock;

	public ProdStockItem(String storehouse, String stock) {
		mStorehouse = storehouse;
		mStock = stock;
	}

	public String getStorehouse() {
		return mStorehouse;
	}

	public String getStock() {
		return mStock;
	}

}
