/*
 * Drives JNIInterface's web dialog: opening a URL or HTML in a WebBrowserDialog, running script in
 * it, keeping http links inside the dialog, passing custom-scheme links and page events to native
 * as status codes, and closing it. find walks the dialog's view tree to reach the WebView or a
 * button by its label. The shadow WebView records what was loaded and evaluated. Native calls are
 * queued, so they appear only after the main looper idles.
 */
package jp.elbeza.sensilglobal.jni;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;
import jp.elbeza.sensilglobal.ui.WebBrowserDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    /**
     * Depth-first search. With word null it returns the first WebView; otherwise it returns the
     * first Button whose text equals word. It returns null when nothing matches.
     */
    private static View find(View v, String word) {
        if (word == null ? v instanceof WebView : v instanceof Button && word.contentEquals(((Button) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webDialogLoadsRunsScriptsAndReportsStatus() throws Exception {
        Host.setUp();
        Host.startApp();
        // Cleared so that the dialog read later is known to come from this test.
        JNIInterface.webDialog = null;
        JNIInterface.loadUrl("https://example.com/a", "u1");
        Host.idleFor(400);
        // The dialog appears between 400 and 500 ms after loadUrl: it is still null at 400 ms and
        // shown at 500 ms.
        assertNull(JNIInterface.webDialog);
        Host.idleFor(100);
        WebBrowserDialog d = JNIInterface.webDialog;
        assertTrue(d.isShowing());
        View root = d.getWindow().getDecorView();
        WebView web = (WebView) find(root, null);
        ShadowWebView sw = shadowOf(web);
        assertEquals("https://example.com/a", sw.getLastLoadedUrl());
        // The second argument of loadUrl travels with the request as a userinfo header.
        assertEquals("u1", sw.getLastAdditionalHttpHeaders().get("userinfo"));

        JNIInterface.loadHtml("<p>hi</p>", null);
        JNIInterface.callJS("f()");
        Host.idle();
        // loadHtml and callJS reuse the open dialog instead of making a new one.
        assertSame(d, JNIInterface.webDialog);
        assertEquals("<p>hi</p>", sw.getLastLoadDataWithBaseURL().data);
        assertEquals("f()", sw.getLastEvaluatedJavascript());

        NativeCalls.clear();
        WebViewClient client = sw.getWebViewClient();
        client.shouldOverrideUrlLoading(web, "https://example.com/b");
        // An http link is loaded in the same view, again with the userinfo header.
        assertEquals("https://example.com/b", sw.getLastLoadedUrl());
        assertEquals("u1", sw.getLastAdditionalHttpHeaders().get("userinfo"));
        client.shouldOverrideUrlLoading(web, "game://open");
        client.onPageFinished(web, "https://example.com/b");
        client.onReceivedError(web, -2, "failed", "https://example.com/c");
        // Clicks Back, Forward, Reload and Close, in that order.
        for (String word : new String[] {"Back", "Forward", "Reload", "Close"}) {
            find(root, word).performClick();
        }
        // Nothing from the callbacks or the clicks is recorded before the looper runs.
        assertTrue(NativeCalls.CALLS.isEmpty());
        Host.idle();
        // One call per event, in the order the events happened. So the page finish maps to 1, the
        // error to 2, Back, Forward and Reload to 3, 4 and 6, and Close to 5.
        assertEquals(Arrays.asList("nativeCallWithURLString(game://open)", "nativeCallWebStatusHandler(1)",
                "nativeCallWebStatusHandler(2)", "nativeCallWebStatusHandler(3)", "nativeCallWebStatusHandler(4)",
                "nativeCallWebStatusHandler(6)", "nativeCallWebStatusHandler(5)"), NativeCalls.CALLS);
        // Close also dismisses the dialog and clears JNIInterface.webDialog.
        assertFalse(d.isShowing());
        assertNull(JNIInterface.webDialog);
    }

    @Test
    public void hideWebCloseButtonAndCloseWebPop() throws Exception {
        Host.setUp();
        Host.startApp();
        JNIInterface.webDialog = null;
        JNIInterface.loadHtml("<p>hi</p>", null);
        Host.idle();
        WebBrowserDialog d = JNIInterface.webDialog;
        JNIInterface.hideWebCloseButton();
        Host.idle();
        // hideWebCloseButton leaves the Close button GONE, not just invisible.
        assertEquals(View.GONE, find(d.getWindow().getDecorView(), "Close").getVisibility());
        JNIInterface.closeWebPop();
        Host.idle();
        // closeWebPop dismisses the dialog and clears the reference, as the Close button does.
        assertFalse(d.isShowing());
        assertNull(JNIInterface.webDialog);
    }
}
