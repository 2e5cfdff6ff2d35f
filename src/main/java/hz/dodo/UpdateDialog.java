/*
 * Hosts an UpdateView in a dialog forced to width fw. On back press a forced update, isForce 1,
 * broadcasts uv.it0 with type 4. Every back press then broadcasts the "stopService" action before
 * the normal back handling.
 */
package hz.dodo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class UpdateDialog extends Dialog {

	Context ctx;
	String title, msg;
	int fw, fh;
	UpdateVersion uv;
	boolean isAuto;
	int dialogType;

	public UpdateDialog(Context ctx, UpdateVersion uv, int theme, String title,
			String msg, int fw, int fh, int dialogType, boolean isAuto) {
		super(ctx, theme);
		this.ctx = ctx;
		this.title = title;
		this.msg = msg;
		this.fw = fw;
		this.fh = fh;
		this.uv = uv;
		this.isAuto = isAuto;
		this.dialogType = dialogType;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new UpdateView(ctx, uv, this, fw, fh, title, msg,
				dialogType, isAuto));
		// The width is set after setContentView, once the window exists, so the dialog is fw
		// pixels wide.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = fw;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		// 強制
		if (uv.isForce == 1) {
			// 結束應用程序
			uv.it0.putExtra("type", 4);
			ctx.sendBroadcast(uv.it0);
			Logger.d("退出客户端");
		}
		// Sent whether or not the update is forced.
		Intent intent = new Intent("stopService");
		ctx.sendBroadcast(intent);

		super.onBackPressed();
	}

}
