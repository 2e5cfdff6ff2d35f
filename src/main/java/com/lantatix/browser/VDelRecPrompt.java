/*
 * Draws a self-painted dialog where the user ticks which of four kinds of browsing records to
 * clear, then reports the choice through DCallback. The constructor sizes every part from the
 * given width and height and loads the saved tick states through getSel. onDraw paints from those
 * fields and the checks array. onTouchEvent flips a tick on a tap in the middle band and saves it
 * at once with saveSel; a tap in the bottom bar calls onOk with the current checks, or onCancle.
 * The checks array is shared by all three and holds "1" for ticked.
 */
package com.lantatix.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

public class VDelRecPrompt extends View{
	BrowserAt at;
	Paint paint;
	int fh,fw;
	DCallback cb;
	String titleStr;
	Rect rect;
	RectF rectf;
	ImgMng im;
	FileUtil fileUtil;
	int unith,margin,padding,r_30,r;
	int middleh,dialogbth,dialogtth,dialogmdh,unith_h,dialogw,r_16,cen_w;
	int ttotalh,dy;
	float movedx,movedy,sill,tdx,tdy,tlx,tly,tmx,tmy,tux,tuy;
	ShapeDrawable sdLeft,sdRight;
	int selIndex=-1;//选择确定还是取消的区域  1--确定(左侧) 2--取消(右侧)
	String[] itemNames;//选项
	/**
	 * One entry per item, in itemNames order, read from the .recordsel file; a tap toggles an
	 * entry between "1" and "0".
	 */
	String[] checks;
	Bitmap check;
	int divideDistance;
	
	public VDelRecPrompt(Context context) {
		super(context);	
	}
	
	public VDelRecPrompt(Context context,int w,int h,String titleStr,DCallback cb){
		super(context);	
		try{
		this.at=(BrowserAt)context;	
		// The paint is taken from PaintUtil.paint rather than created here, so onDraw sets every
		// color, size and bold flag it relies on before drawing.
		this.paint=PaintUtil.paint;
		this.fh=h;
		this.fw=w;
		this.cb=cb;
		this.titleStr=titleStr;
		this.rect=new Rect();
		this.rectf=new RectF();
		this.im=ImgMng.getInstance(at);
		fileUtil=new FileUtil();
		unith=h/10;
		margin=w/36;
		padding=h/120;	
		
		// Sizes are scaled from a 720-wide, 1230-tall reference; for w=720 and h=1230 the dialog
		// is 610 wide, both bars are 92 tall and the middle band 257, so ttotalh is 441.
		r_30=w*30/720;
		r=w*8/720;
		middleh=unith*4-w*2/29-w/9;
		sill=HZDodo.sill;
		dialogtth=dialogbth=h*92/1230;		
		dialogmdh=h*257/1230;
		unith_h=dialogmdh/4;
		dialogw=w*610/720;
		r_16=w*16/720;
		
		cen_w=w/2;
		ttotalh=dialogtth+dialogbth+dialogmdh;		
		itemNames=new String[]{"浏览历史","账号密码","页面缓存","Cookies"};

		// Only the bottom-left corner of sdLeft and the bottom-right corner of sdRight are
		// rounded, matching the dialog's rounded bottom corners under each button.
		sdLeft=new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0,0,0,r_16,r_16},null,null));
		sdRight=new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0,r_16,r_16,0,0},null,null));	
		// Runs after the sizes are set and fills checks, which onDraw reads; if the context is not
		// a BrowserAt the cast throws, the error is printed and the view is left partly set up.
		getSel();//初始化
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		try{
        canvas.setDrawFilter(PaintUtil.pfd);    		
		canvas.drawColor(Color.TRANSPARENT);		
		/**--------------------------------------------------------------标题栏和头部-------------------------------------------------------------------*/		
		paint.setColor(Color.WHITE);
		// The white panel starts at y=0, so the view's top edge is the dialog's top edge; every
		// hit test below measures from there.
		rectf.set(cen_w-dialogw/2,0,cen_w+dialogw/2,ttotalh);
		canvas.drawRoundRect(rectf,r_16,r_16,paint);
		
		paint.setColor(0xffc8c8c8);
		// Dividers sit under the title bar, above the button bar, and between the two buttons.
		canvas.drawLine(cen_w-dialogw/2, dialogtth, cen_w+dialogw/2,dialogtth,paint);
		canvas.drawLine(cen_w-dialogw/2, dialogtth+dialogmdh, cen_w+dialogw/2,dialogtth+dialogmdh,paint);
		canvas.drawLine(cen_w,dialogtth+dialogmdh,cen_w,ttotalh,paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(PaintUtil.fontS_3);
		canvas.drawText(titleStr,cen_w-paint.measureText(titleStr)/2,dialogtth/2+PaintUtil.fontHH_3,paint);
				
		/**--------------------------------------------------------------设置项目内容-------------------------------------------------------------------*/
		paint.setColor(0xff323232);
		paint.setTextSize(PaintUtil.fontS_4);
		// Rows are centered at 1/8, 3/8, 5/8 and 7/8 of the middle band; the loop reads checks[0]
		// to checks[3], so the saved selection needs four entries.
		for(int i=0;i<4;i++){			
			canvas.drawText(itemNames[i],cen_w-dialogw/2+margin,dialogtth+dialogmdh*(i*2+1)/8+PaintUtil.fontHH_4,paint);
			if("1".equals(checks[i])){
				check=im.getBmId(R.drawable.cb_s);
			}else{
				check=im.getBmId(R.drawable.cb_n);
			}
			// The box is a square fw/18 wide, right-aligned one margin inside the dialog edge and
			// centered on the row.
			rect.set(cen_w+dialogw/2-margin-fw/18,dialogtth+dialogmdh*(i*2+1)/8-fw/36,cen_w+dialogw/2-margin,dialogtth+dialogmdh*(i*2+1)/8+fw/36);
			canvas.drawBitmap(check,null,rect, paint);
		}
		
		
		/**----------------------------------------------底部按钮-----------------------------------------------------------*/
		if(selIndex==1){
			sdLeft.setBounds(cen_w-dialogw/2,ttotalh-dialogbth,cen_w,ttotalh);			
			sdLeft.getPaint().setColor(0xffc8c8c8);
			sdLeft.draw(canvas);
		}else if(selIndex==2){
			sdRight.setBounds(cen_w,ttotalh-dialogbth,cen_w+dialogw/2,ttotalh);			
			sdRight.getPaint().setColor(0xffc8c8c8);
			sdRight.draw(canvas);
		}		
		paint.setColor(0xff1a70ea);
		paint.setTextSize(PaintUtil.fontS_3);
		
		canvas.drawText("确定",cen_w-dialogw/4-paint.measureText("确定")/2,ttotalh-dialogbth/2+PaintUtil.fontHH_3,paint);
		// Fake bold is turned on only for the right-hand label and turned off again, so the next
		// draw starts from plain text.
		paint.setFakeBoldText(true);
		canvas.drawText("取消",cen_w+dialogw/4-paint.measureText("取消")/2,ttotalh-dialogbth/2+PaintUtil.fontHH_3,paint);
		paint.setFakeBoldText(false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {				
		try{
		int index=0;
		switch(event.getAction()){
		// A press only records its start and shades a button; actions happen on release.
		case MotionEvent.ACTION_DOWN:			
			tdx = event.getX();
			tdy = event.getY();					
			tlx=tdx;tly=tdy;
			movedx=0f;movedy=0f;//清空位移	
			//确定和取消
			if(tdy>(ttotalh-dialogbth)&&tdy<ttotalh){ //底部范围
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
			// Distances add up along the path, so a drag that ends where it started still counts
			// as movement.
			movedx+=Math.abs(tmx-tlx);
			movedy+=Math.abs(tmy-tly);
			tlx=tmx;
			tly=tmy;			
			break;
		case MotionEvent.ACTION_UP:
			// The highlight is cleared on every release, whether or not it becomes a tap.
			selIndex=-1;
			tux = event.getX();
			tuy = event.getY();	
			if(movedx>sill||movedy>sill){//移动超过一定范围不认为是点击事件
				invalidate();
				return true;
			}
						
			if(tuy>dialogtth&&tuy<(dialogtth+dialogmdh)){ //中间范围
				// Only taps in the right quarter of the view toggle a tick; the row is the band
				// offset divided by a quarter band, e.g. dialogtth 92 and dialogmdh 257 give a tap
				// at y=200 the row (200-92)/64 = 1, the second item.
				if(tux>fw*3/4){
					index=(int)((tuy-dialogtth)/(dialogmdh/4));
					if("1".equals(checks[index])){
						checks[index]="0";
					}else{
						checks[index]="1";
					}
					// The toggled state is written to the file at once, before either button is
					// pressed.
					saveSel();
				}
			}else if(tuy>(ttotalh-dialogbth)&&tuy<ttotalh){//底部范围
				if(tux>(cen_w-dialogw/2)&&tux<cen_w){// 确定					
					cb.onOk(checks);
				}else if(tux>cen_w&&tux<(cen_w+dialogw/2)){//取消
					cb.onCancle();
				}
			}
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		invalidate();
		return true;
	}
		
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only fw and fh follow the laid-out size; the other metrics keep their constructor
		// values, while fw still sets the tap column and box size.
		fh=this.getHeight();
		fw=this.getWidth();	
	}
	
	/**
	 * Joins the four flags with commas, e.g. "1,0,1,1", and writes them to .recordsel under the
	 * set folder of the data root; getSel reads the same path.
	 */
	private void saveSel(){
		String saveContent="";
		for(int i=0;i<4;i++){
			if(i==3){
				saveContent+=checks[i];
			}else{
				saveContent+=checks[i]+",";
			}			
		}
//		浏览历史,账号密码,页面缓存,cookies
		fileUtil.write(saveContent, at.dataRootPath+"set/"+".recordsel");
	}
	
	/**
	 * A missing file or blank content gives all four ticked; otherwise the trimmed text is split
	 * on commas, as saveSel writes it.
	 */
	private void getSel(){
		if(FileUtil.isExists(at.dataRootPath+"set/"+".recordsel")==null){
			checks=new String[]{"1","1","1","1"};
		}else{
			String sel=fileUtil.read(at.dataRootPath+"set/"+".recordsel");
			if(sel==null||"".equals(sel.trim())){
				checks=new String[]{"1","1","1","1"};
			}else{
				checks=sel.trim().split(",");
			}
			
		}
	}
	
	/**
	 * onOk receives the same checks array the view keeps toggling, not a copy.
	 */
	public interface  DCallback{
		void onOk(String[] checks);
		void onCancle();		
	}
	
	
}
