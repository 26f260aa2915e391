package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's activity. Its content view is one focusable view that holds
 * focus, as the engine's GL view does; runOnGLThread queues the runnable on the main looper, which
 * stands for the GL thread.
 */
public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View glView = new View(this);
        glView.setFocusable(true);
        glView.setFocusableInTouchMode(true);
        setContentView(glView);
        glView.requestFocus();
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
