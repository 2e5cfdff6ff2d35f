/*
 * Builds the content of the find-in-page dialog: a rounded white card with a title band, a middle
 * band holding a DEdit input, and a bottom band split into confirm and cancel. Touches in the
 * bottom band are tracked as taps. Total movement above HZDodo.sill cancels the tap. A tap on
 * confirm runs WebView.findAll with the typed text and toasts the match count, and either button
 * dismisses browser.web.searchDialog.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import hz.dodo.DEdit;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

public class VSearch extends LinearLayout implements DEdit.Callback {
	int viewHeight, viewWidth, titleHeight;
	BrowserAt browser;
	Paint paint;
	Rect rect;
	RectF rectf;
	ImgMng imageManager;
	int dialogbth, dialogtth, dialogmdh, dialogw, cornerRadius, centerX,
			stotalh;
	int margin, padding;
	float touchDownX, touchDownY, touchUpX, touchUpY, touchLastX, touchLastY,
			touchMoveX, touchMoveY, movedx, movedy;
	/**
	 * Movement threshold used in ACTION_UP. Above it, the gesture counts as a drag and no button
	 * fires.
	 */
	float sill;
	int divideDistance;
	int selIndex;
	DEdit editSearch;

	ShapeDrawable sdLeft, sdRight;

	public VSearch(Context context) {
		super(context);
	}

	public VSearch(Context context, int width, int height) {
		super(context);
		this.setWillNotDraw(false);
		browser = (BrowserAt) context;
		paint = PaintUtil.paint;
		imageManager = ImgMng.getInstance(browser);

		this.viewHeight = height;
		this.viewWidth = width;
		rect = new Rect();
		rectf = new RectF();
		try {
			titleHeight = viewHeight / 12;
			margin = viewWidth / 36;
			padding = viewHeight / 120;
			sill = HZDodo.sill;

			// Band heights scale against 1230 and widths against 720. At 720x1230: title and
			// button bands are 92 each, the middle band 192, stotalh=376, dialogw=610 (x 55..665)
			// and cornerRadius=16.
			dialogbth = dialogtth = viewHeight * 92 / 1230;
			dialogmdh = viewHeight * 192 / 1230;
			dialogw = viewWidth * 610 / 720;
			cornerRadius = viewWidth * 16 / 720;
			centerX = viewWidth / 2;
			stotalh = dialogtth + dialogbth + dialogmdh;

			editSearch = new DEdit(context, this, EditorInfo.IME_ACTION_DONE, viewWidth, titleHeight);

			// The outer radii pairs run top-left, top-right, bottom-right, bottom-left. sdLeft
			// rounds only the bottom-left corner and sdRight only the bottom-right, so a pressed
			// button matches the card's corner.
			sdLeft = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0,
					0, 0, 0, 0, cornerRadius, cornerRadius }, null, null));
			sdRight = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0,
					0, 0, cornerRadius, cornerRadius, 0, 0 }, null, null));

			// onLayout overrides this size and position without calling super, so the edit's
			// placement comes only from onLayout.
			addView(editSearch, new LinearLayout.LayoutParams(viewWidth - margin
					* 4, viewWidth * 40 / 720 * 2));
		} catch (Exception er) {
			er.printStackTrace();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(Color.TRANSPARENT);
		try {
			paint.setColor(Color.WHITE); // 绘制白色背景
			// The card spans dialogw around centerX and stotalh in height. The lines below
			// separate the title, middle and button bands and split the buttons at centerX.
			rectf.set(centerX - dialogw / 2, 0, centerX + dialogw / 2, stotalh);
			canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
			paint.setColor(0xffc8c8c8);
			canvas.drawLine(centerX - dialogw / 2, dialogtth, centerX
					+ dialogw / 2, dialogtth, paint);
			canvas.drawLine(centerX - dialogw / 2, dialogtth + dialogmdh,
					centerX + dialogw / 2, dialogtth + dialogmdh, paint);
			canvas.drawLine(centerX, dialogtth + dialogmdh, centerX, stotalh,
					paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("查找", centerX - paint.measureText("查找") / 2,
					dialogtth / 2 + PaintUtil.fontHH_3, paint);

			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText("在本页面中查找", viewWidth / 8 + margin, viewWidth * 130
					/ 720 + PaintUtil.fontHH_4, paint);
			// selIndex 1 shades confirm and 2 shades cancel. Any other value draws no highlight.
			if (selIndex == 1) {
				sdLeft.setBounds(centerX - dialogw / 2, stotalh - dialogbth,
						centerX, stotalh);
				sdLeft.getPaint().setColor(0xffc8c8c8);
				sdLeft.draw(canvas);
			} else if (selIndex == 2) {
				sdRight.setBounds(centerX, stotalh - dialogbth, centerX
						+ dialogw / 2, stotalh);
				sdRight.getPaint().setColor(0xffc8c8c8);
				sdRight.draw(canvas);
			}
			paint.setColor(0xff1a70ea);
			paint.setTextSize(PaintUtil.fontS_3);
			paint.setFakeBoldText(true);
			canvas.drawText("确定", centerX - dialogw / 4 - paint.measureText("确定")
					/ 2, stotalh - dialogbth / 2 + PaintUtil.fontHH_3, paint);
			paint.setFakeBoldText(false);
			canvas.drawText("取消", centerX + dialogw / 4 - paint.measureText("取消")
					/ 2, stotalh - dialogbth / 2 + PaintUtil.fontHH_3, paint);
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();

				touchLastX = touchDownX;
				touchLastY = touchDownY;
				movedx = 0;
				movedy = 0;
				// A press outside the button band leaves selIndex unchanged. ACTION_UP resets it
				// to -1.
				if (touchDownY > stotalh - dialogbth && touchDownY < stotalh) {
					if (touchDownX > centerX - dialogw / 2
							&& touchDownX < centerX) {
						selIndex = 1;
					} else if (touchDownX > centerX
							&& touchDownX < centerX + dialogw / 2) {
						selIndex = 2;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = event.getX();
				touchMoveY = event.getY();

				// The distance is summed as absolute deltas per axis. A finger that moves away and
				// back still counts as moved.
				movedx = movedx + Math.abs(touchMoveX - touchLastX);
				movedy = movedy + Math.abs(touchMoveY - touchLastY);

				touchLastX = touchMoveX;
				touchLastY = touchMoveY;
				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;
				touchUpX = event.getX();
				touchUpY = event.getY();
				// Example: with sill 10, a wobble totalling 12 px in x cancels the tap even if the
				// finger ends on a button.
				if (movedx > sill || movedy > sill) {
					break;
				}

				// The same band test as ACTION_DOWN runs on the release point, so pressing one
				// button and releasing on the other fires the release button.
				if (touchUpY > stotalh - dialogbth && touchUpY < stotalh) {
					if (touchUpX > centerX - dialogw / 2 && touchUpX < centerX) {
						browser.web.searchDialog.dismiss();
						// The dialog is dismissed before searching. findAll returns the match
						// count, which picks the toast message.
						int cnt = browser.web.webview.findAll(editSearch
								.getText().toString());
						if (cnt > 0) {
							Toast.makeText(browser, "找到" + cnt + "个结果",
									Toast.LENGTH_SHORT).show();
							browser.web.webview.bShow = true;
						} else {
							Toast.makeText(browser, "未查找到结果",
									Toast.LENGTH_SHORT).show();
						}
					} else if (touchUpX > centerX
							&& touchUpX < centerX + dialogw / 2) {
						browser.web.searchDialog.dismiss();
					}

				}
				break;
			default:
				break;
			}
		} catch (Exception er) {
			BrowserUtil.writeLog(browser,
					"SearchView_onTouchEvent():" + er.toString(),
					browser.isDebug);

		}
		// The redraw shows the updated selIndex. Returning true keeps MOVE and UP events coming.
		invalidate();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		try {
			if (editSearch != null) {
				// The edit is centred vertically at viewWidth*190/720 with a half-height of
				// viewWidth*40/720, inset by margin inside the middle eighths. At width 720: x
				// 110..610, y 150..230.
				editSearch.layout(
						viewWidth / 8 + margin,
						viewWidth * 190 / 720 - viewWidth * 40 / 720,
						viewWidth * 7 / 8 - margin,
						viewWidth * 190 / 720 + viewWidth * 40 / 720);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onEditorAction() {
		// When the editor's action key is pressed, the soft keyboard is hidden and nothing is
		// searched.
		if (editSearch != null)
			editSearch.dismissInput();
	}

	@Override
	public void onTouchBtn(boolean bDel, boolean bSearch) {
	}
}
