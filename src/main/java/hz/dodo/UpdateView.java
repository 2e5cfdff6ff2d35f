/*
 * Draws a custom two-button update prompt inside a plain View and acts on taps on its buttons. The
 * constructor splits the message into a name, an APK path and content, and sizes the title,
 * content and button areas from the given frame size. onLayout wraps the content into lt_msg and
 * derives the dialog height, which onDraw needs to centre the panel and which onTouchEvent needs
 * to find the button strip. A tap on the left button installs the APK or calls uv.reqApk,
 * depending on dialogType. A tap on the right calls uv.noWakeup, and either tap then cancels the
 * hosting dialog.
 */
package hz.dodo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fills the dialog window, and the panel spans 5% to 95% of the view width, centred
 * vertically.
 */
public class UpdateView extends View {   
	
	int
	viewWidth;
	int
	viewHeight;
	/**
	 * Total panel height; it stays 0 until onLayout has wrapped non-empty content.
	 */
	int
	dialog_h;
	int
	dialog_ch;
	int
	dialog_th;
	int
	dialog_bh;
	int 
	dialog_padding;
    int
	margin;
	
	/**
	 * Holds 0 for no button, 1 for the left button and 2 for the right; it is set on down and
	 * reset to 0 on every up.
	 */
	int
	btn_press;
	int
	btn_h;
	
	Context 
	ctx;
	
	/**
	 * Type 0 makes the left button install the APK at abspath, type 1 makes it call uv.reqApk; it
	 * is also passed to uv.noWakeup.
	 */
	int 
	dialogType;
	
	String
	v_name;	
	String                                                                            
	abspath;
    String 
	cnt;
    
    int
	touchDownX;
	int
	touchDownY;
	int
	touchMoveX;
	int
	touchMoveY;
	int
	touchUpX;
	int
	touchUpY;
	int
	touchLastX;
	int
	touchLastY;
	/**
	 * Sums the absolute per-move distance, so a drag that returns to its start still counts as
	 * moved.
	 */
	int
	movedx;
	int
	movedy;
	
	String 
	title;
	UpdateVersion 
	uv;
	Dialog 
	dialog;
	boolean 
	isAuto;
    /**
     * Set to true in landscape; it switches which offsets place the separator lines and the
     * pressed-button highlight.
     */
    boolean 
	isheng;
	
	List<String> 
	lt_msg;
	Paint 
	paint;
	RectF 
	rectf;
	
	int 
	drawY;
	int
	radius;
	int
	itemIndex;
	
	
	GradientDrawable
	dialog_title_drawable;
	ShapeDrawable 
    sdLeft,sdRight;
	
	TstUtil
	toast;	
	
	
	protected UpdateView(Context context) {
		super(context);
	}
	
	/**
	 * fw and fh are the frame sizes used for the fixed heights; the real view size is only known
	 * in onLayout.
	 */
	public UpdateView(Context context,UpdateVersion uv, Dialog dialog,int fw, int fh,String tt, String msg,int dialogType,boolean isAuto) {
		super(context);
		this.ctx = context;
		
		this.uv = uv;
		this.dialogType = dialogType;
		this.dialog = dialog;
		this.isAuto = isAuto;
		WindowManager wn = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		PaintUtil.getInstance(wn);
		
		paint = PaintUtil.paint;
		rectf = new RectF();
		this.title = tt;
		this.viewWidth = fw;
		this.radius = 15;
		// The heights scale with fh: for fh = 1200 the title is 92, the buttons 115, the content
		// gap 37 and btn_h 92.
		this.dialog_th = 92 * fh / 1200;
		this.dialog_bh = (int) (1.25f*this.dialog_th);
		this.dialog_ch = fh / 32;
		this.btn_h = (int) (0.8f*this.dialog_bh);
		this.dialog_padding = (int) (0.1f*fw);
		// Each pair of RoundRectShape radii runs top-left, top-right, bottom-right, bottom-left,
		// so the left highlight rounds only its bottom-left corner and the right highlight only
		// its bottom-right.
		sdLeft = new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,0,0,radius,radius}, null, null));
		sdRight = new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,radius,radius,0,0}, null, null));
		
		// The message must have exactly three "&"-separated parts; otherwise v_name, abspath and
		// cnt stay null, nothing is wrapped and install reports code 1.
		String[] strs = msg.split("&");
		if(strs.length == 3){
			v_name = "" + strs[0];
			abspath = "" + strs[1];
			cnt = "" + strs[2];
		}
		
		lt_msg = new ArrayList<String>();

		dialog_title_drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]
                 {HZDR.clr_dialog_rect,HZDR.clr_dialog_rect,HZDR.clr_dialog_rect});
		dialog_title_drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Only the first two radius pairs are set, so the title bar is rounded at the top to match
		// the panel.
		dialog_title_drawable.setCornerRadii(new float[]{radius, radius,radius, radius, 0, 0, 0, 0});
		
		Configuration config = ctx.getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isheng = true;
		} else {
			isheng = false;
		}
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(lt_msg == null)
			return;
		
		try{
			canvas.setDrawFilter(PaintUtil.pfd);
			
			paint.setColor(HZDR.clr_white);
			// The panel is centred: its top is (viewHeight - dialog_h) / 2, so viewHeight 1200 and
			// dialog_h 401 give a top of 399.5.
			rectf.set(viewWidth * 0.05f, (viewHeight-this.dialog_h)*0.5f, 
					viewWidth * 0.95f, (viewHeight+this.dialog_h)*0.5f);
			canvas.drawRoundRect(rectf, this.radius, this.radius, paint);
			
			canvas.save();
			this.dialog_title_drawable.draw(canvas);	
			canvas.restore();
			
			paint.setTextSize(PaintUtil.fontS_2);
			paint.setColor(HZDR.clr_txt_black);
			canvas.drawText(""+title,
					(viewWidth - paint.measureText(""+title))*0.5f, 
					rectf.top+this.dialog_th*0.5f+PaintUtil.fontHH_2,		
					paint);
			// In landscape the title separator sits one fifth of dialog_h below the top; in
			// portrait it sits 92/1200 of the view height below the top.
			if(isheng){
				canvas.drawLine(viewWidth * 0.05f,(viewHeight - this.dialog_h) * 0.5f + this.dialog_h/5,
						viewWidth * 0.95f, (viewHeight - this.dialog_h) * 0.5f + this.dialog_h/5, paint);
			}else{
				canvas.drawLine(viewWidth * 0.05f,(viewHeight - this.dialog_h) * 0.5f + viewHeight * 92 / 1200,
						viewWidth * 0.95f, (viewHeight - this.dialog_h) * 0.5f + viewHeight * 92 / 1200, paint);
			}
			paint.setTextSize(PaintUtil.fontS_3);
			paint.setColor(HZDR.clr_txt_black);
			
			itemIndex = 0;
			// The first baseline lies below the title bar and one content gap, plus one text size
			// so that the glyphs fall under that gap.
			drawY = (int) ((viewHeight - this.dialog_h) * 0.5f + this.dialog_th + this.dialog_ch + PaintUtil.fontS_3);
			
			if(lt_msg != null){
				while (itemIndex < lt_msg.size()) {
					canvas.drawText(lt_msg.get(itemIndex), 
							viewWidth * 0.05f + PaintUtil.fontS_3, 
							drawY, paint);
					
					// Each line advances 1.5 text sizes, which matches the n * fontS_3 + (n - 1) *
					// 0.5 * fontS_3 term used for dialog_h in onLayout.
					drawY = (int) (drawY + PaintUtil.fontS_3*1.5f);
					itemIndex++;
				}
			}
			
			if(isheng){
				canvas.drawLine(viewWidth * 0.05f,(viewHeight + this.dialog_h) * 0.5f - this.dialog_h/5,
						viewWidth * 0.95f, (viewHeight + this.dialog_h) * 0.5f - this.dialog_h/5, 
						paint);
				
				canvas.drawLine(viewWidth * 0.5f,(viewHeight + this.dialog_h) * 0.5f - this.dialog_h/5,
						viewWidth * 0.5f, (viewHeight + this.dialog_h)*0.5f, paint);
			}else{
				
				canvas.drawLine(viewWidth * 0.5f,(viewHeight + this.dialog_h) * 0.5f - viewHeight * 92 / 1200,
						viewWidth * 0.5f, (viewHeight + this.dialog_h)*0.5f, paint);
				canvas.drawLine(viewWidth * 0.05f,(viewHeight + this.dialog_h) * 0.5f - viewHeight * 92 / 1200,
						viewWidth * 0.95f, (viewHeight + this.dialog_h) * 0.5f - viewHeight * 92 / 1200, 
						paint);
			}
			
		
			// The pressed highlight is drawn before the label so that the text stays on top of it.
			if(btn_press == 1){
				
				if(isheng){
					sdLeft.setBounds((int)(viewWidth * 0.05f), 
							(int) ((viewHeight + this.dialog_h)*0.5f) - this.dialog_h/5, 
							viewWidth/2-1,
							(int)((viewHeight + this.dialog_h)*0.5f));
				}else{
					sdLeft.setBounds((int)(viewWidth * 0.05f), 
							(int) ((viewHeight + this.dialog_h)*0.5f) - viewHeight * 92 / 1200 + 1, 
							viewWidth/2-1,
							(int)((viewHeight + this.dialog_h)*0.5f));
				}
				sdLeft.getPaint().setColor(HZDR.clr_btn_sure_press);
				sdLeft.draw(canvas);
			}else{
				paint.setColor(HZDR.clr_btn_sure_normal);
			}
			paint.setColor(HZDR.clr_txt_blue);
			paint.setTextSize(PaintUtil.fontS_2);
			// The label is centred in the left half, measured from the panel's left edge, and
			// placed half a title height above the panel bottom.
			canvas.drawText("确定", 
					this.rectf.left+(viewWidth/2-paint.measureText("确定"))*0.5f, 
					this.rectf.top+this.rectf.height()-this.dialog_th*0.5f+PaintUtil.fontHH_2, paint);
		
			if(btn_press == 2){
				
				if(isheng){
					sdRight.setBounds(viewWidth/2+1, 
							(int) ((viewHeight + this.dialog_h)*0.5f) - this.dialog_h/5, 
							(int) (viewWidth * 0.95f),
							(int)((viewHeight + this.dialog_h)*0.5f));
				}else{
					sdRight.setBounds(viewWidth/2+1, 
							(int) ((viewHeight + this.dialog_h)*0.5f) - viewHeight * 92 / 1200 + 1, 
							(int) (viewWidth * 0.95f),
							(int)((viewHeight + this.dialog_h)*0.5f));
				}
				
				sdRight.getPaint().setColor(HZDR.clr_btn_sure_press);
				sdRight.draw(canvas);
			}else{
				paint.setColor(HZDR.clr_btn_cancel_normal);
			}
			
			rectf.set(viewWidth * 0.5f + margin, this.rectf.top, 
					viewWidth - margin, this.rectf.bottom);
			
			paint.setColor(HZDR.clr_txt_blue);
			paint.setTextSize(PaintUtil.fontS_2);
			canvas.drawText("取消", 
					viewWidth/2+(viewWidth/2-paint.measureText("取消"))*0.5f, 
					this.rectf.top+this.rectf.height()-this.dialog_th*0.5f+PaintUtil.fontHH_2, paint);
		}catch (Exception e) {
			Logger.d("updateview onDraw :" +e.toString());
		}
	}
	 
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		try{
			viewWidth = right - left;
			viewHeight = bottom - top;
			
			// The wrap runs only while cnt still holds text; it is set to null afterwards, so
			// later layouts keep the lines and height from the first pass.
			if(viewWidth > 0 && cnt != null && cnt.length() > 0)
			{
				lt_msg.clear();
				
				String[] strs = cnt.split(";");
				paint.setTextSize(PaintUtil.fontS_3);
				int lineIndex = 0;
				while (lineIndex < strs.length) {
                    // Each ";"-separated segment is wrapped to the view width minus one text size
                    // of inset on each side, and its pieces are appended in order.
                    String[] strs_tmp = StrUtil.getDesArray(strs[lineIndex], 
							viewWidth - 2*PaintUtil.fontS_3, paint); 
					
					if(strs_tmp != null){
						int wrapIndex = 0;
						while (wrapIndex < strs_tmp.length) {
							lt_msg.add(strs_tmp[wrapIndex]);
							wrapIndex++;
						}
					}
					
					lineIndex++;
				}
				// Example: with th 92, bh 115, ch 37, fontS_3 30 and three lines, the height is 92
				// + 115 + 74 + 90 + 30 = 401.
				this.dialog_h = (int) (this.dialog_th+this.dialog_bh+2*this.dialog_ch+lt_msg.size()*PaintUtil.fontS_3+(lt_msg.size()-1)*(0.5f*PaintUtil.fontS_3));
				
				
				this.dialog_title_drawable.setBounds((int)(viewWidth * 0.05f), (int)((viewHeight - this.dialog_h)*0.5f), 
						(int)(viewWidth * 0.95f), (int)((viewHeight - this.dialog_h)*0.5f + this.dialog_th));
				
				
				margin = viewWidth/20;
				
				// Clearing cnt means a later layout with a new width does not rewrap the lines.
				cnt = null;
				
			}
		}catch (Exception e) {
			Logger.e("updateview onLayout :" +e.toString());
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			touchLastX = touchDownX;
			touchLastY = touchDownY;
			movedx = 0;
			movedy = 0;
			
			// The hit area is the bottom dialog_bh pixels of the centred panel, split at the
			// middle of the view into left and right.
			if(touchDownY > (viewHeight+this.dialog_h)*0.5f-this.dialog_bh&&touchDownY < (viewHeight+this.dialog_h)*0.5f){
				if(touchDownX < viewWidth*0.5f){                                                                                  
					btn_press = 1;
				}else{
					btn_press = 2;
				}
			}
			
			
			break;
        case MotionEvent.ACTION_UP:
        	
            touchUpX = (int) event.getX();
            touchUpY = (int) event.getY();
            int rst = 0;
			// A release counts as a tap only if the movement on each axis stayed below HZDodo.sill
			// and the release lands inside the same button strip.
			if(movedx<HZDodo.sill&&movedy<HZDodo.sill
					&&touchUpY > (viewHeight+this.dialog_h)*0.5f-this.dialog_bh
					&&touchUpY < (viewHeight+this.dialog_h)*0.5f){
				if(touchUpX < viewWidth*0.5f){                                                                         
					
                    if(dialogType == 0){
                    	Logger.i("去安装");
                    	
                    	rst = install(this.abspath);

						if(rst != 0){
							if(toast == null)
								toast = new TstUtil(ctx, TstUtil.SHORT);
							switch (rst) {
							case 1:
								toast.showTst("参数错误");
								break;
							case 2:
								toast.showTst("文件未找到");
								break;
							case -1:
								toast.showTst("安装失败");
								break;
							default:
								break;
							}
						}
                    }else if (dialogType == 1) {
                    	uv.reqApk();
    				}
				}else{
					Logger.i("取消操作");
					uv.noWakeup(dialogType);
				}

				// The dialog is cancelled after either button, even when the install returns an
				// error code.
				dialog.cancel();	
			}
				
			// Resetting on every up clears the highlight, whether or not the release was a tap.
			btn_press = 0;
			
			break;
        case MotionEvent.ACTION_MOVE:
        	
            touchMoveX = (int) event.getX();
            touchMoveY = (int) event.getY();
            movedx += Math.abs(touchMoveX-touchLastX);
			movedy += Math.abs(touchMoveY-touchLastY);
            touchLastX = touchMoveX;
            touchLastY = touchMoveY;
        	
            break;
		default:
			break;
		}
		
		// Redraws after each event so that the highlight follows btn_press.
		this.postInvalidate();
		
		return true;
	}

	/**
	 * Returns 0 once the install activity is started, 1 for a null or empty path, 2 when
	 * FileUtil.isExists gives no file, and -1 if any step throws.
	 */
	private int install(String path){
		try {
			if (path == null || path.length() <= 0)
				return 1;
			
			File file = FileUtil.isExists(path);
			if (file == null) 
				return 2;
			
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that may not be an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			ctx.startActivity(intent);
				
			return 0;
		} catch (Exception e) {
			System.out.println("game manager install error: " + e.toString());
		}
		return -1;
	}
}
