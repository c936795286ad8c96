// Stand-in for the in-app billing helper's record of one owned product.
package com.lanvetor.RealGuitar.util;

public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
