/*
 * A single shared modal dialog, drawn into an offscreen bitmap the size of the screen. setCnt
 * loads the title, the wrapped body lines and up to two button labels, and sizes the panel. show
 * clears and repaints the bitmap and returns it for the caller to draw. onTouch tracks one
 * gesture: it highlights the pressed button on down and reports a tap through Callback on up,
 * using the same layout fields that show draws with.
 */
package hz.dodo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class DDlg {
	
	/**
	 * Shared instance; the size and paint given to the first getInstance fix it until destory
	 * clears it.
	 */
	static DDlg instance;

	
	int width;
	int height;
	
	/**
	 * Total panel height. It starts as the header plus the button bar and grows in setCnt with the
	 * body lines.
	 */
	int dialogHeight;
	int radius;
	int marginLr;
	int titleHeight;
	int buttonBarHeight;
	int buttonHeight;

	RectF rectf;
	GradientDrawable background;

	Bitmap dialogBitmap;
	Canvas canvas = new Canvas();
	
	Paint paint;

	String tag;
	String title;
	String left;
	String right;
	List<String> lines;
	
	Callback callback;
	
	int buttonCount;
	/**
	 * 0 means no button is pressed, 1 the left or single button, 2 the right one; show picks the
	 * pressed colours from this.
	 */
	int btn_press;
	// With one button: 1 when it is the left label, 2 when only the right label was given
	int singleButton;

	int drawY, itemIndex;
	int touchDownX, touchDownY, touchLastX, touchLastY, touchMoveX, touchMoveY, touchUpX, touchUpY;
	/**
	 * Path length summed per axis since the last down, compared with HZDodo.sill to tell a tap
	 * from a drag.
	 */
	int movedX, movedY;	
	

	/**
	 * Later calls ignore p, w and h and return the existing dialog.
	 */
	public static DDlg getInstance (Paint p, int w, int h) {
		if (instance == null) {
			instance = new DDlg(p, w, h);
		}
		return instance;
	}
	
	protected DDlg (Paint p, int w, int h) {
		dialogBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.setBitmap(dialogBitmap);
		
		paint = p;
		width = w;
		height = h;
		
		rectf = new RectF();
		
		// Example for w=720, h=1280: radius 15, marginLr 10, titleHeight 80, buttonBarHeight 100,
		// buttonHeight 80, dialogHeight 180.
		radius = w / 48;
		marginLr = w / 72;
		titleHeight = h / 16;
		buttonBarHeight = (int)(titleHeight * 1.25f);
		buttonHeight = (int)(buttonBarHeight * 0.8f);
		dialogHeight = titleHeight + buttonBarHeight;
		
		background = new GradientDrawable(
				GradientDrawable.Orientation.BL_TR, 
				new int[] { HZDR.clr_dialog_title_bg, HZDR.clr_dialog_title_bg, HZDR.clr_dialog_title_bg });
		background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Only the two top corners are rounded, so the header fits the top edge of the rounded
		// panel.
		background.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});

		lines = new ArrayList<String>();

		title = "温馨提示";
		left = "确定";
		right = "取消";
		
		buttonCount = 2;
	}
	
	public void destory () {
		try {
			if (dialogBitmap != null && (!dialogBitmap.isRecycled())) {
				dialogBitmap.recycle();
				dialogBitmap = null;
			}
			if (lines != null) lines.clear();
			// The next getInstance builds a new dialog with a new bitmap.
			if (instance == this) instance = null;
		} catch (Exception e) {
			Logger.e("dialog destory:" + e.toString());
		}
	}
	
	/**
	 * A null or empty label leaves the earlier label text in place but does not count as a button.
	 * Both labels empty means no button bar at all.
	 */
	public void setCnt (Callback cb, String tit, String cnt, String lab, String lab2, String t) {
		callback = cb;
		tag = t;
		
		btn_press = 0;
		buttonCount = 0;
		if (lab != null && lab.length() > 0) {
			left = lab;
			buttonCount++;
		}
		if (lab2 != null && lab2.length() > 0) {
			right = lab2;
			buttonCount++;
		}
		// Only used when exactly one button is counted, so a lone right label reports 2 as its
		// click.
		singleButton = (lab != null && lab.length() > 0) ? 1 : 2;
		
		if (buttonCount > 0) {
			buttonBarHeight = (int)(titleHeight * 1.25f);
		}
		else {
			buttonBarHeight = 0;
		}
		
		if (tit != null && tit.length() > 0) {
			paint.setTextSize(PaintUtil.fontS_2);
			// The title is broken to fit the panel width, which is 80% of the screen, less four
			// title font sizes.
			title = StrUtil.breakText(tit, (int)(width * 0.8f - PaintUtil.fontS_2 * 4), paint);
		}
		
		lines.clear();
		if (cnt != null && cnt.length() > 0) {
			paint.setTextSize(PaintUtil.fontS_3);
			String[] strs = StrUtil.getDesArray(cnt, (int) (width * 0.8f - PaintUtil.fontS_3 * 2), paint);
			for (int i = 0; i < strs.length; i++) {
				lines.add(strs[i]);
			}
			// Each line takes one body font size plus fontHH_3, and two extra rows give padding.
			// With 3 lines the height is the header plus the bar plus 5 rows. Empty content leaves
			// the previous height.
			dialogHeight = titleHeight + buttonBarHeight + (lines.size()+2) * (PaintUtil.fontS_3 + PaintUtil.fontHH_3);
		}
	}
	
	public void setColor () {
	}
	
	public Bitmap show () {
		try {
			// CLEAR wipes the last frame. The dimming colour then fills the whole screen behind
			// the panel.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			canvas.drawColor(HZDR.clr_dialog_bg);
			
			paint.setColor(HZDR.clr_dialog_rect);
			// The panel spans 10% to 90% of the width and is centred vertically on dialogHeight.
			rectf.set(
					width * 0.1f, (height - dialogHeight) * 0.5f, 
					width - width * 0.1f, (height + dialogHeight) * 0.5f);
			canvas.drawRoundRect(rectf, radius, radius, paint);
			
			{
				// save and restore keep any canvas state the drawable changes from leaking into
				// later drawing.
				canvas.save();
				
				background.setBounds(
						(int)rectf.left, 
						(int)rectf.top, 
						(int)rectf.right, 
						(int)(rectf.top + titleHeight));
				background.draw(canvas);
				
				canvas.restore();
			}
			paint.setTextSize(PaintUtil.fontS_2);
			paint.setColor(HZDR.clr_txt_white);
			canvas.drawText(title, 
					(width - paint.measureText(title)) * 0.5f, 
					rectf.top + titleHeight * 0.5f + PaintUtil.fontHH_2, 
					paint);
			
			paint.setTextSize(PaintUtil.fontS_3);
			paint.setColor(HZDR.clr_txt_black);
			// The first baseline sits two body font sizes below the header. Each later line steps
			// down by the same row height that setCnt used.
			drawY = (int)(rectf.top + titleHeight + PaintUtil.fontS_3 * 2);
			for (itemIndex = 0; itemIndex < lines.size(); itemIndex++) {
				canvas.drawText("" + lines.get(itemIndex), 
						width * 0.1f + PaintUtil.fontS_3, 
						drawY, paint);
				drawY += (PaintUtil.fontS_3 + PaintUtil.fontHH_3);
			}
			
			if (buttonCount == 1) {
				if (btn_press == 1) {
					paint.setColor(HZDR.clr_btn_sure_press);
				} else {
					paint.setColor(HZDR.clr_btn_sure_normal);
				}
				// The single button is centred, 0.4w minus four margins wide, in the middle of the
				// button bar at the panel's bottom.
				rectf.set(
						(int)(width * 0.5f - (width*0.4f - marginLr*4)/2), 
						(height + dialogHeight) * 0.5f - buttonBarHeight * 0.5f - buttonHeight * 0.5f, 
						(int)(width * 0.5f + (width*0.4f - marginLr*4)/2), 
						(height + dialogHeight) * 0.5f - buttonBarHeight * 0.5f + buttonHeight * 0.5f);
				canvas.drawRoundRect(rectf, radius, radius, paint);
				
				paint.setColor(HZDR.clr_white);
				paint.setTextSize(PaintUtil.fontS_2);
				String label = singleButton == 1 ? left : right;
				canvas.drawText("" + label, 
						rectf.left + rectf.width() * 0.5f - paint.measureText("" + label) * 0.5f, 
						rectf.top + rectf.height() * 0.5f + PaintUtil.fontHH_2, 
						paint);
			}
			else if (buttonCount == 2) {
				if (btn_press == 1) {
					paint.setColor(HZDR.clr_btn_sure_press);
				} else {
					paint.setColor(HZDR.clr_btn_sure_normal);
				}
				rectf.set(
						(int)(width * 0.1f + marginLr * 2), 
						(height + dialogHeight) * 0.5f - buttonBarHeight * 0.5f - buttonHeight * 0.5f, 
						(int)(width * 0.5f - marginLr * 2), 
						(height + dialogHeight) * 0.5f - buttonBarHeight * 0.5f + buttonHeight * 0.5f);
				canvas.drawRoundRect(rectf, radius, radius, paint);
				
				paint.setColor(HZDR.clr_white);
				paint.setTextSize(PaintUtil.fontS_2);
				canvas.drawText("" + left, 
						rectf.left + rectf.width() * 0.5f - paint.measureText("" + left) * 0.5f, 
						rectf.top + rectf.height() * 0.5f + PaintUtil.fontHH_2, 
						paint);

				if (btn_press == 2) {
					paint.setColor(HZDR.clr_btn_cancel_press);
				} else {
					paint.setColor(HZDR.clr_btn_cancel_normal);
				}
				// The right button reuses the top and bottom of the left button and mirrors it
				// across the centre.
				rectf.set(
						(int)(width * 0.5f + marginLr * 2), 
						rectf.top, 
						(int)(width * 0.9f - marginLr * 2), 
						rectf.bottom);
				canvas.drawRoundRect(rectf, radius, radius, paint);
				
				paint.setColor(HZDR.clr_white);
				paint.setTextSize(PaintUtil.fontS_2);
				canvas.drawText("" + right, 
						rectf.left + rectf.width() * 0.5f - paint.measureText("" + right) * 0.5f, 
						rectf.top + rectf.height() * 0.5f + PaintUtil.fontHH_2, 
						paint);
			}
		}
		catch (Exception e) {
			Logger.e("dialog draw:" + e.toString());
		}
		
		return dialogBitmap;
	}
	
	/**
	 * Expects a down, then moves, then an up. Each down and up repaints the bitmap for the press
	 * highlight.
	 */
	public void onTouch (MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int)event.getX();
				touchDownY = (int)event.getY();
				touchLastX = touchDownX;
				touchLastY = touchDownY;

				movedX = 0;
				movedY = 0;
				
				// The button band runs from the panel bottom minus the bar height up to the panel
				// bottom.
				if (touchDownY > (height + dialogHeight) * 0.5f - buttonBarHeight &&
						touchDownY < (height + dialogHeight) * 0.5f) {
					if (buttonCount == 2) {
						if (touchDownX < width * 0.5f) {
							btn_press = 1;
						}
						else {
							btn_press = 2;
						}
					}
					else if (buttonCount == 1) {
						// The hit zone for a single button is 0.3w to 0.7w, about the width it is
						// drawn at.
						if (touchDownX > width * 0.3f && touchDownX < width * 0.7f) {
							btn_press = 1;
						}
					}
				}
				
				show();
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = (int)event.getX();
				touchUpY = (int)event.getY();
				btn_press = 0;
				// A drag longer than sill on either axis fires nothing. The target is chosen from
				// the down point, not the up point.
				if (movedX <= HZDodo.sill && movedY <= HZDodo.sill) {
					if (touchDownY > (height + dialogHeight) * 0.5f - buttonBarHeight &&
							touchDownY < (height + dialogHeight) * 0.5f) {
						if (buttonCount == 2) {
							if (touchDownX < width * 0.5f) {
								if (callback != null) {
									callback.onClick(tag, 1);
								}
							}
							else {
								if (callback != null) {
									callback.onClick(tag, 2);
								}
							}
						}
						else if (buttonCount == 1) {
							if (touchDownX > width * 0.3f && touchDownX < width * 0.7f) {
								if (callback != null) {
									callback.onClick(tag, singleButton);
								}
							}
						}
					}
					else {
						// Any tap outside the button band reports 0, including taps on the panel
						// body.
						if (callback != null) {
							callback.onClick(tag, 0);
						}
					}
				}
				show();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = (int)event.getX();
				touchMoveY = (int)event.getY();
				// Absolute steps are summed, so a finger that moves away and back still counts as
				// moved.
				movedX += Math.abs(touchMoveX - touchLastX);
				movedY += Math.abs(touchMoveY - touchLastY);
				touchLastX = touchMoveX;
				touchLastY = touchMoveY;
				break;
			default:
				break;
			}
		}  catch (Exception e) {
			Logger.e("dialog ontouch:" + e.toString());
		}
	}

	
	public static interface Callback {
		// clicked: 0 outside the button bar, 1 left button, 2 right button
		public void onClick(String tag, int clicked);
	}
}
