/*
 * Renders an about page as one custom View: a title bar with a back icon, a logo and version
 * banner, two tappable rows, a contact block and a footer. The constructor splits the height into
 * stacked bands scaled from a 1200-unit reference. drawAboutPage and onTouchEvent place and
 * hit-test rows from those same band fields. A broadcast receiver registered in the constructor
 * starts and stops a timer that turns the refresh icon, shows toasts and can finish the activity.
 * destory or destroy unregisters it.
 */
package com.lantatix.browser.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lantatix.browser.BrowserAt;
import com.lantatix.browser.DR;
import com.lantatix.browser.R;

import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SystemUtil;
import hz.dodo.TstUtil;
import hz.dodo.UpdateVersion;

import java.util.Timer;
import java.util.TimerTask;

public class VAbout extends View {
	
	public interface Callback{
		/** 点击item */
		public void onClickItem();
		/** 点击返回 */
		public void onClickBack();
	}

	/** item被选择的索引 */
	int selIndex=-1;
	/**
	 * At most one repeating task runs, because startAnimate cancels any previous timer and task
	 * before scheduling a new one.
	 */
	Timer timer;
	TimerTask task;
	Handler handler;
	/** 按钮显示 */
	Bitmap back;
	Intent intent;
	int fw,fh;
	BrowserAt at;
	/** banner图片和提示图片 */
	Bitmap logo,refresh,enter;
	/**
	 * Drawable ids for the pressed and normal back icon, resolved through ImgMng on every
	 * title-bar draw.
	 */
	int back_n,back_s;
	/** 所有Item标签 */
	String[] contents;
	String tempStr;
	/**应用名和版本号*/
	String versionName;
	String managername;
	TstUtil toast;
	/** 颜色常量 */
	final int clr_line=Color.rgb(200, 200, 200),clr_tit_bg=Color.rgb(247, 247, 247),
			clr_text_32=Color.rgb(50, 50, 50),clr_text_A8=Color.rgb(168, 168, 168),
			clr_text_app_made=Color.rgb(37, 139, 204),clr_text_www=Color.rgb(0, 153, 255),
			clr_body_bg=Color.rgb(255,255,255);
	/** click回调接口 */
	Callback cb;
	/** 在X轴上滑动的的距离 */
	float movedx;
	/** 在Y轴上滑动的距离*/
	float movedy;
	/**
	 * Touch positions at down, last seen, current move and up; the last-seen pair feeds the
	 * movement totals.
	 */
	float tdx,tdy,tlx,tly,tmx,tmy,tux,tuy;
	Paint paint;
	ImgMng im;
	Rect rect;
	RectF rectf;
	/**
	 * dy is a running y cursor that drawAboutPage advances and resets as it walks down the bands.
	 */
	int i,ii,padding,margin,dy;
	int tth;
	float sill;
	/**
	 * Band heights. For fh 1200: tth 102, parth_a2 430, unith 92, parth_a3 184, divide_30 30,
	 * sunith 43, parth_a4 318 (two gaps plus six rows), and parth_a5 takes the remaining 166 as
	 * the footer.
	 */
	int unith,parth_a2,parth_a3,divide_30,sunith,parth_a4,parth_a5;
	Matrix rotateMatrix;
	
	private VAbout(Context context) {
		super(context);
	}

	public VAbout(BrowserAt at,int fw, int fh,String appname,String managername,int back_s,int back_n, int refresh,int enter,Callback cb) {
		super(at);
		paint=PaintUtil.paint;
		im=ImgMng.getInstance(at);
		rect=new Rect();
		rectf=new RectF();
		this.fh=fh;
		this.fw=fw;
		this.at=at;
		this.cb=cb;
		this.back_s=back_s;
		this.back_n=back_n;
		this.managername=managername;
		tth=(int)(fh*0.085f);
		sill=HZDodo.sill;
		
		unith=92*fh/1200;
		parth_a2=430*fh/1200;
		parth_a3=unith*2;
		divide_30=30*fh/1200;
		sunith=258*fh/7200;
		parth_a4=divide_30*2+sunith*6;
		parth_a5=fh-tth-parth_a2-parth_a3-parth_a4;
		
		logo=im.getBmId(R.drawable.qeek_logo);
		this.refresh=im.getBmId(refresh);
		this.enter=im.getBmId(enter);
		
		try {
			// If the version lookup throws, only the app name is shown.
			versionName = appname+" V"+SystemUtil.getVName(at, at.getPackageName())+"("+DR.CHANNEL+")";
		} catch (Exception e) {
			versionName = appname;
		}
		contents=new String[]{"联系邮箱:  service@mail.example","QQ 客 服:  100000001","QQ 群 组:  100000002","微信号码:  100000001","官网地址:  www.site.example"};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantatix.show");
		filter.addAction("com.lantatix.dismiss");
		filter.addAction("showtoast");
		filter.addAction("up_info");
		// The receiver stays registered on at until destory, destroy, or an up_info broadcast of
		// type 4 removes it.
		at.registerReceiver(receiver, filter);
	}
	
	private void startAnimate(){
		try {
			stopAnimate();
			if(timer==null){
				timer=new Timer();
			}
			if(rotateMatrix==null){
				rotateMatrix=new Matrix();
			}
			// Places the icon at its resting spot, right-aligned at 23/24 of the width and centred
			// in the update row. Each 100 ms tick then adds 30 degrees about the icon's centre, so
			// it turns once every 12 ticks, or 1.2 s.
			rotateMatrix.setTranslate(fw*23/24-refresh.getWidth()	, 
										tth + parth_a2 + unith/2- refresh.getHeight()/2);
			task = new TimerTask() {
				@Override
				public void run() {
					// The timer thread turns the matrix that onDraw reads, so both hold its lock.
					synchronized (rotateMatrix) {
						rotateMatrix.postRotate(30, fw*23/24- refresh.getWidth()/2,
												tth + parth_a2 + unith/2);
					}
					// The task runs on the Timer's thread, so the redraw is posted rather than
					// called directly.
					postInvalidate();
				}
			};
			timer.schedule(task, 0, 100);
		} catch (Exception e) {
			Logger.e("about startAnimate "+e.toString());
		}
	}
	
	/**
	 * Both are set to null because a cancelled Timer cannot schedule again, so the next start
	 * builds a fresh one. rotateMatrix is kept, so the icon stays at its last angle.
	 */
	private void stopAnimate(){
		if(task!=null){
			task.cancel();
			task=null;
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.setDrawFilter(PaintUtil.pfd);
			canvas.drawColor(clr_body_bg);
			// The cursor restarts at 0 on each frame because drawAboutPage only adds to it.
			dy=0;
			drawAboutPage(canvas);
			// The title bar is drawn last, so it covers anything drawn above tth.
			drawTitleBar(canvas);
		} catch (Exception e) {
			Logger.e("about onDraw "+e.toString());
		}
	}

	private void drawAboutPage(Canvas canvas){
		try {
			//draw parts line
			paint.setColor(clr_line);
			// Separators mark the bottom of the banner, the update row, the feature row and the
			// contact block.
			dy+=tth+parth_a2;
			canvas.drawLine(fw/24, dy, fw*23/24, dy, paint);
			dy+=unith;
			canvas.drawLine(fw/24, dy, fw*23/24, dy, paint);
			dy+=unith;
			canvas.drawLine(fw/24, dy, fw*23/24, dy, paint);
			dy+=parth_a4;
			canvas.drawLine(fw/24, dy, fw*23/24, dy, paint);
			//draw apk name
			paint.setColor(clr_text_app_made);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText(versionName, fw/2-paint.measureText(versionName)/2, tth+parth_a2*4/5+PaintUtil.fontHH_4, paint);
			//draw logo
			canvas.drawBitmap(logo, fw/2-logo.getWidth()/2, tth+parth_a2/2-logo.getHeight()/2, paint);
			//draw update
			dy=tth+parth_a2;
			if(selIndex==2){
				paint.setColor(clr_line);
				// The highlight reaches one pixel past the row, so it covers the separator below
				// it.
				rect.set(0, dy, fw, dy+unith+1);
				canvas.drawRect(rect,paint);
			}
			paint.setColor(clr_text_32);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("检查更新", fw/24, dy+unith/2+PaintUtil.fontHH_3, paint);
			// Once an animation has started, the icon is always drawn through the shared matrix
			// under its lock. Before that, it is drawn at the resting position.
			if(rotateMatrix!=null){
				synchronized (rotateMatrix) {
					canvas.drawBitmap(refresh, rotateMatrix,null);
				}
			}else{
				canvas.drawBitmap(refresh, fw*23/24-refresh.getWidth()		, 
						 					 	dy + unith/2- refresh.getHeight()/2	, paint);
			}
			//draw function
			dy+=unith;
			paint.setColor(clr_line);
			if(selIndex==3){
				paint.setColor(clr_line);
				rect.set(0, dy, fw, dy+unith+1);
				canvas.drawRect(rect,paint);
			}
			paint.setColor(clr_text_32);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("功能介绍", fw/24, dy+unith/2+PaintUtil.fontHH_3, paint);
			canvas.drawBitmap(enter, fw*23/24-enter.getWidth(), dy + unith/2- enter.getHeight()/2, paint);
			//draw call
			dy=tth+parth_a2+parth_a3;
			dy+=divide_30;
			paint.setColor(clr_text_32);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("联系我们", fw/24, dy+sunith/2+PaintUtil.fontHH_3, paint);
			dy+=sunith;
			//draw contents
			paint.setTextSize(PaintUtil.fontS_4);
			paint.setColor(clr_text_A8);
			// The loop count is fixed at five to match contents. The last entry gets the link
			// colour, and a tap near it opens the site.
			for(i=0;i<5;i++){
				if(i==4){
					paint.setColor(clr_text_www);
				}else{
					paint.setColor(clr_text_A8);
				}
				
				canvas.drawText(contents[i], fw/24, dy+sunith/2+PaintUtil.fontHH_4, paint);
				dy+=sunith;
			}
			//draw manager name and copyright
			paint.setTextSize(PaintUtil.fontS_5);
			paint.setColor(clr_text_app_made);
			// The two footer lines sit at five eighths and seven eighths of the way down the
			// footer band.
			canvas.drawText(managername, fw/2-paint.measureText(managername)/2, fh-parth_a5*3/8+PaintUtil.fontHH_5, paint);
			tempStr="示例网络有限公司  版权所有";
			paint.setColor(clr_text_A8);
			canvas.drawText(tempStr, fw/2-paint.measureText(tempStr)/2, fh-parth_a5/8+PaintUtil.fontHH_5, paint);
		} catch (Exception e) {
			Logger.e("about drawAboutPage "+e.toString());
		}
	}
	
	private void drawTitleBar(Canvas canvas){
		try {
			paint.setColor(clr_line);
			canvas.drawLine(0, tth, fw, tth, paint);
			paint.setColor(clr_tit_bg);
			canvas.drawRect(0, 0,fw,tth,paint);
			paint.setColor(clr_text_32);
			paint.setTextSize(PaintUtil.fontS_2);
			canvas.drawText("关于", fw/2-paint.measureText("关于")/2, tth/2+PaintUtil.fontHH_2, paint);
			if(selIndex==1){
				back=im.getBmId(back_s);
			}else{
				back=im.getBmId(back_n);
			}
			// The icon is centred in the left eighth of the width, while its tap area is the wider
			// left fifth.
			canvas.drawBitmap(back, (fw/8-back.getWidth())/2, tth/2-back.getHeight()/2, paint);
		} catch (Exception e) {
			Logger.e("vabout drawTitleBar:"+e.toString());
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
				movedx = 0;
				movedy = 0;
				// selIndex 1 is the back area, 2 the update row and 3 the feature row; a touch on
				// a row boundary selects nothing.
				if(tdy<tth){
					if(tdx<fw/5){
						selIndex=1;
					}
				}else{
					if(tdy>tth+parth_a2&&tdy<tth+parth_a2+unith){
						selIndex=2;
					}else if(tdy>tth+parth_a2+unith&&tdy<tth+parth_a2+unith*2){
						selIndex=3;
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
				// The row is chosen from the down position, and the highlight is dropped as soon
				// as the finger leaves that row vertically.
				if(tdy<tth){
					if(tmy>tth){
						selIndex=-1;
					}
				}else if(tdy>tth+parth_a2&&tdy<tth+parth_a2+unith){
					if(tmy<tth+parth_a2||tmy>tth+parth_a2+unith){
						selIndex=-1;
					}
				}else if(tdy>tth+parth_a2+unith&&tdy<tth+parth_a2+unith*2){
					if(tmy<tth+parth_a2+unith||tmy>tth+parth_a2+unith*2){
						selIndex=-1;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				selIndex=-1;
				tux = event.getX();
				tuy = event.getY();
				
				// A release counts as a tap only when the summed movement stays within sill on
				// both axes.
				if (movedx > sill || movedy > sill) {
					//on swipe
					
				} else {
					if(tuy<tth){
						if(tux<fw/5){
							cb.onClickBack();
						}
					}else{
						if(tuy>tth+parth_a2&&tuy<tth+parth_a2+unith){
							//应用升级
							try {
								// An exception raised while building UpdateVersion is logged so
								// touch handling continues.
								new UpdateVersion(at, DR.CHANNEL, false, fw, fh, R.drawable.ic_launcher, 
											R.id.pb, R.layout.progress_view, R.id.tv_name, 
											R.id.tv_size, R.id.tv_precent, R.style.NormalDialogStyle);
							} catch (Exception e) {
								Logger.e("vabout UpdateVersion:"+e.toString());
							}
						}else if(tuy>tth+parth_a2+unith&&tuy<tth+parth_a2+unith*2){
							cb.onClickItem();
						}else if(tuy>fh-parth_a5-parth_a4/4&&tuy<fh-parth_a5){
							//site
							Intent intent=new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://www.site.example"));
							at.startActivity(intent);
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			Logger.e("vabout onTouchEvent:"+e.toString());
		}
		this.invalidate();
		return true;
	}

	/**
	 * Stops the animation as well as unregistering. A second unregister throws, which this method
	 * catches and logs.
	 */
	public void destory(){
		try {
			stopAnimate();
			at.unregisterReceiver(receiver);
		} catch (Exception e) {
			Logger.e("vabout destory:"+e.toString());
		}
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action=intent.getAction();
				if("com.lantatix.show".equals(action)){
					startAnimate();
				}else if("com.lantatix.dismiss".equals(action)){
					stopAnimate();
				}else if("showtoast".equals(action)){
					// A broadcast without a pkgname extra throws here, and the catch below logs
					// it. The up_info branch compares the other way round, so a missing extra
					// there is simply no match.
					if(intent.getStringExtra("pkgname").equals(at.getPackageName())){
						if(toast==null){
							toast=new TstUtil(at, Toast.LENGTH_SHORT);
						}
						toast.showTst(intent.getStringExtra("info"));
					}
				}else if("up_info".equals(action)){
					if(at.getPackageName().equals(intent.getStringExtra("pkgname"))){
						// -2 is the default when no type extra is present, so only an explicit
						// type 4 finishes the activity.
						if(intent.getIntExtra("type", -2)==4){
							at.unregisterReceiver(receiver);
							at.finish();
						}
					}
				}
			} catch (Exception e) {
				Logger.e("about onReceive "+e.toString());
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Back switches the host to view 3 and consumes the key; every other key goes to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Logger.i("AboutView key back");
			at.changView(3);
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The view needs focus to receive onKeyDown, including the back key.
	 */
	public void setFocus(){
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	/**
	 * Only unregisters; any running refresh animation keeps its timer.
	 */
	public void destroy(){
		at.unregisterReceiver(receiver);
	}
}
