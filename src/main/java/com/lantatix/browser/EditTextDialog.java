/*
 * Draws a two-field input dialog by hand on its own canvas and hosts two DEdit text fields as
 * child views laid over it. The constructor derives every size from the frame width and height it
 * is given, scaled against a 720-wide, 1230-high reference. onLayout then places the fields inside
 * the white middle band. onTouchEvent records which bottom button is pressed so onDraw can
 * highlight it. On release it reports either both field texts through Callback.btnOk or a cancel
 * through Callback.btnCancel, unless the finger moved too far.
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
import android.text.Editable;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import hz.dodo.DEdit;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

import java.util.List;

public class EditTextDialog extends RelativeLayout implements DEdit.Callback{
	BrowserAt at;
	Paint paint;
	FileUtil fileUtil;
	ImgMng im;		
	Callback callback;
	
	DEdit edit1,edit2;
	
	String title;
	String t1,t2;

	
	Rect rect;
	RectF rectf;
	int selIndex;
	List<String[]> labelInfos;
	int fh,fw,dy,tth,r,r_16,cen_w,margin,padding,ltotalh;
	int dialogtth,dialogbth,dialogmdh,dialogw;
	float sill,movedy;
	
	float tdx,tdy,tlx,tly,tmx,tmy,tux,tuy,movedx;

	public EditTextDialog(Context context) {
		super(context);
	}
	
	
	int divideDistance;

	public EditTextDialog(Context context,int fw,int fh,String title,String t1,String t2,String hint1,String hint2, int type1,int type2,Callback callback) {
		super(context);
		// A ViewGroup skips onDraw by default, and this call turns drawing back on for the
		// hand-drawn dialog body.
		setWillNotDraw(false);
		// The context must be a BrowserAt or this cast throws. The activity is also used to write
		// error logs.
		at = (BrowserAt)context;		
		// PaintUtil.paint is shared, so onDraw sets color, text size and bold state each time
		// rather than relying on earlier values.
		paint = PaintUtil.paint;				
		fileUtil = new FileUtil();
		im = ImgMng.getInstance(at);
		this.fh = fh;
		this.fw = fw;
		this.title = title;
		this.t1 = t1;
		this.t2 = t2;
		this.callback = callback;

		rect = new Rect();
		rectf = new RectF();		

		tth = fh/12;		
		margin = fw/36;
		padding = fh/120;	
		sill = HZDodo.sill;
		
		r = 8*fw/720;
		ltotalh = 450*fw/720; 
		dialogbth = 92*fh/1230;
		dialogtth = 92*fh/1230;		
		dialogmdh = 292*fh/1230;
		dialogw = 610*fw/720;
		
		r_16 = 16*fw/720;
		cen_w = fw/2;

		// The dialog height is the sum of the three bands and replaces the value set above. With
		// fh 1230 it is 92 + 292 + 92 = 476.
		ltotalh = dialogtth + dialogbth + dialogmdh;		

		edit1 = new DEdit(context, this, EditorInfo.IME_ACTION_DONE, fw,tth);
		edit2 = new DEdit(context, this, EditorInfo.IME_ACTION_DONE, fw,tth);
		edit1.setHint(hint1);
		edit2.setHint(hint2);
		// A type of -1 keeps DEdit's own input type.
		if(type1!=-1){
			edit1.setInputType(type1);		
		}
		if(type2!=-1){
			edit2.setInputType(type2);
		}

		addView(edit1, new LayoutParams(fw-margin*4, 40*fw/720*2));
		addView(edit2, new LayoutParams(fw-margin*4, 40*fw/720*2));
		
		// RoundRectShape takes corner radii clockwise from the top-left corner. sdLeft therefore
		// rounds only the bottom-left corner and sdRight only the bottom-right, matching the
		// dialog's bottom edge when one button half is highlighted.
		sdLeft = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f,0.0f, 0.0f, r_16, r_16}, null, null));		
		sdRight = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f,r_16, r_16, 0.0f, 0.0f}, null, null));
	}
	
	ShapeDrawable sdLeft,sdRight;	
	
	@Override
	protected void onDraw(Canvas canvas) {	
		canvas.setDrawFilter(PaintUtil.pfd);		
		canvas.drawColor(Color.TRANSPARENT);
		try{			
			paint.setColor(0xffffffff);
			rectf.set(cen_w-dialogw/2, 0, cen_w+dialogw/2, ltotalh);
			canvas.drawRoundRect(rectf, r_16, r_16, paint);

			paint.setColor(DR.clr_line_gray);
			// These lines separate the title band, the middle band and the button row. The
			// vertical line splits the button row into OK on the left and Cancel on the right.
			canvas.drawLine(cen_w-dialogw/2, dialogtth, cen_w+dialogw/2, dialogtth, paint);
			canvas.drawLine(cen_w-dialogw/2, dialogtth+dialogmdh, cen_w+dialogw/2, dialogtth+dialogmdh, paint);
			
			canvas.drawLine(cen_w, dialogtth+dialogmdh, cen_w, ltotalh, paint);
			
			paint.setColor(0xff000000);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText(title, cen_w - paint.measureText(title)/2, dialogtth/2+PaintUtil.fontHH_3, paint);
			
			paint.setColor(DR.clr_text_gray);
			paint.setTextSize(PaintUtil.fontS_4);			 
			// The labels sit at y 120 and 240 in 720-width units, just above the fields that
			// onLayout centers at 175 and 295.
			canvas.drawText(t1, fw/8 + margin, 120*fw/720+PaintUtil.fontHH_4, paint);
			canvas.drawText(t2, fw/8 + margin, 240*fw/720+PaintUtil.fontHH_4, paint);
						
			
			if(selIndex==1){
				sdLeft.setBounds(cen_w-dialogw/2, ltotalh-dialogbth, cen_w , ltotalh);
				sdLeft.getPaint().setColor(DR.clr_line_gray);
				sdLeft.draw(canvas);
			}else if(selIndex==2){
				sdRight.setBounds(cen_w, ltotalh-dialogbth, cen_w+dialogw/2, ltotalh);
				sdRight.getPaint().setColor(DR.clr_line_gray);
				sdRight.draw(canvas);
			}
			paint.setColor(DR.clr_text_blue);
			paint.setTextSize(PaintUtil.fontS_3);
			paint.setFakeBoldText(true);
			canvas.drawText("确定", cen_w-dialogw/4 - paint.measureText("确定")/2, ltotalh-dialogbth/2+PaintUtil.fontHH_3, paint);
			// Bold is reset here because the shared paint would otherwise keep it for the Cancel
			// label and for every other user of the paint.
			paint.setFakeBoldText(false);
			canvas.drawText("取消", cen_w+dialogw/4 - paint.measureText("取消")/2, ltotalh-dialogbth/2+PaintUtil.fontHH_3, paint);			
		}catch(Exception e){
			BrowserUtil.writeLog(at,"Labeliew_onCreate():" + e.toString(),at.isDebug);
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:			
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				// The button hit areas use screen fractions, not the dialog edges. With fw 720, OK
				// covers x 120 to 300 and Cancel covers x 420 to 600, inside a dialog that spans
				// 55 to 665.
				if(tdy>ltotalh-dialogbth && tdy<ltotalh){
					if(tdx>fw/6 && tdx<5*fw/12){
						selIndex=1;
						break;
					}else if(tdx>7*fw/12 && tdx<5*fw/6){
						selIndex=2;
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();	
				// Absolute step distances are summed on each axis, so a finger that moves away and
				// back still counts as having moved.
				movedx += Math.abs(tmx-tlx);
				movedy += Math.abs(tmy-tly);
				tlx = tmx;
				tly = tmy;
				break;
			case MotionEvent.ACTION_UP:			
				// The highlight is cleared on every release, whether or not a button fires.
				selIndex=-1;
				tux = event.getX();
				tuy = event.getY();				

				// a drag beyond the threshold is not a button tap
				if(movedx>sill || movedy>sill){					
					break;
				}
				
				if(tuy>ltotalh-dialogbth && tuy<ltotalh){
					if(tux>fw/6 && tux<5*fw/12){
						Editable text1 = edit1.getText();
						Editable text2 = edit2.getText();
						if(callback!=null){
							// A null text is passed on as null rather than as an empty string.
							callback.btnOk(text1 == null ? null : text1.toString(), text2 == null ? null : text2.toString());
						}
						break;
					}else if(tux>7*fw/12 && tux<5*fw/6){
						if(callback!=null){
							callback.btnCancel();
						}
						break;
					}
				}				
				break;	
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			BrowserUtil.writeLog(at,"Labeliew_onTouchEvent():" + e.toString(),at.isDebug);
		}
		// Redrawing after every event keeps the highlight in step with selIndex. Returning true
		// keeps this view receiving the rest of the gesture.
		invalidate();
		return true;
	}	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {			
		// fw and fh are refreshed from the real view size, so later hit tests use it. dialogw and
		// ltotalh keep their constructor values.
		fh = getHeight();
		fw = getWidth();		
		if(edit1!=null){
			// Each field is 80 units tall in 720-width terms, centered at y 175 and 295. With fw
			// 720, edit1 spans y 135 to 215 and x 110 to 610.
			edit1.layout(fw/8 + margin, 175*fw/720-40*fw/720, fw*7/8-margin, 175*fw/720+40*fw/720);
		}
		if(edit2!=null){
			edit2.layout(fw/8 + margin, 295*fw/720-40*fw/720, fw*7/8-margin, 295*fw/720+40*fw/720);
		}
	}	
	
	interface Callback{
		void btnOk(String s1,String s2);
		void btnCancel();
	}

	@Override
	public void onEditorAction() {
		// The keyboard is hidden for both fields, whichever one sent the action.
		edit1.dismissInput();
		edit2.dismissInput();
	}

	@Override
	public void onTouchBtn(boolean b, boolean r) {
		
	}
	
}
