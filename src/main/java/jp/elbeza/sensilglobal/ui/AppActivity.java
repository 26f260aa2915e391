/*
 * Runs the Cocos2d-x game activity and wires platform services to native code through
 * JNIInterface. onCreate starts, in order, CapSDK, JNIInterface, an advertising-ID lookup,
 * billing, App Center analytics and crash reporting with Breakpad minidumps, the push notification
 * channel and Unity Ads. Lifecycle callbacks report foreground and background changes to native
 * code, replay a deferred loading indicator and hide the soft keyboard, while EventBus delivers
 * InputTextEvent from InputTextDialog between onStart and onStop. onActivityResult routes purchase
 * results through BillingService back to native code.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.NativeActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.sensilglobal.BillingService;
import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.Variables;
import jp.elbeza.sensilglobal.billing.BillUtil;
import jp.elbeza.sensilglobal.jni.JNIInterface;
import jp.elbeza.sensilglobal.jni.UnityAdsHelper;
import jp.elbeza.sensilglobal.jni.UnityAdsListener;
import jp.elbeza.sensilglobal.ui.event.InputTextEvent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppActivity extends Cocos2dxActivity {

    private final static String TAG = NativeActivity.class.getSimpleName();

    private UnityAdsListener unityAdsListener;

    private String APPCENTER_APP_SECRET;//AppCenter app secret

    private static final String UNITYADS_GAME_ID = "YOUR_UNITYADS_GAME_ID";//UnityAds GameID

    /**
     * True between onPause and the next onResume, so CapSDK is told about returning to the
     * foreground only after a real pause, not on the first resume after creation.
     */
    private boolean paused = false;

    static {
        // Load the shared library at the beginning.
        CapSDK.loadSharedLibrary();
    }

    public static native String getLogfilePath();

    public static native String getCachedMid();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CapSDK.setActivity(this, true);

        // JNIInterfaceを生成.
        JNIInterface.init(this);

		// AdvertisingIDの取得開始
        new AdIdTask(this).execute();
        // 課金サービス受取用activity
        BillingService.sharedInstance().setAppActivity(this);

        // SDK 初期化
        initAppCenterSDK();

        //FirebaseCloudMessage(FCM)用の処理
        createNotificationChannel();

        createUnityAdsListener();
	}

    /**
     * Needed only from Android O; the ID comes from the same resource MyFirebaseMessagingService
     * posts to. Running this on every onCreate is harmless, because creating a channel with an
     * existing ID does not make a duplicate.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
            Log.d(TAG, "Notification channel created.");
        }

    }

    private void createUnityAdsListener() {
        // Kept in a field so the listener object stays reachable from the activity after this
        // method returns.
        unityAdsListener = new UnityAdsListener();
        UnityAdsHelper.unityAdsInitialize(this, unityAdsListener, UNITYADS_GAME_ID, false);
        Log.d(TAG, "UnityAdsHelper created.");
    }

    private void initAppCenterSDK() {
        APPCENTER_APP_SECRET = "YOUR_APP_CENTER_APP_SECRET";

        // SDK 初期化
        AppCenter.start(getApplication(), APPCENTER_APP_SECRET, Analytics.class, Crashes.class);

        // The minidump directory arrives asynchronously after AppCenter.start, and Breakpad is set
        // up only when a non-null path is delivered.
        Crashes.getMinidumpDirectory().thenAccept(new AppCenterConsumer<String>() {
            @Override
            public void accept(String path) {
                if (path != null) {
                    // Breakpadを有効化
                    nativeSetupBreakpad(path);
                }
            }
        });

    }

    /**
     * Implemented in the native library loaded by the static initializer; takes the directory
     * minidumps are written to.
     */
    public static native void nativeSetupBreakpad(String minidumpsPath);

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Foreground is reported on gaining window focus rather than in onResume, while background
        // is reported in onPause, so regaining focus after a dialog closes also makes this call.
        if (hasFocus) {
            JNIInterface.appWillEnterForeground();
        }
    }

    @Override
    public void onPause() {

        // Set first so the next onResume knows a real pause happened.
        paused = true;

        JNIInterface.appDidEnterBackground();
        super.onPause();
        // Runs on every pause so an open text field is closed in native code and the keyboard
        // hidden; passing null is fine because the method never reads its argument.
        hideSoftKeyBoardOnTabClicked(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ローディング表示が保留されていれば少し遅らせてC++側へ通知する
        if (JNIInterface.isNativeShowLoading) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    JNIInterface.mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JNIInterface.natvieShowLoading(1);
                            JNIInterface.isNativeShowLoading = false;
                        }
                    });

                }
            }, 500);
        }

        if (paused) {
            paused = false;
            CapSDK.onApplicationWillEnterForeground();
        }

    }

    /**
     * Registration here pairs with unregistration in onStop; EventBus throws if the same
     * subscriber registers twice, so the two must stay balanced.
     */
    @Override
    public void onStart() {
        super.onStart();

        //EventBusの登録
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        //EventBusの解除
        EventBus.getDefault().unregister(this);
    }

    //テキストフィールドのキーボードを閉じる
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InputTextEvent event) {
        // Runs on the main thread as the annotation requests, so it may touch the IME and window;
        // the event is posted by InputTextDialog when input is confirmed.
        hideSoftKeyBoardOnTabClicked(event.view);
    }

    /**
     * Closes the native text field first, then hides the keyboard using the decor view's window
     * token and keeps the window's soft input hidden from then on.
     */
    private void hideSoftKeyBoardOnTabClicked(View v) {

        //C++側を呼
        JNIInterface.closeTextField();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.w(TAG, "onActivityResult ####");
        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);

        // When BillingService does not accept the result, native code gets a failure with a
        // message saying a purchase cannot be made now, and the event is written to a file.
        if (!BillingService.sharedInstance().checkActivityResult(requestCode, resultCode, data)) {
            BillingService.responseBuyProduct(false, "購入できない状態です。", "");
            BillUtil.makeFile("billing / onActivityResult handled by IABUtil.");
        } else {
            // Only request code 1001 with data is answered, and only a RESULT_OK result sends the
            // purchase data and signature back to native code.
            if (requestCode == 1001 && data != null) { // アプリからの購入のみコールバックする必要があるのでチェック、サブスクでも1001でOK
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        // Exceptions from the native callback are printed and swallowed so
                        // super.onActivityResult below still runs.
                        BillingService.responseBuyProduct(true, purchaseData, dataSignature);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Google Advertising IDを取得するAsyncTask
     * 取得後、C++側へネイティヴレイヤー待避として保存する
     */
    class AdIdTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the activity, which getAdvertisingIdInfo needs as its context.
         */
        private Context mContext;

        AdIdTask(Context context) {
            mContext = context;
        }

        /**
         * Runs off the main thread because getAdvertisingIdInfo blocks and refuses to run on it.
         * Any failure yields the empty string; if the user limits ad tracking a suffix is added,
         * so an ID "abcd" becomes "abcd-disabled".
         */
        @Override
        protected String doInBackground(Void... params) {
            String adId = "";
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                if (adInfo != null) {
                    adId = adInfo.getId();
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        adId += "-disabled";
                    }
                }
            } catch (Exception e) {
                Log.e("", e.getLocalizedMessage());
            }
            return adId;
        }

        @Override
        protected void onPostExecute(String adId) {
            // Runs on the main thread; the global copy is stored before the native call, so Java
            // code has the ID even if that call throws.
            Variables.ADID = adId;
            // Advertising IDをC++側へ保存する
            try {
                JNIInterface.nativeCompletedLoadAdvertisingId(adId);
            } catch (Exception e) {
                Log.e("", e.getLocalizedMessage());
            }
        }
    }
}
