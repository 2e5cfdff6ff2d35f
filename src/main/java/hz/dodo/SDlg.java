/*
 * Shows a themed dialog whose whole content is an SDlgView built from the given title, message,
 * button labels and tag. The view is created in the constructor and attached in onCreate. Pressing
 * back dismisses the dialog and reports type 3 with the tag to the callback, apart from the button
 * types 1 and 2 that SDlgView reports.
 */
package hz.dodo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class SDlg extends Dialog {

	Activity at;
	int fw, fh;
	String title, msg, left, right;
	Callback callback;
	String tag;
	SDlgView sdlgview;

	public SDlg(Activity at, Callback callback, int theme, String title,
			String msg, String left, String right, String tag, int fw, int fh) {
		super(at, theme);
		this.at = at;
		this.fw = fw;
		this.fh = fh;
		this.title = title;
		this.msg = msg;
		this.left = left;
		this.right = right;
		this.callback = callback;
		this.tag = tag;
		// The view is built here, before the dialog is shown, so its bitmap is already rendered
		// when onCreate attaches it.
		sdlgview = new SDlgView(at, callback, this, fw, fh, title, msg, left,
				right, tag);
		Logger.d("new dialog complete");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(sdlgview);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logger.i("onBackPressed()");
		dismiss();
		if (callback != null)
			callback.onClick(tag, 3);
	}

	public interface Callback {
		public void onClick(String tag, int type);

	}

}
