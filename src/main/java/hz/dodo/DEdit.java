/*
 * Builds a single-line, black-text EditText whose text size scales with the width it is given and
 * which passes every keyboard action to its callback. It can also show or hide the soft keyboard
 * on request.
 */
package hz.dodo;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-line edit box sized for a w px wide screen. The keyboard's action key calls
 * Callback.onEditorAction.
 */
public class DEdit extends EditText {

	public interface Callback {
		void onTouchBtn(boolean b1, boolean b2);

		void onEditorAction();
	}

	Callback callback;

	public DEdit(Context ctx, Callback callback, int imeOptions, int w, int h) {
		super(ctx);
		this.callback = callback;
		setSingleLine();
		setImeOptions(imeOptions);
		setTextColor(Color.BLACK);
		// The float divisor keeps the fraction; for example, width 1080 gives 1080 * 28 / 720 = 42
		// px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 28 / 720f);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (DEdit.this.callback != null) {
					DEdit.this.callback.onEditorAction();
				}
				// Returning true marks the action as handled even when no callback is set, so the
				// editor skips its own default handling of the key.
				return true;
			}
		});
	}

	public void dismissInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public void showInput(View v) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard for the view passed in, which need not be this box.
		imm.showSoftInput(v, 0);
	}
}
