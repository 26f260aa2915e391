/*
 * Builds a full-screen dialog: a row of buttons above a WebView that takes the remaining height.
 * The WebViewClient routes link taps by scheme: web links reload through loadUrl, other schemes go
 * to the native side, and on the Twitter screen a sensiltwi link opens TwitterLoginActivity. Page
 * loads, failures and button presses each send their status code through JNIInterface.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.sensilglobal.jni.JNIInterface;

/**
 * A full-screen dialog holding a WebView with close, back, forward and reload buttons. Page
 * events and button presses are reported to the native side with JNIInterface's kWebBrowser_*
 * codes. userinfo, when given, is sent as a request header with every URL the dialog loads.
 */
public class WebBrowserDialog extends Dialog {

    private Context context;
    private String userinfo;
    /**
     * True for the Twitter login screen, where the "sensiltwi" callback goes to
     * TwitterLoginActivity instead of the game.
     */
    private boolean isTwitter;
    final WebView webView;
    /**
     * Kept only so that hideCloseButton can hide it later.
     */
    private Button closeBtn;

    public WebBrowserDialog(final Context context, String userinfo, boolean isTwitter) {
        super(context);
        this.context = context;
        this.userinfo = userinfo;
        this.isTwitter = isTwitter;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded here so that they carry userinfo too.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    loadUrl(url);
                } else if (!WebBrowserDialog.this.isTwitter) {
                    JNIInterface.callWithURLString(url);
                } else if (url.startsWith("sensiltwi")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setClass(context, TwitterLoginActivity.class);
                    context.startActivity(intent);
                    // Dismisses the dialog and, when it was opened from an activity, finishes that
                    // activity too, leaving TwitterLoginActivity to handle the callback.
                    dismiss();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself; each
                // load goes through the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sent once per finished page, including pages reached with the back, forward and
                // reload buttons.
                JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_SuccessLoad);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_FailLoad);
            }
        });

        LinearLayout bar = new LinearLayout(context);
        closeBtn = addButton(bar, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Closed status goes out before the dialog is dismissed, and closedWebDilaog
                // is called last.
                JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_Closed);
                dismiss();
                JNIInterface.closedWebDilaog();
            }
        });
        addButton(bar, "Back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is sent even when there is no page to go back to.
                webView.goBack();
                JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_DidGoBack);
            }
        });
        addButton(bar, "Forward", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
                JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_DidGoForward);
            }
        });
        addButton(bar, "Reload", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                JNIInterface.callWebBrowserStatusHandler(JNIInterface.kWebBrowser_Reloaded);
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        // Height 0 with weight 1 lets the WebView fill whatever height the button bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Set after setContentView so the dialog window spans the whole screen instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private Button addButton(LinearLayout bar, String word, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(word);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    public void loadUrl(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        // Without userinfo the header map stays empty and the URL loads with no extra header.
        if (userinfo != null) {
            headers.put("userinfo", userinfo);
        }
        webView.loadUrl(url, headers);
    }

    public void loadHtml(String html) {
        // With a null base URL the page gets about:blank as its origin, so relative links in the
        // HTML do not resolve.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void callJS(String script) {
        // Runs the script asynchronously in the page and discards its result.
        webView.evaluateJavascript(script, null);
    }

    public void hideCloseButton() {
        closeBtn.setVisibility(View.GONE);
    }
}
