package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;

import com.lantatix.browser.setting.VFeedback;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback from the settings page.
 */
public class FeedbackTest extends HostTest {

	@Test
	public void feedback() throws Exception {
		BrowserAt at = launch(null);
		at.changView(6);
		// send is the right fifth of the title bar
		float x = at.fw * 9 / 10f, y = (int) (at.fh * 0.085f) / 2f;
		network(false);
		tap(at.vFeedback, x, y);
		assertEquals("请检查网络", toast());
		network(true);
		tap(at.vFeedback, x, y);
		assertEquals("请填写您的宝贵意见", toast());
		EditText text = (EditText) at.vFeedback.getChildAt(0);
		text.setText("好".repeat(450));
		assertEquals(400, text.length());
		assertTrue(drawn(at.vFeedback).contains("400/400"));
		text.setText("很好用");
		assertTrue(drawn(at.vFeedback).contains("3/400"));
		// failed send stays on the page; a second tap within 5 s is refused
		serverFile("log.fail", "");
		tap(at.vFeedback, x, y);
		assertTrue(waitFor(() -> "发送失败,请稍后再试".equals(toast()), 15000));
		assertEquals(6, at.curPage);
		tap(at.vFeedback, x, y);
		assertEquals("正在发送中..请不要疯狂点击", toast());
		// sent: thanks and back to the settings
		new File(serverDir, "log.fail").delete();
		at.changView(6);
		((EditText) at.vFeedback.getChildAt(0)).setText("很好用 & a=b");
		((EditText) at.vFeedback.getChildAt(1)).setText("qq123");
		tap(at.vFeedback, x, y);
		assertTrue(waitFor(() -> "发送成功,感谢您提出的宝贵意见".equals(toast()), 15000));
		assertEquals(3, at.curPage);
		assertTrue(at.setView.isAttachedToWindow());
		// the form's fields, decoded as the log server does
		List<String> fields = new ArrayList<>();
		for (String f : serverLog().lines().filter(l -> l.startsWith("action=feedback")).findFirst().get().split("&")) {
			fields.add(URLDecoder.decode(f, "utf-8"));
		}
		assertEquals(Arrays.asList("action=feedback", "content=很好用 & a=b", "tel=qq123", "channel=00"), fields);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a view draws. */
	static List<String> drawn(View v) {
		List<String> texts = new ArrayList<>();
		v.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
