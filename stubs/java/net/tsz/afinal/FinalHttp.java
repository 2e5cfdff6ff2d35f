// Small stand-in written for this project; replaces an outside HTTP library that can't be had here.
// Downloads a URL to a file on a worker thread, then reports on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {
	public FinalHttp()
	{
		// nothing to set up
	}

	// isResume is ignored: the file is always written from the start
	public HttpHandler<File> download(final String url, AjaxParams params, final String target, boolean isResume,
			final AjaxCallBack<File> callback)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final File file = fetch(url, target);
					if (callback != null)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.onSuccess(file);
							}
						});
					}
				}
				catch (Exception e)
				{
					System.err.println("download failed: " + url);
					e.printStackTrace();
				}
			}
		}, "download");
		HttpHandler<File> handler = new HttpHandler<File>(t);
		t.start();
		return handler;
	}

	// GET url and write the body to target
	private static File fetch(String url, String target) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try
		{
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
			{
				throw new java.io.IOException("HTTP " + code + " for " + url);
			}
			File file = new File(target);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			{
				throw new java.io.IOException("cannot create " + parent);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			return file;
		}
		finally
		{
			conn.disconnect();
		}
	}
}
