/*
 * Signs the user in to Twitter with twitter4j OAuth, in two launches of this activity. A launch
 * without a callback URI runs TwitterLoginAsync, which gets a request token, keeps it and the
 * OAuthAuthorization in static fields, opens TwitterWebActivity on the authorization URL and
 * finishes. When the browser redirects to the "sensiltwi" callback, the activity is started again
 * and TwitterGetTokenAsync trades the oauth_verifier for an access token using those same statics.
 * The token pair and a setup flag go to preferences on success, or are removed on failure, and
 * exitTwitterLogin reports the outcome.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.Variables;
import jp.elbeza.sensilglobal.jni.JNIInterface;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class TwitterLoginActivity extends Activity {

    private WebBrowserDialog webDialog;
    /**
     * Written by TwitterGetTokenAsync on its background thread and read in its onPostExecute; it
     * stays null when the exchange throws, which selects the failure path.
     */
    public AccessToken token = null;
    /**
     * Static so the callback launch, a later intent, can still reach the request token and
     * authorization object set by the first launch's TwitterLoginAsync.
     */
    public static RequestToken _req;
    public static OAuthAuthorization _oauth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_twitter);

        Intent intent = getIntent();
        Uri url = intent.getData();
        // The prefix matches the callback URL passed to getOAuthRequestToken, so only the browser
        // redirect takes the token branch; any other start begins a fresh login.
        if (url != null && url.toString().startsWith("sensiltwi")) {
            String verifier = url.getQueryParameter("oauth_verifier");
            try {
                new TwitterGetTokenAsync(this, verifier).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            _twitterLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, including the hand-off to the web screen, sends -1 to the native side.
        JNIInterface.natvieCallSharePhotoToTweet(-1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugManager.printLog("twitter", "twitter onNewIntent ~~~~~~~ intent = " + intent);
            super.onNewIntent(intent);
            Uri url = intent.getData();
            // Unlike onCreate, a non-callback intent here ends the login as failed instead of
            // starting another one.
            if (url != null && url.toString().startsWith("sensiltwi")) {
                String verifier = url.getQueryParameter("oauth_verifier");
                try {
                    new TwitterGetTokenAsync(this, verifier).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                exitTwitterLogin(false);
            }
    }

    private void _twitterLogin() {
            new TwitterLoginAsync(this).execute();
    }

    /**
     * The caller gets the outcome both as the activity result and as the "result" boolean in a
     * Variables.BR_TWITTER_PUSH_RECEIVE ("br_twitter_push_r") local broadcast.
     */
    private void exitTwitterLogin(boolean success) {
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(Variables.BR_TWITTER_PUSH_RECEIVE).putExtra("result", success));
        finish();
    }

    /**
     * First step: request token and authorization URL, fetched off the UI thread.
     */
    public class TwitterLoginAsync extends AsyncTask<String, Void, String> {
        public Activity _owner;

        public TwitterLoginAsync(Activity act) {
            _owner = act;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "";
            try {
                final Configuration conf = ConfigurationContext.getInstance();
                _oauth = new OAuthAuthorization(conf);
                _oauth.setOAuthConsumer(Variables.CONSUMER_KEY, Variables.CONSUMER_SECRET);
                try {
                    // After the user approves, the browser redirects to this URL with
                    // oauth_verifier in its query, which routes back into onCreate or onNewIntent.
                    _req = _oauth.getOAuthRequestToken("sensiltwi://www.callback.example");
                } catch (TwitterException e) {
                    e.printStackTrace();
                    // Reports failure and returns an empty url, so onPostExecute opens nothing.
                    TwitterLoginActivity.this.exitTwitterLogin(false);
                    return url;
                }
                // On any other failure the exception is caught here and an empty url is returned.
                url = _req.getAuthorizationURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            // Without an authorization url the login has ended and no web screen opens.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // The URL travels as the "url" extra; this activity then finishes, and the callback
            // arrives later as a new intent.
            Intent intent = new Intent(_owner, TwitterWebActivity.class);
            intent.putExtra("url", result);
            startActivity(intent);
            TwitterLoginActivity.this.finish();
        }
    }

    /**
     * Second step: exchanges the verifier for an access token using the statics from the first
     * step.
     */
    public class TwitterGetTokenAsync extends AsyncTask<String, Void, String> {

        private String _verifier = "";
        Activity _owner = null;

        public TwitterGetTokenAsync(Activity act, String pin) {
            _owner = act;
            _verifier = pin;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // If _oauth or _req is still null, for example when the callback arrives without a
                // prior first step, the call throws, the catch swallows it and token stays null.
                token = _oauth.getOAuthAccessToken(_req, _verifier);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns an empty string; onPostExecute decides from the token field instead.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both strings must be longer than 3 characters; a secret of 3 characters or fewer
            // goes to the failure branch even when the token is non-null.
            if (token != null && token.getToken().length() > 3 && token.getTokenSecret().length() > 3) {
                String tokenStr = token.getToken();
                String tokenSecStr = token.getTokenSecret();

                DebugManager.printLog("twitter", "twitter token received");

                ResourcesUtil.getInstance().saveStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, tokenStr);
                ResourcesUtil.getInstance().saveStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, tokenSecStr);
                ResourcesUtil.getInstance().saveBoolPreference(Variables.PREF_KEY_SETUP_TWITTER_STATUS, true);
                exitTwitterLogin(true);
            } else {

                // Removing both keys makes TwitterUpdateActivity read empty credentials later; the
                // reloads and logs below show the values after removal.
                ResourcesUtil.getInstance().removePreference(Variables.PREF_KEY_TWITTER_TOKEN_STR);
                ResourcesUtil.getInstance().removePreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR);

                String tokenStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, "");
                String tokenSecStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, "");
                ResourcesUtil.getInstance().saveBoolPreference(Variables.PREF_KEY_SETUP_TWITTER_STATUS, false);
                DebugManager.printLog("twitter", "====twitter token : after clean =====");
                DebugManager.printLog("twitter", "twitter token : " + tokenStr);
                DebugManager.printLog("twitter", "twitter tokenSecStr : " + tokenSecStr);
                DebugManager.printLog("twitter", "====twitter token : after clean done =====");
                TwitterLoginActivity.this.exitTwitterLogin(false);

            }
        }

    }
}
