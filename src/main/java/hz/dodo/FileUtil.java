/*
 * Reads and writes whole text files as UTF-8, either by path or as the app's private files, and
 * deletes files and folders recursively. Errors are logged through Logger and turned into null, 1
 * or silence rather than thrown. Each stream opened here is closed by close in a finally block,
 * including the input streams that readAll consumes.
 */
package hz.dodo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in UTF-8. Writers create the missing parent folders. The private files are the
 * app's own files (Context.openFileInput / openFileOutput).
 */
public class FileUtil {

	public String read(String path) {
		try {
			// A missing file and a failed read both give null, so callers cannot tell the two
			// apart.
			if (isExists(path) == null) {
				return null;
			}
			// readAll closes this stream itself, even when reading fails.
			return readAll(new FileInputStream(path));
		} catch (Exception e) {
			Logger.e("FileUtil read:" + e.toString());
		}
		return null;
	}

	public void write(String content, String path) {
		write(content, path, false);
	}

	public void writeAppend(String content, String path) {
		write(content, path, true);
	}

	/**
	 * append false truncates the file first; true adds to its end.
	 */
	void write(String content, String path, boolean append) {
		OutputStream os = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file, append);
			os.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			Logger.e("FileUtil write:" + e.toString());
		} finally {
			close(os);
		}
	}

	public String readPrivate(Context ctx, String name) {
		try {
			if (!ctx.getFileStreamPath(name).exists()) {
				return null;
			}
			return readAll(ctx.openFileInput(name));
		} catch (Exception e) {
			Logger.e("FileUtil readPrivate:" + e.toString());
		}
		return null;
	}

	/**
	 * Returns 0 when written, 1 on failure.
	 */
	public int writePrivate(Context ctx, String name, String content) {
		OutputStream os = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			os = ctx.openFileOutput(name, Context.MODE_PRIVATE);
			os.write(content.getBytes("UTF-8"));
			// The finally block still closes the stream before 0 reaches the caller.
			return 0;
		} catch (Exception e) {
			Logger.e("FileUtil writePrivate:" + e.toString());
		} finally {
			close(os);
		}
		return 1;
	}

	/**
	 * Returns 0 when deleted, 1 when there was nothing to delete or it failed.
	 */
	public static int deletePrivate(Context ctx, String name) {
		return ctx.deleteFile(name) ? 0 : 1;
	}

	public static File isExists(String path) {
		File file = new File(path);
		return file.exists() ? file : null;
	}

	/**
	 * Last change in milliseconds, 0 when the file is missing.
	 */
	public static long fileLastModify(String path) {
		return new File(path).lastModified();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there and
		// only that file is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		// Children are deleted first because a folder must be empty before it can be deleted.
		// Failed deletes are ignored.
		file.delete();
	}

	static String readAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// Decoding once at the end keeps multi-byte characters whole when they are split
			// across 4096-byte reads.
			return bos.toString("UTF-8");
		} finally {
			close(is);
		}
	}

	public static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			Logger.e("FileUtil close:" + e.toString());
		}
	}
}
