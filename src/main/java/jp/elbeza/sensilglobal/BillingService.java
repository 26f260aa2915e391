/*
 * Connects native game code to Google Play in-app billing through IabHelper. Native code calls the
 * static request methods and startBilling/endBilling; each one posts its work to the activity's UI
 * thread and runs it on the shared instance. Results go back through responseProductList and
 * responseBuyProduct, which post to the GL thread and call the native methods. setAppActivity must
 * run first, or every static entry point returns without acting. startBilling must finish creating
 * the helper before getProductList or buyProduct can reach Play. The instance keeps state between
 * calls: getProductList stores the SKU list that its details listener reads later, and buyProduct
 * stores the charge number that the purchase listener falls back on.
 */
package jp.elbeza.sensilglobal;

import android.content.Intent;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.sensilglobal.billing.BillUtil;
import jp.elbeza.sensilglobal.billing.util.IABConsts;
import jp.elbeza.sensilglobal.billing.util.IabHelper;
import jp.elbeza.sensilglobal.billing.util.IabResult;
import jp.elbeza.sensilglobal.billing.util.Inventory;
import jp.elbeza.sensilglobal.billing.util.Purchase;
import jp.elbeza.sensilglobal.billing.util.SkuDetails;
import jp.elbeza.sensilglobal.ui.AppActivity;
import jp.elbeza.sensilglobal.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingService {

  /**
   * Request code given to launchPurchaseFlow; activity results come back to the helper through
   * checkActivityResult.
   */
  public static final int REQ_CODE = 1001;

  private static final String TAG = "BillingService";

  /**
   * Created on the first sharedInstance call; the static request methods call sharedInstance only
   * inside UI-thread runnables.
   */
  public static BillingService _instance = null;

  /**
   * Static, so callbacks and static methods share it; it stays null until setAppActivity runs.
   */
  private static AppActivity sActivity;

  /**
   * Set by buyProduct to the market product id, used as the fallback for purchasedXcno, and reset
   * to "" by destroyIabHelper.
   */
  private String mChargeNo;
  /**
   * Null before createIabHelper and after destroyIabHelper; the listeners check it so they skip
   * their work after teardown.
   */
  private IabHelper mIABHelper;
  private ArrayList<String> mSkuList; // 商品IDリスト

  /**
   * Written only on the purchase listener's failure and null-purchase paths: the developer payload
   * when present, otherwise mChargeNo.
   */
  private String purchasedXcno; // 管理番号(購入時に使用)

  private String purchasingSKU;

  /**
   * Set to true on every path of the inventory listener, whether the query succeeded or not.
   */
  private boolean billcheck = false;

  public static BillingService sharedInstance() {
    if (_instance == null) {
      _instance = new BillingService();
    }
    return _instance;
  }

  public IabHelper getIabHelper() {
    return mIABHelper;
  }

  public void setAppActivity(AppActivity activity) {
    sActivity = activity;
  }

  // (A) consume this item and update our inventory.
  public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    // Writes the consume result and its response code to the BillUtil log; nothing else in this
    // class changes.
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      BillUtil.makeFile("billing /Consume finished. Purchase: [" + purchase + "]"
          + ", / result: " + result);
      if (result.isSuccess())
      {
        BillUtil.makeFile("billing /Consume successful. Provisioning.");
      }
      else
      {
        BillUtil.makeFile("billing / Error while consuming [ errorcode ] :" + result.getResponse());
      }

      BillUtil.makeFile("billing /End consumption flow.");
    }
  };

  // (B) Called to see if purchases were successful.
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    // Any non-null purchase goes to consumeAsync before the result is checked, so a purchase that
    // arrives with a failed result is consumed too.
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      BillUtil.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

      // The helper was torn down by destroyIabHelper while the purchase flow was open.
      if (mIABHelper == null) return;

      if (purchase != null)
      {
        //購入後必ずコンシュームを行う
        BillUtil.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());

        try {
          mIABHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
          e.printStackTrace();
        }
      }

      // Code 5 records nothing. Every other failure code stores the payload or mChargeNo in
      // purchasedXcno before returning.
      if (result.isFailure()) {
        BillUtil.makeFile("billing/Error purchasing: " + result);

        if (result.getResponse() == 5) {
          // Developer console のManifestかKeyかBundleIdを確認してください 。
          BillUtil.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
        } else if (result.getResponse() != -1003 && result.getResponse() != -1011) {
          // 1 : ユーザーによるキャンセル
          if (result.getResponse() != 1) {
            // No failure callback goes to native code while the activity is finishing.
            if (!sActivity.isFinishing()) {
              // -1005 : IabHelper側でのキャンセル
              if (result.getResponse() == -1005) {
                // In failure calls the orderId argument carries the message text, so an empty
                // string tells native code to show nothing.
                responseBuyProduct(false, "", "");
              } else {
                responseBuyProduct(false, "購入に失敗しました。もう一度お試しください。", "");
              }
            }
            // 7 : 購入済みのアイテムがあるので、Inventoryから取得してコンシュームする
            if (result.getResponse() == 7) {

              try {
                // Looks up the owned "inapp" items and passes each one to
                // BillUtil.consumeChargedDona.
                mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                  public void onQueryInventoryFinished(
                      IabResult result, Inventory inventory) {

                    if (mIABHelper == null) return;

                    if (result.isFailure()) {
                      BillUtil.makeFile("billing / Failed to query inventory: " + result);
                      return;
                    } else {
                      BillUtil.makeFile("billing / Query inventory was successful.");
                      List<String> productlistIDs = inventory.getAllOwnedSkus("inapp");

                      for ( String sku : productlistIDs )
                      {
                        Purchase tPurchase = inventory.getPurchase(sku);

                        if (tPurchase != null) {
                          BillUtil.consumeChargedDona(tPurchase, mIABHelper);
                        }
                      }
                    }
                  }
                });
              } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
              }
            }
          }
          if(purchase != null && purchase.getDeveloperPayload() != null){
            purchasedXcno = purchase.getDeveloperPayload();
          } else {
            purchasedXcno = mChargeNo;
          }
        } else if(purchase != null && purchase.getDeveloperPayload() != null){
          purchasedXcno = purchase.getDeveloperPayload();
        } else {
          purchasedXcno = mChargeNo;
        }

        // Stops here so the success handling below runs only for a successful result.
        return;
      } else {
        BillUtil.makeFile("billing/Purchase from google successful.");
      }
      if (purchase != null) {
        // A purchased item whose payload fails BillUtil.verifyDeveloperPayload is handed to
        // consumeChargedDona, as is any item in another purchase state.
        if (IABConsts.PurchaseState.valueOf(purchase.getPurchaseState()) == IABConsts.PurchaseState.PURCHASED) {
          if (!BillUtil.verifyDeveloperPayload(purchase)) {
            // malicious を起こした場合、アイテムを削除します。
            BillUtil.consumeChargedDona(purchase, mIABHelper);
          }
        } else {
          BillUtil.consumeChargedDona(purchase, mIABHelper);
        }
      } else {
        // The result succeeded but no purchase came back, so mChargeNo becomes purchasedXcno.
        BillUtil.makeFile("billing / Purchase is null. Starting request fail to elbeza");
        if(purchase != null && purchase.getDeveloperPayload() != null){
          purchasedXcno = purchase.getDeveloperPayload();
        } else {
          purchasedXcno = mChargeNo;
        }
      }
    }
  };

  /**
   * One product in the JSON list sent to native code; the Jackson annotation makes unknown
   * properties be skipped when this type is read.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class SkProductM implements Serializable {
    private static final long serialVersionUID = 1L;
    /** プロダクトID */
    public String productid;
    /** プロダクト価格(通貨表示) */
    public String price;
    /** プロダクト価格(金額) */
    public long priceamount;
    /** 通貨コード */
    public String currencycode;
  }

  /**
   * Envelope serialized by getSKUDetailFinishListener, for example {"success":true,"data":[...]}.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ResSkProductList implements Serializable {
    private static final long serialVersionUID = 2L;
    /** 処理結果 */
    public boolean success;
    /** 商品リスト */
    public ArrayList<SkProductM> data;
  }

  /**
   * On success productlist is a ResSkProductList in JSON; on failure it is an object with
   * "ecode":1000 and a "msg" text.
   */
  public static void responseProductList(final boolean success, final String productlist) {
    DebugManager.printLog("JNIInterface::responseProductList : " + productlist);

    if (sActivity == null) return;

    // The native call is handed to the activity's runOnGLThread, not made on the calling thread.
    sActivity.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        BillingService.nativeResponseProductList(success, productlist);
      }
    });
  }

  public static void responseBuyProduct(final boolean success, final String orderId, final String signature) {
    DebugManager.printLog("JNIInterface::nateiveResponseBuyProduct : " + orderId);

    if (sActivity == null) return;

    sActivity.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        BillingService.nativeResponseBuyProduct(success, orderId, signature);
      }
    });
  }

  /**
   * Teardown runs on the UI thread, the same thread that runs the request runnables.
   */
  public static void endBilling() {
    if (sActivity == null) return;

    sActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BillingService.sharedInstance().destroyIabHelper();
      }
    });
  }

  /**
   * Must finish before requestGetProductList or requestBuyProduct can reach the helper.
   */
  public static void startBilling() {
    if (sActivity == null) return;

    sActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BillingService.sharedInstance().createIabHelper();
      }
    });
  }


  /**
   * mAllSkus is a JSON object with a "list" array of SKU strings.
   */
  public static void requestGetProductList(final String mAllSkus) {
    DebugManager.printLog("JNIInterface::requestGetProductList : " + mAllSkus);

    if (sActivity == null) return;

    sActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BillingService.sharedInstance().getProductList(mAllSkus);
      }
    });
  }

  public static void requestBuyProduct(final String productid, final String market_productid) {
    DebugManager.printLog("JNIInterface::requestBuyProduct : " + productid + " : " + market_productid);

    if (sActivity == null) return;

    sActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BillingService.sharedInstance().buyProduct(productid, market_productid);
      }
    });
  }

  /**
   * Setup runs asynchronously; when it succeeds, the inventory query consumes any items the user
   * still owns.
   */
  public void createIabHelper() {
    mIABHelper = new IabHelper(sActivity);
    mIABHelper.enableDebugLogging(true);

    mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) throws IabHelper.IabAsyncInProgressException {
        BillUtil.makeFile("billing / Setup finished.");

        if (!result.isSuccess())
        {
          BillUtil.makeFile("billing / Problem setting up in-app billing: " + result);

          // A setup failure shows a toast and leaves the helper without an inventory query.
          if (!sActivity.isFinishing())
          {
            Toast.makeText(sActivity, "Billing Init Failed", Toast.LENGTH_LONG).show();
          }
          return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mIABHelper == null) return;

        BillUtil.makeFile("billing / Setup successful. Querying inventory.");

        // Passing doRetry as true has no other effect on the query.
        mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
      }
    });
  }

  /**
   * Drops the references only; listeners that are still pending find mIABHelper null and return.
   */
  public void destroyIabHelper() {
    mIABHelper = null;
    mChargeNo = "";
    mSkuList = null;
  }

  /**
   * For example, {"list":["a","b"]} leaves mSkuList as [a, b]. Malformed JSON, a missing "list",
   * or a null helper (NullPointerException) falls to the catch and reports failure with ecode
   * 1000.
   */
  public void getProductList(String mAllSkus) {

    try {
      // The details listener reads this field when it fires, not a copy taken here.
      mSkuList = new ArrayList<String>();

      JSONObject root = new JSONObject(mAllSkus);
      JSONArray skus = root.getJSONArray("list");

      int len = skus.length();

      for (int i = 0; i < len; i++) {
        String sku = skus.getString(i);
        mSkuList.add(sku);
      }

      mIABHelper.getSKUDetailsAsync(mSkuList, getSKUDetailFinishListener());

    } catch (Exception e) {
      responseProductList(
          false,
          "{\"ecode\":1000,\"msg\":\"データの送信に失敗しました。\n"
              + "しばらく待ってから\nもう一度お試しください。\"}"
      );
      e.printStackTrace();
    }
  }

  /**
   * market_productId is stored in mChargeNo and also passed as the last argument to
   * launchPurchaseFlow; any exception reports a purchase failure to native code.
   */
  public void buyProduct(String productId, String market_productId) {
    try {

      mChargeNo = market_productId;
      mIABHelper.launchPurchaseFlow(
          sActivity,
              productId, REQ_CODE, mPurchaseFinishedListener, market_productId
      );

    } catch (Exception e) {
      responseBuyProduct(false, "購入に失敗しました。", "");
      e.printStackTrace();
    }
  }

  /**
   * Builds the product list in mSkuList order and skips SKUs that Play returned no details for.
   */
  public IabHelper.QuerySKUDetailsFinishedListener getSKUDetailFinishListener() {
    return new IabHelper.QuerySKUDetailsFinishedListener() {
      public void onQuerySKUDetailsFinished(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
          BillUtil.makeFile("billing / Failed to query inventory: " + result);
          responseProductList(
              false,
              "{\"ecode\":1000,\"msg\":"
                  + "\"通信に失敗しました。\\n"
                    + "電波の良いところでもう一度お試しください。\"}"
          );
          return;
        }

        ResSkProductList lists = new ResSkProductList();
        lists.data = new ArrayList<BillingService.SkProductM>();

        for (String sku : mSkuList) {

          SkuDetails details = inventory.getSkuDetails(sku);
          if (details != null) {
            DebugManager.printLog("PRODUCT : " + sku);
            SkProductM data = new SkProductM();

            data.productid = details.getSku();
            data.price = details.getPrice();
            // Integer division truncates micros to whole currency units: 1,234,560,000 gives 1234,
            // and 990,000 gives 0.
            data.priceamount=(details.getPriceAmountMicros()/1000000);
            data.currencycode=details.getPriceCurrencyCode();
            lists.data.add(data);
          }
        }
        // If no SKU matched, the result is a failure with the "no products" message, not an empty
        // success.
        if (lists.data.isEmpty()) {
          responseProductList(false, "{\"ecode\":1000,\"msg\":\"商品がありません。\"}");
          return;
        }
        try {
          lists.success = true;
          // If JsonUtil.makeJson throws, the catch sends the "product information problem" failure
          // instead.
          responseProductList(true, JsonUtil.makeJson(lists));
        } catch (Exception e) {
          e.printStackTrace();
          responseProductList(false, "{\"ecode\":1000,\"msg\":\"商品情報に問題があります。\"}");
        }
      }
    };
  }


  /**
   * Passes every owned "inapp" purchase to BillUtil.consumeChargedDona.
   */
  public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {

    return new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        BillUtil.makeFile("billing / Query inventory finished.");

        if (mIABHelper == null) {
          billcheck = true;
          return;
        }

        if (result.isFailure()) {
          billcheck = true;
          BillUtil.makeFile("billing / Failed to query inventory: " + result);
          return;
        } else {
          BillUtil.makeFile("billing / Query inventory was successful.");
          List<String> productlistIDs = inventory.getAllOwnedSkus("inapp");

          // An empty or null list falls through to the final billcheck update.
          if (productlistIDs == null || productlistIDs.isEmpty()) {
          } else {

            for (String sku : productlistIDs) {
              Purchase tPurchase = inventory.getPurchase(sku);

              if (tPurchase != null) {
                BillUtil.consumeChargedDona(tPurchase, mIABHelper);
              }
            }

            if (doRetry)
            {
            }
          }
        }

        billcheck = true;
        BillUtil.makeFile("billing /Initial inventory query finished; enabling main UI.");
      }
    };
  }

  /**
   * Returns false when there is no helper so the caller handles the result itself; otherwise it
   * returns whether the helper took the result.
   */
  public boolean checkActivityResult(int requestCode, int resultCode, Intent data) {

    if (mIABHelper == null) return false;
    return mIABHelper.handleActivityResult(requestCode, resultCode, data);
  }

  // region nativeのデクラレーション
  private static native void nativeResponseBuyProduct(boolean result, String productId,
      String signature);

  /**
   * Implemented in native code; it is called only from responseProductList on the GL thread.
   */
  private static native void nativeResponseProductList(boolean result, String data);
  // endregion nativeのデクラレーション
}
