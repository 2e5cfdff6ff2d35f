/*
 * Checks FileUtil's return codes and missing-file results against a Robolectric app context and a
 * temp folder. Private files read as null until written, writes return 0, and deletes return 0
 * only when something was deleted. Path writers create missing parent folders, and folder delete
 * removes a whole subtree.
 */
package hz.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FileUtil's rules the app's flags and records rest on: private files and their return codes,
 * writers creating folders, missing files, folder delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	FileUtil fu = new FileUtil();
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void privateFilesAndReturnCodes() {
		assertNull(fu.readPrivate(ctx, "private_mode"));
		assertEquals(0, fu.writePrivate(ctx, "private_mode", "1234"));
		assertEquals("1234", fu.readPrivate(ctx, "private_mode"));
		// A second write replaces the content rather than appending to it.
		assertEquals(0, fu.writePrivate(ctx, "private_mode", "5678"));
		assertEquals("5678", fu.readPrivate(ctx, "private_mode"));
		// a name with a separator is refused
		assertNotEquals(0, fu.writePrivate(ctx, "a/b", "x"));
		assertEquals(0, FileUtil.deletePrivate(ctx, "private_mode"));
		assertNull(fu.readPrivate(ctx, "private_mode"));
		// Deleting a file that is already gone gives a non-zero code.
		assertNotEquals(0, FileUtil.deletePrivate(ctx, "private_mode"));
	}

	@Test
	public void filesFoldersAndMissing() throws Exception {
		File root = Files.createTempDirectory("fu").toFile();
		// Neither a nor a/b exists yet, so the first append has to create both folders.
		String f = root + "/a/b/.day";
		assertNull(fu.read(f));
		// A missing file reads as null, has a last-modified time of 0 and isExists gives null.
		assertEquals(0, FileUtil.fileLastModify(f));
		assertNull(FileUtil.isExists(f));
		fu.writeAppend("一\n", f);
		fu.writeAppend("二\n", f);
		assertEquals("一\n二\n", fu.read(f));
		assertTrue(FileUtil.fileLastModify(f) > 0);
		fu.write("三", f);
		assertEquals("三", fu.read(f));
		// An empty write still creates the file and its folders, and it reads back as "" rather
		// than null.
		fu.write("", root + "/c/d/.label");
		assertEquals("", fu.read(root + "/c/d/.label"));

		// The delete removes a together with b and .day inside it, while the sibling c stays.
		FileUtil.delete(new File(root, "a"));
		assertFalse(new File(root, "a").exists());
		assertTrue(new File(root, "c/d/.label").exists());
	}
}
