package jp.elbeza.sensilglobal.host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Play Store's in-app billing service (API version 3) and its purchase screen.
 * Its catalogue is filled by its caller; at first nothing is owned. The purchase screen answers
 * unpaid unless the caller pays that purchase; a paid item stays owned until consumed.
 */
public class PlayStore extends IInAppBillingService.Stub {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** The store bound for the running app. */
    public static PlayStore current;

    private final Application app;
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private String buying;
    private String buyingPayload;
    private int orders;

    private PlayStore(Application app) {
        this.app = app;
    }

    /** Makes binding IabHelper's intent reach a new store, as a device with the Play Store does. */
    public static PlayStore bind(Application app) {
        current = new PlayStore(app);
        Intent intent = new Intent(ACTION_BIND).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", PlayStore.class.getName()), current);
        return current;
    }

    public synchronized void add(String sku, String price, long priceMicros, String currency) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
    }

    /** The buyer pays for sku (on the purchase screen, if it is showing it): sku becomes owned. */
    public synchronized void pay(String sku) throws JSONException {
        orders++;
        owned.put(sku, new JSONObject().put("orderId", "GPA.0000-" + orders).put("productId", sku)
                .put("purchaseState", 0).put("developerPayload", sku.equals(buying) ? buyingPayload : "")
                .put("purchaseToken", "token-" + orders + "-" + sku));
    }

    public synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /**
     * The purchase screen closes: its answer for the last buy intent goes to the activity's
     * onActivityResult, with the request code the activity started it with.
     */
    public void answer(Activity activity) {
        Intent data = new Intent();
        int resultCode;
        synchronized (this) {
            JSONObject purchase = buying == null ? null : owned.get(buying);
            if (purchase != null) {
                String json = purchase.toString();
                data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                        .putExtra("INAPP_DATA_SIGNATURE", sign(json));
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", 1);
                resultCode = Activity.RESULT_CANCELED;
            }
            buying = null;
        }
        ShadowActivity screen = shadowOf(activity);
        screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, resultCode, data);
    }

    /** A stand-in signature (no store key): the data's hash code in Base64. */
    private static String sign(String json) {
        return Base64.encodeToString(Integer.toHexString(json.hashCode()).getBytes(), Base64.NO_WRAP);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        int response = !catalogue.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0;
        b.putInt("RESPONSE_CODE", response);
        if (response == 0) {
            buying = sku;
            buyingPayload = developerPayload;
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.optString("productId"));
                return 0;
            }
        }
        return 8;
    }
}
