// Small stand-in written for this project; replaces the outside home-page, update and log servers
// that can't be had here. JDK only, one file: run as `java StubServer.java <port> <dir>`.
// Requests come in through the JVM proxy setting, so routing uses the path only.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {
	private final HttpServer server;
	private final ExecutorService pool;
	private final File dir;
	private final Object logLock = new Object();

	private StubServer(HttpServer server, ExecutorService pool, File dir)
	{
		this.server = server;
		this.pool = pool;
		this.dir = dir;
	}

	// port 0 = any free port; binds 127.0.0.1; a bind failure comes out as UncheckedIOException
	public static StubServer start(int port, File dir)
	{
		HttpServer hs;
		try
		{
			hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		final StubServer s = new StubServer(hs, pool, dir);
		hs.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				try
				{
					s.route(ex);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
				}
				finally
				{
					ex.close();
				}
			}
		});
		hs.setExecutor(pool);
		hs.start();
		return s;
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		pool.shutdownNow();
	}

	private void route(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		if (path == null)
		{
			path = "";
		}
		if ("/log.php".equals(path))
		{
			log(ex);
			return;
		}
		if ("/t.php".equals(path))
		{
			File index = new File(dir, "index.html");
			if (!index.isFile())
			{
				notFound(ex);
				return;
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(index.lastModified()));
			send(ex, 200, "text/plain; charset=utf-8", time.getBytes(StandardCharsets.UTF_8));
		}
		else if ("/index.php".equals(path))
		{
			File index = new File(dir, "index.html");
			if (!index.isFile())
			{
				notFound(ex);
				return;
			}
			send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(index.toPath()));
		}
		else if ("/update1.php".equals(path))
		{
			send(ex, 200, "text/plain; charset=utf-8", update(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
		}
		else
		{
			File apk = apkFor(path);
			if (apk == null)
			{
				notFound(ex);
			}
			else
			{
				sendFile(ex, apk);
			}
		}
	}

	// answer for update1.php: the offer when it is newer than the caller's v_code, else NA
	private String update(String rawQuery) throws IOException
	{
		Properties p = readUpdate();
		if (p == null)
		{
			return "NA";
		}
		long offered;
		try
		{
			offered = Long.parseLong(p.getProperty("v_code", "").trim());
		}
		catch (NumberFormatException e)
		{
			return "NA";
		}
		long current = 0;
		String v = param(rawQuery, "v_code");
		if (v != null)
		{
			try
			{
				current = Long.parseLong(v.trim());
			}
			catch (NumberFormatException e)
			{
				current = 0;
			}
		}
		if (offered <= current)
		{
			return "NA";
		}
		return "v_code=" + offered
				+ "&v_name=" + p.getProperty("v_name", "").trim()
				+ "&url=http://www.update-server.example/" + p.getProperty("apk", "").trim()
				+ "&isforce=" + p.getProperty("isforce", "").trim()
				+ "&updatelog=" + p.getProperty("updatelog", "").trim();
	}

	// update.properties read as UTF-8; null when missing
	private Properties readUpdate() throws IOException
	{
		File f = new File(dir, "update.properties");
		if (!f.isFile())
		{
			return null;
		}
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))
		{
			p.load(r);
		}
		return p;
	}

	// the apk named in update.properties when the path asks for it and it exists in dir
	private File apkFor(String path) throws IOException
	{
		Properties p = readUpdate();
		if (p == null)
		{
			return null;
		}
		String name = p.getProperty("apk", "").trim();
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || !path.equals("/" + name))
		{
			return null;
		}
		File f = new File(dir, name);
		return f.isFile() ? f : null;
	}

	// log.php: append body (or query) as one line; 500 while log.fail exists
	private void log(HttpExchange ex) throws IOException
	{
		byte[] body;
		try (InputStream in = ex.getRequestBody())
		{
			body = in.readAllBytes();
		}
		if (new File(dir, "log.fail").exists())
		{
			send(ex, 500, "text/plain; charset=utf-8", "fail".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String line = new String(body, StandardCharsets.UTF_8).trim();
		if (line.isEmpty())
		{
			String q = ex.getRequestURI().getRawQuery();
			line = q == null ? "" : q;
		}
		line = line.replace('\r', ' ').replace('\n', ' ');
		synchronized (logLock)
		{
			try (OutputStream out = new FileOutputStream(new File(dir, "log.txt"), true))
			{
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
	}

	// first value of a query parameter, decoded; null when absent
	private static String param(String rawQuery, String name)
	{
		if (rawQuery == null)
		{
			return null;
		}
		for (String pair : rawQuery.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if (name.equals(URLDecoder.decode(k, StandardCharsets.UTF_8)))
			{
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException
	{
		long length = f.length();
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, length);
		try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody())
		{
			in.transferTo(out);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	private static void notFound(HttpExchange ex) throws IOException
	{
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: java StubServer.java <port> <dir>");
			System.exit(2);
		}
		File dir = new File(args[1]);
		StubServer s = start(Integer.parseInt(args[0]), dir);
		System.out.println("stub server on 127.0.0.1:" + s.port() + " serving " + dir.getAbsolutePath());
		// keep running until killed
		Thread.currentThread().join();
	}
}
