/*
 * Exercises JNIInterface's text-field dialog: one-line and two-line forms, initial text cut to a
 * maximum length, typed text sent to native after a delay on OK or Done, and nothing sent on
 * cancel or close. The send arrives between 400 and 500 ms after the dialog closes. So show lets
 * 600 ms pass first, and clearDebounce does the same after each test, so a pending send or wait
 * from an earlier step has run out.
 */
package jp.elbeza.sensilglobal.jni;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {

    @Before
    public void start() throws Exception {
        Host.setUp();
        Host.startApp();
    }

    @After
    public void clearDebounce() {
        Host.idleFor(600);
    }

    private Dialog show(String type, String text, int maxLength) {
        Host.idleFor(600);
        JNIInterface.showTextField(type, text, maxLength);
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void okOrDoneSendsTypedTextLaterAndHidesKeyboard() {
        // KTEXTVIEW selects the two-line form. input is hidden and input2 shows the text "abcdef"
        // cut to the maxLength of 4, which gives "abcd".
        Dialog d = show("KTEXTVIEW", "abcdef", 4);
        // A second request while the first dialog is still up opens no new dialog.
        JNIInterface.showTextField("", "again", 9);
        Host.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, d.findViewById(R.id.input).getVisibility());
        EditText two = d.findViewById(R.id.input2);
        assertEquals("abcd", two.getText().toString());
        InputMethodManager imm = (InputMethodManager) JNIInterface.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the field also opens the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        two.setText("hi");
        d.findViewById(R.id.ok_btn).performClick();
        assertFalse(d.isShowing());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        Host.idleFor(400);
        // Nothing is recorded 400 ms after OK, but the text is there by 500 ms.
        assertTrue(NativeCalls.named("nativeCallTextField").isEmpty());
        Host.idleFor(100);
        assertTrue(NativeCalls.contains("nativeCallTextField(hi)"));

        // kTextField gives the one-line form, with input2_layout gone.
        d = show("kTextField", "", 10);
        EditText one = d.findViewById(R.id.input);
        assertEquals(View.GONE, d.findViewById(R.id.input2_layout).getVisibility());
        one.setText("yo");
        // Done on the keyboard acts like OK: the dialog closes and the text follows after the same
        // delay.
        one.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(d.isShowing());
        Host.idleFor(500);
        assertTrue(NativeCalls.contains("nativeCallTextField(yo)"));
    }

    @Test
    public void cancelSendsNothingAndCloseTextFieldDismisses() {
        Dialog d = show("", "abc", 10);
        d.findViewById(R.id.cancel_btn).performClick();
        assertFalse(d.isShowing());
        d = show("", "abc", 10);
        JNIInterface.closeTextField();
        assertFalse(d.isShowing());
        // 1000 ms is well past the send delay, so an empty list means neither cancel nor close
        // queued a send.
        Host.idleFor(1000);
        assertTrue(NativeCalls.named("nativeCallTextField").isEmpty());
    }
}
