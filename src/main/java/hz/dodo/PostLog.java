package hz.dodo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form parameters to the log server off the main thread. Back on the main thread a success
 * gives the Handler.Callback a message (what 10001, obj the tag) and Callback.rscMsg(0, tag); a
 * failure gives rscMsg(the HTTP status, or -1, tag).
 */
public class PostLog {
	static final String url_log = "http://log.dodo.example/log.php";
	public static final int msg_send_success = 10001;

	public interface Callback {
		void rscMsg(int code, String msg);
	}

	static PostLog instance;
	Callback callback;
	Handler.Callback hcb;
	Handler handler;

	public static PostLog getInstance(Callback callback, Handler.Callback hcb) {
		if (instance == null) {
			instance = new PostLog();
		}
		instance.callback = callback;
		instance.hcb = hcb;
		instance.handler = new Handler(Looper.getMainLooper());
		return instance;
	}

	public void post(int type, final String params, final String tag) {
		final Callback cb = callback;
		final Handler.Callback hc = hcb;
		final Handler hd = handler;
		new Thread() {
			@Override
			public void run() {
				final int code = send(params);
				hd.post(new Runnable() {
					@Override
					public void run() {
						if (code == 0 && hc != null) {
							try {
								hc.handleMessage(Message.obtain(hd, msg_send_success, tag));
							} catch (Exception e) {
								Logger.e("PostLog handleMessage:" + e.toString());
							}
						}
						try {
							if (cb != null) {
								cb.rscMsg(code, tag);
							}
						} catch (Exception e) {
							Logger.e("PostLog rscMsg:" + e.toString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Returns 0 on HTTP 200, else the status, or -1 when the server was not reached.
	 */
	int send(String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url_log).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.close();
			int code = conn.getResponseCode();
			return code == HttpURLConnection.HTTP_OK ? 0 : code;
		} catch (Exception e) {
			Logger.e("PostLog send:" + e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return -1;
	}
}
