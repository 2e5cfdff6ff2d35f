package hz.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The text rules the dialogs and the download prompt rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrUtilTest {

	@Test
	public void wrapping() {
		Paint p = new Paint();
		p.setTextSize(20);
		String text = "新版本已经下载完成, please install it now.\n点击安装\n\nThe end";
		String[] lines = StrUtil.getDesArray(text, 100, p);
		List<String> l = Arrays.asList(lines);
		// nothing lost, line breaks kept (the empty line too)
		assertEquals(text.replace("\n", ""), String.join("", l));
		int k = l.indexOf("点击安装");
		assertTrue(l.toString(), k > 1 && text.startsWith(String.join("", l.subList(0, k)) + "\n"));
		assertEquals("", lines[k + 1]);
		// each line fits, and is as long as fits within its paragraph
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], p.measureText(lines[i]) <= 100);
			if (i < k - 1) {
				assertTrue(lines[i], p.measureText(lines[i] + lines[i + 1].charAt(0)) > 100);
			}
		}
	}

	@Test
	public void formatSize() {
		assertEquals("0B", StrUtil.formatSize(0));
		assertEquals("1023B", StrUtil.formatSize(1023));
		assertEquals("1KB", StrUtil.formatSize(1024));
		assertEquals("1.5KB", StrUtil.formatSize(1536));
		assertEquals("2.25MB", StrUtil.formatSize(2359296));
		assertEquals("3GB", StrUtil.formatSize(3L << 30));
		assertEquals("2048GB", StrUtil.formatSize(2L << 40));
		assertEquals("未知", StrUtil.formatSize(-1));
	}
}
