/*
 * Parses one purchase's JSON at construction into final fields and keeps the raw text for
 * toString; Inventory keys it by SKU, and IabHelper consumes it by its token.
 */
package jp.elbeza.sensilglobal.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One purchase, read from the INAPP_PURCHASE_DATA JSON that the billing service gives.
 */
public class Purchase implements Serializable {

    /**
     * Fixes the serialized form's version, since Purchase is Serializable.
     */
    private static final long serialVersionUID = 1L;

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mOriginalJson = json;
        mSku = o.optString("productId");
        // optInt gives 0 when purchaseState is absent, which IABConsts.PurchaseState.valueOf reads
        // as PURCHASED; missing string fields become empty strings.
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
