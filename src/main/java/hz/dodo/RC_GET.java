package hz.dodo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET on its own thread. The answer goes to the callback on that thread: the body stream
 * and its length (-1 when unknown) on status 200, else the status or the error's text.
 */
public class RC_GET extends Thread {

	public interface NetGetCallBack {
		void recGetRes(InputStream is, int size, String tag1, String tag2);

		void recGetErr(String code, String tag1, String tag2);
	}

	NetGetCallBack callback;
	String url, tag1, tag2;

	public RC_GET(NetGetCallBack callback, String url, String tag1, String tag2) {
		this.callback = callback;
		this.url = url;
		this.tag1 = tag1;
		this.tag2 = tag2;
		start();
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		String err;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					callback.recGetRes(is, conn.getContentLength(), tag1, tag2);
				} catch (Exception e) {
					Logger.e("RC_GET recGetRes:" + e.toString());
				} finally {
					is.close();
				}
				return;
			}
			err = "" + code;
		} catch (Exception e) {
			Logger.e("RC_GET " + url + ":" + e.toString());
			err = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			callback.recGetErr(err, tag1, tag2);
		} catch (Exception e) {
			Logger.e("RC_GET recGetErr:" + e.toString());
		}
	}
}
