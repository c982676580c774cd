package dev.bmax.ballmaze.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns and has not consumed yet, by SKU.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The owned purchase of this SKU, or null. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
