/*
 * Shows text in one reused Toast by posting a message to a Handler. The Handler is bound to the
 * looper of the thread that built this object, so showTst can be called from other threads.
 */
package hz.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class TstUtil implements Handler.Callback {

	public static final int SHORT = Toast.LENGTH_SHORT;
	public static final int LONG = Toast.LENGTH_LONG;
	Context ctx;
	Toast toast;
	Handler handler;
	String txt;
	int duration;

	public TstUtil(Context ctx, int duration) {
		this.ctx = ctx;
		this.duration = duration;
		// The constructor must run on a thread with a Looper, usually the main thread.
		this.handler = new Handler(this);
	}

	public void showTst(String txt) {
		// If showTst is called twice before the message is handled, both messages show the second
		// text.
		this.txt = txt;
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (null == toast) {
				toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
				toast.setDuration(duration);
			}
			// Concatenating with "" turns a null txt into the text "null".
			toast.setText("" + txt);
			toast.show();
			break;

		default:
			break;
		}
		return true;
	}

}
