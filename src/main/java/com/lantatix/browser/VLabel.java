/*
 * Shows a bookmark dialog with two DEdit fields, one for a name and one for a URL. The dialog body
 * and its confirm and cancel buttons are painted directly in onDraw, and onLayout places the two
 * fields over the middle band. onTouchEvent records the press, adds up how far the finger moves
 * and acts only on a tap release in the button row. Confirm checks the input, adds a scheme if
 * needed and rejects duplicate URLs. It then rewrites the whole label file or appends one record
 * to it, refreshes at.hosView where required and dismisses at.web.labelDialog.
 */
package com.lantatix.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hz.dodo.DEdit;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

import java.io.File;
import java.util.List;

public class VLabel extends RelativeLayout implements DEdit.Callback {
	BrowserAt at;
	Paint paint;
	FileUtil fileUtil;
	/**
	 * selIndex is 1 while confirm is pressed, 2 while cancel is pressed and -1 after release, and
	 * onDraw shades the matching bottom half.
	 */
	int divideDistance, selIndex;
	int fw, fh;// 画布高宽
	Rect rect;
	RectF rectf;
	ImgMng im;
	/**
	 * movedx and movedy sum the absolute distance moved on each axis since ACTION_DOWN, and
	 * ACTION_UP compares them with sill to tell a tap from a drag.
	 */
	float movedx, movedy, tdx, tdy, tlx, tly, tmx, tmy, tux, tuy;// 相对坐标
	int tth;// 标题视图高
	int margin; // 间隔宽
	int padding;// 内边距
	int dy;
	ShapeDrawable sdLeft, sdRight;
	float sill;
	/**
	 * Sizes scale from a 720-wide, 1230-high layout, so w=1080 and h=1920 give dialogw 915, r_16
	 * 24, dialogtth 143 and dialogmdh 455.
	 */
	int r, ltotalh, dialogbth, dialogtth, dialogmdh, dialogw, r_16, cen_w,
			replaceIndex;
	String ename, eurl;
	String content;
	String saveContent;
	String dataPath, priDataPath;
	DEdit editName, editUrl;
	boolean bWebPageAdd = false;
	/**
	 * Each entry holds name, URL, timestamp and icon name, in the same order as the four lines of
	 * a file record.
	 */
	List<String[]> labelInfos;

	public VLabel(Context context) {
		super(context);
	}

	/**
	 * A two-element contents array (title, URL) marks a bookmark added from a web page and
	 * prefills both fields. replaceIndex >= 0 edits that entry, -1 appends a new one, and -2 only
	 * changes the name hint and writes nothing on confirm.
	 */
	public VLabel(Context context, int w, int h, String[] contents,
			int replaceIndex) {
		super(context);
		setWillNotDraw(false);
		at = (BrowserAt) context;
		paint = PaintUtil.paint;
		fileUtil = new FileUtil();
		im = ImgMng.getInstance(at);
		fh = h;
		fw = w;
		this.replaceIndex = replaceIndex;
		rect = new Rect();
		rectf = new RectF();
		tth = fh / 12;
		margin = w / 36;
		padding = h / 120;
		sill = HZDodo.sill;
		r = w * 8 / 720;
		ltotalh = w * 450 / 720;
		dialogtth = dialogbth = h * 92 / 1230;
		dialogmdh = h * 292 / 1230;
		dialogw = w * 610 / 720;
		r_16 = w * 16 / 720;
		cen_w = w / 2;
		// ltotalh is the full dialog height, with the title band, middle band and button band
		// stacked, so the button row is measured upward from it.
		ltotalh = dialogtth + dialogbth + dialogmdh;
		editName = new DEdit(context, this, EditorInfo.IME_ACTION_DONE, w, tth);
		editUrl = new DEdit(context, this, EditorInfo.IME_ACTION_DONE, w, tth);
		if (replaceIndex == -2) {
			editName.setHint("请输入名称");
		} else {
			editName.setHint("请输入书签名称");
		}
		editUrl.setHint("请输入网址");
		if (contents != null && contents.length == 2) {// 网页添加加书签
			bWebPageAdd = true;
			editName.setText(contents[0]);
			editUrl.setText(contents[1]);
			editName.setSelectAllOnFocus(true);
			editUrl.setSelectAllOnFocus(true);
		}
		// These params give each field a width of w minus four margins and a height of 80/720 of
		// w, but onLayout sets the actual bounds.
		LayoutParams lparams = new LayoutParams(w - margin * 4, 40 * w / 720
				* 2);
		addView(editName, lparams);
		lparams = new LayoutParams(w - margin * 4, 40 * w / 720 * 2);
		addView(editUrl, lparams);
		// RoundRectShape radii come in pairs for top-left, top-right, bottom-right and
		// bottom-left. sdLeft rounds only the bottom-left corner and sdRight only the
		// bottom-right, so a pressed highlight follows the dialog's lower corners.
		sdLeft = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0,
				0, 0, r_16, r_16 }, null, null));
		sdRight = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0,
				r_16, r_16, 0, 0 }, null, null));
		// Normal browsing uses the cache file under dataRootPath and private mode uses the app
		// files directory. Each save picks the file from at.web.isPrivateMode at the moment of the
		// tap.
		dataPath = at.dataRootPath + "cache/" + ".label";
		priDataPath = at.getFilesDir().getAbsolutePath() + File.separator
				+ ".label";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(Color.TRANSPARENT);
		try {

			// 画大对话框
			paint.setColor(Color.WHITE);
			rectf.set(cen_w - dialogw / 2, 0, cen_w + dialogw / 2, ltotalh);
			canvas.drawRoundRect(rectf, r_16, r_16, paint);

			// 画横线，竖线
			paint.setColor(0xffc8c8c8);
			// The horizontal lines close off the title band and the middle band, and the vertical
			// line splits the button row at cen_w, with confirm on the left and cancel on the
			// right.
			canvas.drawLine(cen_w - dialogw / 2, dialogtth, cen_w + dialogw / 2,
					dialogtth, paint);
			canvas.drawLine(cen_w - dialogw / 2, dialogtth + dialogmdh, cen_w
					+ dialogw / 2, dialogtth + dialogmdh, paint);
			canvas.drawLine(cen_w, dialogtth + dialogmdh, cen_w, ltotalh, paint);

			// 标题
			paint.setColor(Color.BLACK);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText(
					"添加到书签",
					cen_w - paint.measureText("添加到书签") / 2,
					dialogtth / 2 + PaintUtil.fontHH_3, paint);

			// 书签标题
			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText("书签标题", fw / 8 + margin, fw * 120 / 720
					+ PaintUtil.fontHH_4, paint);
			canvas.drawText("网址", fw / 8 + margin, fw * 240 / 720
					+ PaintUtil.fontHH_4, paint);

			if (selIndex == 1) {
				sdLeft.setBounds(cen_w - dialogw / 2, ltotalh - dialogbth,
						cen_w, ltotalh);
				sdLeft.getPaint().setColor(0xffc8c8c8);
				sdLeft.draw(canvas);
			} else if (selIndex == 2) {
				sdRight.setBounds(cen_w, ltotalh - dialogbth, cen_w
						+ dialogw / 2, ltotalh);
				sdRight.getPaint().setColor(0xffc8c8c8);
				sdRight.draw(canvas);
			}

			// 文字
			paint.setColor(0xff1a70ea);
			paint.setTextSize(PaintUtil.fontS_3);
			// Fake bold is switched off again right after confirm because the same PaintUtil.paint
			// instance draws all later text, including in VMenu.
			paint.setFakeBoldText(true);
			canvas.drawText(
					"确定",
					cen_w - dialogw / 4 - paint.measureText("确定") / 2,
					ltotalh - dialogbth / 2 + PaintUtil.fontHH_3,
					paint);
			paint.setFakeBoldText(false);
			canvas.drawText(
					"取消",
					cen_w + dialogw / 4 - paint.measureText("取消") / 2,
					ltotalh - dialogbth / 2 + PaintUtil.fontHH_3,
					paint);

		} catch (Exception e) {
			BrowserUtil
					.writeLog(at, "Labeliew_onCreate():" + e.toString(), at.isDebug);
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
				// The hit row is 92/720 of the width tall and ends at ltotalh. With fw=720, x from
				// 120 to 300 selects confirm and x from 420 to 600 selects cancel.
				if (tdy > ltotalh - fw * 92 / 720 && tdy < ltotalh) {
					if (tdx > fw / 6 && tdx < fw * 5 / 12) {
						selIndex = 1;
					} else if (tdx > fw * 7 / 12 && tdx < fw * 5 / 6) {
						selIndex = 2;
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
				// A drag longer than sill on either axis ends the gesture with no action.
				if (movedx > sill || movedy > sill) {
					invalidate();
					return true;
				}
				if (tuy > ltotalh - fw * 92 / 720 && tuy < ltotalh) {
					if (tux > fw / 6 && tux < fw * 5 / 12) {// 确定
						ename = editName.getText().toString();
						eurl = editUrl.getText().toString();

						// A blank name or URL only shows a toast and leaves the dialog open.
						if (ename == null || "".equals(ename.trim())) {
							Toast.makeText(at, "书签标题不能为空",
									Toast.LENGTH_SHORT).show();
							invalidate();
							return true;
						} else if (eurl == null || "".equals(eurl.trim())) {
							Toast.makeText(at, "网址不能为空", Toast.LENGTH_SHORT)
									.show();
							invalidate();
							return true;
						} else {
							if (!eurl.startsWith("http://")
									&& !eurl.startsWith("https://")) {
								eurl = "http://" + eurl;
							}
							String iconName = "";
							// A bookmark added from a page reads the file for the current mode,
							// while the menu and bookmark view reuse the list already held by
							// hosView.
							if (bWebPageAdd) {
								String path;
								if (at.web.isPrivateMode) {
									path = priDataPath;
								} else {
									path = dataPath;
								}
								labelInfos = BrowserUtil.readHostory(path);
							} else {
								labelInfos = at.hosView.labelInfos;
							}
							if (labelInfos != null && labelInfos.size() > 0) {
								// A matching URL at any index other than replaceIndex rejects the
								// save, so an edited entry may keep its own URL, and with -1 any
								// match rejects.
								for (int i = 0; i < labelInfos.size(); i++) {
									if (eurl.equals(labelInfos.get(i)[1])) {// 网址重复
										if (i != replaceIndex) {
											Toast.makeText(at, "网址输入重复",
													Toast.LENGTH_SHORT).show();
											return true;
										}
									}
								}
							}
							iconName = BrowserUtil.getIconName(eurl);
							// saveContent is four newline-ended lines (name, URL, current millis,
							// icon name), and only the append branch writes it.
							saveContent = ename + "\n" + eurl
									+ "\n"
									+ System.currentTimeMillis()
									+ "\n" + iconName
									+ "\n";
							// Editing replaces the entry in place with a fresh timestamp, then
							// serialises every entry in the same four-line format and overwrites
							// the file.
							if (replaceIndex >= 0) {// 替换书签，即书签的编辑
								labelInfos.set(replaceIndex, new String[] {
										ename, eurl,
										System.currentTimeMillis() + "", iconName });
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < labelInfos.size(); i++) {
									sb.append(labelInfos.get(i)[0])
											.append("\n")
											.append(labelInfos.get(i)[1])
											.append("\n")
											.append(labelInfos.get(i)[2])
											.append("\n")
											.append(labelInfos.get(i)[3])
											.append("\n");
								}
								String path;
								if (at.web.isPrivateMode) {
									path = priDataPath;
								} else {
									path = dataPath;
								}
								fileUtil.write(sb.toString(), path);
								Toast.makeText(at, "书签修改成功",
										Toast.LENGTH_SHORT).show();
							} else if (replaceIndex == -1) {
								String path;
								if (at.web.isPrivateMode) {
									path = priDataPath;
								} else {
									path = dataPath;
								}
								fileUtil.writeAppend(saveContent, path);// 追加，别乱
								Toast.makeText(at, "书签添加成功",
										Toast.LENGTH_SHORT).show();

							}
							// hosView is refreshed when the dialog did not come from a web page,
							// or when an existing entry was edited.
							if (!bWebPageAdd) {// 非网页添加，菜单或书签视图
								at.hosView.update();
							}
							if (replaceIndex >= 0) {// 书签视图
								at.hosView.update();
							}
							at.web.labelDialog.dismiss();
						}
					} else if (tux > fw * 7 / 12 && tux < fw * 5 / 6) {// 取消
						at.web.labelDialog.dismiss();
					}
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil
					.writeLog(at, "Labeliew_onTouchEvent():" + e.toString(), at.isDebug);
		}
		// Every path that does not return early redraws so the highlight follows selIndex, and the
		// event is always consumed.
		invalidate();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The fields span fw/8+margin to 7fw/8-margin and are 80/720 of the width tall, centred at
		// 175/720 and 295/720 of it. With fw=720 and margin 20 that gives x 110 to 610, with the
		// name at y 135 to 215 and the URL at 255 to 335.
		fh = getHeight();
		fw = getWidth();
		if (editName != null)// 有时为空
			editName.layout(fw / 8 + margin, fw * 175 / 720 - fw * 40 / 720,
					fw * 7 / 8 - margin, fw * 175 / 720 + fw * 40 / 720);
		if (editUrl != null)
			editUrl.layout(fw / 8 + margin, fw * 295 / 720 - fw * 40 / 720,
					fw * 7 / 8 - margin, fw * 295 / 720 + fw * 40 / 720);
	}

	@Override
	public void onTouchBtn(boolean isTouchDown, boolean isUp) {
	}

	/**
	 * The IME done action on either field hides the keyboard for both.
	 */
	@Override
	public void onEditorAction() {
		editName.dismissInput();
		editUrl.dismissInput();
	}
}
