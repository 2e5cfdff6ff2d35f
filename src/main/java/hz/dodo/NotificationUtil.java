package hz.dodo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.File;

public class NotificationUtil {
	Notification notification;
	NotificationManager nm;
	Context ctx;
	String[] downInfos;
	int repPogress;
	String path;
	String fullName;
    PendingIntent pendingintent;
    RemoteViews remoteViews;
    int notificationId;
	
    /**
     * 构造方法
     * @param ctx 上下文
     * @param id 通知的ID
     * @param name 通知名字(即下载的文件名字)
     * @param downInfos 存放数据的数组
     * @param path 下载文件的路径
     * @param tv_icon 显示软件ICON的控件ID(同时用作通知的图标)
     * @param pb 进度条ID
     * @param progress_view 通知的布局ID
     * @param tv_name 布局中显示文件名字的控件ID
     */
    public NotificationUtil(Context ctx, int id, 
    		String name, String[] downInfos, String path, int tv_icon, int pb, int progress_view, int tv_name) {
    	try {
	        // On releases whose version string starts with "2.3" nothing is set up, so
	        // notification and nm stay null and setProgress and cancleNotification do nothing.
	        if(!Build.VERSION.RELEASE.startsWith("2.3")){
	        	notificationId = id;	    
	        	this.downInfos = downInfos;
	        	repPogress = 0;
	        	this.ctx = ctx;
	        	this.path = path;
	        	nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	        	remoteViews = new RemoteViews(ctx.getPackageName(), progress_view);

	    		// 设置进度初始值
				remoteViews.setProgressBar(pb, 100, 0, false);
				this.fullName = name;
		        if(fullName != null){
		        	// Names over 20 characters are cut to their first 15 for display; a
		        	// 25-character name shows 15, a 20-character name shows whole. fullName keeps
		        	// the full name.
		        	if(fullName.length() > 20){
		        		name = fullName.substring(0,15);
		        	}
				}
		        remoteViews.setTextViewText(tv_name, name);
		        Intent intent = new Intent("cancel_down");
		        Drawable drawable = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.loadIcon(ctx.getPackageManager());
		        // Only a bitmap app icon is copied into the view; any other kind (adaptive, vector)
		        // is left out and the notification still shows.
		        if (drawable instanceof BitmapDrawable) {
		        	BitmapDrawable bd = (BitmapDrawable) drawable;
		        	Bitmap iBitmap = bd.getBitmap();
		        	remoteViews.setImageViewBitmap(tv_icon, iBitmap);
		        }
		        notification = new Notification();
				notification.contentView = remoteViews;
				notification.tickerText = "下载进度";
				// 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示，如果在
				// 那里需要更换更大的图片，可以使用setLargeIcon(Bitmap icon)
				notification.icon = tv_icon;
				// Tapping during download sends the "cancel_down" broadcast. Request code 0 with
				// FLAG_UPDATE_CURRENT reuses one PendingIntent across instances.
				pendingintent= PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
				notification.contentIntent = pendingintent;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				nm.notify(notificationId, notification);
	        }
		} catch (Exception e) {
			Logger.e("NotificationUtil:NotificationUtil"+e.toString());
		}
	}

    /**
     * 设置下载进度的改变
     * @param progress 进度(-1表示下载失败)
     * @param tv_size 大小控件
     * @param pb 进度ID
     * @param tv_precent 百分比 控件
     */
	public void setProgress(int progress, int tv_size, int pb, int tv_precent){
		try {
			if(notification != null){
				repPogress = progress;
				
				notification.contentView.setProgressBar(pb, 100, progress,false);
				// 100 or more means finished and -1 means failed. Any other value is shown as a
				// percentage.
				if (progress >= 100) {
					notification.contentView.setTextViewText(tv_size, "");
					notification.contentView.setTextViewText(tv_precent,"点击安装");
					// This swaps the tap action to the installer. The notify below then publishes
					// it, so it must run before that call.
					installApk(ctx, path);
				} else if(progress == -1){
	
					notification.contentView.setTextViewText(tv_size, "下载失败");
				} else {
					notification.contentView.setTextViewText(tv_size,"点击取消");
					notification.contentView.setTextViewText(tv_precent,  "进度"+ progress + "%");
				}
				nm.notify(notificationId, notification);
			}
		} catch (Exception e) {
			Logger.e("NotificationUtil:setProgress"+e.toString());
		}
	}

    /**
     * 取消通知
     */
	public void cancleNotification(){
		if (nm != null) {
			nm.cancel(notificationId);
		}
	}
	

    /**
     * 安装
     * 
     * @param context
     * @param apkPath
     */
	public void installApk(Context context, String apkPath) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.fromFile(new File(apkPath)),
					"application/vnd.android.package-archive");
			pendingintent= PendingIntent.getActivity(ctx, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingintent;
		} catch (Exception e) {
			Logger.d("NotificationUtil:installApk"+e.toString());
		}
	}
}
