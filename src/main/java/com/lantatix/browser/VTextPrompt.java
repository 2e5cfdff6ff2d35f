/*
 * Draws a two-button confirmation dialog in one custom View and reports which button was tapped.
 * The constructor scales the dialog's sizes from the given frame width and height against a 720 by
 * 1230 reference, and both onDraw and onTouchEvent lay out and hit-test from those shared fields.
 * A touch-down in the bottom strip sets selIndex so onDraw shades the pressed half. Touch-up
 * clears it and, if movement stayed within sill on both axes, calls onOk for the left half or
 * onCancle for the right.
 */
package com.lantatix.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.HZDodo;
import hz.dodo.PaintUtil;

public class VTextPrompt extends View {

	/**
	 * Receives the result of a tap released on the left half (onOk) or right half (onCancle) of
	 * the button strip.
	 */
	public interface DCallback{
		public void onOk();
		public void onCancle();
	}
	/** item被选择的索引 */
	int selIndex=-1;
	int fw,fh;
	BrowserAt at;
	Paint paint;
	String[] contents;
	DCallback cb;
	String titleStr;
	RectF rectf;
	/**
	 * Heights of the title strip, text area and button strip; for fh 1230 they are 92, 192 and 92,
	 * so ttotalh becomes 376.
	 */
	int dialogw,dialogtth,dialogmdh,dialogbth;
	int r,r_16,ttotalh,cen_h,cen_w;
	float sill;
	int divideDistance;
	ShapeDrawable sdLeft,sdRight;
	
	public VTextPrompt(Context context) {
		super(context);
	}

	/**
	 * The context is cast to BrowserAt first; if that cast throws, the exception is caught and the
	 * remaining fields stay unset.
	 */
	public VTextPrompt(Context context,int fw, int fh,String title,String[] texts,DCallback cb) {
		super(context);
		try{
			this.at=(BrowserAt)context;
			paint=PaintUtil.paint;
			this.fh=fh;
			this.fw=fw;
			this.cb=cb;
			titleStr=title;
			contents=texts;
			rectf=new RectF();
			ttotalh=fw*278/720;
			r=8*fw/720;
			sill=HZDodo.sill;
			dialogtth=dialogbth=92*fh/1230;
			dialogmdh=192*fh/1230;
			dialogw=610*fw/720;
			r_16=16*fw/720;
			cen_h=fh/2;
			cen_w=fw/2;
			ttotalh=dialogtth+dialogbth+dialogmdh;
			// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// sdLeft rounds only its bottom-left corner and sdRight only its bottom-right,
			// matching the dialog's rounded bottom corners.
			sdLeft=new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,0,0,r_16,r_16}, null, null));
			sdRight=new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,r_16,r_16,0,0}, null, null));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.setDrawFilter(PaintUtil.pfd);
			canvas.drawColor(Color.TRANSPARENT);
			//draw bg
			paint.setColor(0xffffffff);
			// The dialog starts at y 0 and is centred horizontally, so its vertical position comes
			// from where this view is laid out.
			rectf.set(cen_w-dialogw/2, 0, cen_w+dialogw/2, ttotalh);
			canvas.drawRoundRect(rectf, r_16, r_16, paint);
			//draw dialog line
			paint.setColor(0xffc8c8c8);
			canvas.drawLine(cen_w-dialogw/2, dialogtth, cen_w+dialogw/2, dialogtth, paint);
			canvas.drawLine(cen_w-dialogw/2, dialogtth+dialogmdh, cen_w+dialogw/2, dialogtth+dialogmdh, paint);
			//draw dialog divide
			canvas.drawLine(cen_w, dialogtth+dialogmdh, cen_w, ttotalh, paint);
			//draw title
			paint.setColor(0xff000000);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText(titleStr, cen_w-paint.measureText(titleStr)/2, dialogtth/2+PaintUtil.fontHH_3, paint);
			//draw text
			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_4);
			// Only one or two lines are laid out: a single line is centred in the text area, and
			// two lines sit at one third and two thirds of its height.
			if(contents.length==1){
				canvas.drawText(contents[0], cen_w-paint.measureText(contents[0])/2, dialogtth+dialogmdh/2+PaintUtil.fontHH_4, paint);
			}else if(contents.length==2){
				canvas.drawText(contents[0], cen_w-paint.measureText(contents[0])/2, dialogtth+dialogmdh/3+PaintUtil.fontHH_4, paint);
				canvas.drawText(contents[1], cen_w-paint.measureText(contents[1])/2, dialogtth+dialogmdh*2/3+PaintUtil.fontHH_4, paint);
			}
			
			//draw selected
			if(selIndex==1){
				sdLeft.setBounds(cen_w-dialogw/2, ttotalh-dialogbth, cen_w, ttotalh);
				sdLeft.getPaint().setColor(0xffc8c8c8);
				sdLeft.draw(canvas);
			}else if(selIndex==2){
				sdRight.setBounds(cen_w, ttotalh-dialogbth, cen_w+dialogw/2, ttotalh);
				sdRight.getPaint().setColor(0xffc8c8c8);
				sdRight.draw(canvas);
			}
			//draw buttons
			paint.setColor(0xff1a70ea);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("确定", cen_w-dialogw/4-paint.measureText("确定")/2, ttotalh-dialogbth/2+PaintUtil.fontHH_3, paint);
			paint.setFakeBoldText(true);
			canvas.drawText("取消", cen_w+dialogw/4-paint.measureText("取消")/2, ttotalh-dialogbth/2+PaintUtil.fontHH_3, paint);
			paint.setFakeBoldText(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	float tdx,tdy,tlx,tly,tmx,tmy,tux,tuy,movedx,movedy;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				// The bounds are strict, so a touch exactly on the divider or the strip's edges
				// selects nothing.
				if(tdy>ttotalh-dialogbth&&tdy<ttotalh){
					if(tdx>cen_w-dialogw/2&&tdx<cen_w){
						selIndex=1;
					}else if(tdx>cen_w&&tdx<cen_w+dialogw/2){
						selIndex=2;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				tlx = tmx;
				tly = tmy;
				break;
			case MotionEvent.ACTION_UP:
				// Cleared before the hit test so the highlight goes away on the redraw below,
				// whatever the outcome.
				selIndex=-1;
				tux = event.getX();
				tuy = event.getY();
				
				// The totals add absolute per-event deltas, so back-and-forth jitter also counts:
				// moves of +5 then -5 give 10.
				if (movedx > sill || movedy > sill) {
					//on swipe
					
				} else {
					if(tuy>ttotalh-dialogbth&&tuy<ttotalh){
						if(tux>cen_w-dialogw/2&&tux<cen_w){
							cb.onOk();
						}else if(tux>cen_w&&tux<cen_w+dialogw/2){
							cb.onCancle();
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Redraws after every event so the shading follows selIndex; returning true keeps the rest
		// of the gesture coming to this view.
		this.invalidate();
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only fw and fh change here; the dialog sizes derived in the constructor keep their
		// values.
		fw=right-left;
		fh=bottom-top;
	}
}
