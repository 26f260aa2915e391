package jp.elbeza.sensilglobal.ui.event;

import android.view.View;

/**
 * Posted on EventBus when a text field is done, so that AppActivity hides the keyboard for view.
 */
public class InputTextEvent {

    public final View view;

    public InputTextEvent(View view) {
        this.view = view;
    }
}
