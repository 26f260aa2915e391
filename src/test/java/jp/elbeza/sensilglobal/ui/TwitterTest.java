package jp.elbeza.sensilglobal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;
import jp.elbeza.sensilglobal.host.TwitterServer;
import jp.elbeza.sensilglobal.jni.JNIInterface;

import static jp.elbeza.sensilglobal.Variables.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    private Activity app;
    private final ResourcesUtil prefs = ResourcesUtil.getInstance();

    @Before
    public void start() throws Exception {
        Host.setUp();
        app = Host.startApp().get();
    }

    @Test
    public void sharePostsPhotoWhenLinked() throws Exception {
        // A server-issued token makes the share open the update screen directly, without login.
        link(TwitterServer.issueAccessToken());
        File png = File.createTempFile("shot", ".png");
        // A 4x4 PNG gives the update screen a real image to show.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        JNIInterface.doShareToTweet(png.getPath(), "I scored @sensil");
        Host.idle();
        TwitterUpdateActivity up = carry(app, TwitterUpdateActivity.class);
        assertEquals("I scored @sensil", ((EditText) up.findViewById(R.id.input)).getText().toString());
        assertNotNull(((ImageView) up.findViewById(R.id.image)).getDrawable());

        up.findViewById(R.id.send).performClick();
        Host.idle();
        assertTrue(up.isFinishing());
        // The posted text differs from the typed one: @sensil is sent as #sensil.
        assertEquals("I scored #sensil", lastPost().text);
        assertTrue(lastPost().media);
        Host.idleFor(900);
        // Result code 4 reaches native between 900 and 1000 ms after send.
        assertTrue(NativeCalls.named("natvieCallSharePhotoToTweet").isEmpty());
        Host.idleFor(100);
        assertTrue(NativeCalls.contains("natvieCallSharePhotoToTweet(4)"));
    }

    @Test
    public void sharePostsTextAloneWithoutFileAndReportsRefusal() throws Exception {
        link(TwitterServer.issueAccessToken());
        // A missing file still gets posted, as text only with media false.
        share("/no/such/shot.png", "hello");
        assertEquals("hello", lastPost().text);
        assertFalse(lastPost().media);
        assertTrue(NativeCalls.contains("natvieCallSharePhotoToTweet(4)"));

        int before = TwitterServer.posts().size();
        // The server never issued these tokens, so it refuses them: no post is added and the code
        // is 5 instead of 4.
        link(new String[]{"not-issued", "not-issued"});
        share("/no/such/shot.png", "again");
        assertEquals(before, TwitterServer.posts().size());
        assertTrue(NativeCalls.contains("natvieCallSharePhotoToTweet(5)"));
    }

    @Test
    public void shareLinksAccountFirst() throws Exception {
        // No account is linked, so the share goes through login first. The update screen opens
        // only afterwards, with the path and message carried as intent extras.
        JNIInterface.doShareToTweet("/tmp/shot.png", "linked now");
        Host.idle();
        TwitterLoginActivity login = signIn(null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs.loadBoolPreference(PREF_KEY_SETUP_TWITTER_STATUS));
        // Only the lengths are checked, since the token and secret values come from the server.
        assertTrue(prefs.loadStringPreference(PREF_KEY_TWITTER_TOKEN_STR).length() > 3);
        assertTrue(prefs.loadStringPreference(PREF_KEY_TWITTER_TOKEN_SEC_STR).length() > 3);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(TwitterUpdateActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("/tmp/shot.png", share.getStringExtra("path"));
        assertEquals("linked now", share.getStringExtra("msg"));
    }

    @Test
    public void refusedVerifierClearsLink() throws Exception {
        link(new String[]{"old-token", "old-secret"});
        // Stale credentials with the setup flag off send the share through login again.
        prefs.saveBoolPreference(PREF_KEY_SETUP_TWITTER_STATUS, false);
        JNIInterface.doShareToTweet("/tmp/shot.png", "msg");
        Host.idle();
        // A wrong verifier makes the login end cancelled. All three preferences are removed, so
        // the strings load as null, and no share screen opens.
        TwitterLoginActivity login = signIn("wrong");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(prefs.loadBoolPreference(PREF_KEY_SETUP_TWITTER_STATUS));
        assertNull(prefs.loadStringPreference(PREF_KEY_TWITTER_TOKEN_STR));
        assertNull(prefs.loadStringPreference(PREF_KEY_TWITTER_TOKEN_SEC_STR));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableServerEndsLoginWithoutWebScreen() {
        // With the server offline, the login screen finishes cancelled at once and starts neither
        // the web screen nor a share.
        TwitterServer.offline = true;
        JNIInterface.doShareToTweet("/tmp/shot.png", "msg");
        Host.idle();
        TwitterLoginActivity login = carry(app, TwitterLoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginLinksThenLogoutUnlinks() throws Exception {
        // loginToTwitter links the account without sharing. Native gets the new token and secret,
        // and no further activity starts.
        JNIInterface.loginToTwitter("1");
        Host.idle();
        signIn(null);
        String token = prefs.loadStringPreference(PREF_KEY_TWITTER_TOKEN_STR);
        String secret = prefs.loadStringPreference(PREF_KEY_TWITTER_TOKEN_SEC_STR);
        assertEquals("[nativeCallLoginToTwitter(" + token + ", " + secret + ")]",
                NativeCalls.named("nativeCallLoginToTwitter").toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        JNIInterface.logoutToTwitter("1");
        Host.idle();
        // Logout removes the preferences outright instead of just resetting their values.
        assertFalse(prefs.isContainPreference(PREF_KEY_SETUP_TWITTER_STATUS));
        assertFalse(prefs.isContainPreference(PREF_KEY_TWITTER_TOKEN_STR));
        assertFalse(prefs.isContainPreference(PREF_KEY_TWITTER_TOKEN_SEC_STR));
        assertTrue(NativeCalls.contains("nativeCallLogoutToTwitter()"));
    }

    /**
     * Marks the account as linked with the given token and secret, skipping the login screens.
     */
    private void link(String[] access) {
        prefs.saveBoolPreference(PREF_KEY_SETUP_TWITTER_STATUS, true);
        prefs.saveStringPreference(PREF_KEY_TWITTER_TOKEN_STR, access[0]);
        prefs.saveStringPreference(PREF_KEY_TWITTER_TOKEN_SEC_STR, access[1]);
    }

    /**
     * Shares, then presses send. The extra 1000 ms covers the delay before the result code is
     * recorded.
     */
    private void share(String path, String msg) {
        JNIInterface.doShareToTweet(path, msg);
        Host.idle();
        TwitterUpdateActivity up = carry(app, TwitterUpdateActivity.class);
        up.findViewById(R.id.send).performClick();
        Host.idle();
        Host.idleFor(1000);
        assertTrue(up.isFinishing());
    }

    /**
     * Returns the most recent post. posts.get throws if the server has none.
     */
    private static TwitterServer.Post lastPost() {
        List<TwitterServer.Post> posts = TwitterServer.posts();
        return posts.get(posts.size() - 1);
    }

    /** Follows the login screens as the device and its browser would; a verifier replaces the server's. */
    private TwitterLoginActivity signIn(String verifier) throws Exception {
        // The login activity starts the web activity, and the web activity shows the authorization
        // page in a dialog's WebView.
        TwitterWebActivity web = carry(carry(app, TwitterLoginActivity.class), TwitterWebActivity.class);
        WebView view = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = shadowOf(view).getLastLoadedUrl();
        // The page must be the authorization URL set for twitter4j, with the request token as
        // oauth_token.
        assertTrue(url.startsWith(System.getProperty("twitter4j.oauth.authorizationURL") + "?oauth_token="));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the callback in the Location header, which carries
        // oauth_verifier, can be handed to the WebView client the way a browser would.
        c.setInstanceFollowRedirects(false);
        String callback = c.getHeaderField("Location");
        if (verifier != null) {
            // Replaces only the verifier's value and leaves the other query parameters as they
            // were.
            callback = callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
        }
        // The client takes the callback and starts the login activity again, which carry then
        // builds.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        return carry(web, TwitterLoginActivity.class);
    }

    /**
     * Takes the next intent that from started and checks that it names cls. It then builds that
     * activity through setup, up to resumed and visible, and runs its queued work.
     */
    private static <T extends Activity> T carry(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        Host.idle();
        return next;
    }

    /**
     * Depth-first search for the first WebView under v; returns null if there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
