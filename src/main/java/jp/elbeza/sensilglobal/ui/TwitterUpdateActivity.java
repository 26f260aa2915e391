/*
 * Lets the user edit and post a tweet carrying the text from the "msg" extra and the image file
 * named by "path". Pressing send locks the input and button, hides the keyboard, starts a loading
 * animation and runs TwitterAddAsync. That task builds a client from the token pair
 * TwitterLoginActivity saved to preferences and posts the text, with the image if the file exists.
 * Its onPostExecute unlocks the controls and calls twitterTweetDone, which closes the screen and
 * one second later tells the native side the outcome on the GL thread. isButtonTouch and
 * isBackButton block a second send and the Back key while a post is running.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.Variables;
import jp.elbeza.sensilglobal.jni.JNIInterface;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUpdateActivity extends Activity {

    private String path = "";

    private String msg = "";
    private ImageView aniMiki = null;
    private AnimationDrawable mikiAnimation = null;

    /**
     * Set on the first send tap and cleared in onPostExecute, so repeated taps start only one
     * post.
     */
    private boolean isButtonTouch = false;
    /**
     * False from the send tap until onPostExecute finishes, while Back is swallowed in onKeyDown.
     */
    private boolean isBackButton = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_update_content);
        aniMiki = findViewById(R.id.i_ani_miki);
        aniMiki.setBackgroundResource(R.drawable.ani_load_miki1);
        mikiAnimation = (AnimationDrawable) aniMiki.getBackground();
        // The animation stays stopped until showLoading; hideLoading at the end of onCreate also
        // hides its view.
        mikiAnimation.stop();

        Intent intent = getIntent();
        msg = intent.getStringExtra("msg");
        path = intent.getStringExtra("path");
        ((EditText)findViewById(R.id.input)).setText(msg);
        // If the file cannot be decoded, decodeFile returns null and the image view shows nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        ((ImageView)findViewById(R.id.image)).setImageBitmap(bitmap);
        ((Button)findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isButtonTouch) {
                    return;
                }
                isButtonTouch = true;
                isBackButton = false;
                TwitterUpdateActivity.this.keyBoardHide();
                TwitterUpdateActivity.this.showLoading();
                EditText tex = findViewById(R.id.input);
                // The text is read before the field is disabled and handed to the task, so later
                // edits do not change the post.
                String txt = tex.getText().toString();
                new TwitterAddAsync(TwitterUpdateActivity.this, txt).execute();
                tex.setEnabled(false);
                Button but = findViewById(R.id.send);
                but.setEnabled(false);
                but.setClickable(false);

            }
        });
        hideLoading();
    }
    private void keyBoardHide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Keeps the soft keyboard hidden for the rest of this window's life, not only this once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Like the login screen, each pause sends -1 to the native side.
        JNIInterface.natvieCallSharePhotoToTweet(-1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isBackButton) {
                // Returning without calling super keeps Back from closing the screen while a post
                // is running.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    public class TwitterAddAsync extends AsyncTask<String, Void, String> {

        private String _verifier = "";
        TwitterUpdateActivity _owner = null;
        String _txtStr = "";

        public TwitterAddAsync(TwitterUpdateActivity act, String str) {
            _owner = act;
            _txtStr = str;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {

                // Uses the pair saved by TwitterLoginActivity; a missing key yields an empty
                // string, the post then fails and result stays empty.
                String tokenStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_STR, "");
                String tokenSecStr = ResourcesUtil.getInstance().loadStringPreference(Variables.PREF_KEY_TWITTER_TOKEN_SEC_STR, "");

                Twitter twitter = new TwitterFactory().getInstance();
                AccessToken myAccessToken = new AccessToken(tokenStr, tokenSecStr);
                twitter.setOAuthConsumer(Variables.CONSUMER_KEY, Variables.CONSUMER_SECRET);
                twitter.setOAuthAccessToken(myAccessToken);

                File file = new File(path);
                try {
                    if (file.exists()) {
                        // Every "@" becomes "#" in both branches; for example "hi @bob" is posted
                        // as "hi #bob".
                        _txtStr = _txtStr.replace("@", "#");
                        StatusUpdate status = new StatusUpdate(_txtStr);
                        // The image goes out only when the file at path exists; otherwise only the
                        // text is posted.
                        status.media(file);
                        DebugManager.printLog("twitter","debug05 twitter data : "+ twitter.updateStatus(status).toString());
                    } else {
                        _txtStr = _txtStr.replace("@", "#");
                        DebugManager.printLog("twitter","debug05 twitter data : "+twitter.updateStatus(_txtStr).toString());
                    }
                    // Reached only when updateStatus returns without throwing; any exception
                    // leaves result empty.
                    result = "ok";
                } catch (TwitterException e) {
                    e.printStackTrace();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            ((EditText) TwitterUpdateActivity.this.findViewById(R.id.input)).setEnabled(true);
            Button but = findViewById(R.id.send);
            but.setEnabled(true);
            but.setClickable(true);
            isButtonTouch = false;
            // result is never null here because doInBackground starts it as an empty string.
            if (result.equals("ok")) {
                _owner.twitterTweetDone(true);

            } else {
                _owner.twitterTweetDone(false);
            }
            isBackButton = true;
        }

    }

    /**
     * The screen finishes first; a Handler then waits 1000 ms and runs the native call on the GL
     * thread through JNIInterface.mActivity, passing 4 on success and 5 on failure.
     */
    private void twitterTweetDone(boolean success) {
        hideLoading();
        finish();
        if (success) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.mActivity.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            JNIInterface.natvieCallSharePhotoToTweet(4);

                        }
                    });
                }
            }, 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.mActivity.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            JNIInterface.natvieCallSharePhotoToTweet(5);

                        }
                    });
                }
            }, 1000);
        }

    }

    private void showLoading() {
        aniMiki.setVisibility(View.VISIBLE);
        mikiAnimation.start();
    }

    private void hideLoading() {
        mikiAnimation.stop();
        aniMiki.setVisibility(View.INVISIBLE);
    }
}
