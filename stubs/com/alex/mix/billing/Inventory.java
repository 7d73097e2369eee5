// Stand-in for the Google Play billing inventory (see IabHelper): it holds no purchase.
package com.alex.mix.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
