/*
 * Draws a self-painted download confirmation dialog that shows a file's name, size and download
 * location, with two buttons that report through DCallback. The constructor takes contents, where
 * index 0 is the name shown, index 1 the size text and index 2 a name it is compared with. It
 * shortens long names and computes every size from the given width and height. onDraw paints from
 * those fields. onTouchEvent shades the pressed button and, on a release that did not drag, calls
 * onOk for the left half of the bottom bar or onCancle for the right half.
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
import android.view.View;

import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

public class VDownloadPrompt extends View{
	BrowserAt at;
	Paint paint;
	int fh,fw;
	DCallback cb;
	String name;
	Rect rect;
	String[] contents;
	RectF rectf;
	ImgMng im;
	int unith,margin,padding;
	int dialogbth,dialogtth,dialogmdh,contenth,dialogw,r_16,cen_w,dtotalh,r,dy;
	float movedx,movedy,sill,tdx,tdy,tlx,tly,tmx,tmy,tux,tuy;
	ShapeDrawable sdLeft,sdRight;
	int selIndex=-1;//选择确定还是取消的区域  1--确定(左侧) 2--取消(右侧)
	/**
	 * Set when contents[0] and contents[2] differ; it switches the middle band to the four-line
	 * layout with the red notice.
	 */
	boolean bSameName;
	int divideDistance;
	
	public VDownloadPrompt(Context context) {
		super(context);	
	}
	
	public VDownloadPrompt(Context context,int w,int h,String[] contents,DCallback cb){
		super(context);	
		try{
		this.at=(BrowserAt)context;	
		this.paint=PaintUtil.paint;
		this.fh=h;
		this.fw=w;
		this.cb=cb;
		this.contents=contents;
		// Names over 20 characters are cut to their first 15, then four dots, then at most four
		// characters of the extension from the dot on; e.g. a 27-character name ending in .jpeg
		// becomes its first 15 characters plus "...." plus ".jpe".
		if(contents[0]!=null&&contents[0].length()>20){
			int dotIndex=contents[0].lastIndexOf(".");
			// 没有扩展名时不截取后缀
			String lastStr=dotIndex>=0?contents[0].substring(dotIndex):"";
			if(lastStr!=null&&lastStr.length()>4){
				lastStr=lastStr.substring(0,4);
			}
			name=contents[0].substring(0,15)+"...."+lastStr;
		}else{
			name=contents[0];
		}
		
		this.rect=new Rect();
		this.rectf=new RectF();
		this.im=ImgMng.getInstance(at);
		
		unith=h/10;
		margin=w/36;
		padding=h/120;	
		// This first value of four unit heights only feeds contenth on the next line; dtotalh is
		// replaced further down by the bars-plus-band total.
		dtotalh=unith*4;
		contenth=dtotalh-w*50/720-w*92/720;
		sill=HZDodo.sill;		
		r=w*8/720;
		dialogtth=dialogbth=h*92/1230;		
		dialogmdh=h*257/1230;		
		dialogw=w*610/720;
		r_16=w*16/720;
		
		cen_w=w/2;
		// The dialog height actually drawn and hit-tested: two bars plus the middle band, 441 for
		// h=1230.
		dtotalh=dialogtth+dialogbth+dialogmdh;		
		
		sdLeft=new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0,0,0,r_16,r_16},null,null));
		sdRight=new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0,r_16,r_16,0,0},null,null));
		if(!contents[0].equals(contents[2])){
			bSameName=true;
		}else{
			bSameName=false;
		}
		
		}catch(Exception ex){
			ex.printStackTrace();		
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
        canvas.setDrawFilter(PaintUtil.pfd); 
    	try{
    	// dy is reset each frame and then set to the baseline offset just under the title bar.
    	dy=0;
		/**--------------------------------------------------------------标题栏和底部-------------------------------------------------------------------*/		
		paint.setColor(Color.WHITE);
		rectf.set(cen_w-dialogw/2,0,cen_w+dialogw/2,dtotalh);
		canvas.drawRoundRect(rectf,r_16,r_16,paint);
				
		paint.setColor(0xffc8c8c8);
		canvas.drawLine(cen_w-dialogw/2, dialogtth, cen_w+dialogw/2,dialogtth,paint);
		canvas.drawLine(cen_w-dialogw/2, dialogtth+dialogmdh, cen_w+dialogw/2,dialogtth+dialogmdh,paint);
		canvas.drawLine(cen_w,dialogtth+dialogmdh,cen_w,dtotalh,paint);
				
		paint.setColor(Color.BLACK);
		paint.setTextSize(PaintUtil.fontS_3);
		canvas.drawText("下载提示",cen_w-paint.measureText("下载提示")/2,dialogtth/2+PaintUtil.fontHH_3,paint);
						
		/**--------------------------------------------------------------基本内容-------------------------------------------------------------------*/
		if(bSameName){//下载目录中存在重名文件,是否继续:
			dy=dialogtth+PaintUtil.fontHH_4;
			paint.setColor(Color.RED);
			// The notice is centered on fw, the laid-out width, while the other lines align to the
			// dialog's left edge plus one margin.
			canvas.drawText("下载目录中存在重名文件,是否继续",fw/2-paint.measureText("下载目录中存在重名文件,是否继续")/2,dy+contenth/8,paint);
			paint.setColor(0xff323232);			
			canvas.drawText("名称:"+name,cen_w-dialogw/2+margin,dy+dialogmdh*3/8,paint);
			canvas.drawText("大小:"+contents[1],cen_w-dialogw/2+margin,dy+dialogmdh*5/8,paint);			
			canvas.drawText("位置:SD卡/dodo/browser/download",cen_w-dialogw/2+margin,dy+dialogmdh*7/8,paint);					
		}else{
			dy=dialogtth+PaintUtil.fontHH_4;			
			paint.setColor(0xff323232);
			canvas.drawText("名称:"+name,cen_w-dialogw/2+margin,dy+dialogmdh/6,paint);
			canvas.drawText("大小:"+contents[1],cen_w-dialogw/2+margin,dy+dialogmdh/2,paint);			
			canvas.drawText("位置:SD卡/dodo/browser/download",cen_w-dialogw/2+margin,dy+dialogmdh*5/6,paint);			
		}
				
		/**----------------------------------------------底部按钮-----------------------------------------------------------*/
		if(selIndex==1){
			sdLeft.setBounds(cen_w-dialogw/2,dtotalh-dialogbth,cen_w,dtotalh);			
			sdLeft.getPaint().setColor(0xffc8c8c8);
			sdLeft.draw(canvas);
		}else if(selIndex==2){
			sdRight.setBounds(cen_w,dtotalh-dialogbth,cen_w+dialogw/2,dtotalh);			
			sdRight.getPaint().setColor(0xffc8c8c8);
			sdRight.draw(canvas);
		}		
		paint.setColor(0xff1a70ea);
		paint.setTextSize(PaintUtil.fontS_3);
		// Fake bold is switched on only for the left label and turned off again before the right
		// one.
		paint.setFakeBoldText(true);
		canvas.drawText("确定",cen_w-dialogw/4-paint.measureText("确定")/2,dtotalh-dialogbth/2+PaintUtil.fontHH_3,paint);
		paint.setFakeBoldText(false);
		canvas.drawText("取消",cen_w+dialogw/4-paint.measureText("取消")/2,dtotalh-dialogbth/2+PaintUtil.fontHH_3,paint);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {				
		// Nothing here catches exceptions, so an exception thrown by a callback reaches the
		// caller.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:			
			tdx = event.getX();
			tdy = event.getY();					
			tlx=tdx;tly=tdy;
			movedx=0f;movedy=0f;			
			//确定和取消
			if(tdy>(dtotalh-dialogbth)&&tdy<dtotalh){ //底部范围
				if(tdx>(cen_w-dialogw/2)&&tdx<cen_w){// 确定
					selIndex=1;
				}else if(tdx>cen_w&&tdx<(cen_w+dialogw/2)){//取消
					selIndex=2;
				}
			}						
			break;
		case MotionEvent.ACTION_MOVE:
			tmx = event.getX();
			tmy = event.getY();
			movedx+=Math.abs(tmx-tlx);
			movedy+=Math.abs(tmy-tly);
			tlx=tmx;
			tly=tmy;			
			break;
		case MotionEvent.ACTION_UP:
			selIndex=-1;
			tux = event.getX();
			tuy = event.getY();	
			// A release after the press moved more than sill in total on either axis counts as a
			// drag and fires nothing.
			if(movedx>sill||movedy>sill){
				invalidate();
				return true;
			}			
			if(tuy>(dtotalh-dialogbth)&&tuy<dtotalh){//底部范围
				if(tux>(cen_w-dialogw/2)&&tux<cen_w){// 确定					
					cb.onOk();
				}else if(tux>cen_w&&tux<(cen_w+dialogw/2)){//取消
					cb.onCancle();
				}
			}
			}
		invalidate();
		return true;
	}
		
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only fw and fh follow the laid-out size; the dialog metrics keep their constructor
		// values.
		fh=this.getHeight();
		fw=this.getWidth();	
	}
	
	/**
	 * These two calls are the dialog's only outputs; nothing in this view closes or hides it.
	 */
	public interface  DCallback{
		void onOk();
		void onCancle();		
	}
	
	
}
