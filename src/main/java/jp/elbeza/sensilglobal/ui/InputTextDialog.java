/*
 * Shows a full-screen, title-less dialog that collects one or two lines of text for native game
 * code. The constructor picks the field by type, caps its length, pre-fills the current text and
 * forces the keyboard open. Confirming with OK or the keyboard's Done action posts an
 * InputTextEvent, which AppActivity uses to hide the keyboard, dismisses the dialog, and 500 ms
 * later sends the field's text to native code on the GL thread; Cancel only dismisses.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.jni.JNIInterface;
import jp.elbeza.sensilglobal.ui.event.InputTextEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 各テキストフィールドクラス
 */
public class InputTextDialog extends Dialog {

	/**
	 * Must be the AppActivity, since the confirm handlers cast it to run the native call on its GL
	 * thread.
	 */
	private Context context;
	private EditText editText;
	private String type = "";
	private String currText = "";

	/**
	 * コンストラクタ
	 */
    public InputTextDialog(final Context context, String type, String currentText, int maxLength) {
        super(context);
		this.context = context;
		this.type = type;
		this.currText = currentText;

		// Must run before setContentView, which is why the window setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A color of 0 is fully transparent, so only the layout's own drawing shows over the game.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setContentView(R.layout.pop_input_text_dialog);

		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open while the dialog is built, before the field is even chosen.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		// Must follow setContentView, since it looks views up by ID.
		editText = getEditText(type);
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                //enterはIME_ACTION_DONEのみで判定する
                if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {

                    Handler handler = new Handler();
                    // The text is read when the delayed task runs, after the dialog has been
                    // dismissed; the field stays reachable through this closure.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            AppActivity activity = (AppActivity) context;

                            if (activity != null) {

                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //C++側を呼
                                        JNIInterface.nativeCallTextField(editText.getText().toString());
                                    }

                                });
                            }
                        }
                    }, 500);

                    //View画面の変更処理時に使う
                    EventBus.getDefault().post(new InputTextEvent(v));

                    // Returning true consumes the action so the default Done handling does not
                    // also run.
                    InputTextDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Empty current text leaves the field blank; the length filter is already set, so longer
        // pre-filled text is cut to maxLength.
        if (currentText.length() > 0) {
            editText.setText(currentText);
        }

        //OKボタンクリック
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						AppActivity activity = (AppActivity) context;

						if (activity != null) {

							activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									//C++側を呼
									JNIInterface.nativeCallTextField(editText.getText().toString());
								}
							});
						}
					}
				}, 500);

				// Calls getEditText again, which reapplies the same visibility and returns the
				// same field for the same type.
				EventBus.getDefault().post(new InputTextEvent(getEditText(type)));

				dismiss();
			}
		});

		//キャンセルボタンクリック
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends nothing to native code and posts no event.
				dismiss();
			}
		});
	}

	/**
	 * キーボードタイプの取得
	 *
	 * @param type
	 * @return EditTextオブジェクト
	 */
	private EditText getEditText(String type) {
		// Matching ignores case; "kTextView" selects the two-line field, any other type the
		// single-line one, and the field not chosen is hidden with GONE.
		if (type.equalsIgnoreCase("kTextView")) {
			//2行
			findViewById(R.id.input2_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.input).setVisibility(View.GONE);

			return findViewById(R.id.input2);
		} else {
			//1行
			findViewById(R.id.input2_layout).setVisibility(View.GONE);
			findViewById(R.id.input).setVisibility(View.VISIBLE);

            return findViewById(R.id.input);
		}
	}

}
