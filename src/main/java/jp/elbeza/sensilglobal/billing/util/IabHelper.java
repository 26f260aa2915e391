/*
 * Wraps the Play billing service binder for one-time products. startSetup binds it and checks API
 * 3 support, and only then sets mService, which the later operations need. Queries, purchases and
 * consumes share one operation slot: startAsync takes it and flagEndAsync frees it, so a second
 * operation throws until the first ends. Queries and async consumes run the blocking binder call
 * on a new thread and post their listener to the main looper. A purchase holds the slot while the
 * store screen is open, until handleActivityResult receives its answer.
 */
package jp.elbeza.sensilglobal.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, API version 3, for one-time ("inapp") products.
 * One async operation runs at a time, on a background thread; its listener is called on the UI
 * thread.
 */
public class IabHelper {

    /**
     * Codes of zero and above come from the billing service; the negative ones are made up by this
     * helper for failures on the client side, and IabResult counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    private final Context mContext;
    /**
     * Bound to the main looper, so every listener posted through endAsync runs on the UI thread,
     * whichever worker thread finished.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setup confirms API 3 support, and again after the service disconnects; startAsync
     * refuses to start while it is null.
     */
    private IInAppBillingService mService;
    private boolean mDebugLog = false;
    /**
     * Name of the running operation, or null when idle; read and written only inside the
     * synchronized startAsync and flagEndAsync.
     */
    private String mAsyncOperation = null;

    /**
     * Set only when the purchase screen was actually launched; handleActivityResult matches the
     * request code against mRequestCode and clears the listener after one use.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports API 3 purchases. The listener is
     * called on the UI thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // ServiceConnection callbacks arrive on the main thread, so when binding succeeds the
        // setup listener runs there.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                try {
                    int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // On a non-OK answer mService stays null, so any later operation fails in
                    // startAsync with IllegalStateException.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        setupFinished(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    mService = billing;
                    setupFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    setupFinished(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };

        // The intent names the store's package explicitly; bindService rejects implicit service
        // intents on Android 5.0 and later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding cannot even start, the listener is called at once on the caller's thread
        // with code 3, not later from the connection.
        if (!mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            setupFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * A setup listener may start a query straight away; if that throws because an operation is
     * running, the error is logged and does not escape the callback.
     */
    private void setupFinished(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        try {
            listener.onIabSetupFinished(result);
        } catch (IabAsyncInProgressException e) {
            Log.e(TAG, "Setup listener started an operation while another runs.", e);
        }
    }

    /** Queries the owned items. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryAsync("refresh inventory", this::queryPurchases, listener::onQueryInventoryFinished);
    }

    /** Queries the details of the given products. */
    public void getSKUDetailsAsync(final List<String> skus, final QuerySKUDetailsFinishedListener listener) throws IabAsyncInProgressException {
        queryAsync("get sku details", inv -> querySkuDetails(skus, inv), listener::onQuerySKUDetailsFinished);
    }

    private interface Query {
        IabResult run(Inventory inv) throws RemoteException, JSONException;
    }

    private interface Report {
        void done(IabResult result, Inventory inv);
    }

    /**
     * startAsync runs on the caller's thread, so a busy or unset helper throws before any thread
     * exists; the worker fills a fresh Inventory, turns binder and JSON failures into -1001 and
     * -1002, and reports through endAsync.
     */
    private void queryAsync(String operation, final Query query, final Report report) throws IabAsyncInProgressException {
        startAsync(operation);
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                result = query.run(inv);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying the billing service.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response.");
            }
            IabResult done = result;
            endAsync(() -> report.done(done, inv));
        }).start();
    }

    /**
     * Starts the store's purchase screen for sku. Its answer reaches the activity's
     * onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The slot taken here stays held while the store screen is open and is freed by
        // handleActivityResult; every failure path below frees it at once.
        startAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the screen starts so that handleActivityResult can recognise the
                // answer.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Freed before the listener is called, so the listener may start another operation; this
        // failure report comes synchronously, on the caller's thread.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the purchase screen's answer to the purchase listener. Returns false when the request
     * code is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means no purchase is waiting, so a second delivery of the same request
        // code is ignored and returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // Listener and slot are cleared before the listener runs, so it can start a new operation
        // such as a consume.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        // A missing RESPONSE_CODE extra counts as OK. Example: RESULT_CANCELED with no code gives
        // 0, takes the else-if branch and ends as -1005; null data with RESULT_OK gives -1002,
        // which neither branch changes, so the purchase stays null.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            // Both extras must be present, yet only the purchase data is parsed into the Purchase.
            if (purchaseData == null || data.getStringExtra(RESPONSE_INAPP_SIGNATURE) == null) {
                response = IABHELPER_UNKNOWN_ERROR;
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
            }
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            // Reached only when the service said OK but the activity did not; a non-OK code from
            // the service is passed on unchanged.
            response = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished, result code " + resultCode), purchase);
        return true;
    }

    /** Consumes the purchase on the calling thread; throws if the store refuses. */
    public void consume(Purchase purchase) {
        // Runs the binder call on the calling thread and does not take the operation slot, so it
        // can run while an async operation is in progress.
        IabResult result = consumeResult(purchase);
        if (result.isFailure()) {
            throw new IllegalStateException(result.toString());
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        // The slot is freed before the listener is posted, and the listener gets the purchase back
        // along with the result.
        new Thread(() -> {
            IabResult result = consumeResult(purchase);
            endAsync(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    private IabResult consumeResult(Purchase purchase) {
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Follows continuation tokens page by page: the first call sends null, and the loop stops once
     * a page returns an empty or missing token. A non-OK page returns its code but leaves earlier
     * pages' purchases in inv, which keys them by SKU.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            for (String purchaseData : ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData));
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(List<String> skus, Inventory inv) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // The Bundle needs an ArrayList, so the given list is copied into one.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = skuDetails.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error querying sku details.");
        }
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Sku details query successful.");
    }

    /**
     * Synchronized so that checking and setting mAsyncOperation is one step across the UI and
     * worker threads; a missing service is reported before a busy slot.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (mService == null) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    /** Ends the running operation, then posts its listener call to the UI thread. */
    private void endAsync(Runnable report) {
        // The slot is freed before the report is posted, so the listener can start the next
        // operation, but another thread may also take the slot before the listener runs.
        flagEndAsync();
        mHandler.post(report);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Declared to throw because a setup listener may start a query; setupFinished catches it.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result) throws IabAsyncInProgressException;
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QuerySKUDetailsFinishedListener {
        void onQuerySKUDetailsFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
