// Stand-in for the in-app billing helper's product details, as the store lists them.
package com.lanvetor.RealGuitar.util;

public class SkuDetails {
    String mSku;
    String mTitle;
    String mPrice;

    public SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
