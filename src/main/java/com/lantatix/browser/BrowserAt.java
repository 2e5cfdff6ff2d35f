/*
 * Runs a browser activity that shows a custom web view and switches between numbered page views,
 * tracking the shown one in curPage so the back key can walk between them. URLs from launch or new
 * intents open in fresh web views, up to ten, with the oldest slot reused after that. Download
 * records are saved to and loaded from a delimited text file. Once a day it fetches a remote
 * timestamp and refreshes a cached homepage when that timestamp is newer. Usage reports go through
 * PostLog, whose callback sets send_flag, and Listener's NetworkChange resends the launch report
 * only after a failed send.
 */
package com.lantatix.browser;

import an.sdk.core.loader.Bootstrap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.Toast;

import com.lantatix.browser.setting.VAbout;
import com.lantatix.browser.setting.VFeedback;
import com.lantatix.browser.setting.VFunction;

import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.PostLog;
import hz.dodo.RC_GET;
import hz.dodo.SDCard;
import hz.dodo.SPUtil;
import hz.dodo.StrUtil;
import hz.dodo.SystemUtil;
import hz.dodo.TstUtil;
import hz.dodo.UpdateVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements Handler.Callback so messages posted to handler arrive in handleMessage, and
 * Listener.Callback so network changes arrive in NetworkChange.
 */
public class BrowserAt extends Activity implements Handler.Callback, Listener.Callback
{
	VLabelHos hosView;
	Context ctx;
	
	String internalPath; 			//程序目录	
	Handler handler; 				//主线程handler			
	HZDodo hzdodo;
	float density;
	
	int fw; 						//屏幕宽度
	int fh;							//屏幕高度 
	int sbh;
	/**
	 * Holds the visible page in its webview field; newWindowOpen swaps that field for a new web
	 * view and re-adds it to the layout.
	 */
	DWV web;

	/**
	 * Kept parallel with clickTimes: the web view at index i was last placed there at the time
	 * stored at index i of clickTimes.
	 */
	List<MWebView> webviews; // 新建 webview 
	List<MDownloader> mDownloaders; // 下载任务
	NotificationManager nm;

	/**
	 * Largest download id seen so far, raised and handed out by getNewId.
	 */
	int id;
	String dataRootPath; 			//data目录 
	String downRootPath; 			//下载目录
	FileUtil fileUtil; 				//文件操作方法
	Dialog delDialog;
	int slidey = 0;
	int retryCount;

	VTextPrompt tdv; // 弹出提示
	Toast toast;

	/**
	 * Page numbers in use: 1 main browser, 2 label view, 3 settings, 5 about, 6 feedback, 7
	 * function view; onKeyUp reads this to decide where back goes.
	 */
	int curPage; 					// 当前页面
	VSet setView; 					// 设置

	VFeedback vFeedback; 			// 帮助与反馈
	VAbout vAbout; 					// 关于
	TstUtil tu; 					// 提示框工具

	/**
	 * Launch report state: -1 before any result, 1 after a successful send, 0 after a failed one;
	 * only 0 makes NetworkChange send again.
	 */
	int send_flag = -1;

	/**
	 * Tag passed with the homepage count report so the result can be told apart from other
	 * reports.
	 */
	public static final String UPLOAD_HOMEPAGE_COUNT = "com_lantatix_brower_upload_homepage_count";
	/**
	 * Tag of the activation report; handleMessage matches it to create the "new" marker file once
	 * the send succeeds.
	 */
	public static final String UPLOAD_INFO = "com.lantatix.brower.new";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs outside the try block, so an exception here is not swallowed like the setup
		// failures below.
		Bootstrap.init(this);

		// All setup shares one try; an exception prints its trace and skips every later step, so
		// fields such as handler or nm may stay unset.
		try
		{
			ctx = this;
			hzdodo = new HZDodo(this, false);

			// 屏幕宽高
			fw = hzdodo.getFw();
			fh = hzdodo.getFh();

			density = hzdodo.density;
			sbh = hzdodo.getSBar();

			// mCallback is a field initializer, so it already exists when onCreate passes it here.
			postLog = PostLog.getInstance(mCallback, this);

			if (listener == null)
			{
				listener = new Listener(this, this);
			}

			PaintUtil.getInstance(getWindowManager());

			ImgMng.getInstance(this);

			// 初始释工具类
			fileUtil = new FileUtil();

			// 文件清除
			String privateMode = fileUtil.readPrivate(this, "private_mode");
			if (privateMode != null)
			{
				FileUtil.deletePrivate(this, "private_mode");
			}

			// Favicons are stored in the app's private "icons" directory.
			WebIconDatabase.getInstance().open(this.getDir("icons", MODE_PRIVATE).getPath());
			webviews = new ArrayList<MWebView>();
			clickTimes = new ArrayList<Long>();

			internalPath = this.getFilesDir().getAbsolutePath();
			// Settings and cache files live in a hidden folder, downloads in a visible one; both
			// paths end with "/" so file names are appended directly.
			dataRootPath = SDCard.getSDCardRootPath(this) + "/.dodo/browser/";
			downRootPath = SDCard.getSDCardRootPath(this) + "/dodo/browser/download/";

			// The main browser view is page 1 and is reused whenever changView(1) is called,
			// keeping its loaded pages.
			web = new DWV(this, fw, fh);
			curPage = 1;
			setContentView(web);

			// Messages sent to this handler are handled on the main thread by handleMessage.
			handler = new Handler(this);

			// 创建快捷方式
			createShortCut();

			// Opens the launching intent's data URL, if any, in a new window.
			jumpToBrowser(getIntent());

			// 获取下载列表
			if (mDownloaders == null)
			{
				mDownloaders = new ArrayList<MDownloader>();
				getDownloadInfo();
			}

			nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

			checkUpdateHome();

			// 激活上报
			if (NetStatus.getNetStatus(ctx))
			{
				String filePath = this.getFilesDir() + File.separator + "new";
				if (FileUtil.isExists(filePath) == null)
				{
					postLog.post(0, "action=new&channel=00", UPLOAD_INFO);
				}
			}
			// Sent whatever the network state; a failure sets send_flag to 0 so the next
			// NetworkChange resends it.
			postLog.post(0, "action=launcher&channel=00", "launcher");

			// 自动检查有结果时记下当天, 当天不再检查; 拒绝强制更新时退出
			IntentFilter updateFilter = new IntentFilter(getPackageName() + "auto_update_success");
			updateFilter.addAction("up_info");
			getApplicationContext().registerReceiver(new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (!"up_info".equals(intent.getAction()))
					{
						SPUtil.saveString(context, getPackageName(), "auto_update", StrUtil.formatTime1(System.currentTimeMillis()));
					}
					else if (getPackageName().equals(intent.getStringExtra("pkgname")) && intent.getIntExtra("type", -2) == 4)
					{
						finish();
					}
				}
			}, updateFilter);

			// 检查版本更新
			String updateTime = SPUtil.getString(this, this.getPackageName(), "auto_update", null);
			if (updateTime != null)
			{
				updateTime = updateTime.trim();
				String nowTime = StrUtil.formatTime1(System.currentTimeMillis());
				if (!nowTime.equals(updateTime))
				{
					new UpdateVersion(this, DR.CHANNEL, true, fw, fh, R.drawable.ic_launcher, R.id.pb, R.layout.progress_view,
							R.id.tv_name, R.id.tv_size, R.id.tv_precent, R.style.NormalDialogStyle);
				}
			}
			else
			{
				new UpdateVersion(this, DR.CHANNEL, true, fw, fh, R.drawable.ic_launcher, R.id.pb, R.layout.progress_view,
						R.id.tv_name, R.id.tv_size, R.id.tv_precent, R.style.NormalDialogStyle);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		try
		{
			String downloadAction = newIntent.getAction();
			// A new intent with this action first switches pages, then any data URL is opened as
			// on launch.
			if ("com.lantatix.browser".equals(downloadAction))
			{
				changView(4);
			}
			jumpToBrowser(newIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jumpToBrowser(Intent intent)
	{
		// Intents without a data string open nothing.
		if (intent != null && intent.getDataString() != null)
		{
			newWindowOpen(intent.getDataString());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Only the visible web view is resumed; others kept in webviews stay paused since
			// newWindowOpen swapped them out.
			web.webview.onResume();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		web.webview.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 页面切换
	public void changView(int i)
	{
		try
		{
			switch (i)
			{
				case 1:
					// 主页面
					curPage = 1;
					setContentView(web);
					break;
				case 2:
					curPage = 2;
					hosView = new VLabelHos(this, fw, fh);
					setContentView(hosView);
					break;
				case 3:
					curPage = 3;
					setView = new VSet(this, fw, fh);
					setContentView(setView);
					break;
				case 5:
					curPage = 5;
					// Its item callback opens page 7 and its back callback returns to settings.
					vAbout = new VAbout(this, fw, fh, getString(R.string.app_name),
							"产品制作: 王明 陈华 示例开发团队", R.drawable.tback_s,
							R.drawable.tback_n, R.drawable.refresh,
							R.drawable.enter, new VAbout.Callback()
							{

								@Override
								public void onClickItem()
								{

									changView(7);
								}

								@Override
								public void onClickBack()
								{
									changView(3);

								}
							});
					setContentView(vAbout);
					break;
				case 6:
					curPage = 6;
					vFeedback = new VFeedback(this, fw, fh, R.drawable.tback_n,
							R.drawable.tback_s, R.drawable.send_n, R.drawable.send_s, new VFeedback.Callback()
							{

								@Override
								public void onClickBack()
								{
									changView(3);

								}
							});
					setContentView(vFeedback);
					break;

				case 7:
					curPage = 7;
					VFunction vFunction = new VFunction(ctx, fw, fh);
					setContentView(vFunction);
					break;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			BrowserUtil.writeLog(this, "BrowserAt_changView():" + e.toString(), isDebug);
		}
	}

	/**
	 * Cancels every notification whose id is in ids; does nothing when ids is null or empty.
	 */
	private void closeCompleteNotification()
	{
		try
		{
			if (ids != null && ids.size() > 0)
			{
				for (int i = 0; i < ids.size(); i++)
				{
					nm.cancel(ids.get(i));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		try
		{
			// Back closes the first open thing in order: address box focus, menu popup, search
			// dialog, label dialog; only then does it navigate by curPage.
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					if (web.autoEdit.isFocused())
					{
						web.setFocus();
					}
					else if (web.menuPop != null && web.menuPop.isShowing())
					{
						web.menuPop.dismiss();
						web.bShowMenuView = true;
					}
					else if (web.searchDialog != null && web.searchDialog.isShowing())
					{
						web.searchDialog.dismiss();
					}
					else if (web.labelDialog != null && web.labelDialog.isShowing())
					{
						web.labelDialog.dismiss();
					}
					else if (curPage == 2)
					{
						// In manage mode the first back press leaves manage mode and clears the
						// selection through the view's own calls instead of leaving the page.
						if (hosView.bPushManage)
						{
							hosView.bPushAllSel = true;
							hosView.clickSelAll();
							hosView.resetSel();
							hosView.bPushManage = false;
							hosView.postInvalidate();
						}
						else
						{
							changView(1);
						}

					}
					else if (curPage == 3)
					{
						// 设置
						changView(1);
					}
					else if (curPage == 4)
					{
						// 热点
					}
					else if (curPage == 5)
					{
						// 关于
						changView(3);
					}
					else if (curPage == 6)
					{
						// 反馈
						changView(3);
					}
					else if (curPage == 7)
					{
						// 聚合
						changView(5);
					}
					else
					{
						// 主页面
						if (!web.bShowNewWindow)
						{
							web.bShowNewWindow = true;
							if (web.nwview != null)
							{
								Animation animation = AnimationUtils.loadAnimation(this,
										R.anim.menu_down);
								web.nwview.setAnimation(animation);
								web.removeView(web.bgView);
								web.removeView(web.nwview);
							}
						}
						else if (!web.goBack())
						{

							if (!web.exit)
							{
								Toast.makeText(this, "再次点击退出客户端", Toast.LENGTH_SHORT).show();
								web.exit = true;
							}
							else
							{
								finish();
							}
						}
					}
					// Returning true keeps the system from finishing the activity on back.
					return true;
				case KeyEvent.KEYCODE_MENU:
					if (curPage == 1)
					{
						web.removeAllAddView();
						web.showMenuView();
						web.bShowMenuView = false;
					}
					// Clearing the exit flag means a menu press between two backs restarts the
					// two-press exit.
					web.exit = false;
					return true;
				case KeyEvent.KEYCODE_SEARCH:
					return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BrowserUtil.writeLog(this, "BrowserAt_onKeyDown():" + e.toString(), isDebug);
		}

		// Other keys, and keys whose handling threw, fall through to default handling.
		return false;

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		try
		{
			// Groups other than 0 are matched against WebView hit-test types; web.targetUrl holds
			// the image or link address for them.
			switch (item.getGroupId())
			{
				case 0:
					if (item.getItemId() == 1)
					{
						web.showLabelView(new String[] { web.webview.getTitle(),
								web.webview.getUrl() }, -1);
					}
					else if (item.getItemId() == 2)
					{
						BrowserUtil.shareSomething(this, web.webview.getUrl());
					}
					else if (item.getItemId() == 3)
					{
						web.webview.reload();
					}
					break;
				case WebView.HitTestResult.IMAGE_TYPE:
					if (item.getItemId() == 1)
					{
						if (SDCard.checkSdcard())
						{
							// The download folder is created when missing before queuing the
							// request.
							if (FileUtil.isExists(SDCard.getSDCardRootPath(this) + "/dodo/browser/download") == null)
							{
								File file = new File(SDCard.getSDCardRootPath(this) + "/dodo/browser/download");
								file.mkdirs();
							}

							DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

							Uri uri = Uri.parse(web.targetUrl);
							DownloadManager.Request request = new DownloadManager.Request(uri);
							MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
							// The MIME type comes from the URL's extension and the file name from
							// the text after its last slash; for ".../img/pic.png" that is "png",
							// "image/png" and "pic.png".
							String extension = MimeTypeMap.getFileExtensionFromUrl(web.targetUrl);
							String mimetype = mimeTypeMap.getMimeTypeFromExtension(extension);
							request.setMimeType(mimetype);
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
									| DownloadManager.Request.NETWORK_WIFI);
							request.setShowRunningNotification(true);
							request.setVisibleInDownloadsUi(true);
							String fileName = web.targetUrl.substring(web.targetUrl.lastIndexOf("/")
									+ 1);

							request.setDestinationInExternalPublicDir("/dodo/browser/download", fileName);
							downloadManager.enqueue(request);
						}
						else
						{
							Toast.makeText(ctx, "sd卡不可用", Toast.LENGTH_SHORT).show();
						}
					}
					else if (item.getItemId() == 2)
					{
						BrowserUtil.shareSomething(this, web.targetUrl);
					}
					break;
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					if (item.getItemId() == 1)
					{
						newWindowOpen(web.targetUrl);
					}
					else if (item.getItemId() == 3)
					{
						BrowserUtil.shareSomething(this, web.targetUrl);
					}

					else if (item.getItemId() == 4)
					{
						web.webview.reload();
					}
					break;
			}
		}
		catch (Exception e)
		{
			BrowserUtil.writeLog(this, "BrowserAt_onContextItemSelected():" + e.toString(), isDebug);
		}
		// Always reports the item as handled, even after a failure.
		return true;
	}

	/**
	 * Time each slot of webviews was last filled, used to pick the oldest slot when ten windows
	 * are open.
	 */
	List<Long> clickTimes;

	/**
	 * Below ten windows the new web view is appended; at ten, the slot with the smallest click
	 * time is replaced. Example: times [100, 50, 300, …] pick index 1, which then gets the current
	 * time.
	 */
	private void newWindowOpen(String targetUrl)
	{
		if (webviews.size() >= 10)
		{
			// 窗口已满时替换最早打开的窗口
			long minTime = clickTimes.get(0);
			for (int i = 0; i < clickTimes.size(); i++)
			{
				if (minTime > clickTimes.get(i))
				{
					minTime = clickTimes.get(i);
				}
			}
			// WebView.onPause and onResume are public only from Honeycomb on, hence the version
			// checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				web.webview.onPause();
			}
			web.removeView(web.webview);
			web.webview = web.getWebView();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				web.webview.onResume();
			}
			web.webview.loadUrl(targetUrl);
			// indexOf returns the first match, so with equal times the earliest slot is replaced.
			webviews.set(clickTimes.indexOf(minTime), web.webview);
			web.addView(web.webview);
			// Opening a link from any other page brings the user back to the main browser view.
			if (curPage != 1)
			{
				changView(1);
			}

			clickTimes.set(clickTimes.indexOf(minTime), System.currentTimeMillis());
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				web.webview.onPause();
			}
			web.removeView(web.webview);
			web.webview = web.getWebView();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				web.webview.onResume();
			}
			web.webview.loadUrl(targetUrl);
			webviews.add(web.webview);
			web.addView(web.webview);
			if (curPage != 1)
			{
				changView(1);
			}
			clickTimes.add(System.currentTimeMillis());
		}

	}

	/**
	 * Used by downloadPic for asynchronous file downloads.
	 */
	FinalHttp mFinalHttp = new FinalHttp();

	List<Integer> ids;

	/**
	 * Returns true only when the intent's "downloadtype" extra is "pic", after starting an async
	 * save to the download folder under a name from BrowserUtil.getExtraName; otherwise returns
	 * false and starts nothing.
	 */
	private boolean downloadPic(Intent newIntent, String url)
	{
		boolean flag = true;
		if (newIntent.getStringExtra("downloadtype") != null)
		{
			if ("pic".equals(newIntent.getStringExtra("downloadtype")))
			{
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				String newName = BrowserUtil.getExtraName(this, downRootPath, fileName);

				mFinalHttp.download(url, new AjaxParams(), downRootPath + newName, true,
						new AjaxCallBack<File>()
						{
							@Override
							public void onSuccess(File t)
							{
								Toast.makeText(BrowserAt.this, "保存成功", Toast.LENGTH_SHORT).show();
							}
						});
			}
			else
			{
				flag = false;
			}
		}
		else
		{
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// what 1 confirms a download; a send success tagged UPLOAD_INFO creates the "new" marker
		// so onCreate stops sending activation reports.
		switch (msg.what)
		{
			case 1:
				Toast.makeText(ctx, "下载成功", Toast.LENGTH_SHORT).show();
				break;
			case PostLog.msg_send_success:
				String actionStr = (String) msg.obj;

				if (UPLOAD_INFO.equals(actionStr))
				{
					String filePath = this.getFilesDir() + File.separator + "new";
					if (FileUtil.isExists(filePath) == null)
					{
						try
						{
							File file = new File(filePath);
							file.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			if (vAbout != null)
			{
				vAbout.destory();
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Each held web view is paused and destroyed before the lists are dropped.
			for (int i = 0; webviews != null && i < webviews.size(); i++)
			{
				webviews.get(i).onPause();
				webviews.get(i).destroy();
			}
			webviews.clear();
			webviews = null;
			if (clickTimes != null)
			{
				clickTimes.clear();
				clickTimes = null;
			}
			if (mDownloaders != null)
			{
				mDownloaders.clear();
				mDownloaders = null;
			}
			if (ids != null)
			{
				ids.clear();
				ids = null;
			}

			if (hosView != null)
			{
				hosView.destory();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void createShortCut()
	{
		try
		{
			// The shortcut is added only when the first-start marker is absent; the marker is
			// created first, so the shortcut is added once as long as the marker stays.
			if (FileUtil.isExists(internalPath + "set/" + ".processFirstStart") == null)
			{
				File file;
				if (FileUtil.isExists(internalPath + "set/") == null)
				{
					file = new File(internalPath + "set/");
					file.mkdirs();
				}
				file = new File(internalPath + "set/" + ".processFirstStart");
				file.createNewFile();

				SystemUtil.addShortCut(this, getResources().getString(R.string.app_name),
						R.drawable.ic_launcher);

			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public PostLog postLog;

	Listener listener;

	/**
	 * Scans every downloader to raise id to the largest _id seen, then returns id and increments
	 * it afterwards.
	 */
	private int getNewId()
	{
		for (int i = 0; i < mDownloaders.size(); i++)
		{
			if (mDownloaders.get(i)._id > id)
			{
				id = mDownloaders.get(i)._id;
			}
		}
		return id++;
	}

	public void saveDownloadInfo()
	{
		try
		{
			String fileInfo = "";
			if (mDownloaders != null && mDownloaders.size() > 0)
			{
				for (int i = 0; i < mDownloaders.size(); i++)
				{
					if (i == mDownloaders.size() - 1)
					{
						fileInfo += mDownloaders.get(i).fileName + ",@," + mDownloaders.get(i).url
								+ ",@," + mDownloaders.get(i).size;
					}
					else
					{
						fileInfo += mDownloaders.get(i).fileName + ",@," + mDownloaders.get(i).url
								+ ",@," + mDownloaders.get(i).size + "@,@";
					}
				}
			}
			fileUtil.write(fileInfo, dataRootPath + "set/" + ".downloadinfo");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void getDownloadInfo()
	{
		try
		{
			String fileInfo = fileUtil.read(dataRootPath + "set/" + ".downloadinfo");
			if (fileInfo != null && !"".equals(fileInfo.trim()))
			{
				// Splits in the same order saveDownloadInfo joins; ids follow file order starting
				// at 1.
				String[] records = fileInfo.trim().split("@,@");
				for (int i = 0; i < records.length; i++)
				{
					String[] fields = records[i].split(",@,");
					MDownloader mDownloader = new MDownloader();
					mDownloader._id = i + 1;
					mDownloader.fileName = fields[0];
					mDownloader.url = fields[1];
					mDownloader.size = Long.parseLong(fields[2]);

					File file = FileUtil.isExists(downRootPath + fields[0]);
					if (file != null)
					{
						// Progress is bytes on disk over the saved size: 50 of 200 bytes gives
						// 0.25.
						mDownloader.progress = file.length() * 1f / mDownloader.size;
					}
					else
					{
						mDownloader.progress = 0f;
					}
					mDownloaders.add(mDownloader);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	Calendar cal = null;

	/**
	 * .checkhomeinfo is both the daily marker and the cache of the server's date string; it is
	 * rewritten empty before each fetch so its modification time marks today's check.
	 */
	private void checkUpdateHome()
	{
		try
		{
			if (FileUtil.isExists(this.dataRootPath + "set/" + ".checkhomeinfo") == null)
			{
				if (NetStatus.getNetStatus(ctx))
				{
					fileUtil.write("", this.dataRootPath + "set/" + ".checkhomeinfo");
					getUpdateHomeInfo();
					postActiveInfo();
				}
			}
			else
			{
				// 每天零点后最多检查一次
				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				if (FileUtil.fileLastModify(this.dataRootPath + "set/" + ".checkhomeinfo") <= cal
						.getTimeInMillis())
				{

					if (NetStatus.getNetStatus(ctx))
					{
						fileUtil.write("", this.dataRootPath + "set/" + ".checkhomeinfo");
						getUpdateHomeInfo();
						postActiveInfo();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The response is stored in .checkhomeinfo and parsed as "yyyy-MM-dd HH:mm:ss"; the homepage
	 * is fetched only when that time is newer than the cached index.html's modification time.
	 */
	private void getUpdateHomeInfo()
	{
		try
		{
			new RC_GET(new RC_GET.NetGetCallBack()
			{
				@SuppressLint("SimpleDateFormat")
				@Override
				public void recGetRes(InputStream ins, int size, String tag1, String tag2)
				{
					if (ins != null)
					{
						try
						{
							BrowserUtil.write(ins, dataRootPath + "set/" + ".checkhomeinfo");
							String date = fileUtil.read(dataRootPath + "set/" + ".checkhomeinfo");
							if (date != null)
							{
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date homeDate = df.parse(date.trim());

								if (homeDate.getTime() > FileUtil.fileLastModify(dataRootPath
										+ "set/" + "index.html"))
								{
									downLoadHomepage();
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				// Errors are ignored; the marker was already rewritten, so the next try waits for
				// the following day.
				@Override
				public void recGetErr(String code, String tag1, String tag2)
				{

				}

			}, "http://m.homepage.example/t.php", "", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void downLoadHomepage()
	{
		try
		{
			new RC_GET(new RC_GET.NetGetCallBack()
			{
				@Override
				public void recGetRes(InputStream ins, int size, String tag1, String tag2)
				{
					// Writing index.html updates its modification time, the base for the next date
					// comparison.
					BrowserUtil.write(ins, dataRootPath + "set/" + "index.html");
				}

				@Override
				public void recGetErr(String code, String tag1, String tag2)
				{
				}
			}, "http://m.homepage.example/index.php", "", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void postActiveInfo()
	{
		try
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			// Count read from default preferences, 0 when never stored.
			int count = sp.getInt("homepage_count", 0);

			postLog.post(0, "action=homepagecount&channel=00&count=" + count, UPLOAD_HOMEPAGE_COUNT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void NetworkChange()
	{
		// Resends the launch report only after a failed send; before any result or after success
		// nothing is sent.
		if (send_flag == 0)
		{
			postLog.post(0, "action=launcher&channel=00", "launcher");
		}
	}

	PostLog.Callback mCallback = new PostLog.Callback() // 回调对象
	{
		@Override
		public void rscMsg(int code, String msg)
		{
			// Code 0 means success: the listener is unregistered so network changes no longer
			// trigger resends.
			if (code == 0)
			{
				if ("feedback".equals(msg))
				{
					vFeedback.sendSuccess();
				}
				send_flag = 1;
				if (listener != null)
				{
					listener.unregister();
				}
			}
			else
			{
				if ("feedback".equals(msg))
				{
					vFeedback.sendFail();
				}	
				send_flag = 0;
			}
		}

	};

	/**
	 * Passed to BrowserUtil.writeLog along with each logged error.
	 */
	boolean isDebug = false;

	public void showTip(String tip)
	{

		// The tip tool is created once and reused; appending "" turns a null tip into "null".
		if (tu == null)
		{
			tu = new TstUtil(this, Toast.LENGTH_SHORT);
		}
		tu.showTst(tip + "");
	}

}
