/*
 * Draws a two-row, four-column popup menu on a plain View. It is a white panel with a small arrow
 * below, eight icons and captions beneath each icon. Each icon and caption colour depends on
 * selIndex and on whether the current web view shows the home page, which dims the add-bookmark
 * and refresh cells. onTouchEvent records the pressed cell on ACTION_DOWN and accumulates drag
 * distance. On a tap release it dismisses at.web.menuPop, sets bShowMenuView and runs the action
 * of the cell under the finger through at or at.web.
 */
package com.lantatix.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

public class VMenu extends View {
	BrowserAt at;
	Paint paint;
	/**
	 * Cells are numbered 1 to 4 across the top row and 5 to 8 across the bottom, with -1 meaning
	 * none pressed.
	 */
	int selIndex = -1;
	int fh, fw;// 画布高宽
	Rect rect;
	RectF rectf;
	ImgMng im;
	float movedx, movedy, tdx, tdy, tlx, tly, tmx, tmy, tux, tuy;// 相对坐标
	Bitmap tempBitmap, menuBg, arrow;
	int unith; // 格子高，宽都是一样
	int margin; // 间隔宽
	int padding, mtotalh, mtotalw;
	int dy;
	float sill;
	Bitmap label, hos, refresh, set;
	Bitmap share, download, search, exit; // 第二行
	String line1[], line2[];

	public VMenu(Context ctx) {
		super(ctx);
	}

	public VMenu(Context ctx, int w, int h) {
		super(ctx);
		at = (BrowserAt) ctx;
		paint = PaintUtil.paint;
		fh = h;
		fw = w;
		rect = new Rect();
		rectf = new RectF();
		im = ImgMng.getInstance(at);
		menuBg = im.getBmId(R.drawable.menu_bg);
		arrow = im.getBmId(R.drawable.arrow);
		unith = w / 4;
		margin = w / 36;
		padding = h / 120;
		sill = HZDodo.sill;
		// With w=720, unith is 180, margin 20, mtotalw 700 and mtotalh 195, that is two rows plus
		// the fw/48 arrow. Columns are mtotalw/4 wide and start at margin/2.
		mtotalh = unith * 2 + w / 48;
		mtotalw = w - margin;
		line1 = new String[] { "添加书签", "书签/历史", "刷新", "配置" };
		line2 = new String[] { "分享", "下载管理", "查找", "退出" };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(Color.TRANSPARENT);

		paint.setColor(Color.WHITE);
		// The panel covers both rows, inset by margin/2 on each side, with a corner radius of
		// 8/720 of the width.
		rectf.set(margin / 2, 0, fw - margin / 2, unith * 2);
		canvas.drawRoundRect(rectf, fw * 8 / 720, fw * 8 / 720, paint);

		paint.setColor(Color.WHITE);
		// The arrow sits centred under the panel, 2*fw/29 wide and fw/48 tall.
		rect.set(fw / 2 - fw / 29, unith * 2, fw / 2 + fw / 29, unith * 2 + fw
				/ 48);
		canvas.drawBitmap(arrow, null, rect, paint);

		// 第一行
		if (selIndex == 1) {
			if (!at.web.isHomePage(at.web.webview)) {
				label = im.getBmId(R.drawable.label_s);
			}
		} else {
			if (at.web.isHomePage(at.web.webview)) {
				label = im.getBmId(R.drawable.label_nd);
			} else {
				label = im.getBmId(R.drawable.label_n);
			}
		}
		rect.set(margin / 2, 0, margin / 2 + mtotalw / 4, unith);
		canvas.drawBitmap(label, null, rect, paint);

		if (selIndex == 2) {
			hos = im.getBmId(R.drawable.hos_s);
		} else {
			hos = im.getBmId(R.drawable.hos_n);
		}
		rect.set(margin / 2 + mtotalw / 4, 0, margin / 2 + mtotalw * 2 / 4,
				unith);
		canvas.drawBitmap(hos, null, rect, paint);

		// Refresh follows the same rule as add-bookmark: dimmed on the home page, and pressed art
		// only off it.
		if (selIndex == 3) {
			if (!at.web.isHomePage(at.web.webview)) {
				refresh = im.getBmId(R.drawable.refresh_s);
			}
		} else {
			if (at.web.isHomePage(at.web.webview)) {
				refresh = im.getBmId(R.drawable.refresh_nd);
			} else {
				refresh = im.getBmId(R.drawable.refresh_n);
			}
		}
		rect.set(margin / 2 + mtotalw * 2 / 4, 0, margin / 2 + mtotalw * 3 / 4,
				unith);
		canvas.drawBitmap(refresh, null, rect, paint);

		if (selIndex == 4) {
			set = im.getBmId(R.drawable.set_s);
		} else {
			set = im.getBmId(R.drawable.set_n);
		}
		rect.set(margin / 2 + mtotalw * 3 / 4, 0, margin / 2 + mtotalw, unith);
		canvas.drawBitmap(set, null, rect, paint);

		paint.setTextSize(PaintUtil.fontS_4);
		// A pressed cell's caption is white and the others are blue, but on the home page the
		// add-bookmark and refresh captions turn light gray even when pressed. Each caption is
		// centred on margin/2 + mtotalw*(2i+1)/8, so i=1 with mtotalw 700 centres at x 272, three
		// quarters of the way down the row.
		for (int i = 0; i < 4; i++) {
			if (selIndex == i + 1) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(0xff1A70EA);
			}
			if (i == 0 || i == 2) {
				if (at.web.isHomePage(at.web.webview)) {
					paint.setColor(Color.LTGRAY);
				}
			}
			canvas.drawText(
					line1[i],
					margin / 2 + mtotalw * (i * 2 + 1) / 8
							- paint.measureText(line1[i]) / 2,
					unith * 3 / 4 + PaintUtil.fontHH_4, paint);
		}

		// 第二行
		if (selIndex == 5) {
			share = im.getBmId(R.drawable.share_s);
		} else {
			share = im.getBmId(R.drawable.share_n);
		}
		rect.set(margin / 2, unith, margin / 2 + mtotalw / 4, unith * 2);
		canvas.drawBitmap(share, null, rect, paint);

		if (selIndex == 6) {
			download = im.getBmId(R.drawable.download_s);
		} else {
			download = im.getBmId(R.drawable.download_n);
		}
		rect.set(margin / 2 + mtotalw / 4, unith, margin / 2 + mtotalw * 2 / 4,
				unith * 2);
		canvas.drawBitmap(download, null, rect, paint);

		if (selIndex == 7) {
			search = im.getBmId(R.drawable.search_s);
		} else {
			search = im.getBmId(R.drawable.search_n);
		}
		rect.set(margin / 2 + mtotalw * 2 / 4, unith, margin / 2 + mtotalw * 3
				/ 4, unith * 2);
		canvas.drawBitmap(search, null, rect, paint);

		if (selIndex == 8) {
			exit = im.getBmId(R.drawable.exit_s);
		} else {
			exit = im.getBmId(R.drawable.exit_n);
		}
		rect.set(margin / 2 + mtotalw * 3 / 4, unith, margin / 2 + mtotalw,
				unith * 2);
		canvas.drawBitmap(exit, null, rect, paint);

		paint.setTextSize(PaintUtil.fontS_4);
		for (int i = 0; i < 4; i++) {
			if (selIndex == i + 5) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(0xff1A70EA);
			}
			canvas.drawText(
					line2[i],
					margin / 2 + mtotalw * (i * 2 + 1) / 8
							- paint.measureText(line2[i]) / 2,
					unith + unith * 3 / 4 + PaintUtil.fontHH_4, paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = movedy = 0;
				// Hit testing splits columns by quarters of fw rather than by the drawn mtotalw
				// grid. A touch exactly on a boundary, or at y equal to unith, selects no cell.
				if (tdy > 0 && tdy < unith) {
					if (tdx < fw / 4) {
						selIndex = 1;
					} else if (tdx > fw / 4 && tdx < fw / 2) {
						selIndex = 2;
					} else if (tdx > fw / 2 && tdx < fw * 3 / 4) {
						selIndex = 3;
					} else if (tdx > fw * 3 / 4) {
						selIndex = 4;
					}
				} else if (tdy > unith && tdy < unith * 2) {
					if (tdx < fw / 4) {
						selIndex = 5;
					} else if (tdx > fw / 4 && tdx < fw / 2) {
						selIndex = 6;
					} else if (tdx > fw / 2 && tdx < fw * 3 / 4) {
						selIndex = 7;
					} else if (tdx > fw * 3 / 4) {
						selIndex = 8;
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				movedx = movedx + Math.abs(tmx - tlx);
				movedy = movedy + Math.abs(tmy - tly);
				tlx = tmx;
				tly = tmy;
				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;
				tux = event.getX();
				tuy = event.getY();
				// A drag longer than sill cancels the action and keeps the menu open.
				if (movedx > sill || movedy > sill) {
					invalidate();
					return true;
				}
				// The menu is dismissed on any tap release, even one that lands outside every
				// cell.
				at.web.menuPop.dismiss();
				at.web.bShowMenuView = true;
				if (tuy > 0 && tuy < unith) {
					if (tux < fw / 4) {
						String url = at.web.webview.getUrl();
						// 本地页面不能添加书签
						if (url != null && !url.contains("file:///")) {
							at.web.showLabelView(new String[] {
									at.web.webview.getTitle(),
									at.web.webview.getUrl() },
									-1);
						}
					} else if (tux > fw / 4 && tux < fw / 2) {
						at.changView(2);
					} else if (tux > fw / 2 && tux < fw * 3 / 4) {
						// Reload is skipped on the home page, matching the dimmed refresh cell.
						if (!at.web.isHomePage(at.web.webview)) {
							at.web.webview.reload();
						}
					} else if (tux > fw * 3 / 4) {
						at.changView(3);
					}

				} else if (tuy > unith && tuy < unith * 2) {
					if (tux < fw / 4) {
						// A local file URL is shared as an empty string, while a null URL is
						// passed on as null.
						String shareContent = at.web.webview.getUrl();
						if (shareContent != null
								&& shareContent.contains("file:///")) {
							shareContent = "";
						}
						BrowserUtil.shareSomething(at, shareContent);
					} else if (tux > fw / 4 && tux < fw / 2) {
						// Opens the system download list through an explicit component with
						// FLAG_ACTIVITY_CLEAR_TOP.
						Intent it = new Intent(Intent.ACTION_MAIN);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.setComponent(new ComponentName(
								"com.android.providers.downloads.ui",
								"com.android.providers.downloads.ui.DownloadList"));
						at.startActivity(it);
					} else if (tux > fw / 2 && tux < fw * 3 / 4) {
						at.web.showSearchView();
					} else if (tux > fw * 3 / 4) {
						at.finish();
					}
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at, "MenuView_onTouchEvent():" + e.toString(), at.isDebug);
		}
		// Every path that does not return early redraws so the pressed highlight clears, and the
		// event is always consumed.
		invalidate();
		return true;
	}
}
