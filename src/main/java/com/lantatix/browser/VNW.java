/*
 * Draws a window-switcher panel over the browser and turns taps on it into window actions. The
 * panel lists each entry of browser.webviews as a row unith high, showing an icon, a numbered
 * title and a delete button, with a bottom bar holding "new window" on the left and "delete all"
 * on the right. onTouchEvent stores the pressed row in selIndex on ACTION_DOWN, and onDraw shades
 * that row. On an unmoved ACTION_UP it switches, adds or destroys web views in the BrowserAt
 * lists. browser.webviews and browser.clickTimes are kept index-parallel, and browser.web.webview
 * is the visible window.
 */
package com.lantatix.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

public class VNW extends DSView {
	int viewHeight, viewWidth;
	int unith, bottomh, margin, padding, cornerRadius, buttonHeight;

	ShapeDrawable sdLeft, sdRight;
	BrowserAt browser;
	Paint paint;
	Rect rect;
	RectF rectf;

	Bitmap delWin, icon;
	/**
	 * selIndex is -1 when nothing is pressed. Values 0..n-1 are rows, n is the new-window button
	 * and n+1 is the delete-all button, where n is the window count.
	 */
	int selIndex = -1, offsetY;
	ImgMng imageManager;
	Bitmap arrow;
	Dialog delDialog;
	VTextPrompt promptView;
	String titleStr;
	String iconName;

	public VNW(Context context) {
		super(context);
	}

	public VNW(Context context, int width, int height) {
		super(context, width, height);
		browser = (BrowserAt) context;
		paint = PaintUtil.paint;
		viewHeight = height;
		viewWidth = width;
		rect = new Rect();
		rectf = new RectF();

		// Sizes are fractions of the view. For 720x1200, unith=100, bottomh=120, margin=20,
		// padding=10, buttonHeight=80 and cornerRadius=8.
		unith = viewHeight / 12;
		bottomh = viewHeight / 10;
		margin = viewWidth / 36;
		padding = viewHeight / 120;
		buttonHeight = viewHeight / 15;
		cornerRadius = viewWidth * 8 / 720;

		imageManager = ImgMng.getInstance(browser);
		arrow = imageManager.getBmId(R.drawable.arrow);

		// Content height is one row per window plus one spare row plus the bottom bar. With 3
		// windows at height 1200: 300+100+120=520.
		totalh = browser.webviews.size() * unith + unith + bottomh;

		sdLeft = new ShapeDrawable(new RoundRectShape(
				new float[] { 0, 0, 0, 0, cornerRadius, 0, 0, 0 }, null, null));
		sdRight = new ShapeDrawable(
				new RoundRectShape(new float[] { 0, 0, 0, 0, 0, 0, 0,
						cornerRadius }, null, null));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(Color.TRANSPARENT);
		try {
			offsetY = 0;
			offsetY += topy;
			paint.setColor(Color.WHITE); // 绘制白色背景
			// At ten windows the white card fills the whole view height. Otherwise it starts
			// n*unith+bottomh above the bottom. With n=3 and 720x1200 the card runs from y=780 to
			// 1200-15=1185, leaving a viewWidth/48 strip at the bottom for the arrow.
			if (browser.webviews.size() == 10) {
				rectf.set(margin / 2, offsetY, viewWidth - margin / 2, offsetY
						+ viewHeight - viewWidth / 48);
			} else {
				rectf.set(margin / 2,
						offsetY + viewHeight
								- (browser.webviews.size() * unith + bottomh),
						viewWidth - margin / 2, offsetY + viewHeight
								- viewWidth / 48);
			}
			canvas.drawRoundRect(rectf, padding, padding, paint);

			// 绘制箭头
			paint.setColor(Color.BLACK);
			// The arrow fills the bottom strip, centred at 70% of the width with a half-width of
			// viewWidth/29. At width 720 that is x 480..528.
			rect.set(viewWidth * 7 / 10 - viewWidth / 29,
					offsetY + viewHeight - viewWidth / 48, viewWidth * 7 / 10
							+ viewWidth / 29, offsetY + viewHeight);
			canvas.drawBitmap(arrow, null, rect, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextSize(PaintUtil.fontS_3);
			// 循环绘制各窗口的标题
			for (int i = 0; i < browser.webviews.size(); i++) {
				paint.setColor(0x14444444);
				canvas.drawLine(margin / 2, unith * (i + 1), viewWidth
						- margin / 2, unith * (i + 1) + 1, paint);

				if (selIndex == i) {
					paint.setColor(0x14444444);
					rect.set(margin, unith * i + padding / 2, viewWidth
							- margin, unith * (i + 1) - padding / 2);
					canvas.drawRect(rect, paint);
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				// Home-page windows get the home icon. Other windows look for a cached icon file
				// named from the URL. Any exception, an empty name or "/" falls back to
				// default_icon.
				if (browser.web.isHomePage(browser.webviews.get(i))) {
					icon = imageManager.getBmId(R.drawable.home_icon);
					rect.set(margin * 3 / 2, unith * (i + 1) - unith / 2
							- margin, margin * 7 / 2, unith * (i + 1) - unith
							/ 2 + margin);
					canvas.drawBitmap(icon, null, rect, paint);
				} else {
					try {
						icon = null;
						iconName = BrowserUtil.getIconName(browser.webviews
								.get(i).getUrl());
						if (!"".equals(iconName) && !"/".equals(iconName)) {
							icon = imageManager.getBmPath(browser.dataRootPath
									+ "cache/" + "icon/" + iconName + ".ddg");
						}
					} catch (Exception e) {
					}
					if (icon == null) {
						icon = imageManager.getBmId(R.drawable.default_icon);
					}

					// The icon is a square 2*margin wide, centred on the row's middle line. At
					// margin 20 it spans x 30..70.
					rect.set(margin * 3 / 2, unith * (i + 1) - unith / 2
							- margin, margin * 7 / 2, unith * (i + 1) - unith
							/ 2 + margin);
					canvas.drawBitmap(icon, null, rect, paint);

				}
				paint.setColor(0xff323232);
				// The row of the currently shown web view is drawn blue and all others dark grey.
				if (browser.webviews.indexOf(browser.web.webview) == i) {
					paint.setColor(0xff1a70ea);
				}
				titleStr = browser.webviews.get(i).pageTitle;
				// A null pageTitle is shown as loading. A longer title is cut to its first 12
				// characters followed by an ellipsis.
				if (titleStr == null) { // 没有加载完成
					canvas.drawText((i + 1) + ".加载中", margin * 4, unith * (i + 1)
							- unith / 2 + PaintUtil.fontHH_3, paint);
				} else {
					if (titleStr.length() > 12) {
						titleStr = titleStr.substring(0, 12) + "...";
					}
					// 绘制标题
					canvas.drawText((i + 1) + "." + titleStr, margin * 4,
							unith * (i + 1) - unith / 2 + PaintUtil.fontHH_3,
							paint);
				}
				// The delete button is hidden only when a single window remains and it shows the
				// home page. In that case onTouchEvent also makes deleting a no-op.
				if (browser.webviews.size() != 1
						|| !browser.web.isHomePage(browser.web.webview)) {
					// 绘制删除按钮
					rect.set(viewWidth * 11 / 12 - viewWidth / 32, unith
							* (i + 1) - unith / 2 - viewWidth / 32, viewWidth
							* 11 / 12 + viewWidth / 32, unith * (i + 1)
							- unith / 2 + viewWidth / 32);
					if (selIndex == i) {
						delWin = imageManager.getBmId(R.drawable.del_win_s);
					} else {
						delWin = imageManager.getBmId(R.drawable.del_win_n);
					}
					canvas.drawBitmap(delWin, null, rect, paint);
				}
			}
			// offsetY moves to about the middle of the bottom bar so both button labels share one
			// baseline.
			offsetY += viewHeight - viewWidth / 96 - bottomh / 2;
			paint.setColor(0x14444444);
			// 绘制分割线 和按钮灰色而背景
			canvas.drawLine(viewWidth / 2, topy + viewHeight - bottomh + 1,
					viewWidth / 2, topy + viewHeight - viewWidth / 48 - 1, paint);
			canvas.drawLine(margin / 2, topy + viewHeight - bottomh, viewWidth
					- margin / 2, topy + viewHeight - bottomh, paint);

			// Shades whichever half of the bottom bar is pressed. The delete-all half is shaded
			// only when there is more than one window to close.
			if (selIndex == browser.webviews.size()) {// 按下新建窗口
				sdLeft.setBounds(margin / 2, topy + viewHeight - bottomh,
						viewWidth / 2, topy + viewHeight - viewWidth / 48);
				sdLeft.getPaint().setColor(0x14444444);
				sdLeft.draw(canvas);
			} else if (selIndex == browser.webviews.size() + 1) {// 按下删除全部
				if (browser.webviews.size() > 1) {
					sdRight.setBounds(viewWidth / 2, topy + viewHeight
							- bottomh, viewWidth - margin / 2, topy
							+ viewHeight - viewWidth / 48);
					sdRight.getPaint().setColor(0x14444444);
					sdRight.draw(canvas);
				}
			}

			paint.setTextSize(PaintUtil.fontS_3);
			paint.setColor(0xff1a70ea);
			paint.setFakeBoldText(true);
			canvas.drawText("新建窗口",
					viewWidth / 4 - paint.measureText("新建窗口") / 2, offsetY
							+ PaintUtil.fontHH_3, paint);
			paint.setColor(Color.WHITE);
			paint.setFakeBoldText(false);
			// With one window, delete all does nothing, so its label is grey instead of blue.
			if (browser.webviews.size() > 1) {
				paint.setColor(0xff1a70ea);
			} else {// 保存灰色字体
				paint.setColor(0xff323232);
			}
			canvas.drawText("删除全部", viewWidth * 3 / 4
					- paint.measureText("删除全部") / 2, offsetY + PaintUtil.fontHH_3,
					paint);

		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(browser, "DWV_ondraw()", browser.isDebug);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.touch_event(e);
		try {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any press below the last row is mapped to a bottom button by half: x<width/2
				// gives n, otherwise n+1. With 3 windows and unith 100, a press at y=350 and x=500
				// gives selIndex 4.
				selIndex = (int) (tdy / unith);
				if (selIndex > browser.webviews.size() - 1) {
					if (tdx < viewWidth / 2) {
						selIndex = browser.webviews.size();
					} else {
						selIndex = browser.webviews.size() + 1;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;
				// Actions run only for a tap. A drag, flagged by bmoved, just clears the
				// highlight.
				if (!bmoved) {
					int row = (int) (tuy / unith);
					if (row > browser.webviews.size() - 1) {// 下方的按钮 按下
						browser.web.autoEdit.setText("");
						browser.web.btnType = 4;
						if (tux < viewWidth / 2) {// 左边新建窗口
							// Ten is the window cap, the same count onDraw treats as the
							// full-height layout. At the cap, the title is put back and the break
							// skips closing the overlay and the focus update below.
							if (browser.webviews.size() < 10) {
								// WebView.onPause/onResume exist from API 11, so they are only
								// called on Honeycomb or later. The old view is paused and removed
								// before the new one is attached.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									browser.web.webview.onPause();
								browser.web.removeView(browser.web.webview);
								browser.web.webview = browser.web.getWebView();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									browser.web.webview.onResume();
								// Each webviews entry has a matching clickTimes timestamp at the
								// same index. Every add, remove and clear below keeps the two
								// lists in step.
								browser.webviews.add(browser.web.webview);
								browser.web.addView(browser.web.webview);
								browser.clickTimes.add(System
										.currentTimeMillis());
							} else {
								Toast.makeText(browser, "窗口数目已经达到上限",
										Toast.LENGTH_SHORT).show();
								browser.web.autoEdit.setText(browser.web.webview.getTitle());
								break;
							}
						} else {// 右边删除全部
							if (browser.webviews.size() > 1) {
								// Closing the other windows waits for confirmation in a dialog.
								// Only onOk changes the window lists.
								promptView = new VTextPrompt(browser,
										browser.fw, browser.fh, "关闭提示",
										new String[] { "关闭所有非当前窗口" },
										new VTextPrompt.DCallback() {
											@Override
											public void onOk() {
												// onOk destroys every web view except the current
												// one, then rebuilds both lists holding just the
												// current view and a fresh timestamp.
												delDialog.dismiss();
												for (MWebView w : browser.webviews) {
													if (w != browser.web.webview)
														w.destroy();
												}
												browser.webviews.clear();
												browser.webviews
														.add(browser.web.webview);
												browser.web.layoutChanged();
												browser.clickTimes.clear();
												browser.clickTimes
														.add(System
																.currentTimeMillis());
												browser.web.invalidate();
											}

											@Override
											public void onCancle() {
												delDialog.dismiss();
											}
										});
								// Any dialog still showing is dismissed before the field is
								// replaced. The callbacks read delDialog when they run, so they
								// dismiss the newest dialog.
								if (delDialog != null && delDialog.isShowing()) {
									delDialog.dismiss();
								}
								delDialog = new Dialog(browser,
										R.style.NormalDialogStyle);
								delDialog
										.setContentView(
												promptView,
												new RelativeLayout.LayoutParams(
														RelativeLayout.LayoutParams.FILL_PARENT,
														promptView.ttotalh));
								delDialog.setCancelable(true);
								delDialog.setCanceledOnTouchOutside(false);
								delDialog.show();
								// The dialog width is set to the panel width after show().
								WindowManager.LayoutParams mParams = delDialog
										.getWindow().getAttributes();
								mParams.width = viewWidth;
								delDialog.getWindow().setAttributes(mParams);
							} else {
								// With a single window the title is restored and the break skips
								// closing the overlay and the focus update.
								browser.web.autoEdit.setText(browser.web.webview.getTitle());
								break;
							}
						}
						// These three lines close the switcher by removing this view and its
						// background from browser.web.
						browser.web.bShowNewWindow = true;
						browser.web.removeView(this);
						browser.web.removeView(browser.web.bgView);
					} else {// 窗口的标题被点击
						// A tap on the left three quarters of a row opens that window. The
						// rightmost quarter is the delete button.
						if (tux < viewWidth * 3 / 4) {// 打开其他窗口
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								browser.web.webview.onPause();
							browser.web.removeView(browser.web.webview);
							browser.web.webview = browser.webviews.get(row);
							// The newly shown window starts with progress reset, and its row's
							// timestamp is refreshed.
							browser.web.progress = 0;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								browser.web.webview.onResume();
							browser.web.addView(browser.web.webview);
							browser.clickTimes.set(row,
									System.currentTimeMillis());

							browser.web.bShowNewWindow = true;
							browser.web.removeView(this);
							browser.web.removeView(browser.web.bgView);
						} else {
							if (browser.webviews.size() > 1) {// 大于一个窗口
								// Deleting the visible window closes the switcher and shows a
								// neighbour. Row 0 is replaced by the new first entry, and any
								// other row by the one above it. Example: with rows 0..3 and row 2
								// active, row 2 is destroyed and old row 1 becomes visible.
								if (row == browser.webviews
										.indexOf(browser.web.webview)) {
									// 点中当前窗口
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										browser.web.webview.onPause();
									browser.web.removeView(this);
									browser.web.removeView(browser.web.bgView);
									browser.web.removeView(browser.web.webview);

									browser.webviews.remove(row).destroy();

									browser.web.layoutChanged();
									browser.clickTimes.remove(row);
									if (row == 0) {
										browser.web.webview = browser.webviews
												.get(0);
										browser.web.addView(browser.web.webview);
										browser.clickTimes.set(0,
												System.currentTimeMillis());
									} else {
										browser.web.webview = browser.webviews
												.get(row - 1);
										browser.web.addView(browser.web.webview);
										browser.clickTimes.set(row - 1,
												System.currentTimeMillis());
									}
									browser.web.bShowNewWindow = true;
								} else {// 点中删除其他的窗口
									// Deleting a background window keeps the switcher open. The
									// deleted window is only paused if it is not shown, then it is
									// destroyed and the panel redrawn.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										browser.webviews.get(row).onPause();
									browser.webviews.remove(row).destroy();
									browser.web.layoutChanged();
									browser.clickTimes.remove(row);
									browser.web.bShowNewWindow = false;
									browser.web.postInvalidate();
								}
							} else {// 只有一个窗口
								// A lone home page is never deleted.
								if (browser.web
										.isHomePage(browser.web.webview)) {// 只剩下主页
									browser.web.bShowNewWindow = false;
								} else {// 只剩下一个窗口
									// A lone non-home window is destroyed and replaced by a fresh
									// web view, so the list never becomes empty.
									browser.web.bShowNewWindow = true;
									browser.web.removeView(this);
									browser.web.removeView(browser.web.bgView);
									browser.webviews.clear();
									browser.clickTimes.clear();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										browser.web.webview.onPause();
									browser.web.removeView(browser.web.webview);
									browser.web.webview.destroy();
									browser.web.webview = browser.web
											.getWebView();
									browser.webviews.add(browser.web.webview);
									browser.web.addView(browser.web.webview);
									browser.clickTimes.add(System
											.currentTimeMillis());
								}
							}
						}
					}
					// Runs after every action that did not break out early. It focuses the shown
					// web view, clears the cached icon and puts its title in the address field.
					browser.web.webview.requestFocus();
					browser.web.icon = null;
					browser.web.autoEdit.setText(browser.web.webview
							.getTitle());
				}
				break;
			}
		} catch (Exception er) {
			er.printStackTrace();
			BrowserUtil.writeLog(browser, "NWV_onTouchEvent():" + er.toString(),
					browser.isDebug);
		}
		// The redraw after every event makes selIndex changes visible. Returning true keeps MOVE
		// and UP events coming to this view.
		invalidate();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the width and height are refreshed. unith and the other sizes keep their
		// constructor values.
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();
	}
}
