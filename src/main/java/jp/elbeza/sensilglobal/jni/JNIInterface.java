/*
 * Bridges the native game engine and Android services: native code calls these static methods,
 * which post UI work with runOnUiThread and hand results back to native code on the GL thread with
 * runOnGLThread. init must run first, because nearly every method reads the static mActivity and
 * returns silently or fails while it is null. One web dialog and one input dialog live in static
 * fields and are replaced or cleared as they open and close. Twitter sharing and login share a
 * link flow in which saved preference tokens decide between acting at once and launching a login
 * activity that answers by local broadcast.
 */
package jp.elbeza.sensilglobal.jni;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.appcenter.AppCenter;

import java.util.Calendar;

import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.Variables;
import jp.elbeza.sensilglobal.ui.AppActivity;
import jp.elbeza.sensilglobal.ui.InputTextDialog;
import jp.elbeza.sensilglobal.ui.ResourcesUtil;
import jp.elbeza.sensilglobal.ui.TwitterLoginActivity;
import jp.elbeza.sensilglobal.ui.TwitterUpdateActivity;
import jp.elbeza.sensilglobal.ui.WebBrowserDialog;

public class JNIInterface {

    /**
     * Status codes that callWebBrowserStatusHandler forwards unchanged to native code.
     */
    public final static int kWebBrowser_SuccessLoad = 1;
    public final static int kWebBrowser_FailLoad = 2;
    public final static int kWebBrowser_DidGoBack = 3;
    public final static int kWebBrowser_DidGoForward = 4;
    public final static int kWebBrowser_Closed = 5;
    public final static int kWebBrowser_Reloaded = 6;


    /**
     * Return values of getNetworkStatus; Unknown (1001) is returned only when init has not yet set
     * the activity.
     */
    public final static int kNetwork_Status_NotReachable = 0;
    public final static int kNetwork_Status_WIFI = 1;
    public final static int kNetwork_Status_WWAN = 2;
    public final static int kNetwork_Status_Unknown = 1001;

    /**
     * Set by init and read by almost every method; while it is null most entry points return
     * without doing anything.
     */
    public static AppActivity mActivity;
    /**
     * Single shared web dialog: loadUrl and loadHtml reuse it if present, and closeWebPop or
     * closedWebDilaog clear it so the next load builds a new one.
     */
    public static WebBrowserDialog webDialog;
    /**
     * Input dialog opened by showTextField; closeTextField dismisses and clears it.
     */
    private static Dialog dialog;
    /**
     * Debounce gate, true for 500 ms after showTextField accepts a call, so calls inside that
     * window are dropped.
     */
    private static boolean isCheckedShowTextField = false;
    /**
     * Created when the class is initialized, so it posts to the Looper of the thread that first
     * loads this class.
     */
    private static Handler handler = new Handler();
    /**
     * Share path and message kept by doShareToTweet so the broadcast receiver can open the share
     * screen with them once a login finishes.
     */
    private static String _path = "";
    private static String _msg = "";

    /**
     * Cached link state and tokens, reloaded from preferences before each check.
     */
    private static boolean twitterStatus = false;
    private static String twitterTokenStr = "";
    private static String twitterTokenSecStr = "";
    /**
     * Set while a link started by loginToTwitter is pending, so the receiver hands the token to
     * native code instead of opening the share screen.
     */
    private static boolean twitterLoginOnly = false;

    public static boolean isNativeShowLoading = false;

    private static final String default_notification_channel_id = "default" ;

    /**
     * Stores the activity, then sends device and app details to native code as one JSON object
     * built by string concatenation, such as
     * {"appid":..,"osname":"Android",...,"iscracked":false}. String values go between quotes
     * exactly as they are, and iscracked is always false.
     */
    public static void init(final AppActivity activity) {
        mActivity = activity;

        final String manufacturer = Variables.DEVICE_PRODUCT;
        final String systemVersion = Variables.ANDROID_SDK_VERSION;
        final String bundleVersion = Variables.VERSION_NAME;
        final String appuuid = Variables.APPUUID;
        final String deviceid = Variables.DEVICEID;
        final String adid = Variables.ADID;
        final int vercode = Variables.VERSION_CODE;
        final int resvercode = Variables.RES_VERSION_CODE;
        final int appid = Variables.APPID;
        final String vername = Variables.VERSION_NAME;
        final String language = Variables.LANGUAGE_CODE;
        final String country = Variables.COUNTRY_CODE;
        String externalpath = Variables.EXTERNAL_DIR;
        DebugManager.printLog("JNIInterface::init");
        nativeSetSystemInformation("{\"appid\":"+appid+",\"resvercode\":"+resvercode+",\"vercode\":"+vercode+",\"vername\":\""+vername+"\",\"hdname\":\""+manufacturer+"\",\"osname\":\"Android\",\"osver\":\""+systemVersion+"\",\"bundlever\":\""+bundleVersion+"\",\"deviceid\":\""+deviceid+"\",\"adid\":\""+adid+"\",\"appuuid\":\""+appuuid+"\",\"language\":\""+language+"\",\"country\":\""+country+"\",\"externalpath\":\""+externalpath+"\"," +
                "\"iscracked\":false}");

        // The Firebase registration token is pushed to native code only if one is already
        // available; when getToken returns null nothing is sent from here.
        String token = FirebaseInstanceId.getInstance().getToken();
        DebugManager.printLog("token => "+token);
        if(token != null) {
            nativeSetDeviceToken(token);
        }
    }


    /**
     * Lifecycle notices are forwarded on the GL thread so native code handles them on its own
     * thread; before init they are dropped.
     */
    public static void appWillEnterForeground() {
        if(mActivity == null) {
            return;
        }
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeAppWillEnterForeground();
            }
        });

    }
    public static void appDidEnterBackground() {
        if(mActivity == null) {
            return;
        }
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeAppDidEnterBackground();
            }
        });

    }


    /**
     * Implemented in native code. Most calls below are wrapped in runOnGLThread, while init calls
     * nativeSetSystemInformation and nativeSetDeviceToken directly on the caller's thread.
     */
    public static native void nativeSetDeviceToken(String token);

    public static native void nativeCompletedLoadAdvertisingId(String adid);

    private static native void nativeCallWebStatusHandler(final int status);

    public static native void natvieCallSharePhotoToTweet(final int twittStatus);

    public static native void nativeCallLoginToTwitter(String tokenStr, String tokenSecStr);

    public static native void nativeCallLogoutToTwitter();

    private static native void nativeSetSystemInformation(String vertStr);

    private static native void nativeAppWillEnterForeground();

    private static native void nativeAppDidEnterBackground();

    private static native void nativeCallWithURLString(String url);

    public static native void nativeCallTextField(String str);

    private static native boolean nativeProcessUrlScheme(String url);

    public static native void natvieShowLoading(final int status);


    /**
     * Maps the active network to a status code: no active network, or one neither connected nor
     * connecting, gives NotReachable (0); a Wi-Fi network gives WIFI (1); any other connected type
     * gives WWAN (2). For example a Wi-Fi link that is still connecting counts as connected and
     * returns 1.
     */
    public static int getNetworkStatus()
    {
        if(mActivity == null) {
            return kNetwork_Status_Unknown;
        }
        ConnectivityManager cm =
                (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork == null)
            return kNetwork_Status_NotReachable;

        boolean isConnected = activeNetwork.isConnectedOrConnecting();
        if(isConnected)
        {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return kNetwork_Status_WIFI;
            return kNetwork_Status_WWAN;
        }
        return kNetwork_Status_NotReachable;
    }

    /**
     * Forwards one of the kWebBrowser_* codes to native code on the GL thread.
     */
    public static void callWebBrowserStatusHandler(final int status)
    {
        DebugManager.printLog("-------- callWebBrowserStatusHandler ------- : " + status);
        if(mActivity == null) {
            return;
        }
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeCallWebStatusHandler(status);
            }
        });
    }

    public static void callWithURLString(final String url)
    {
        DebugManager.printLog("-------- callWithURLString ------- : " + url);
        if(mActivity == null) {
            return;
        }
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeCallWithURLString(url);
            }
        });
    }

    /**
     * The boolean from nativeProcessUrlScheme is discarded, since the call runs later on the GL
     * thread and this method returns first.
     */
    public static void processUrlScheme(final String path) {
        DebugManager.printLog("processUrlScheme :" + path );
        if(mActivity == null) {
            return;
        }
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeProcessUrlScheme(path);
            }
        });
    }

    /**
     * Shows the shared web dialog on the UI thread after a further 500 ms delay, building it with
     * userinfo only when none exists; an existing dialog keeps the userinfo it was built with.
     */
    public static void loadUrl(final String url, final String userinfo)
    {
        DebugManager.printLog("-------- openWebDialog ------- : " +url + " : userinfo : " + userinfo);
        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Created on the UI thread, so the delayed show and load also run there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( webDialog == null ) {
                            webDialog = new WebBrowserDialog(mActivity,userinfo,false);
                        }
                        webDialog.show();
                        webDialog.loadUrl(url);
                    }
                }, 500);

            }

        });
    }

    /**
     * Like loadUrl but loads an HTML string, and shows the dialog at once without the delay.
     */
    public static void loadHtml(final String html, final String userinfo)
    {
        DebugManager.printLog("-------- openWebDialog ------- : " +html + " : userinfo : " + userinfo);
        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if( webDialog == null ) {
                    webDialog = new WebBrowserDialog(mActivity,userinfo,false);
                }
                webDialog.show();
                webDialog.loadHtml(html);
            }

        });
    }

    /**
     * Runs script in the dialog's page; with no dialog open the script is dropped.
     */
    public static void callJS(final String script)
    {
        DebugManager.printLog("--------- callJS ---------: " + script);
        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if( webDialog != null) {
                    webDialog.callJS(script);
                }
            }

        });
    }

    /**
     * Clears the reference without dismissing anything, so the next loadUrl or loadHtml creates a
     * fresh dialog.
     */
    public static void closedWebDilaog()
    {
        webDialog = null;
    }

    /**
     * Dismisses and forgets the dialog on the UI thread; does nothing if none is open.
     */
    public static void closeWebPop() 
    {
        DebugManager.printLog("-------- closeWebPop ------- ");
        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if( webDialog != null ) {
                    webDialog.dismiss();
                    webDialog = null;
                }
            }

        });    
    }

    public static void hideWebCloseButton()
    {
        DebugManager.printLog("-------- hideWebCloseButton ------- ");
        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if( webDialog != null ) {
                    webDialog.hideCloseButton();
                }
            }

        });
    }

    /**
     * Shares the image at path with msg. If preferences show a completed link with both tokens
     * longer than 3 characters, the share activity opens at once; otherwise the link flow starts
     * and the receiver opens the share screen after a successful login.
     */
    public static void doShareToTweet(final String path,final String msg) 
    {
        DebugManager.printLog("-------- doShareToTweet ------- path : " + path + " : msg : " + msg);

        // Saved before the activity check so a later broadcast can reuse them.
        _path = path;
        _msg = msg;

        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 0. check twitter status
                twitterStatus = ResourcesUtil.getInstance().loadBoolPreference(Variables.PREF_KEY_SETUP_TWITTER_STATUS, false);
                twitterTokenStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, "");
                twitterTokenSecStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, "");
                if(twitterStatus && twitterTokenStr.length()> 3 && twitterTokenSecStr.length()> 3)
                {
                    // 1. we go to share page
                    Intent intent = new Intent(mActivity,TwitterUpdateActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("msg", msg);
                    mActivity.startActivity(intent);
                }
                else
                {
                    // Cleared so the receiver opens the share screen instead of reporting a login
                    // to native code.
                    twitterLoginOnly = false;
                    requestTwitterLink();
                }
            }

        });
    }

    /**
     * Registers the receiver before launching the login activity so the result broadcast is not
     * missed; the receiver unregisters itself after one matching broadcast. Needs mActivity to be
     * set.
     */
    private static void requestTwitterLink()
    {
        // So we can receive link results
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(Variables.BR_TWITTER_PUSH_RECEIVE);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, localFilter);

        Intent intent = new Intent(mActivity.getBaseContext(),TwitterLoginActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Handles the login result. On success it reloads link state from preferences, then either
     * completes a login-only request through loginToTwitter or opens the share screen if the link
     * is now usable; a success with unusable tokens does nothing more. On failure it only logs
     * whether tokens remain stored.
     */
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            DebugManager.printLog("twitter onReceive ... action:" + action);

            if( Variables.BR_TWITTER_PUSH_RECEIVE.equals(action) )
            {
                boolean result = i.getBooleanExtra("result", false);
                DebugManager.printLog( "twitter", " twitter linked status : " +result);
                if(result)
                {
                    DebugManager.printLog("twitter", "Login ok");
                    // Token values are reduced to set or empty in the log.
                    DebugManager.printLog("twitter", "twitter token :t " + (twitterTokenStr.length() > 0 ? "<set>" : "<empty>"));
                    DebugManager.printLog("twitter", "twitter tokenSecStr : " + (twitterTokenSecStr.length() > 0 ? "<set>" : "<empty>"));

                    // check twitter status
                    twitterStatus =   ResourcesUtil.getInstance().loadBoolPreference(Variables.PREF_KEY_SETUP_TWITTER_STATUS, false);
                    twitterTokenStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, "");
                    twitterTokenSecStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, "");
                    if(twitterLoginOnly)
                    {
                        // loginToTwitter rereads preferences itself and does not read its user_no
                        // argument, so null is passed.
                        loginToTwitter(null);
                    }
                    else if(twitterStatus && twitterTokenStr.length()> 3 && twitterTokenSecStr.length()> 3)
                    {
                        // 1. we go to share page
                        Intent intent = new Intent(mActivity,TwitterUpdateActivity.class);
                        intent.putExtra("path",_path);
                        intent.putExtra("msg",_msg);
                        mActivity.startActivity(intent);
                    }
                }
                else
                {
                    DebugManager.printLog("twitter", "Login ERR");

                    String tokenStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, "");
                    String tokenSecStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, "");
                    DebugManager.printLog("twitter", "====twitter token : after clean =====");
                    DebugManager.printLog("twitter", "twitter token : " + (tokenStr.length() > 0 ? "<set>" : "<empty>"));
                    DebugManager.printLog("twitter", "twitter tokenSecStr : " + (tokenSecStr.length() > 0 ? "<set>" : "<empty>"));
                    DebugManager.printLog("twitter", "====twitter token : after clean done =====");
                }

                // Unregistering and resetting the flag after every matching broadcast, success or
                // failure, ends the pending request so a later doShareToTweet or loginToTwitter
                // starts afresh.
                LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
                twitterLoginOnly = false;

            }
        }
    };

    /**
     * Hands the stored tokens to native code on the GL thread when preferences show a usable link
     * (status set, both tokens over 3 characters); otherwise marks the request as login-only and
     * starts the link flow, after which the receiver calls back into this method. user_no is not
     * read.
     */
    public static void loginToTwitter(final String user_no)
    {
        DebugManager.printLog("-------- loginToTwitter ------- ");
        if(mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                final String tokenStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, "");
                final String tokenSecStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, "");
                if(ResourcesUtil.getInstance().loadBoolPreference(Variables.PREF_KEY_SETUP_TWITTER_STATUS, false) && tokenStr.length()> 3 && tokenSecStr.length()> 3)
                {
                    mActivity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            nativeCallLoginToTwitter(tokenStr, tokenSecStr);
                        }
                    });
                }
                else
                {
                    // Not linked yet: link through the share flow's login, then come back here.
                    twitterLoginOnly = true;
                    requestTwitterLink();
                }
            }
        });
    }

    /**
     * Deletes the three link preferences on the caller's thread, then notifies native code on the
     * GL thread; user_no is not read.
     */
    public static void logoutToTwitter(final String user_no)
    {
        DebugManager.printLog("-------- logoutToTwitter ------- ");
        if(mActivity == null) {
            return;
        }
        ResourcesUtil.getInstance().removePreference(Variables.PREF_KEY_SETUP_TWITTER_STATUS);
        ResourcesUtil.getInstance().removePreference(Variables.PREF_KEY_TWITTER_TOKEN_STR);
        ResourcesUtil.getInstance().removePreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR);
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeCallLogoutToTwitter();
            }
        });
    }

    /**
     * Passes mid to App Center as the user id; this does not need mActivity.
     */
    public static void setAppCenterUserId(final String mid)
    {
        DebugManager.printLog("-------- setAppCenterUserId ------- mid : " + mid);
        AppCenter.setUserId(mid);
    }

    /**
     * Opens the input dialog on the UI thread. A call within 500 ms of an accepted one returns at
     * once: calls at 0 ms and 300 ms open one dialog, while a call at 600 ms opens another. The
     * gate is set before the activity check, so even a call made before init holds it for 500 ms.
     */
    public static void showTextField(final String type, String currText, final int maxLength)
    {
        DebugManager.printLog("-------- showTextField ------- type : " + type + " currText : " + currText);

        if(isCheckedShowTextField) {
            return;
        }
        isCheckedShowTextField = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCheckedShowTextField = false;
            }
        }, 500);

        if(mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog = new InputTextDialog(mActivity, type, currText, maxLength);
                dialog.show();
            }
        });

    }

    /**
     * Dismisses directly on the caller's thread rather than posting to the UI thread; does nothing
     * when no dialog is open.
     */
    public static void closeTextField()
    {
        if(dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Puts text on the clipboard as plain text labelled "Copied Text", from the UI thread. The try
     * block catches failures while posting, such as a null mActivity, and prints them.
     */
    public static void copyToClipboard(final String text) {
        DebugManager.printLog("-------- copyToClipboard ------- currText : " + text);

        try{


            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    ClipboardManager cm = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("Copied Text",text));
                }
            };
            mActivity.runOnUiThread(runnable);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens url in whichever app handles ACTION_VIEW for it; mActivity is used directly, so init
     * must have run.
     */
    public static void openWebbrowser(final String url)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(browserIntent);
            }
        };
        mActivity.runOnUiThread(runnable);
    }


    /**
     * Schedules an RTC_WAKEUP alarm second seconds from now that broadcasts the message and id to
     * LocalNotificationReceiver; second = 60 fires about a minute later. FLAG_CANCEL_CURRENT in
     * getPendingIntent cancels any earlier PendingIntent for the same id before the new one is
     * made.
     */
    public static void showLocalNotification (String str, int second, int id) {
        DebugManager.printLog("showLocalNotification : " + str + " id : " + id);
        PendingIntent pintent = getPendingIntent(str, id);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, second);
        AlarmManager alarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
    }

    /**
     * Rebuilds the intent with a null message; the request code and target class match the
     * scheduled one and extras take no part in PendingIntent matching, so the same alarm is
     * cancelled along with its PendingIntent.
     */
    public static void cancelLocalNotification(int id)
    {
        DebugManager.printLog("cancelLocalNotification");
        PendingIntent pintent = getPendingIntent(null, id);
        if(pintent != null) {
            AlarmManager alarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pintent);
            pintent.cancel();
        }
    }

    /**
     * The request code id is what tells notifications apart, since the intents differ only in
     * extras, which PendingIntent matching ignores.
     */
    private static PendingIntent getPendingIntent(String str, int id) {
        Intent intent = new Intent(mActivity.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("message", str);
        intent.putExtra("notification_id", id);
        return PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT );
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this reports whether one
     * for id still exists; after cancelLocalNotification for that id it returns false.
     */
    public static boolean isExistLocalNotification(int id)
    {
        Intent intent = new Intent(mActivity.getApplicationContext(), LocalNotificationReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_NO_CREATE );
        if(pintent != null)
        {
            return true;
        }
        return false;
    }
}
