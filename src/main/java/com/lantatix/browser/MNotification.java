/*
 * Posts a custom progress notification for one download, then updates or removes it under the same
 * id. The constructor builds a RemoteViews layout with an empty bar and a possibly shortened title
 * and posts it at once. setProgress edits that same contentView and posts again, so the
 * constructor must run first and later calls reuse the stored notification and manager.
 */
package com.lantatix.browser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class MNotification {
	int notificationId;
	NotificationCompat.Builder builder;
	Notification notification;
	RemoteViews remoteViews;
	NotificationManager nm;
	float progress;

	public MNotification(Context ctx, int notificationId, String title) {
		this.notificationId = notificationId;
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// RemoteViews inflates the layout from the package named here, so this string must match
		// the app's package.
		remoteViews = new RemoteViews("com.lantatix.browser", R.layout.progress_view);
		remoteViews.setProgressBar(R.id.pb, 100, 0, false);
		// A title over 20 chars becomes its first 15 chars, four dots, then up to four chars
		// starting at the last dot. For example, "averyveryverylongname.jpeg" becomes
		// "averyveryverylo" plus "...." plus ".jpe".
		if(title!=null && title.length()>20){
			// shorten long names but keep the file extension
			int dot = title.lastIndexOf(".");
			String lastStr = dot >= 0 ? title.substring(dot) : "";
			if(lastStr!=null && lastStr.length()>4){
				lastStr = lastStr.substring(0, 4);
			}
			title = title.substring(0, 15) + "...." + lastStr;
		}
		remoteViews.setTextViewText(R.id.tv_name, title);
		notification = new Notification();
		notification.contentView = remoteViews;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "下载进度";
		Intent intent = new Intent(ctx, BrowserAt.class);
		intent.setAction("com.lantatix.browser");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent rather
		// than creating a new one; a tap opens BrowserAt.
		notification.contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(this.notificationId, notification);
	}

	/**
	 * progress should be between 0 and 100 because the bar's maximum is 100. Exactly 100 shows the
	 * completion text instead of a percentage.
	 */
	public void setProgress(int progress) {
		// The stored RemoteViews is edited in place, and the notify below replaces the shown
		// notification because the id is the same.
		notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
		if (progress == 100) {
			notification.contentView.setTextViewText(R.id.tv_precent, "完成");
		} else {
			notification.contentView.setTextViewText(R.id.tv_precent, "进度" + progress + "%");
		}
		nm.notify(this.notificationId, notification);
	}

	/**
	 * Removes whatever is posted under this id; a later setProgress would post it again.
	 */
	public void cancleNotification() {
		nm.cancel(this.notificationId);
	}
}
