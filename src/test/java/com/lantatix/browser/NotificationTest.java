/*
 * Checks the notifications that MNotification and NotificationUtil post by reading them back from
 * Robolectric's notification manager shadow. Each read takes the notification posted under an id,
 * applies its RemoteViews into a fresh view, and then reads a TextView or the ProgressBar from it.
 * The first test posts two download notifications (ids 7 and 8), moves id 7 through progress to
 * completion and cancels it, checking that id 8 is left alone. The second test swaps the launcher
 * icon for a non-bitmap drawable before NotificationUtil builds its notification.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hz.dodo.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * MNotification's download progress notification as a caller drives it; the app update's NotificationUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Instance fields are set up again for each test method, so every test starts with an empty
	 * shadow manager.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** The notification as it shows: its RemoteViews applied. */
	View shown(int id) {
		// Applying the content view inflates a new view every time, so each read shows the most
		// recently posted RemoteViews for that id.
		Notification n = nm.getNotification(id);
		return n.contentView.apply(app, null);
	}

	String text(int id, int view) {
		return ((TextView) shown(id).findViewById(view)).getText().toString();
	}

	@Test
	public void progressTitleDoneAndCancel() {
		MNotification mn = new MNotification(app, 7, "a_very_long_download_name.jpeg");
		new MNotification(app, 8, "short_name.apk");
		// Names that are too long are cut: the first 15 characters "a_very_long_dow", then
		// ".....", then the first three letters of the "jpeg" extension. The 14-character short
		// name is shown as it is.
		assertEquals("a_very_long_dow.....jpe", text(7, R.id.tv_name));
		assertEquals("short_name.apk", text(8, R.id.tv_name));

		mn.setProgress(42);
		assertEquals("进度42%", text(7, R.id.tv_precent));
		assertEquals(42, ((ProgressBar) shown(7).findViewById(R.id.pb)).getProgress());
		mn.setProgress(100);
		assertEquals("完成", text(7, R.id.tv_precent));
		// The progress updates replaced id 7 in place instead of adding notifications, so only ids
		// 7 and 8 are posted.
		assertEquals(2, nm.size());

		mn.cancleNotification();
		// Cancelling removes id 7 only; the other notification stays.
		assertNull(nm.getNotification(7));
		assertEquals(1, nm.size());
	}

	/** The apk download notification shows when the app icon is no bitmap. */
	@Test
	public void updateNotificationWithOtherIcon() throws Exception {
		// Resolves ic_launcher to a ColorDrawable, and the next line asserts that this
		// precondition holds, so the non-BitmapDrawable icon path is the one tested.
		shadowOf(app.getPackageManager()).addDrawableResolution(app.getPackageName(), R.drawable.ic_launcher,
				new ColorDrawable(Color.BLUE));
		assertFalse(app.getApplicationInfo().loadIcon(app.getPackageManager()) instanceof BitmapDrawable);
		// The constructor posts notification 1 straight away, because it is read on the next line
		// without any other call.
		NotificationUtil nu = new NotificationUtil(app, 1, "浏览器2.0", null, "/x.apk", R.drawable.ic_launcher, R.id.pb,
				R.layout.progress_view, R.id.tv_name);
		assertEquals("浏览器2.0", text(1, R.id.tv_name));
		nu.setProgress(30, R.id.tv_size, R.id.pb, R.id.tv_precent);
		assertEquals("进度30%", text(1, R.id.tv_precent));
	}
}
