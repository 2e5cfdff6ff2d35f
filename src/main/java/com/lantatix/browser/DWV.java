/*
 * Runs one browser tab. It paints the address bar and the five-button bottom bar directly on its
 * canvas, places an address input and a MWebView between them, and maps raw touch coordinates onto
 * those painted buttons. The web clients built in getWebView write load progress, title and load
 * state into shared fields (progress, btnType, bShowStopState), and then request a redraw so that
 * onDraw can pick the matching icons. Typed input goes from openUrl to setUrl. Finished pages are
 * appended to a per-day history file, which setAutoEditContent later reads back as host-name
 * suggestions. The window list and menu overlays are added as child views or as a popup and are
 * taken down by removeAllAddView or by the dismiss listener.
 */
package com.lantatix.browser;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import hz.dodo.DEdit;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.StrUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DWV extends RelativeLayout implements
		DEdit.Callback {
	/**
	 * The raw positions of the current gesture. ACTION_MOVE keeps updating touchLastX/Y so that
	 * each step adds only the distance since the previous event.
	 */
	float touchDownX, touchDownY, touchLastX, touchLastY, touchMoveX,
			touchMoveY, touchUpX, touchUpY;
	/**
	 * Set only on ACTION_DOWN and reset to -1 on ACTION_UP. The draw methods use it to pick the
	 * pressed ("_s") bitmap of the matching button.
	 */
	int selIndex = -1; // 触摸时选中的按钮：-1没有选中按钮，1地址栏右侧按钮，2后退，3前进，4菜单，5多窗口，6主页
	/**
	 * Changed by the address-field focus and text listeners, by the page start/finish/error
	 * callbacks and by goHome. Both the icon drawn at the right of the address bar and the action
	 * on tapping it depend on this value.
	 */
	int btnType = 1;// 地址栏右侧按钮类型：1打开网址，2停止，3刷新，4搜索
	/**
	 * Kept in the range 0..1 as newProgress/100. It is reset to 0 when a page finishes or is
	 * stopped, and drawAddressBar draws the progress strip only while it is below 1.
	 */
	float progress;// 页面加载进度
	Bitmap open, refresh, search, home, back, forward, stop, menu, neww,
			addressProgress, addressInputBg, addressBg, privateBmp;// 地址栏与导航栏的图片
	/**
	 * All derived once in the constructor from the size it is given, not from measured layout, so
	 * the view assumes it always has exactly that size.
	 */
	int viewWidth, viewHeight, viewWidthHalf, viewHeightHalf, titleHeight,
			bottomHeight, padding, margin, cornerRadiusLarge, cornerRadius;// 当前页面的宽、高、宽的一半、高的一半、标题高度、底部导航栏高度、
																			// 文字内边距、按钮外边距、地址栏半高、圆角
	float movedx, movedy, sill;
	String nwvSize;// 窗体个数
	boolean exit, bShowNewWindow = true, bShowMenuView = true, bEditFoucs = false,// bShowNewWindow为true时点击可展开多窗口界面，bEditFoucs地址输入框是否有焦点
			bShowStopState = false,// 已经切换到停止状态，这要为了解决：当前页面已经加载完成后（此时已经变成继续按钮），加载一图片，此时本应该继续按钮不应该变成停止按钮
			bPrivate = false,// 是否不保存浏览记录
			isPrivateMode = false;// 是否处于私密浏览模式
	/**
	 * Overwritten by the context-menu listener with the hit-test extra on every long press, even
	 * for hit types that add no menu items.
	 */
	String targetUrl = "";// 长按的超链接地址
	/**
	 * The web view this tab owns. The callbacks compare their view argument with this field before
	 * touching tab state.
	 */
	MWebView webview;// 页面加载控件
	EditText autoEdit;// 地址输入框
	Paint paint;
	Rect rect; // 方形
	RectF rectf; // 圆角
	VMenu menuView;// 菜单视图
	VLabel labelView;
	Dialog searchDialog, singleEditDialog, editDialog, labelDialog,
			downloadDialog;
	PopupWindow menuPop;
	BrowserAt browser;
	FileUtil fileUtil;
	String cachePath, hosPath, iconPath, priHosPath, dataPath;// 缓存根目录，历史记录根目录，图标根目录，私密历史记录根目录，数据目录
	Calendar calendar;
	/**
	 * The latest favicon received. goBack, goForward and goHome clear it.
	 */
	Bitmap icon;
	/**
	 * Present while the window list is open; bShowNewWindow is false during that time. bgView is
	 * the backdrop added under either overlay.
	 */
	VNW nwview;
	VBg bgView;
	String homeUrl;
	Calendar cal;
	ImgMng imageManager;
	/**
	 * Fullscreen video state: a non-null mCustomView means a custom view is currently shown in
	 * mFullscreenContainer on the window's decor view.
	 */
	WebChromeClient.CustomViewCallback mCustomViewCallback;
	FullscreenHolder mFullscreenContainer;
	FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	View mCustomView;

	/**
	 * A black full-size frame that holds a page's fullscreen video view and consumes every touch
	 * that reaches it, so touches do not fall through to the browser UI underneath.
	 */
	static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	/**
	 * Leaves every field unset. Only the (BrowserAt, int, int) constructor builds the bars, paths
	 * and web view.
	 */
	protected DWV(Context context) {
		super(context);
	}

	/**
	 * Derives all geometry from w and h. For example, 720x1280 gives titleHeight 106, bottomHeight
	 * 106, padding 10, margin 20, cornerRadiusLarge 30 and cornerRadius 8. Setup runs in a fixed
	 * order: sizes, then paths, then the address field, then homeUrl, then the web view.
	 */
	public DWV(BrowserAt browser, int w, int h) {
		super(browser);
		try {
			// A ViewGroup skips onDraw by default. Without this call neither bar would ever be
			// painted.
			setWillNotDraw(false);
			paint = PaintUtil.paint;
			this.browser = browser;
			viewWidth = w;
			viewHeight = h;

			viewWidthHalf = (int) (w * 0.5f);
			viewHeightHalf = (int) (h * 0.5f);
			titleHeight = h / 12;
			bottomHeight = h / 12;

			padding = h / 120;
			margin = w / 36;

			cornerRadiusLarge = w * 30 / 720;
			cornerRadius = w * 8 / 720;
			sill = HZDodo.sill;

			rect = new Rect();
			rectf = new RectF();
			fileUtil = new FileUtil();
			// History files live under the cache folder of browser.dataRootPath, while private
			// history lives in the app's internal files directory.
			cachePath = browser.dataRootPath + "cache/";
			calendar = Calendar.getInstance();
			hosPath = cachePath + "hostory/";
			iconPath = cachePath + "icon/";
			priHosPath = browser.getFilesDir().getAbsolutePath()
					+ File.separator + "hostory/";
			imageManager = ImgMng.getInstance(browser);
			addressBg = imageManager.getBmId(R.drawable.title_bg);
			privateBmp = imageManager.getBmId(R.drawable.privated);
			// The tab starts with the search button, which matches the empty address field shown
			// on the start page.
			btnType = 4;
			dataPath = BrowserUtil.getDataPath(browser);
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			setLayoutParams(layout);
			// Has to run after titleHeight and padding are set, because it uses both. It also adds
			// autoEdit as the first child, ahead of the web view.
			setEditText(browser, w);
			// A user index.html in the set folder becomes the home page. Otherwise the bundled
			// start page is used.
			if (FileUtil.isExists(browser.dataRootPath + "set/" + "index.html") != null) {
				homeUrl = "file:///" + browser.dataRootPath + "set/"
						+ "index.html";
			} else {
				homeUrl = "file:///android_asset/start.html";
			}
			// getWebView loads homeUrl immediately, so homeUrl has to be chosen before this call.
			webview = getWebView();
			// The size of browser.webviews drives the window count drawn on the new-window button
			// and the height of the window list.
			browser.webviews.add(webview);

			addView(webview);

			browser.clickTimes.add(System.currentTimeMillis());

			// The presence of the .privateUse marker file sets bPrivate. When it is set,
			// saveHosInfos records nothing for this tab.
			if (FileUtil.isExists(browser.dataRootPath + "set/" + ".privateUse") != null) {
				bPrivate = true;
			} else {
				bPrivate = false;
			}

			// Private mode sends history reads and writes to priHosPath and makes drawAddressBar
			// paint privateBmp.
			isPrivateMode = browser.fileUtil.readPrivate(browser, "private_mode") != null;
			webview.requestFocus();

		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(browser, "DVW_oncreate():" + e.toString(),
					browser.isDebug);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Builds the address field and its three listeners: focus swaps between URL and title, typing
     * picks search or open, and the keyboard action calls openUrl.
     */
    private void setEditText(final BrowserAt browser, int w) {
		autoEdit = new AutoCompleteTextView(browser);
		autoEdit.setBackgroundColor(Color.TRANSPARENT);
		autoEdit.setGravity(Gravity.CENTER_VERTICAL);
		autoEdit.setSelectAllOnFocus(true);
		// The font size from PaintUtil is in pixels. Dividing by density turns it into the scaled
		// unit that setTextSize(float) expects.
		autoEdit.setTextSize(PaintUtil.fontS_3 / browser.density);
		autoEdit.setHint("搜索或输入地址");
		autoEdit.setPadding(0, padding, 0, padding);
		autoEdit.setSingleLine();
		autoEdit.setTextColor(Color.BLACK);
		// With DONE as the IME action, the keyboard's action key reaches the editor-action
		// listener below, which calls openUrl.
		autoEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		((AutoCompleteTextView) autoEdit).setThreshold(1);
		// A threshold of 1 shows suggestions after the first typed character. setAutoEditContent
		// fills the adapter asynchronously.
		setAutoEditContent();
		// On gaining focus the field shows the full URL (empty on a home page) with all of it
		// selected. On losing focus it shows the page title again and restores refresh or stop.
		autoEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				bEditFoucs = hasFocus;
				if (hasFocus) {
					if (webview != null && webview.getUrl() != null) {
						if (isHomePage(webview)) {
							autoEdit.setText("");
						} else {
							autoEdit.setText(webview.getUrl());
							autoEdit.selectAll();
						}
					}
				} else {
					if (!isHomePage(webview)) {
						if (webview != null && webview.getTitle() != null)
							autoEdit.setText(webview.getTitle());
						// A progress of 0 or 1 means no load is running, so the refresh button is
						// shown. A value such as 0.4 means a load is in progress, so the stop
						// button is shown.
						if (progress == 0 || progress >= 1)
							btnType = 3;
						else
							btnType = 2;
					}
					postInvalidate();
				}
			}
		});
		// Reacts only while the field has focus, so that programmatic setText calls made by page
		// callbacks do not change the button.
		autoEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (bEditFoucs) {
					String httpurl = autoEdit.getText().toString();
					// The text counts as an address only if it contains a dot followed by at least
					// two letters. "news.org/x" picks open (1); "weather" or blank text picks
					// search (4).
					if (httpurl == null
							|| "".equals(httpurl.trim())
							|| !httpurl.matches(".*\\.[a-zA-Z]{2,}.*")) {
						btnType = 4;
					} else {
						btnType = 1;
					}
					postInvalidate();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,// 文本变化之前触发
					int after) {
			}

			public void afterTextChanged(Editable s) {// 文本变化之后触发
			}
		});
		// Returning true consumes every editor action, whatever actionId is reported.
		autoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (autoEdit != null)
					openUrl();
				return true;
			}
		});
		// Only the size is set here; onLayout places the field between viewWidth/12 and 5/6 of the
		// width.
		addView(autoEdit, new RelativeLayout.LayoutParams(w * 5 / 6, titleHeight));
	}

	/**
	 * Runs before the children are drawn. The web view then covers the middle strip, leaving the
	 * two painted bars visible.
	 */
	@Override
	protected void onDraw(Canvas cvs) {
		cvs.setDrawFilter(PaintUtil.pfd);
		cvs.drawColor(Color.WHITE);
		try {
			drawAddressBar(cvs);
			drawNavigationBar(cvs);
		} catch (Exception e) {
			Logger.e("onDraw()" + e.toString());
			BrowserUtil.writeLog(browser, "DVW_ondraw():" + e.toString(),
					browser.isDebug);
		}
	}

	/**
	 * Worked geometry at 720 x 106: the input box spans x 30..690 and y 23..83. The progress strip
	 * ends at 30 + progress*660, so it ends at 360 at half progress. The right button occupies x
	 * 630..670 and y 33..73.
	 */
	private void drawAddressBar(Canvas cvs) {
		paint.setColor(Color.WHITE);
		rect.set(0, 0, viewWidth, titleHeight);
		cvs.drawBitmap(addressBg, null, rect, null);
		// Centers the private-mode icon on x = viewWidth/48 (15 at width 720), to the left of the
		// input box.
		if (isPrivateMode) {
			int left = viewWidth / 48 - privateBmp.getWidth() / 2;
			int top = titleHeight / 2 - privateBmp.getHeight() / 2;
			cvs.drawBitmap(privateBmp, left, top, paint);
		}
		// The bitmaps are fetched from ImgMng on every draw rather than being cached in the fields
		// between frames.
		addressInputBg = imageManager.getBmId(
				R.drawable.address_input_bg);
		rect.set(viewWidth / 24, titleHeight / 2 - cornerRadiusLarge, viewWidth
				* 23 / 24, titleHeight / 2 + cornerRadiusLarge);
		cvs.drawBitmap(addressInputBg, null, rect, null);

		rectf.set(viewWidth / 24, titleHeight / 2 - cornerRadiusLarge,
				viewWidth * 23 / 24, titleHeight / 2 + cornerRadiusLarge);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff1a70ea);
		cvs.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// At progress 0 the rectangle has zero width, so nothing visible is drawn.
		if (progress < 1) {
			addressProgress = imageManager.getBmId(
							R.drawable.address_progress);
			rect.set(viewWidth / 24, titleHeight / 2 - cornerRadiusLarge,
					(int) (viewWidth / 24 + progress * viewWidth * 22.0f / 24),
					titleHeight / 2 + cornerRadiusLarge);
			cvs.drawBitmap(addressProgress, null, rect, paint);
		}
		paint.setColor(Color.WHITE);
		rect.set(viewWidth * 23 / 24 - viewWidth / 18 - margin, titleHeight / 2
				- viewWidth / 36, viewWidth * 23 / 24 - margin, titleHeight / 2
				+ viewWidth / 36);
		// Draws the icon matching btnType, in its pressed form while selIndex is 1. Any other
		// btnType value draws no button.
		if (btnType == 1) {
			if (selIndex == 1) {
				open = imageManager.getBmId(
						R.drawable.t_open_s);
			} else {
				open = imageManager.getBmId(
						R.drawable.t_open_n);
			}
			cvs.drawBitmap(open, null, rect, paint);
		} else if (btnType == 2) {
			if (selIndex == 1) {
				stop = imageManager.getBmId(
						R.drawable.t_stop_s);
			} else {
				stop = imageManager.getBmId(
						R.drawable.t_stop_n);
			}
			cvs.drawBitmap(stop, null, rect, paint);
		} else if (btnType == 3) {
			if (selIndex == 1) {
				refresh = imageManager.getBmId(
						R.drawable.t_refresh_s);
			} else {
				refresh = imageManager.getBmId(
						R.drawable.t_refresh_n);
			}
			cvs.drawBitmap(refresh, null, rect, paint);
		} else if (btnType == 4) {
			if (selIndex == 1) {
				search = imageManager.getBmId(
						R.drawable.t_search_s);
			} else {
				search = imageManager.getBmId(
						R.drawable.t_search_n);
			}
			cvs.drawBitmap(search, null, rect, paint);
		}
	}

	/**
	 * The bottom bar is five equal cells of viewWidth/5, inside a strip viewWidth/8 tall at the
	 * bottom (90 pixels at width 720): back, forward, menu, windows and home.
	 */
	private void drawNavigationBar(Canvas cvs) {
		paint.setColor(Color.WHITE);
		// Back and forward use the disabled bitmap ("_nd") when the history cannot move that way,
		// and then never show a pressed state.
		if (webview.canGoBack()) {
			if (selIndex == 2) {
				back = imageManager.getBmId(R.drawable.back_s);
			} else {
				back = imageManager.getBmId(R.drawable.back_ne);
			}
		} else {
			back = imageManager.getBmId(R.drawable.back_nd);
		}
		rect.set(0, viewHeight - viewWidth / 8, viewWidth / 5, viewHeight);
		cvs.drawBitmap(back, null, rect, paint);
		if (webview.canGoForward()) {
			if (selIndex == 3) {
				forward = imageManager.getBmId(
						R.drawable.forward_s);
			} else {
				forward = imageManager.getBmId(
						R.drawable.forward_ne);
			}
		} else {
			forward = imageManager.getBmId(
					R.drawable.forward_nd);
		}
		rect.set(viewWidth / 5, viewHeight - viewWidth / 8, viewWidth * 2 / 5,
				viewHeight);
		cvs.drawBitmap(forward, null, rect, paint);
		if (selIndex == 4) {
			menu = imageManager.getBmId(R.drawable.menu_s);
		} else {
			menu = imageManager.getBmId(R.drawable.menu_ne);
		}
		rect.set(viewWidth * 2 / 5, viewHeight - viewWidth / 8,
				viewWidth * 3 / 5, viewHeight);
		cvs.drawBitmap(menu, null, rect, paint);
		if (selIndex == 5) {
			neww = imageManager.getBmId(R.drawable.neww_s);
		} else {
			neww = imageManager.getBmId(R.drawable.neww_ne);
		}
		rect.set(viewWidth * 3 / 5, viewHeight - viewWidth / 8,
				viewWidth * 4 / 5, viewHeight);
		cvs.drawBitmap(neww, null, rect, paint);
		// The window count is written over the window button only when it is not 1. For example,
		// with 3 windows the text starts at 7/10 of the width minus three quarters of its measured
		// width. Two-digit counts are moved a further 2 pixels right.
		nwvSize = "" + browser.webviews.size();
		if (!"1".equals(nwvSize)) {
			paint.setColor(0xff1a70ea);
			paint.setTextSize(PaintUtil.fontS_4);
			if (nwvSize.length() > 1) {
				cvs.drawText(nwvSize, viewWidth * 7 / 10 - paint.measureText(nwvSize)*3/4+2, viewHeight - viewWidth / 16 + PaintUtil.fontHH_4 + viewHeight * 6 / 1200, paint);
			} else {
				cvs.drawText(nwvSize, viewWidth * 7 / 10 - paint.measureText(nwvSize)*3/4, viewHeight - viewWidth / 16 + PaintUtil.fontHH_4 + viewHeight * 6 / 1200, paint);
			}
		}
		if(isHomePage(webview)){
			home = imageManager.getBmId(R.drawable.home_nd);
		}else if (selIndex == 6) {
			home = imageManager.getBmId(R.drawable.home_s);
		} else {
			home = imageManager.getBmId(R.drawable.home_ne);
		}
		rect.set(viewWidth * 4 / 5, viewHeight - viewWidth / 8, viewWidth,
				viewHeight);
		cvs.drawBitmap(home, null, rect, paint);
	}

	/**
	 * Gets touches that land on the painted bars. ACTION_DOWN only records the press and
	 * highlights a button; ACTION_UP runs the action, unless the finger moved more than sill in
	 * the meantime.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			exit = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				touchLastX = touchDownX;
				touchLastY = touchDownY;
				movedx = 0;
				movedy = 0;
				// In the top bar only the right sixth of the width is live; x must exceed 600 at
				// width 720.
				if (event.getY() < titleHeight) {
					if (touchDownX > viewWidth * 5 / 6) {
						selIndex = 1;
						break;
					}
				} else {
					// The bottom zone starts at 11/12 of the height. The cell tests use strict
					// comparisons, so a press exactly on a border such as x = 144 at width 720
					// selects nothing.
					if (touchDownY > viewHeight * 11 / 12) {
						if (touchDownX < viewWidth / 5) {
							selIndex = 2;
							break;
						} else if (touchDownX > viewWidth / 5
								&& touchDownX < viewWidth * 2 / 5) {
							selIndex = 3;
							break;
						} else if (touchDownX > viewWidth * 2 / 5
								&& touchDownX < viewWidth * 3 / 5) {
							selIndex = 4;
							break;
						} else if (touchDownX > viewWidth * 3 / 5
								&& touchDownX < viewWidth * 4 / 5) {
							selIndex = 5;
							break;
						} else if (touchDownX > viewWidth * 4 / 5) {
							selIndex = 6;
							break;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = event.getX();
				touchUpY = event.getY();
				selIndex = -1;
				// When the gesture was a drag, no button action runs. The view is redrawn so that
				// the highlight removed by selIndex = -1 disappears.
				if (movedx > sill || movedy > sill) {// 由点击事件变为移动事件
					invalidate();
					return true;
				}
				if (event.getY() < titleHeight) {
					if (touchUpX > viewWidth * 5 / 6) {
						// Types 1 and 4 both call openUrl, which reads btnType itself to choose
						// between loading the address and searching.
						if (btnType == 1) {
							openUrl();
						} else if (btnType == 2) {
							if (webview != null)
								webview.stopLoading();
							// Clearing progress hides the loading strip at once, without waiting
							// for another progress callback.
							progress = 0;
						} else if (btnType == 3) {
							if (webview != null)
								webview.reload();
						} else if (btnType == 4) {// 搜索
							openUrl();
						}
					}
					
				} else {
					if (touchUpY > viewHeight * 11 / 12) {
						if (touchUpX < viewWidth / 5) {
							goBack();
						} else if (touchUpX > viewWidth / 5
								&& touchUpX < viewWidth * 2 / 5) {
							goForward();
						} else if (touchUpX > viewWidth * 2 / 5
								&& touchUpX < viewWidth * 3 / 5) {
							// The menu cell alternates: the first tap opens the popup and clears
							// bShowMenuView; the next tap only sets the flag back, so that a third
							// tap opens the menu again. It also closes the window list first.
							removeAllAddView();
							bShowNewWindow = true;
							if (bShowMenuView) {
								showMenuView();
								bShowMenuView = false;
							} else {
								bShowMenuView = true;
							}
						} else if (touchUpX > viewWidth * 3 / 5
								&& touchUpX < viewWidth * 4 / 5) {
							// The windows cell opens the list when it is closed and removes it
							// when it is open.
							if (bShowNewWindow) {
								showNewWindowView();
							} else {
								removeAllAddView();
							}
						} else if (touchUpX > viewWidth * 4 / 5) {
							webview.onPause();
								if(webview.getUrl() != null && !webview.getUrl().contains("file:///")){
								goHome();
							}
							webview.onResume();
						}
					}
				}
				// A release outside the windows cell closes the window list. A release outside the
				// menu cell re-arms the menu toggle. Both checks also run for releases in the top
				// bar.
				if (touchUpX < viewWidth * 3 / 5
						|| touchUpX > viewWidth * 4 / 5) {
					removeAllAddView();
				}
				if (touchUpX < viewWidth * 2 / 5 || touchUpX > viewWidth * 3 / 5)
					bShowMenuView = true;
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = event.getX();
				touchMoveY = event.getY();
				// Adds up absolute steps, so moving 5 pixels right and then 5 left gives movedx 10
				// even though the finger ends where it started.
				movedx = movedx + Math.abs(touchMoveX - touchLastX);
				movedy = movedy + Math.abs(touchMoveY - touchLastY);
				touchLastX = touchMoveX;
				touchLastY = touchMoveY;
				break;
			}
		} catch (Exception e) {
			Logger.e("onTouchEvent()" + e.toString());
			BrowserUtil.writeLog(browser, "DVW_onTouchEvent():" + e.toString(),
					browser.isDebug);
		}
		// Redraws after every event so that the pressed highlight follows selIndex.
		postInvalidate();
		return true;
	}

	/**
	 * Shows a VLabel in a cancelable dialog that ignores outside taps. The view's ltotalh sets the
	 * height, and the window is widened to viewWidth after show(). The local labelView hides the
	 * field of the same name, which this method leaves unchanged.
	 */
	public void showLabelView(String[] contents, int replaceIndex) {
		VLabel labelView = new VLabel(browser, viewWidth, viewHeight, contents,
				replaceIndex);
		labelDialog = new Dialog(browser, R.style.NormalDialogStyle);
		labelDialog.setContentView(labelView, new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, labelView.ltotalh));
		labelDialog.setCancelable(true);
		labelDialog.setCanceledOnTouchOutside(false);
		labelDialog.show();
		WindowManager.LayoutParams lp = labelDialog.getWindow().getAttributes();
		lp.width = viewWidth;
		labelDialog.getWindow().setAttributes(lp);
	}
	/**
	 * Same dialog pattern as showLabelView. Both input fields are given a numeric input type.
	 */
	public void showEditTextDialog(String title, String t1, String t2, String hint1,
			String hint2, EditTextDialog.Callback callback) {
		EditTextDialog editTextDialog = new EditTextDialog(browser, viewWidth,
				viewHeight, title, t1, t2, hint1, hint2, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER, callback);
		editDialog = new Dialog(browser, R.style.NormalDialogStyle);
		editDialog.setContentView(editTextDialog, new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, editTextDialog.ltotalh));
		editDialog.setCancelable(true);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();
		WindowManager.LayoutParams lp = editDialog.getWindow().getAttributes();
		lp.width = viewWidth;
		editDialog.getWindow().setAttributes(lp);
	}
	/**
	 * Same dialog pattern, with a single numeric field whose height is stotalh.
	 */
	public void showSingleEditTextDialog(String title, String content, String hint,
			SingleEditTextDialog.Callback callback) {
		SingleEditTextDialog singleEditView = new SingleEditTextDialog(browser,
				viewWidth, viewHeight, title, content, hint, InputType.TYPE_CLASS_NUMBER, callback);
		singleEditDialog = new Dialog(browser, R.style.NormalDialogStyle);
		singleEditDialog.setContentView(singleEditView, new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, singleEditView.stotalh));
		singleEditDialog.setCancelable(true);
		singleEditDialog.setCanceledOnTouchOutside(false);
		singleEditDialog.show();
		WindowManager.LayoutParams lp = singleEditDialog.getWindow()
				.getAttributes();
		lp.width = viewWidth;
		singleEditDialog.getWindow().setAttributes(lp);
	}
	/**
	 * Same dialog pattern for the search view, sized by its stotalh.
	 */
	public void showSearchView() {
		VSearch searchView = new VSearch(browser, viewWidth, viewHeight);
		searchDialog = new Dialog(browser, R.style.NormalDialogStyle);
		searchDialog.setContentView(searchView, new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, searchView.stotalh));
		searchDialog.setCancelable(true);
		searchDialog.setCanceledOnTouchOutside(false);
		searchDialog.show();
		WindowManager.LayoutParams lp = searchDialog.getWindow()
				.getAttributes();
		lp.width = viewWidth;
		searchDialog.getWindow().setAttributes(lp);
	}
	/**
	 * Closes the menu popup first, then stacks a backdrop and the window list as children. The
	 * list sits just above the bottom bar, with height equal to the window count times unith plus
	 * bottomh. At exactly 10 windows it fills everything from the top down to the bar instead.
	 */
	public void showNewWindowView() {
		if (menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
		}
		bgView = new VBg(browser);
		bgView.layout(0, 0, viewWidth, viewHeight);
		addView(bgView);
		nwview = new VNW(browser, viewWidth, viewHeight);
		// Clearing this flag marks the list as open. removeAllAddView and onPageFinished both
		// check it.
		bShowNewWindow = false;
		addView(nwview);
		nwview.setAnimation(AnimationUtils.loadAnimation(browser, R.anim.menu_up));
		if (browser.webviews.size() == 10) {
			nwview.layout(0, 0, viewWidth, viewHeight - viewWidth / 8);
		} else {
			nwview.layout(0,viewHeight - viewWidth / 8 - (browser.webviews.size() * nwview.unith+ nwview.bottomh), viewWidth, viewHeight - viewWidth / 8);
		}
		nwview.requestLayout();
	}
	
	/**
	 * A second call while the popup is showing only dismisses it, and the dismiss listener then
	 * removes the backdrop. Otherwise it builds a new VMenu popup whose bottom edge sits on the
	 * top of the bottom bar, with a vertical offset of browser.sbh.
	 */
	public void showMenuView() {
		try {
			if (menuPop != null && menuPop.isShowing())
				menuPop.dismiss();
			else {
				bgView = new VBg(browser);
				bgView.layout(0, 0, viewWidth, viewHeight);
				addView(bgView);
				menuView = new VMenu(browser, viewWidth, viewHeight);
				menuPop = new PopupWindow(menuView, viewWidth, menuView.mtotalh);
				menuPop.setAnimationStyle(R.style.AnimationPreview);
				menuPop.setOutsideTouchable(true);
				// A non-focusable popup leaves keyboard focus with the tab. Because outside
				// touches are enabled, taps outside the popup can also reach the popup.
				menuPop.setFocusable(false);
				menuPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				menuPop.setOnDismissListener(onDismissListener);
				menuPop.showAtLocation(menuView, Gravity.NO_GRAVITY, 0,
						viewHeight - viewWidth / 8 - menuView.mtotalh+browser.sbh);
				invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by every menu popup, so the backdrop leaves together with the menu however the menu
	 * gets dismissed.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (bgView != null)
				removeView(bgView);
		}
	};

	/**
	 * Ignores null or empty URLs. It moves focus to the web view before loading and resets
	 * progress so that the strip starts from the left.
	 */
	public void setUrl(String httpurl) {
		try {
			if (httpurl != null && httpurl.length() > 0) {
				setFocus();
				webview.loadUrl(httpurl);
				progress = 0;
			}
		} catch (Exception e) {
			Logger.e("setUrl()" + e.toString());
		}
	}

	/**
	 * Returns true only when a back entry existed and navigation was started.
	 */
	public boolean goBack() {
		boolean flag = false;
		if (webview.canGoBack()) {
			webview.goBack();
			icon = null;
			flag = true;
		}
		return flag;
	}

	public boolean goForward() {
		boolean flag = false;
		if (webview.canGoForward()) {
			webview.goForward();
			icon = null;
			flag = true;
		}
		return flag;
	}

	/**
	 * Once external storage is not mounted, homeUrl switches to the bundled start page and keeps
	 * that value for later calls. Every call adds one to the "homepage_count" preference and
	 * resets the address bar to an empty search state.
	 */
	private void goHome() {
		try {
			icon = null;
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				homeUrl = null;
			}
			if (homeUrl == null) {
				homeUrl = "file:///android_asset/start.html";
			}
			webview.loadUrl(homeUrl);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(browser);
			int count = sp.getInt("homepage_count", 0);
			sp.edit().putInt("homepage_count", count + 1)
					.commit();
			autoEdit.setText("");
			btnType = 4;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes this view and its web view focusable and focused, so that key input goes to the page
	 * rather than to the address field.
	 */
	public void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		webview.requestFocusFromTouch();
		webview.requestFocus(View.FOCUS_DOWN);
		requestFocus();
	}

	/**
	 * Uses fixed positions and ignores the given bounds. At 720x1280 the web view spans y
	 * 106..1190. Other children, such as the backdrop and window list, keep the bounds given by
	 * their own layout() calls.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (autoEdit != null)
			autoEdit.layout(viewWidth / 12, 0, viewWidth * 5 / 6, titleHeight);
		if (webview != null)
			webview.layout(0, titleHeight, viewWidth, viewHeight - viewWidth
					/ 8);

	}

	@Override
	public void onTouchBtn(boolean flag, boolean invaild) {
	}

	/**
	 * Called through DEdit.Callback and handled the same way as the keyboard action on autoEdit.
	 */
	@Override
	public void onEditorAction() {
		if (autoEdit != null)
			openUrl();
	}

	private void openUrl() {
		try {
			String httpurl = autoEdit.getText().toString();
			if (httpurl != null && httpurl.length() > 0) {
				if (btnType != 4) {// 不是搜索
					if (!httpurl.startsWith("http://")
							&& !httpurl.startsWith("https://")
							&& !httpurl.contains("file:///"))
						httpurl = "http://" + httpurl;
				} else {// 搜索
					httpurl = String.format("http://m.baidu.com/s?from=BAIDU_PARTNER_ID&word=%s",
							URLEncoder.encode(httpurl, "utf-8"));
				}
				setUrl(httpurl);
				InputMethodManager imm = (InputMethodManager) browser
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and configures a new web view from the marker files and preferences, attaches every
	 * client and listener, and starts loading homeUrl before returning it. The callbacks compare
	 * against DWV.this.webview, which is assigned only after this method returns.
	 */
	public MWebView getWebView() {
		final MWebView webview = new MWebView(browser, viewWidth, viewHeight);

		// The presence of .bshowpictrue blocks network images, and the presence of .busejavascript
		// turns JavaScript off. When a file is missing, the feature stays enabled.
		if (FileUtil
				.isExists(browser.dataRootPath + "set/" + ".bshowpictrue") == null) {
			webview.getSettings().setBlockNetworkImage(false);
		} else {
			webview.getSettings().setBlockNetworkImage(true);
		}

		if (FileUtil.isExists(browser.dataRootPath + "set/"
				+ ".busejavascript") == null) {
			webview.getSettings().setJavaScriptEnabled(true);
		} else {
			webview.getSettings().setJavaScriptEnabled(false);
		}

		webview.getSettings().setBuiltInZoomControls(true); // 支持放大缩小
		webview.getSettings().setSupportZoom(true); // 支持缩放
		// On HONEYCOMB and later the on-screen zoom buttons are hidden through the settings. Older
		// versions get a ZoomButtonsController whose controls are hidden instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.getSettings().setDisplayZoomControls(false); // 隐藏缩放按钮
		} else {
			ZoomButtonsController zbc = new ZoomButtonsController(webview);
			zbc.getZoomControls().setVisibility(View.GONE);
		}

		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webview.getSettings().setPluginState(WebSettings.PluginState.ON); // 插件（flash）设置状态

		// The user agent comes from the "BrowserUserAgent" preference, falling back to
		// DR.USER_AGENT_DEFAULT.
		String suggestedUserAgentString = PreferenceManager
				.getDefaultSharedPreferences(browser).getString(
						"BrowserUserAgent",
						DR.USER_AGENT_DEFAULT);
		webview.getSettings().setUserAgentString(suggestedUserAgentString);

		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);

				// Returning false lets the web view load every link itself instead of handing it
				// to another app.
				return false;
			}

			// Each resource load copies the current title into pageTitle, which keeps the title up
			// to date for this MWebView.
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.i("DWV", "onLoadResource:" + view.getTitle() + view.getUrl());
				if (view.getTitle() != null) {
					((MWebView) view).pageTitle = view.getTitle();
				}
				if (view == DWV.this.webview) {
					// While a load is running (bShowStopState), a resource load switches the
					// search or open button to stop. When the page has already finished, resource
					// loads leave the search or refresh button alone.
					if ((btnType == 4 && bShowStopState)
							|| (!"".equals(autoEdit.getText().toString()) && btnType == 1 && bShowStopState)) {
						btnType = 2;
					}
				}
			}

			// Clears bShow on this tab's web view. For this tab it marks a load as running and
			// switches to the stop button unless the new page is a home page.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				Log.i("DWV", "onPageStarted:" + view.getTitle() + view.getUrl());
				DWV.this.webview.bShow = false;
				if (view == DWV.this.webview) {
					bShowStopState = true;
					if (!isHomePage(view)) {
						btnType = 2;
					}
				}
				if (view.getTitle() != null) {
					((MWebView) view).pageTitle = view.getTitle();
				}
			}

			// Ends the running-load state and picks refresh, or search with an empty field on a
			// home page. It then redraws the open window list and records history for pages with a
			// non-blank title.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view == DWV.this.webview) {
					try {
						bShowStopState = false;
						progress = 0;// 把进度条百分比更新到0去
						Log.i("DWV",
								"onPageFinished:" + view.getTitle()
										+ view.getUrl());
						if (!isHomePage(view)) {
							btnType = 3;// 刷新
						} else {
							autoEdit.setText("");
							btnType = 4;// 搜索
						}
						if (view.getTitle() != null) {
							((MWebView) view).pageTitle = view.getTitle();
						}
						if (!bShowNewWindow) {
							nwview.postInvalidate();
						}
						postInvalidate();
						if (view.getTitle() != null
								&& !"".equals(view.getTitle().trim())) {
							saveHosInfos(view);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// A failed load leaves the refresh button showing, so the user can retry.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.i("onReceivedError()");
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (view == DWV.this.webview) {
					DWV.this.btnType = 3;
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				Logger.i("onReceivedHttpAuthRequest()");
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (view == DWV.this.webview) {
					// At 100 the page takes focus back. For example, newProgress 45 becomes a
					// progress value of 0.45.
					if (newProgress == 100) {
						view.requestFocus();
					}
					// 此方法在页面进度改变时调用
					progress = (float) (newProgress / 100.0);
					String title = view.getTitle();
					if (title != null) {
						// Clearing the focus flag first keeps the text watcher from changing
						// btnType when the title is written into the field.
						bEditFoucs = false;
						if (!isHomePage(view))
							autoEdit.setText(title);
					}
					postInvalidate();
				}
			}

			// Saves the favicon under iconPath, named by getIconName for the page URL plus ".ddg",
			// and redraws the window list when it is open.
			@Override
			public void onReceivedIcon(final WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
				try {
					DWV.this.icon = icon;
					BrowserUtil.saveBitmap(
							icon,
							(iconPath
									+ BrowserUtil.getIconName(view.getUrl()) + ".ddg"));
					if (!bShowNewWindow && nwview != null) {
						nwview.postInvalidate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/** 播放网络视频时全屏会被调用的方法 */
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one fullscreen view is allowed; a second request is refused at once through
				// its callback.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// The video view is placed in a FullscreenHolder on the window's decor view, so it
				// covers both bars and the status bar.
				FrameLayout decor = (FrameLayout) browser.getWindow().getDecorView();
				mFullscreenContainer = new FullscreenHolder(browser);
				mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
				decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
				mCustomView = view;
				setStatusBarVisibility(false);
				mCustomViewCallback = callback;
			}

			/** 视频播放退出全屏会被调用的 */
			@Override
			public void onHideCustomView() {
				// A call with no fullscreen view showing does nothing. Otherwise the status bar
				// comes back and the holder is removed before the page is told through the saved
				// callback.
				if (mCustomView == null) {// 不是全屏播放状态
					return;
				}
				setStatusBarVisibility(true);
				FrameLayout decor = (FrameLayout) browser.getWindow().getDecorView();
				decor.removeView(mFullscreenContainer);
				mFullscreenContainer = null;
				mCustomView = null;
				mCustomViewCallback.onCustomViewHidden();
			}
		});

		// Shows a prompt with the guessed file name, its formatted size and the name from
		// getExtraName. Confirming checks the SD card, creates the download folder if needed and
		// queues a DownloadManager request that saves under fileName in that public folder.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				final String fileName = URLUtil.guessFileName(url, contentDisposition,
						mimetype);
				String finalFileName = BrowserUtil.getExtraName(browser, browser.downRootPath, fileName);
				String []infos=new String[]{fileName,StrUtil.formatSize(contentLength),finalFileName};
				VDownloadPrompt dpv=new VDownloadPrompt(browser,viewWidth,viewHeight, infos,new VDownloadPrompt.DCallback() {
					@Override
					public void onOk() {
						// The prompt closes before the SD check, so it is gone even when the
						// download is refused.
						downloadDialog.dismiss();
						 if(!SDCard.checkSdcard()){
							 Toast.makeText(browser, "sd卡不可用", Toast.LENGTH_SHORT).show();
							 return;
						 }
						if(FileUtil.isExists(SDCard.getSDCardRootPath(browser)+"/dodo/browser/download") == null){
		    				File file=new File(SDCard.getSDCardRootPath(browser)+"/dodo/browser/download");
		    				file.mkdirs();
		    			}
						DownloadManager downloadManager = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(url);
						DownloadManager.Request request = new DownloadManager.Request(uri);
						// 设置下载文件类型
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						// The MIME type comes from the URL's extension and is null when the
						// extension is unknown.
						String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
						request.setMimeType(mimeString);
						// 允许通过WiFi和移动网络下载
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
								| DownloadManager.Request.NETWORK_MOBILE);
						request.setShowRunningNotification(true);
						request.setVisibleInDownloadsUi(true);
						// 外部存储下的 /dodo/browser/download 目录
						request.setDestinationInExternalPublicDir("/dodo/browser/download",fileName);
						downloadManager.enqueue(request);
					}
					@Override
					public void onCancle() {
						downloadDialog.dismiss();
					}
				});
				// Any earlier prompt still showing is dismissed, so only the newest download
				// prompt stays on screen.
				if(downloadDialog != null && downloadDialog.isShowing()){
					downloadDialog.dismiss();
				}
				downloadDialog = new Dialog(browser, R.style.NormalDialogStyle);
				downloadDialog.setContentView(dpv, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpv.dtotalh));
				downloadDialog.setCancelable(true);
				downloadDialog.setCanceledOnTouchOutside(false);
				downloadDialog.show();
				WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes();
				lp.width = viewWidth;
				downloadDialog.getWindow().setAttributes(lp);
			}
		});

		// Images, including linked images, get save and share items, and plain links get
		// open-in-new-window, share and refresh. Each group id is the hit-test type constant, and
		// the item ids are 1 to 4.
		webview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				Logger.d("onCreateContextMenu()");
				WebView.HitTestResult result = ((WebView) v).getHitTestResult();
				if (null == result)
					return;
				targetUrl = result.getExtra();
				int type = result.getType();
				// 如果是图片类型或者是带有图片链接的类型
				switch (type) {
				case WebView.HitTestResult.IMAGE_TYPE:
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					menu.add(WebView.HitTestResult.IMAGE_TYPE, 1, 0, "保存图片");
					menu.add(WebView.HitTestResult.IMAGE_TYPE, 2, 0, "分享图片");
					break;
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					menu.add(WebView.HitTestResult.SRC_ANCHOR_TYPE, 1, 0, "新窗口打开");
					menu.add(WebView.HitTestResult.SRC_ANCHOR_TYPE, 3, 0, "分享网页");
					menu.add(WebView.HitTestResult.SRC_ANCHOR_TYPE, 4, 0, "刷新");
					break;
				default:
					break;
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					Logger.d("onDrag() onDrag():");
					// Returning false declines every drag event on the web view.
					return false;
				}
			});
		}
		// Uses the same storage fallback as goHome for the first page load, and also adds one to
		// "homepage_count".
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			homeUrl = null;
		}
		if (homeUrl == null) {
			homeUrl = "file:///android_asset/start.html";
		}
		webview.loadUrl(homeUrl);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(browser);
		int count = sp.getInt("homepage_count", 0);
		sp.edit().putInt("homepage_count", count + 1).commit();
		// Any touch on the page closes the window list. If the menu was opened, the first touch is
		// consumed to re-arm the toggle and does not reach the page.
		webview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exit = false;
				removeAllAddView();
				if (!bShowMenuView) {
					bShowMenuView = true;
					return true;
				} else {
					return false;
				}
			}
		});
		return webview;
	}

	/**
	 * Recomputes the window list's bounds with the same formula as showNewWindowView, so the list
	 * height keeps up when windows are added or closed while it is open.
	 */
	public void layoutChanged() {
		try {
			if (nwview != null) {
				if (browser.webviews.size() == 10) {
					nwview.layout(0, 0, viewWidth, viewHeight - viewWidth / 8);
				} else {
					nwview.layout(0,viewHeight - viewWidth / 8 - (browser.webviews.size() * nwview.unith+ nwview.bottomh), viewWidth, viewHeight - viewWidth / 8);
				}
				nwview.requestLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does anything only while the window list is open. It removes the backdrop and the list, then
	 * marks the list as closed.
	 */
	public void removeAllAddView() {
		try {
			if (nwview != null && !bShowNewWindow) {
				removeView(bgView);
				nwview.setAnimation(AnimationUtils.loadAnimation(browser, R.anim.menu_down));
				removeView(nwview);
				bShowNewWindow = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isHomePage(WebView mWebView) {
		try {
			if (mWebView.getUrl() != null && mWebView.getUrl().contains("file:///"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads today's history file and the ".label" file in the background, reduces each entry's URL
	 * to its host, removes duplicates and sets the result as the field's adapter on the UI thread.
	 * The day file name joins year, zero-based month and day with no separators.
	 */
	private void setAutoEditContent() {
		try {
			AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
				@Override
				protected List<String> doInBackground(Void... params) {
					String path;
					if (isPrivateMode) {
						path = priHosPath;
					} else {
						path = hosPath;
					}
					List<String[]> hosInfos = BrowserUtil.readHostory(path + "."
							+ calendar.get(Calendar.YEAR)
							+ calendar.get(Calendar.MONTH)
							+ calendar.get(Calendar.DAY_OF_MONTH));
					if (hosInfos == null) {
						hosInfos = new ArrayList<String[]>();
					}
					List<String[]> labelInfos = BrowserUtil.readHostory(cachePath
							+ ".label");
					if (labelInfos != null && labelInfos.size() > 0) {
						hosInfos.addAll(labelInfos);
					}
					List<String> contents = null;
					if (hosInfos != null) {
						contents = new ArrayList<String>();
						for (int i = 0; i < hosInfos.size(); i++) {
							try {
								String partContent = hosInfos.get(i)[1];
								// https pages are cut to their host the same way
								partContent = partContent.replaceFirst("^https://", "http://");
								if (partContent.indexOf("/", 7) == -1) {
									partContent = partContent.substring(partContent
											.indexOf("http://") + 7);
								} else {
									partContent = partContent.substring(
											partContent.indexOf("http://") + 7,
											partContent.indexOf("/", 7));
								}
								if (!contents.contains(partContent)) {
									contents.add(partContent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return contents;
					}
					return contents;
				}

				@Override
				protected void onPostExecute(List<String> result) {
					super.onPostExecute(result);
					if (result != null) {
						((AutoCompleteTextView) autoEdit)
								.setAdapter(new MArrayAdapter<String>(browser,
										R.layout.simple_dropdown_item_1line, result));
	                }
                }
            };
            task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveHosInfos(final WebView view) {
		if (!bPrivate) {
			if (view == null) {
				return;
			}
			try {
				if (view.getUrl() != null && !view.getUrl().contains("file:///")) {
					String path;
					if (isPrivateMode) {
						path = priHosPath;
					} else {
						path = hosPath;
					}
					// The calendar is refreshed here, so the same-URL removal and the append both
					// use the current day's file.
					calendar = Calendar.getInstance();
					List<String[]> todayHos = BrowserUtil.readHostory(path + "."
							+ calendar.get(Calendar.YEAR)
							+ calendar.get(Calendar.MONTH)
							+ calendar.get(Calendar.DAY_OF_MONTH));
					String hosInfo = view.getTitle() + "\n" + view.getUrl()
							+ "\n" + System.currentTimeMillis() + "\n";
					hosInfo += BrowserUtil.getIconName(view.getUrl()) + "\n";
					if (todayHos != null && todayHos.size() > 0) {
						for (int i = 0; i < todayHos.size(); i++) {
							if (view.getUrl().equals(todayHos.get(i)[1])) {
								todayHos.remove(i);
								BrowserUtil.saveHosInfos(browser, path + "."
										+ calendar.get(Calendar.YEAR)
										+ calendar.get(Calendar.MONTH)
										+ calendar.get(Calendar.DAY_OF_MONTH),
										todayHos);
								break;
							}
						}
					}
					fileUtil.writeAppend(hosInfo, path + "."
							+ calendar.get(Calendar.YEAR)
							+ calendar.get(Calendar.MONTH)
							+ calendar.get(Calendar.DAY_OF_MONTH));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void destory() {
	}
	/**
	 * FLAG_FULLSCREEN is passed as the mask, so visible clears that flag and hidden sets it,
	 * leaving the other window flags untouched.
	 */
	private void setStatusBarVisibility(boolean visible) {
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		browser.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
