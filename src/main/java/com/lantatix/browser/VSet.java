/*
 * Draws a canvas-rendered settings screen for the browser and applies each toggle to the host
 * activity's web views and to marker files under the data root's "set/" folder. The constructor
 * reads those marker files and the stored privacy-mode flag into the boolean fields and the float
 * knob positions. onDraw paints one row per unith of height below the title bar, and onTouchEvent
 * maps a tap to a row index and calls the matching toggle or action. Each toggle puts the knob at
 * its old end and posts a message, and handleMessage then steps the knob by 0.25 toward the other
 * end, redrawing each time. Clearing data runs on a worker thread, and dialogs drive the
 * privacy-mode password flow.
 */
package com.lantatix.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

import java.io.File;
import java.io.IOException;

/**
 * Implements Handler.Callback so that the handler created in the constructor delivers the knob
 * animation messages back to handleMessage, on the looper of the thread that built the view.
 */
public class VSet extends DSView implements Handler.Callback {
	BrowserAt at;
	Paint paint;
	ImgMng im;
	Handler handler;
	int fh, fw;
	/**
	 * Holds the row under the finger while pressed: 50 for the back button in the title bar, a
	 * 1-based row number for list rows, or -1 for none. onDraw tints only rows 5 to 8.
	 */
	int selIndex = -1;
	Rect rect;
	RectF rectf;
	/**
	 * These are layout sizes derived from the view size in the constructor. ddy is the running top
	 * of the row being drawn and is reset to tth at the start of every onDraw.
	 */
	int unith, margin, padding, ddy, btnBgLeft;
	Bitmap titleBg, setPic, setPlus, setClean, setTrace, setAbout, setFeedback;
	Bitmap btn, btnBg, back;

	// 配置项开关
	float switchPic, switchPlus, switchPri, switchPriMode;
	/**
	 * Each of the first three booleans mirrors a marker file, and bHasChecked records whether the
	 * clear-data prompt had any item ticked. The float fields above hold knob positions from 0
	 * (left, off) to 1 (right, on) and take fractional values only while animating.
	 */
	boolean bShowPictrue = true, bUseJavascript = true, bUsePrivate = false, bHasChecked = false;
	/**
	 * These message codes start a knob animation. handleMessage also uses 3 to 6 and 8 to 11 for
	 * the follow-up steps, and 12 for the privacy-mode knob.
	 */
	int msgPic = 1, msgPlus = 2, msgPri = 7;

	/**
	 * Only one clear-data dialog is kept. deleteRecord dismisses a showing one before replacing
	 * it.
	 */
	Dialog delDialog;
	VDelRecPrompt drpv;
	Bitmap setPrivateModeBmp, chgPriCodeBmp;

	public VSet(Context context) {
		super(context);
	}

	/**
	 * The context must be the BrowserAt activity, since it is cast here and later used for paths,
	 * web views and dialogs.
	 */
	public VSet(Context context, int vw, int vh) {
		super(context, vw, vh);
		this.at = (BrowserAt) context;
		this.paint = PaintUtil.paint;
		im = ImgMng.getInstance(at);
		handler = new Handler(this);
		fh = vh;
		fw = vw;
		rect = new Rect();
		rectf = new RectF();
		// Worked example for a 720-pixel-wide view: unith is 90, margin is 20 and btnBgLeft is 720
		// - 20 - 90 = 610. The switch track therefore spans 610 to 700, exactly fw/8 wide.
		unith = fw / 8;
		margin = fw / 36;
		padding = fh / 120;
		btnBgLeft = fw - margin - fw / 8;

		titleBg = im.getBmId(R.drawable.title_bg);
		setPic = im.getBmId(R.drawable.set_pic);
		setPlus = im.getBmId(R.drawable.set_plus);
		setClean = im.getBmId(R.drawable.set_clean);
		setTrace = im.getBmId(R.drawable.set_trace);
		setPrivateModeBmp = im.getBmId(R.drawable.privatemode);
		setAbout = im.getBmId(R.drawable.set_about);
		setFeedback = im.getBmId(R.drawable.feed_back);
		chgPriCodeBmp = im.getBmId(R.drawable.chgprivatecode);
		btn = im.getBmId(R.drawable.btn);

		// An existing marker file means the feature is off for images and scripts but on for
		// traceless browsing. With no files present, the defaults are images and scripts on and
		// traceless off.
		try {
			// 初始设置
			if (FileUtil
					.isExists(at.dataRootPath + "set/" + ".bshowpictrue") == null) {
				bShowPictrue = true;
				switchPic = 1;
			} else {
				bShowPictrue = false;
				switchPic = 0;
			}

			if (FileUtil
					.isExists(at.dataRootPath + "set/" + ".busejavascript") == null) {
				bUseJavascript = true;
				switchPlus = 1;
			} else {
				bUseJavascript = false;
				switchPlus = 0;
			}
			if (FileUtil
					.isExists(at.dataRootPath + "set/" + ".privateUse") == null) {
				bUsePrivate = false;
				switchPri = 0;
			} else {
				bUsePrivate = true;
				switchPri = 1;
			}
			// Privacy mode counts as on whenever readPrivate returns a non-null value for
			// "private_mode". Any exception in this block is logged and leaves the values assigned
			// so far.
			String privateModeCode = at.fileUtil.readPrivate(at,
					"private_mode");
			if (privateModeCode == null) {
				switchPriMode = 0;
			} else {
				switchPriMode = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at, "SetView_oncreate()" + e.toString(),
					at.isDebug);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(0xffffffff);
		try {
			// Rows start directly under the title bar at height tth, and each later row starts
			// unith lower.
			ddy = tth;
			// 显示图片
			rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10, ddy
					+ unith / 2 + fw / 36);
			canvas.drawBitmap(setPic, null, rect, paint);
			paint.setColor(0x14444444);
			canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("显示图片", fw / 5 - margin,
					(ddy + unith / 2 + PaintUtil.fontHH_3), paint);
			// 按钮
			paint.setColor(0xffffffff);
			// The track bitmap uses the on style only when the knob is exactly 1, so it shows the
			// off style throughout an animation.
			if (switchPic == 1) {
				btnBg = im.getBmId(R.drawable.btn_bg_s);
			} else {
				btnBg = im.getBmId(R.drawable.btn_bg_n);
			}
			rect.set(btnBgLeft, ddy + unith / 2 - fw / 26, fw - margin, ddy
					+ unith / 2 + fw / 26);
			canvas.drawBitmap(btnBg, null, rect, paint);
			// The knob is fw*55/720 wide and centred at btnBgLeft + switch*fw/8. It is pinned to
			// the track's left end when that centre is closer than fw/36 to it, and to the right
			// end when closer than fw/36 to the right. With fw 720, switch 0 gives 0 - 20 < 0, so
			// the knob covers 610 to 665. Switch 1 gives -90 + 90 + 20 > 0, so it covers 645 to
			// 700.
			if (switchPic * fw / 8 - fw / 36 < 0) {
				rect.set(btnBgLeft, ddy + unith / 2 - fw * 55 / 1440, btnBgLeft
						+ fw * 55 / 720, ddy + unith / 2 + fw * 55 / 1440);
			} else if (-fw / 8 + switchPic * fw / 8 + fw / 36 > 0) {
				rect.set(fw - margin - fw * 55 / 720, ddy + unith / 2 - fw * 55
						/ 1440, fw - margin, ddy + unith / 2 + fw * 55 / 1440);
			} else {
				rect.set((int) (btnBgLeft + switchPic * fw / 8 - fw * 55 / 1440),
						ddy + unith / 2 - fw * 55 / 1440,
						(int) (btnBgLeft + switchPic * fw / 8 + fw * 55 / 1440), ddy
								+ unith / 2 + fw * 55 / 1440);
			}
			canvas.drawBitmap(btn, null, rect, paint);

			// Advances one row. The same icon, divider, label and switch layout repeats for the
			// next three toggle rows.
			ddy += unith;
			// 启用插件
			rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, margin
					+ fw / 12, ddy + unith / 2 + fw / 36);
			canvas.drawBitmap(setPlus, null, rect, paint);
			paint.setColor(0x14444444);
			canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("启用插件", fw / 5 - margin,
					(ddy + unith / 2 + PaintUtil.fontHH_3), paint);
			// 按钮
			paint.setColor(0xffffffff);
			if (switchPlus == 1) {
				btnBg = im.getBmId(R.drawable.btn_bg_s);
			} else {
				btnBg = im.getBmId(R.drawable.btn_bg_n);
			}
			rect.set(btnBgLeft, ddy + unith / 2 - fw / 26, fw - margin, ddy
					+ unith / 2 + fw / 26);
			canvas.drawBitmap(btnBg, null, rect, paint);
			if (switchPlus * fw / 8 - fw / 36 < 0) {
				rect.set(btnBgLeft, ddy + unith / 2 - fw * 55 / 1440, btnBgLeft
						+ fw * 55 / 720, ddy + unith / 2 + fw * 55 / 1440);
			} else if (-fw / 8 + switchPlus * fw / 8 + fw / 36 > 0) {
				rect.set(fw - margin - fw * 55 / 720, ddy + unith / 2 - fw * 55
						/ 1440, fw - margin, ddy + unith / 2 + fw * 55 / 1440);
			} else {
				rect.set((int) (btnBgLeft + switchPlus * fw / 8 - fw * 55 / 1440),
						ddy + unith / 2 - fw * 55 / 1440,
						(int) (btnBgLeft + switchPlus * fw / 8 + fw * 55 / 1440), ddy
								+ unith / 2 + fw * 55 / 1440);
			}
			canvas.drawBitmap(btn, null, rect, paint);

			ddy += unith;
			// 无痕浏览
			rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10, ddy
					+ unith / 2 + fw / 36);
			canvas.drawBitmap(setTrace, null, rect, paint);
			paint.setColor(0x14444444);
			canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("无痕浏览", fw / 5 - margin,
					(ddy + unith / 2 + PaintUtil.fontHH_3), paint);
			// 按钮
			paint.setColor(0xffffffff);
			if (switchPri == 1) {
				btnBg = im.getBmId(R.drawable.btn_bg_s);
			} else {
				btnBg = im.getBmId(R.drawable.btn_bg_n);
			}
			rect.set(btnBgLeft, ddy + unith / 2 - fw / 26, fw - margin, ddy
					+ unith / 2 + fw / 26);
			canvas.drawBitmap(btnBg, null, rect, paint);
			if (switchPri * fw / 8 - fw / 36 < 0) {
				rect.set(btnBgLeft, ddy + unith / 2 - fw * 55 / 1440, btnBgLeft
						+ fw * 55 / 720, ddy + unith / 2 + fw * 55 / 1440);
			} else if (-fw / 8 + switchPri * fw / 8 + fw / 36 > 0) {
				rect.set(fw - margin - fw * 55 / 720, ddy + unith / 2 - fw * 55
						/ 1440, fw - margin, ddy + unith / 2 + fw * 55 / 1440);
			} else {
				rect.set((int) (btnBgLeft + switchPri * fw / 8 - fw * 55 / 1440),
						ddy + unith / 2 - fw * 55 / 1440,
						(int) (btnBgLeft + switchPri * fw / 8 + fw * 55 / 1440), ddy
								+ unith / 2 + fw * 55 / 1440);
			}
			canvas.drawBitmap(btn, null, rect, paint);

			// 隐私模式
			ddy += unith;
			rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10, ddy
					+ unith / 2 + fw / 36);
			canvas.drawBitmap(setPrivateModeBmp, null, rect, paint);
			paint.setColor(0x14444444);
			canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("隐私模式", fw / 5 - margin,
					(ddy + unith / 2 + PaintUtil.fontHH_3), paint);
			// 按钮
			paint.setColor(0xffffffff);
			if (switchPriMode == 1) {
				btnBg = im.getBmId(R.drawable.btn_bg_s);
			} else {
				btnBg = im.getBmId(R.drawable.btn_bg_n);
			}
			rect.set(btnBgLeft, ddy + unith / 2 - fw / 26, fw - margin, ddy
					+ unith / 2 + fw / 26);
			canvas.drawBitmap(btnBg, null, rect, paint);
			if (switchPriMode * fw / 8 - fw / 36 < 0) {
				rect.set(btnBgLeft, ddy + unith / 2 - fw * 55 / 1440, btnBgLeft
						+ fw * 55 / 720, ddy + unith / 2 + fw * 55 / 1440);
			} else if (-fw / 8 + switchPriMode * fw / 8 + fw / 36 > 0) {
				rect.set(fw - margin - fw * 55 / 720, ddy + unith / 2 - fw * 55
						/ 1440, fw - margin, ddy + unith / 2 + fw * 55 / 1440);
			} else {
				rect.set((int) (btnBgLeft + switchPriMode * fw / 8 - fw * 55 / 1440),
						ddy + unith / 2 - fw * 55 / 1440,
						(int) (btnBgLeft + switchPriMode * fw / 8 + fw * 55 / 1440),
						ddy + unith / 2 + fw * 55 / 1440);
			}
			canvas.drawBitmap(btn, null, rect, paint);

			// The change-password row exists only while privacy mode is on, so every row after it
			// shifts down by one. The row numbers tested against selIndex here must match the
			// indexes used in onTouchEvent's ACTION_UP.
			if (switchPriMode == 1) {
				// 修改隐私模式密码
				ddy += unith;
				if (selIndex == 5) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(chgPriCodeBmp, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("修改隐私模式密码", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);

				// 清除历史记录及缓存
				ddy += unith;
				if (selIndex == 6) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(setClean, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("清除历史记录及缓存", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);

				ddy += unith;
				if (selIndex == 7) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				paint.setColor(0xffffffff);
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(setFeedback, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("问题反馈", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);

				ddy += unith;
				if (selIndex == 8) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				paint.setColor(0xffffffff);
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(setAbout, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("关于", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);
			} else {
				// 清除历史记录及缓存
				ddy += unith;
				if (selIndex == 5) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(setClean, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("清除历史记录及缓存", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);

				// 问题反馈
				ddy += unith;
				if (selIndex == 6) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				paint.setColor(0xffffffff);
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(setFeedback, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("问题反馈", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);

				// 关于
				ddy += unith;
				if (selIndex == 7) {
					paint.setColor(DR.clr_item_8);
					rect.set(0, ddy, fw, ddy + unith);
					canvas.drawRect(rect, paint);
				}
				paint.setColor(0xffffffff);
				rect.set(fw / 10 - fw / 18, ddy + unith / 2 - fw / 36, fw / 10,
						ddy + unith / 2 + fw / 36);
				canvas.drawBitmap(setAbout, null, rect, paint);
				paint.setColor(0x14444444);
				canvas.drawLine(0, (ddy + unith), fw, (ddy + unith), paint);

				paint.setColor(0xff323232);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("关于", fw / 5 - margin,
						(ddy + unith / 2 + PaintUtil.fontHH_3), paint);
			}

			// The title bar is drawn last so it paints over anything drawn at its height.
			drawTitleBar(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* title bar */
	private void drawTitleBar(Canvas canvas) {
		// The bar occupies topy to topy + tth. The back arrow is centred horizontally in the left
		// sixth of the width, while onTouchEvent accepts back taps anywhere in the left fifth.
		try {
			paint.setColor(0xff444444);
			rect.set(0, topy, fw, topy + tth);
			canvas.drawBitmap(titleBg, null, rect, paint);
			// 标题
			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_2);
			canvas.drawText("配置",
					fw / 2 - paint.measureText("配置") / 2,
					topy + tth / 2 + PaintUtil.fontHH_2, paint);

			// 返回按钮
			if (selIndex == 50) {
				back = im.getBmId(R.drawable.tback_s);
			} else {
				back = im.getBmId(R.drawable.tback_n);
			}
			paint.setColor(0xff444444);
			canvas.drawBitmap(back, (fw / 6 - back.getWidth()) / 2, topy + tth
					/ 2 - back.getHeight() / 2, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passes the event to DSView first. The tdx, tdy, tux, tuy, movedy and bmoved fields read
		// below are inherited from it.
		super.touch_event(event);
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (switchPriMode == 1) {
					if (tdy < tth) {
						if (tdx < fw / 5) {
							selIndex = 50;
						}
					} else if (tdy < tth + unith * 8) {
						// Row index example: with topy 0, tth 100 and unith 90, a press at y 300
						// gives (300 - 100) / 90 = 2, plus 1, so row 3 is selected.
						selIndex = (int) ((topy + tdy - tth) / unith) + 1;
					}
				} else {
					if (tdy < tth) {
						if (tdx < fw / 5) {
							selIndex = 50;
						}
					} else if (tdy < tth + unith * 8) {
						selIndex = (int) ((topy + tdy - tth) / unith) + 1;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag beyond HZDodo.sill clears the highlight, so a scroll does not leave a row
				// tinted.
				if (movedy > HZDodo.sill) {
					selIndex = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The highlight is cleared on every release, but an action fires only when the
				// gesture did not count as a move.
				selIndex = -1;
				if (!bmoved) {
					if (switchPriMode == 1) {
						if (tuy < tth) {
							if (tux < fw / 5) {
								at.changView(1);
							}
						} else if (tuy < tth + unith * 8) {
							// With privacy mode on there are eight rows. Index 7 is the row
							// labelled 问题反馈 and index 8 the row labelled 关于; they call changView
							// with 6 and 5 respectively.
							int index = (int) ((topy + tuy - tth) / unith) + 1;
							if (index == 1) {
								setShowPic();
							} else if (index == 2) {
								setJavascript();
							} else if (index == 3) {
								setPrivate();
							} else if (index == 4) {
								setPrivateMode();
							} else if (index == 5) {
								changePrivateCode();
							} else if (index == 6) {
								deleteRecord();
							} else if (index == 7) {
								at.changView(6);
							} else if (index == 8) {
								at.changView(5);
							}
						}
					} else {
						if (tuy < tth) {
							if (tux < fw / 5) {
								at.changView(1);
							}
						} else if (tuy < tth + unith * 7) {
							// Without privacy mode the change-password row is absent. The list
							// therefore ends at seven rows, and every index after 4 is one lower
							// than in the branch above.
							int index = (int) ((topy + tuy - tth) / unith) + 1;
							if (index == 1) {
								setShowPic();
							} else if (index == 2) {
								setJavascript();
							} else if (index == 3) {
								setPrivate();
							} else if (index == 4) {
								setPrivateMode();
							} else if (index == 5) {
								deleteRecord();
							} else if (index == 6) {
								at.changView(6);
							} else if (index == 7) {
								at.changView(5);
							}
						}
					}
				}
				break;
			}
			// Every touch event triggers a redraw, whether or not the selection changed.
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil
					.writeLog(at, "SetView_onTouchEvent():" + e.toString(), at.isDebug);
		}
		// Returning true consumes every event, so the view keeps receiving the move and up events
		// of the gesture.
		return true;
	}

	/**
	 * Builds the clear-data prompt and shows it in a fresh dialog whose width is forced to the
	 * view width. The prompt passes back one string per item, with "1" meaning ticked.
	 */
	private void deleteRecord() {
		drpv = new VDelRecPrompt(at, fw, fh, "清除历史记录及缓存",
				new VDelRecPrompt.DCallback() {
					@Override
					public void onOk(String[] ckecks) {
						// When nothing is ticked, onOk keeps the dialog open and shows a toast.
						// Otherwise it dismisses the dialog, starts the background clean-up and
						// reports success at once, before that thread finishes.
						bHasChecked = false;
						for (int i = 0; i < ckecks.length; i++) {
							if ("1".equals(ckecks[i])) {
								bHasChecked = true;
								break;
							}
						}
						if (!bHasChecked) {
							Toast.makeText(at, "请至少勾选一个条目",
									Toast.LENGTH_SHORT).show();
						} else {
							delDialog.dismiss();
							deleteHosAndCache(ckecks);
							Toast.makeText(at, "清理成功", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onCancle() {
						delDialog.dismiss();
					}
				});
		if (delDialog != null && delDialog.isShowing())
			delDialog.dismiss();
		delDialog = new Dialog(at, R.style.NormalDialogStyle);
		delDialog.setContentView(drpv, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, drpv.ttotalh));
		delDialog.setCancelable(true);
		delDialog.setCanceledOnTouchOutside(false);
		delDialog.show();
		// Window attributes are read and written after show, and only the width is changed. The
		// height comes from drpv.ttotalh in the layout params above.
		WindowManager.LayoutParams lp = delDialog.getWindow().getAttributes();
		lp.width = fw;
		delDialog.getWindow().setAttributes(lp);
	}

	/**
	 * The knob is placed at its current end (1 when turning off, 0 when turning on), and msgPlus
	 * animates it to the other end. The marker file is then created or deleted, and every open web
	 * view is updated.
	 */
	private void setJavascript() throws IOException {
		if (bUseJavascript) {
			bUseJavascript = false;
			switchPlus = 1;
			handler.sendEmptyMessage(msgPlus);
			File dirfile = new File(at.dataRootPath + "set/");
			// createNewFile needs the parent folder, so the folder is created first. createNewFile
			// leaves an already existing marker untouched.
			if (!dirfile.exists())
				dirfile.mkdirs();
			File file = new File(at.dataRootPath + "set/" + ".busejavascript");
			file.createNewFile();
			setEnableJavaScript(false);
		} else {
			bUseJavascript = true;
			switchPlus = 0;
			handler.sendEmptyMessage(msgPlus);
			FileUtil
					.delete(new File(at.dataRootPath + "set/" + ".busejavascript"));
			setEnableJavaScript(true);
		}
	}

	/**
	 * Follows the same pattern as setJavascript, but for images. Here the marker means images are
	 * blocked, so setBlockImage receives true when pictures are turned off.
	 */
	private void setShowPic() throws IOException {
		if (bShowPictrue) {
			bShowPictrue = false;
			switchPic = 1;
			handler.sendEmptyMessage(msgPic);
			File dirfile = new File(at.dataRootPath + "set/");
			if (!dirfile.exists())
				dirfile.mkdirs();
			File file = new File(at.dataRootPath + "set/" + ".bshowpictrue");
			file.createNewFile();
			setBlockImage(true);
		} else {
			bShowPictrue = true;
			switchPic = 0;
			handler.sendEmptyMessage(msgPic);
			FileUtil
					.delete(new File(at.dataRootPath + "set/" + ".bshowpictrue"));
			setBlockImage(false);
		}

	}

	/**
	 * Applies the setting to each web view the activity holds at this moment. A null list skips
	 * the loop, and an exception is logged under the setShowPic tag.
	 */
	private void setBlockImage(boolean bBlock) {
		try {
			for (int i = 0; at.webviews != null && i < at.webviews.size(); i++) {
				at.webviews.get(i).getSettings().setBlockNetworkImage(bBlock);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at, "SetView_setShowPic():" + e.toString(),
					at.isDebug);
		}
	}

	/**
	 * Suppresses the lint warning that enabling JavaScript raises. It uses the same loop and
	 * logging pattern as setBlockImage.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setEnableJavaScript(boolean bEnable) {
		try {
			for (int i = 0; at.webviews != null && i < at.webviews.size(); i++) {
				at.webviews.get(i).getSettings().setJavaScriptEnabled(bEnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at,
					"SetView_enableJavaScript():" + e.toString(), at.isDebug);
		}
	}

	/**
	 * Runs the deletions on a new thread. checks must hold at least four entries, indexed as
	 * history, form data, cache and cookies, and an exception ends the run and skips the later
	 * items.
	 */
	private void deleteHosAndCache(final String[] checks) {
		new Thread() {
			public void run() {
				try {
					if ("1".equals(checks[0])) {// 删除历史记录
						String path;
						// History lives in the app's internal files folder while privacy mode is
						// on, and under the data root's cache folder otherwise. Only plain files
						// directly in that folder are deleted, not subfolders.
						if (at.web.isPrivateMode) {
							path = at.getFilesDir().getAbsolutePath()
									+ File.separator + "hostory/";
						} else {
							path = at.dataRootPath + "cache/" + "hostory/";
						}
						File root = new File(path);
						File[] files = root.listFiles();
						if (files != null) {
							for (File file : files) {
								if (file.isFile()) {
									FileUtil.delete(file);
								}
							}
						}
					}

					if ("1".equals(checks[1])) {// 删除表单数据
						// Form data is removed by deleting the activity's "webview.db" database.
						at.deleteDatabase("webview.db");
					}
					// The cache clear is posted to the main thread and may run after this worker
					// has finished. clearHistory also drops each view's back and forward list.
					if ("1".equals(checks[2])) {
						// 删除缓存 (WebView methods run on the UI thread only)
						at.runOnUiThread(new Runnable() {
							public void run() {
								for (int i = 0; at.webviews != null && i < at.webviews.size(); i++) {
									at.webviews.get(i).clearCache(true);
									at.webviews.get(i).clearHistory();
								}
							}
						});
					}
					// removeAllCookie clears the cookies held by the process-wide CookieManager.
					if ("1".equals(checks[3])) {// 删除Cookie
						CookieManager cm = CookieManager.getInstance();
						cm.removeAllCookie();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Codes 1, 2, 7 and 12 start the animation for images, scripts, traceless and privacy mode.
	 * Each acts only when its knob sits exactly at 0 or 1, takes the first 0.25 step and queues a
	 * follow-up code. The follow-ups step 0.25 every 50 ms until the end is reached. Example:
	 * switchPic 0 with code 1 gives 0.25, then code 3 gives 0.5, then 0.75 after 50 ms and 1.0
	 * after another 50 ms, where the loop stops. Multiples of 0.25 are exact in float, so the
	 * equality tests hold.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1 :
			// A start message that arrives mid-animation finds neither 0 nor 1 and changes
			// nothing.
			if (switchPic == 1) {
				switchPic -= 0.25f;
				handler.sendEmptyMessageDelayed(4, 0);
			} else if (switchPic == 0) {
				switchPic += 0.25;
				handler.sendEmptyMessageDelayed(3, 0);
			}
			break;
			case 2 :
			if (switchPlus == 1) {
				switchPlus -= 0.25f;
				handler.sendEmptyMessageDelayed(6, 0);
			} else if (switchPlus == 0) {
				switchPlus += 0.25;
				handler.sendEmptyMessageDelayed(5, 0);
			}
			break;
			case 3 :
			switchPic += 0.25f;
			if (switchPic < 1) {
				handler.sendEmptyMessageDelayed(3, 50);
			} else {
				// Reaching the end removes any step of the same code still queued, so the knob
				// stays at the end.
				handler.removeMessages(3);
			}
			break;
			case 4 :
			switchPic -= 0.25f;
			if (switchPic > 0) {
				handler.sendEmptyMessageDelayed(4, 50);
			} else {
				handler.removeMessages(4);
			}
			break;
			case 5 :
			switchPlus += 0.25f;
			if (switchPlus < 1) {
				handler.sendEmptyMessageDelayed(5, 50);
			} else {
				handler.removeMessages(5);
			}
			break;
			case 6 :
			switchPlus -= 0.25f;
			if (switchPlus > 0) {
				handler.sendEmptyMessageDelayed(6, 50);
			} else {
				handler.removeMessages(6);
			}
			break;
			case 7 :
			if (switchPri == 1) {
				switchPri -= 0.25f;
				handler.sendEmptyMessageDelayed(9, 0);
			} else if (switchPri == 0) {
				switchPri += 0.25f;
				handler.sendEmptyMessageDelayed(8, 0);
			}
			break;
			case 8 :
			switchPri += 0.25f;
			if (switchPri < 1) {
				handler.sendEmptyMessageDelayed(8, 50);
			} else {
				handler.removeMessages(8);
			}
			break;
			case 9 :
			switchPri -= 0.25f;
			if (switchPri > 0) {
				handler.sendEmptyMessageDelayed(9, 50);
			} else {
				handler.removeMessages(9);
			}
			break;
			case 10 :
			// The privacy-mode knob uses code 10 to move right and code 11 to move left, and code
			// 12 chooses between them.
			switchPriMode += 0.25f;
			if (switchPriMode < 1) {
				handler.sendEmptyMessageDelayed(10, 50);
			} else {
				handler.removeMessages(10);
			}
			break;
			case 11 :
			switchPriMode -= 0.25f;
			if (switchPriMode > 0) {
				handler.sendEmptyMessageDelayed(11, 50);
			} else {
				handler.removeMessages(11);
			}
			break;
			case 12 :
			if (switchPriMode == 1) {
				switchPriMode -= 0.25f;
				handler.sendEmptyMessage(11);
			} else if (switchPriMode == 0) {
				switchPriMode += 0.25f;
				handler.sendEmptyMessage(10);
			}
			break;

			default :
			break;
		}
		// Every message, including unknown codes, triggers a redraw so the knob moves on screen.
		invalidate();
		return true;
	}

	// 设置无痕浏览的开关
	private void setPrivate() {
		// Turning traceless browsing off deletes the marker and the internal "hostory/" folder,
		// and turning it on creates the marker. In both cases the knob gets its starting end first
		// and msgPri animates it. The new flag is then copied to at.web.bPrivate, and an exception
		// before that line leaves the web flag unchanged.
		try {
			if (bUsePrivate) {
				bUsePrivate = false;
				switchPri = 1;
				handler.sendEmptyMessage(msgPri);
				FileUtil.delete(new File(at.dataRootPath + "set/" + ".privateUse"));
				FileUtil
						.delete(new File(at.getFilesDir().getAbsolutePath()
								+ File.separator + "hostory/"));
			} else {
				bUsePrivate = true;
				switchPri = 0;
				handler.sendEmptyMessage(msgPri);
				File dirfile = new File(at.dataRootPath + "set/");
				if (!dirfile.exists())
					dirfile.mkdirs();
				File file = new File(at.dataRootPath + "set/" + ".privateUse");
				file.createNewFile();
			}
			at.web.bPrivate = bUsePrivate;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置隐私模式的开关
	private void setPrivateMode() {
		// When "private_mode" reads as null, privacy mode is off and this branch turns it on. The
		// first time, while the count in the default shared preferences is 0, it asks for a new
		// password twice. Later times ask once and compare the entry with the stored
		// "private_secret_code". When the value is present, it is deleted without a prompt, and
		// the knob animates off only if deletePrivate returns 0.
		try {
			String privateModeCode = at.fileUtil.readPrivate(at,
					"private_mode");
			if (privateModeCode == null) {
				final SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(at);
				int setCount = sp
						.getInt("set_private_mode_count", 0);

				if (setCount == 0) {
					// 首次启用隐私模式，提示输入两次密码
					at.web.showEditTextDialog("设置隐私模式密码", "请输入密码",
							"请再次输入密码", "长度为4~8的数字", "长度为4~8的数字",
							new EditTextDialog.Callback() {
								@Override
								public void btnOk(String content1, String content2) {
									// The pattern is applied with String.matches, so the whole
									// input must be four to eight digits: "12345" passes, while
									// "123" and "12a4" fail and show a tip.
									if (TextUtils.isEmpty(content1)) {
										at.showTip("密码不能为空");
									} else if (content1.matches("\\d{4,8}$")) {
										if (content1.equals(content2)) {
											at.web.editDialog.dismiss();
											// Only a zero result from writePrivate counts as
											// success. On success the knob starts from 0 and code
											// 12 moves it on, and the web object enters privacy
											// mode. The count becomes 1 so later enables ask for
											// one password, and the password is saved. The dialog
											// closes before the write, so a failed write closes
											// the prompt and changes nothing.
											if (at.fileUtil.writePrivate(at,
													"private_mode",
													content1) == 0) {
												switchPriMode = 0;
												handler.sendEmptyMessage(12);
												at.web.isPrivateMode = true;
												sp.edit()
														.putInt("set_private_mode_count",
																1).commit();
												sp.edit()
														.putString("private_secret_code",
																content1).commit();
												// A usage log is posted only after a successful
												// first-time setup.
												at.postLog.post(
														0,
														"action=setprivate&channel=00",
														"com.lantatix.brower.new");
											}
										} else {
											at.showTip("两次密码不匹配");
										}
									} else {
										at.showTip("密码需为4~8的数字");
									}
								}

								@Override
								public void btnCancel() {
									at.web.editDialog.dismiss();
								}
							});
				} else {

					// 启用隐私模式,提示输入密码
					at.web.showSingleEditTextDialog("输入隐私模式密码", "请输入密码",
							"长度为4~8的数字", new SingleEditTextDialog.Callback() {

								@Override
								public void btnOk(String content) {
									if (TextUtils.isEmpty(content)) {
										at.showTip("输入密码不能为空");
									} else {
										// The entry must equal the stored password exactly. On a
										// match the dialog closes, and the same writePrivate
										// result check as the first-time path decides whether the
										// mode turns on.
										String secetCode = sp.getString(
												"private_secret_code",
												"");
										if (secetCode.equals(content)) {
											at.web.singleEditDialog.dismiss();
											if (at.fileUtil.writePrivate(at,
													"private_mode", content) == 0) {
												switchPriMode = 0;
												handler.sendEmptyMessage(12);
												at.web.isPrivateMode = true;
											}
										} else {
											at.showTip("输入密码不正确");
										}
									}
								}

								@Override
								public void btnCancel() {
									at.web.singleEditDialog.dismiss();
								}
							});
				}
			} else {
				// Turning privacy mode off needs no password. The knob starts from 1 and the web
				// flag is cleared only when the deletion returns 0.
				if (FileUtil.deletePrivate(at, "private_mode") == 0) {
					switchPriMode = 1;
					handler.sendEmptyMessage(12);
					at.web.isPrivateMode = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 修改隐私模式密码
	private void changePrivateCode() {
		// Replaces only the stored "private_secret_code", after the same empty, digit-pattern and
		// match checks as the first setup. The "private_mode" entry and the knob are left as they
		// are, so the new password applies the next time privacy mode is turned on.
		try {
			at.web.showEditTextDialog("修改隐私模式密码", "请输入新密码", "请再次输入新密码",
					"长度为4~8的数字", "长度为4~8的数字", new EditTextDialog.Callback() {

						@Override
						public void btnOk(String content1, String content2) {
							if (TextUtils.isEmpty(content1)) {
								at.showTip("密码不能为空");
							} else if (content1.matches("\\d{4,8}$")) {
								if (content1.equals(content2)) {
									at.web.editDialog.dismiss();
									SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(at);
									sp.edit()
											.putString(
													"private_secret_code",
													content1).commit();
								} else {
									at.showTip("两次密码不匹配");
								}
							} else {
								at.showTip("密码需为4~8的数字");
							}
						}

						@Override
						public void btnCancel() {
							at.web.editDialog.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
