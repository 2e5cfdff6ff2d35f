package hz.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantatix.browser.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * UpdateVersion's reading of the update server's answer, for a manual check of installed
 * version 1.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
	static final String NEWEST = "当前为最新版本,无需更新", FAILED = "检测失败,请稍后再试";

	@Test
	public void answers() {
		assertEquals(NEWEST, answer("NA"));
		assertEquals(NEWEST, answer("\uFEFF N A\r\n"));
		assertEquals(FAILED, answer(""));
		assertEquals(FAILED, answer("v_name=2.0&url=http://a.example/a.apk&isforce=0&updatelog=x"));
		assertEquals(FAILED, answer("v_code=2a&v_name=2.0&url=http://a.example/a.apk&isforce=0&updatelog=x"));
		assertEquals(FAILED, answer("v_code=1&v_name=1.0&url=http://a.example/a.apk&isforce=0&updatelog=x"));
		assertNull(ShadowDialog.getLatestDialog());
		// newer: BOM and all white space dropped, the prompt shows name, apk path and log
		assertNull(answer("\uFEFFv_code = 2&v_name=2.0&url=http://a.example/a.apk&isforce=1&updatelog=新 版本;\n修复"));
		UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("升级提示", d.title);
		assertEquals("2.0&" + SDCard.getSDCardRootPath(app()) + "/dodo/apk/browser_1.apk&新版本;修复", d.msg);
		assertEquals(1, d.uv.isForce);
	}

	/** The toast a manual check shows for this answer, null when there is none. */
	static String answer(String body) {
		shadowOf(app()).clearBroadcastIntents();
		UpdateVersion uv = new UpdateVersion(app(), "00", 320, 480, false, false, R.drawable.ic_launcher, R.id.pb,
				R.layout.progress_view, R.id.tv_name, R.id.tv_size, R.id.tv_precent, R.style.NormalDialogStyle);
		uv.toCheckVersion();
		// the answer comes from here, not from the request scheduled a second later
		uv.timer.cancel();
		uv.recGetRes(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), -1, uv.t_update_version, uv.abspath);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		return sent.stream().filter(i -> "showtoast".equals(i.getAction())).map(i -> i.getStringExtra("info"))
				.findFirst().orElse(null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
