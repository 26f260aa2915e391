/*
 * Parses one product's details JSON at construction into final fields; Inventory keys the result
 * by its productId.
 */
package jp.elbeza.sensilglobal.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details, read from a DETAILS_LIST entry of the billing service.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        // Price in millionths of the currency unit, so 1.99 arrives as 1990000; absent keys give 0
        // here and empty strings for the text fields.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
