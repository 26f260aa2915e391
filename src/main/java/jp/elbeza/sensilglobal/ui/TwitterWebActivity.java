/*
 * Shows a WebBrowserDialog over this screen that loads the "url" extra, the authorization page
 * TwitterLoginActivity sends here, and closes the dialog when the activity is destroyed.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import jp.elbeza.sensilglobal.R;

public class TwitterWebActivity extends Activity {
    WebBrowserDialog webDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_twitter);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (webDialog == null) {
            webDialog = new WebBrowserDialog(this, null, true);
        }
        webDialog.show();
        webDialog.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy.
        webDialog.dismiss();
        super.onDestroy();
    }
}
