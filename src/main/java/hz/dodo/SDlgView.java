/*
 * Draws a message dialog rendered into a bitmap by DDlg, centred horizontally, and passes every
 * touch to DDlg. DDlg reports button clicks back through onClick. onClick relays them to the SDlg
 * callback and closes the hosting dialog for the left and right buttons.
 */
package hz.dodo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class SDlgView extends View implements DDlg.Callback {

	SDlg.Callback callback;
	DDlg messageDialog;
	Paint paint;
	Dialog dialog;
	int fw;
	Bitmap bm;

	protected SDlgView(Context ctx) {
		super(ctx);
	}

	public SDlgView(Activity at, SDlg.Callback callback, Dialog dialog, int fw,
			int fh, String title, String msg, String left, String right,
			String tag) {
		super(at);
		this.fw = fw;
		this.callback = callback;
		this.dialog = dialog;
		setWillNotDraw(false);
		PaintUtil.getInstance(at.getWindowManager());
		this.paint = PaintUtil.paint;
		// DDlg draws with the shared PaintUtil paint set up on the line above.
		this.messageDialog = new DDlg(paint, fw, fh);
		this.messageDialog.setCnt(this, title, msg, left, right, tag);
		// The bitmap is fetched once here; later redraws paint this same object.
		bm = messageDialog.show();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bm != null) {
			// Centres along x only: with fw 720 and a bitmap 600 wide, x is (720 - 600) * 0.5 =
			// 60.
			canvas.drawBitmap(bm, (fw - bm.getWidth()) * 0.5f, 0, paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		messageDialog.onTouch(event);
		postInvalidate();
		// Returning true consumes the down event, so the move and up events that finish a button
		// press also reach DDlg.
		return true;
	}

	@Override
	public void onClick(String clickTag, int type) {
		// The callback runs before any dismiss, and it also receives types other than 1 and 2,
		// which leave the dialog open.
		if (callback != null)
			callback.onClick(clickTag, type);
		// left (1) or right (2) button closes the dialog
		switch (type) {
		case 1:
		case 2:
			if (dialog != null)
				dialog.dismiss();
			break;
		}
	}

}
