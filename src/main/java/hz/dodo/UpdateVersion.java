/*
 * Checks a server for a newer build of the running app, downloads the APK to external storage and
 * asks the user to install it through dialogs. One constructor only packs its settings into extras
 * and starts LaunchService; the other keeps those settings, registers a cancel receiver, and then
 * toCheckVersion sends a GET request through RC_GET after a one-second delay. Replies come back
 * through recGetRes or recGetErr, told apart by tag, and prompts are handed through a Handler to
 * handleMessage, which opens UpdateDialog. Every path that ends broadcasts "stopService", and the
 * isContinue flag is shared between the receiver and the download loop in write.
 */
package hz.dodo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更新版本.
 */
public class UpdateVersion implements Handler.Callback,
		RC_GET.NetGetCallBack {

	final String table_name = "hzdodo_version_update";
	final String url_update = "http://www.update-server.example/update1.php";
	final String t_update_version = "t_update_version";
	final String t_getapk = "t_getapk";
	final String t_updateing = "t_updateing";
	String action = "";
	/**
	 * A "cancel_down" broadcast clears isContinue; the read loop in write checks it before each
	 * chunk and then returns 2.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context con, Intent intent) {
			if (intent != null) {
				try {
					action = intent.getAction();
					if ("cancel_down".equals(action)) {
						isContinue = false;
						Logger.d("取消下载");
					}
				} catch (Exception e) {
					Logger.d("UpdateVersion onReceive :" + e.toString());
				}
			}
		}
	};

	Context ctx;

	Intent intent;
	FileUtil fu;

	int fw;
	int fh;
	Intent stopServiceIntent;
	String url;
	String log;
	String v_code, v_name;
	int isForce;
	boolean isAuto;
	String channel;
	NotificationUtil nfu;
	private UpdateDialog ud;
	Timer timer;
	TimerTask tt_update;
	String pkgname;
	String sdpath;
	int curversion;
	String code;
	Intent it0;
	Handler handler;
	int icon, pb, progress_view, tv_name, tv_size, tv_precent;
	int NormalDialogStyle;
	boolean isWifi;

	int netType;
	String abspath;
	boolean isContinue;

	/**
	 * 有网络提示界面的构造方法.
	 * 
	 * @param channel
	 *            安装渠道
	 * @param fw
	 *            宽
	 * @param fh
	 *            高
	 * @param isWifi
	 *            wifi网络自动升级
	 * @param icon
	 *            notification 图标
	 * @param pb
	 *            notification progressbar
	 * @param progress_view
	 *            notification view layout
	 * @param tv_name
	 *            notification view tv_name
	 * @param tv_size
	 *            notification view tv_size
	 * @param tv_precent
	 *            notification view tv_precent
	 * @param NormalDialogStyle
	 *            升级弹框样式
	 */
	public UpdateVersion(Context main,
			String channel, int fw, int fh, boolean isWifi, boolean isAuto,

			int icon, int pb, int progress_view,

			int tv_name, int tv_size, int tv_precent,

			int NormalDialogStyle

	) {
		// Exceptions are only logged, so a failure here leaves the later fields unset. When not in
		// auto mode, the wait page is shown at once.
		try {
			Logger.i("初始化版本更新类");
			this.ctx = main;
			this.fw = fw;
			this.fh = fh;
			this.channel = channel;
			this.isWifi = isWifi;
			this.isAuto = isAuto;

			this.icon = icon;
			this.pb = pb;
			this.progress_view = progress_view;
			this.tv_name = tv_name;
			this.tv_size = tv_size;
			this.tv_precent = tv_precent;

			this.NormalDialogStyle = NormalDialogStyle;

			fu = new FileUtil();
			stopServiceIntent = new Intent("stopService");
			it0 = new Intent("up_info");
			IntentFilter it = new IntentFilter();
			it.addAction("cancel_down");
			main.registerReceiver(receiver, it);
			if (!isAuto) {
				showWaitPage();
			}
		} catch (Exception e) {
			Logger.e("UpdateVersion:" + e.toString());
		}
	}

	/**
	 * 启动更新服务的构造方法.
	 * 
	 * @param channel
	 *            安装渠道
	 * @param isAuto
	 *            进入程序后是否自动升级
	 * @param fw
	 *            宽
	 * @param fh
	 *            高
	 * @param icon
	 *            notification 图标
	 * @param pb
	 *            notification progressbar
	 * @param progress_view
	 *            notification view layout
	 * @param tv_name
	 *            notification view tv_name
	 * @param tv_size
	 *            notification view tv_size
	 * @param tv_precent
	 *            notification view tv_precent
	 * @param NormalDialogStyle
	 *            升级弹框样式
	 */
	public UpdateVersion(Context main,
			String channel, boolean isAuto,
			int fw, int fh,

			int icon, int pb, int progress_view,

			int tv_name, int tv_size, int tv_precent,

			int NormalDialogStyle

	) {
		// When LaunchService is already running, this returns without starting a second check.
		// Otherwise every argument goes into it0 as an extra for the service.
		try {
			if (PkgMng.isRunningService(main, "hz.dodo.LaunchService")) {
				Logger.d("更新版本正在进行中,返回");
				return;
			}
			it0 = new Intent(main, LaunchService.class);
			it0.putExtra("fw", fw);
			it0.putExtra("fh", fh);
			it0.putExtra("channel", channel);
			it0.putExtra("isAuto", isAuto);
			it0.putExtra("icon", icon);
			it0.putExtra("pb", pb);

			it0.putExtra("progress_view", progress_view);
			it0.putExtra("tv_name", tv_name);
			it0.putExtra("tv_size", tv_size);
			it0.putExtra("tv_precent", tv_precent);

			it0.putExtra("NormalDialogStyle", NormalDialogStyle);
			// The network code overrides the isWifi argument: 1 gives true and 2 or 3 give false;
			// with no connection (0) the field keeps its default of false.
			netType = getNetStatus(main);
			if (netType == 1) {
				isWifi = true;
			} else if (netType > 1) {
				isWifi = false;
			}
			it0.putExtra("isWifi", isWifi);
			main.startService(it0);
		} catch (Exception e) {
			Logger.e("UpdateVersion:" + e.toString());
		}
	}

	public void toCheckVersion() {
		// The handler is created right after the request is scheduled. The one-second timer delay
		// gives it time to exist before downloadSuccess or wakeup posts to it.
		try {
			sdpath = SDCard.getSDCardRootPath(ctx);
			if (sdpath != null) {
				checkVersion(sdpath);
				handler = new Handler(this);
			} else {
				dismissWaitPage("未取到sd卡");
				Logger.i("未取到sd卡");
				ctx.sendBroadcast(stopServiceIntent);
			}
		} catch (Exception e) {
			Logger.e("toCheckVersion:" + e.toString());
		}
	}

	private void checkVersion(String sdpath) {
		try {
			pkgname = ctx.getPackageName();
			// Builds the download path from the last package segment and the installed
			// versionCode: sdpath "/sdcard", package "hz.dodo.app" and version 12 give
			// "/sdcard/dodo/apk/app_12.apk".
			curversion = ctx.getPackageManager().getPackageInfo(pkgname,
					PackageManager.GET_ACTIVITIES).versionCode;
			it0.putExtra("pkgname", pkgname);
			abspath = sdpath + "/dodo/apk/"
					+ pkgname.substring(pkgname.lastIndexOf(".") + 1)
					+ "_" + curversion + ".apk";
		} catch (Exception e1) {
			Logger.e("获取当前版本号失败=" + e1.toString());
			dismissWaitPage("检测失败,请稍后再试...");
			ctx.sendBroadcast(stopServiceIntent);
			return;
		}
		if (timer == null) {
			// A daemon timer, so its thread never keeps the process alive.
			timer = new Timer(true);
		}
		tt_update = new TimerTask() {
			@Override
			public void run() {
				Logger.i("执行更新版本的操作");
				// abspath travels as tag2 and comes back in recGetRes, where the silent download
				// reuses it.
				new RC_GET(UpdateVersion.this, url_update
						+ "?v_code=" + curversion
						+ "&pkg=" + pkgname
						+ "&channel=" + channel,
						t_update_version, abspath);
				Logger.i("保存进行中的变量为true");
			}
		};
		timer.schedule(tt_update, 1000);
	}

	@Override
	public void recGetRes(InputStream is, int size, String tag1, String tag2) {
		try {
			// The reply is "NA" when there is no update; otherwise it holds key=value pairs joined
			// by '&', for example "v_code=13&v_name=1.3&isforce=0&updatelog=a;b". In auto mode the
			// success broadcast goes out before the body is parsed.
			if (t_update_version.equals(tag1)) {
				if (isAuto) {
					intent = new Intent(ctx.getPackageName() + "auto_update_success");
					ctx.sendBroadcast(intent);
				}
				byte[] btarray = getByte(is);
				if (btarray != null) {
					String body = new String(btarray, "UTF-8").trim();
					// An empty body makes charAt(0) throw, and the outer catch reports a failed
					// check.
					if (body.charAt(0) == '\uFEFF') {
						body = body.substring(1);
					}
					// This removes every whitespace character, including those inside updatelog
					// values.
					body = body.replaceAll("\\s", ""); // 去除空字符
					if (!"NA".equals(body)) {
						String[] strs = body.split("&");
						for (int i = 0; i < strs.length; i++) {
							if (strs[i].startsWith("updatelog")) {
								log = strs[i].substring(strs[i].indexOf("=") + 1);
							} else if (strs[i].startsWith("url")) {
								url = strs[i].substring(strs[i].indexOf("=") + 1);
							} else if (strs[i].startsWith("v_code")) {
								v_code = strs[i].substring(strs[i].indexOf("=") + 1);
							} else if (strs[i].startsWith("v_name")) {
								v_name = strs[i].substring(strs[i].indexOf("=") + 1);
							} else if (strs[i].startsWith("isforce")) {
								// A non-numeric isforce value throws into the outer catch and ends
								// the check.
								isForce = Integer.parseInt(strs[i]
										.substring(strs[i].indexOf("=") + 1));
							}
						}
						// A missing or non-numeric v_code, or a non-numeric skipped-version file,
						// reports the failure and ends the check here.
						int netcode = -1;
						try {
							netcode = Integer.valueOf(v_code);
							// 此版本已设为不自动升级
							if (isAuto) {
								// The skip file at sdpath/dodo/pkgname holds a version code
								// written by noWakeup; when it matches the server version, an auto
								// check stops without any prompt.
								code = fu.read(sdpath + "/dodo/" + pkgname);
								if (code != null) {
									code = code.trim();
								}
								if (code != null) {
									if (netcode == Integer.parseInt(code)) {
										Logger.d("此版本不自动升级");
										ctx.sendBroadcast(stopServiceIntent);
										return;
									}
								}
							}
						} catch (Exception e1) {
							Logger.e("网络取回来的版本号出错=" + e1.toString());
							dismissWaitPage("检测失败,请稍后再试");
							ctx.sendBroadcast(stopServiceIntent);
							return;
						}
						// Only a server version strictly newer than the installed one continues.
						// Equal or older codes get the failure toast.
						if (curversion > -1 && netcode > -1 && netcode > curversion) {
							int downloadcode = -1;
							try {
								// getPackageArchiveInfo returns null when no file exists, and the
								// resulting exception leaves downloadcode at -1.
								downloadcode = ctx.getPackageManager().getPackageArchiveInfo(abspath, PackageManager.GET_ACTIVITIES).versionCode;
							} catch (Exception e) {
								Logger.e("本地没有已下载的apk");
							}
							// A file already downloaded at abspath whose versionCode is at least
							// netcode and whose signature matches skips the download and goes
							// straight to the install prompt.
							if (downloadcode >= netcode && hasInstalledSignature(abspath)) {
								this.downloadSuccess(v_name, abspath, log);
								this.ctx.sendBroadcast(stopServiceIntent);
								return;
							}
							// 自动升级
							if (isAuto) {
								// wifi网络自动升级
								if (isWifi) {
									code = fu.read(sdpath + "/dodo/" + pkgname);
									if (code != null) {
										code = code.trim();
									}
									if (code != null) {
										if (netcode == Integer.parseInt(code)) {
											Logger.d("此版本不自动升级");
											ctx.sendBroadcast(stopServiceIntent);
											return;
										}
									}
									// 进入无提示软件升级
									new RC_GET(this, url, t_getapk, tag2);
								}
								// 弹出对话框提示自动升级
								else {
									// Auto mode off Wi-Fi asks the user first instead of
									// downloading.
									wakeup(v_name, abspath, log);
								}
							}
							// 不自动升级的情况下则弹出对话框供用户选择是否更新
							else {
								wakeup(v_name, abspath, log);
							}
						} else {
							dismissWaitPage("检测失败,请稍后再试");
							ctx.sendBroadcast(stopServiceIntent);
						}
					} else {
						Logger.d("不需要更新");
						dismissWaitPage("当前为最新版本,无需更新");
						ctx.sendBroadcast(stopServiceIntent);
					}
				} else {
					dismissWaitPage("检测失败,请稍后再试");
					ctx.sendBroadcast(stopServiceIntent);
				}
			} else if (t_getapk.equals(tag1)) {
				// The notification title is the first ';'-separated part of the update log; a null
				// log throws into the catch below.
				nfu = new NotificationUtil(ctx, 1, log.split(";")[0], null,
						abspath, icon, pb, progress_view, tv_name);
				int rescode = write(is, size, abspath);
				if (rescode == 0) {
					this.downloadSuccess(v_name, abspath, log);
				} else if (isContinue) {
					Logger.d("下载失败");
					nfu.setProgress(-1, tv_size, pb, tv_precent);
				}
				Logger.i("下载完成,退出");
				ctx.sendBroadcast(stopServiceIntent);
			}
		} catch (Exception e1) {
			Logger.e("网络数据返回解析出错=" + e1.toString());
			dismissWaitPage("检测失败,请稍后再试");
			ctx.sendBroadcast(stopServiceIntent);
		}
	}

	@Override
	public void recGetErr(String code, String tag1, String tag2) {
		// Any network error, for the check or the APK, ends the whole run.
		Logger.i("下载出错,退出," + code);
		dismissWaitPage("检测失败,请稍后再试");
		ctx.sendBroadcast(stopServiceIntent);
	}

	/**
	 * Reads the whole reply into memory in 5120-byte chunks and returns null on a read error,
	 * which the caller treats as a failed check.
	 */
	private byte[] getByte(InputStream is) {
		try {
			ByteArrayOutputStream babuf = new ByteArrayOutputStream();
			byte[] buf = new byte[5120];
			int i = -1;
			while ((i = is.read(buf)) != -1) {
				babuf.write(buf, 0, i);
			}
			return babuf.toByteArray();
		} catch (Exception e) {
			System.out.println("net work get byte[] error: " + e.toString());
		}
		return null;
	}

	/**
	 * Code 0 asks handleMessage for the install prompt. The payload is "v_name&abspath&log" joined
	 * by '&'.
	 */
	private final void downloadSuccess(String v_name, String abspath, String log) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = v_name + "&" + abspath + "&" + log;
		handler.sendMessage(msg);
	}

	/**
	 * Code 1 asks for the upgrade prompt, with the same payload layout as downloadSuccess.
	 */
	private final void wakeup(String v_name, String abspath, String log) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = v_name + "&" + abspath + "&" + log;
		handler.sendMessage(msg);
	}

	void reqApk() {
		// The tag2 "apk" plays no part: the t_getapk branch always writes to abspath.
		new RC_GET(this, url, t_getapk, "apk");
	}

	/**
	 * dialogType is not read. A forced update (isforce=1) broadcasts type 4 on it0. Otherwise auto
	 * mode stores v_code in the skip file, so later auto checks stop at that version.
	 */
	void noWakeup(int dialogType) {
		try {
			if (isForce == 1) {
				it0.putExtra("type", 4);
				ctx.sendBroadcast(it0);
				Logger.d("退出客户端");
			} else {
				if (isAuto) {
					fu.write(v_code, sdpath + "/dodo/" + pkgname);
					Logger.d("该版本不再提示升级");
				} else {
					Logger.d("取消操作");
				}
			}
			ctx.sendBroadcast(stopServiceIntent);
		} catch (Exception e) {
			Logger.e("noWakeup:" + e.toString());
		}
	}

	/**
	 * Runs on the looper of the thread that called toCheckVersion. Both cases first close the wait
	 * page without a toast, then stop quietly in auto mode when the skip file names this version.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			dismissWaitPage(null);
			switch (msg.what) {
			case 0:
				code = fu.read(sdpath + "/dodo/" + pkgname);
				if (code != null) {
					code = code.trim();
				}
				if (v_code.equals(code)) {
					if (code != null && isAuto) {
						it0.putExtra("type", 0);
						ctx.sendBroadcast(it0);
						Logger.d("此版本不更新");
						ctx.sendBroadcast(stopServiceIntent);
						break;
					}
				}
				// 弹出对话框
				ud = new UpdateDialog(ctx, this, NormalDialogStyle, "安装提示",
						(String) (msg.obj), fw, fh, 0, isAuto);
				// The system-alert window type lets the dialog appear from a non-activity context
				// such as a service.
				ud.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				ud.show();
				break;
			case 1:
				code = fu.read(sdpath + "/dodo/" + pkgname);
				if (code != null) {
					code = code.trim();
				}
				if (v_code.equals(code)) {
					if (code != null && isAuto) {
						it0.putExtra("type", 0);
						ctx.sendBroadcast(it0);
						Logger.d("此版本不更新");
						ctx.sendBroadcast(stopServiceIntent);
						break;
					}
				}
				// 弹出对话框
				ud = new UpdateDialog(ctx, this, NormalDialogStyle, "升级提示",
						(String) (msg.obj), fw, fh, 1, isAuto);
				ud.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				ud.show();
				break;
			}
		} catch (Exception e) {
			Logger.e("upv handleMessage:" + e.toString());
		}
		return true;
	}

	/**
	 * 写入下载的apk. 返回 0 成功, 1 失败, 2 取消下载
	 */
	public int write(InputStream filefis, int size, String abspath) {
		FileOutputStream fos = null;
		// isContinue is reset here, so a cancel received before the download started has no
		// effect.
		isContinue = true;
		int complete = 0;
		try {
			Logger.i("写文件路径:" + abspath);
			File dirfile = new File(abspath.substring(0,
					abspath.lastIndexOf("/")));
			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}
			// Data goes to a ".hdd" temporary file that is renamed only after the length check, so
			// an unfinished download never sits at abspath.
			File filetmp = new File(abspath + ".hdd");
			if (filetmp.exists()) {
				filetmp.delete();
			}
			if (filetmp.createNewFile()) {
				int writed = 0;
				fos = new FileOutputStream(filetmp, true);
				ByteArrayOutputStream babuf = new ByteArrayOutputStream();
				byte[] buf = new byte[5120];
				int i = -1;
				while ((i = filefis.read(buf)) != -1) {
					if (isContinue) {
						babuf.write(buf, 0, i);
						writed += i;
						complete += i;
						// Buffered data is flushed to disk every 64 KiB, and progress is updated
						// then: 131072 of 524288 bytes gives 25.
						if (writed >= 65536) {
							fos.write(babuf.toByteArray());
							babuf.reset();
							writed = 0;
							if (size > 0) {
								if (isContinue) {
									int progress = (int) (((float) complete / size) * 100);
									nfu.setProgress(progress, tv_size,
											this.pb, this.tv_precent);
								}
							}
						}
					} else {
						// A cancel leaves the partial temporary file in place; the finally block
						// still closes the stream.
						return 2;
					}
				}
				try {
					fos.write(babuf.toByteArray());
				} catch (Exception e) {
					Logger.e("最后一部分不用写=" + e.toString());
				}
				// A negative size means the length is unknown and skips the comparison; otherwise
				// any mismatch fails.
				if (size >= 0) {
					if (size != filetmp.length()) {
						return 1;
					}
				}
				File file = new File(abspath);
				if (file.exists()) {
					file.delete();
				}
				boolean isRenamed = filetmp.renameTo(file);
				if (!isRenamed) {
					return 1;
				} else if (!hasInstalledSignature(abspath)) {
					Logger.e("apk签名与当前应用不一致");
					file.delete();
					return 1;
				} else {
					nfu.setProgress(100, tv_size, this.pb, this.tv_precent);
				}
			} else {
				return 1;
			}
			return 0;
		} catch (Exception e) {
			Logger.e("FileUtil write(filefis...) error: " + e.toString());
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e1) {
					Logger.e("write(fos)=" + e1.toString());
				}
			}
		}
		// Reached only through an exception; write reports it as a failure (1).
		return 1;
	}

	/**
	 * apk 包名与签名是否与当前安装的应用一致.
	 */
	private boolean hasInstalledSignature(String apkpath) {
		// True only when the archive has the same package name as this app and both signature sets
		// contain each other; a missing archive, missing signatures or any error gives false.
		try {
			PackageManager pm = ctx.getPackageManager();
			String name = ctx.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkpath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !name.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(name,
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			List<Signature> a = Arrays.asList(archive.signatures);
			List<Signature> b = Arrays.asList(installed.signatures);
			return a.containsAll(b) && b.containsAll(a);
		} catch (Exception e) {
			Logger.e("hasInstalledSignature:" + e.toString());
		}
		return false;
	}

	/**
	 * 得到当前网络的状态. 0 未连接 1 为wifi网络 2 EDGE移动网络 3 其他移动网络
	 * 
	 * @param context
	 */
	public int getNetStatus(Context context) {
		// Connected network types other than mobile and Wi-Fi also return 0.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
					return 2;
				}
				return 3;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
		}
		return 0;
	}

	public void showWaitPage() {
		try {
			// Broadcasts a request to show the waiting screen; the receiver sits elsewhere in the
			// app.
			Intent intent = new Intent("com.lantatix.show");
			ctx.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.e("showWaitPage" + e.toString());
		}
	}

	/**
	 * The dismiss broadcast is always sent. The toast goes out only in manual mode with non-null
	 * info, so passing null just closes the wait page.
	 */
	public void dismissWaitPage(String info) {
		try {
			intent = new Intent("com.lantatix.dismiss");
			ctx.sendBroadcast(intent);
			if (!isAuto) {
				if (info != null) {
					intent = new Intent("showtoast");
					pkgname = ctx.getPackageName();
					intent.putExtra("info", info);
					intent.putExtra("pkgname", pkgname);
					ctx.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			Logger.e("dismissWaitPage" + e.toString());
		}
	}
}
