/*
 * Shows a feedback form: a title bar with back and send bitmaps, drawn by hand, above two DEdit
 * children, one for the message and one for contact details. Drafts are read from two files under
 * the SD card's dodo folder when the view is built. A touch in the title bar sets selIndex to draw
 * a pressed state, and the release point picks back or send. Send needs a network and non-blank
 * content, is limited to one post per five seconds, goes through at.postLog, and starts a
 * ten-second timeout toast. sendSuccess or sendFail cancels that timeout.
 */
package com.lantatix.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.browser.BrowserAt;

import hz.dodo.DEdit;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.TstUtil;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class VFeedback extends RelativeLayout{
	public interface Callback{
		void onClickBack();
	}
    final int clr_line=Color.rgb(200,200,200);
    final int clr_body_bg=Color.rgb(255,255,255);
    final int clr_tit_bg=Color.rgb(247,247,247);
	final int clr_text_32=Color.rgb(50,50,50);
    
    Bitmap back,send;
    Paint paint;
    Timer timer;
    TimerTask tt;
    
    BrowserAt at;
    Callback cb;
    FileUtil fu;
    boolean added;
    Intent intent;
    ImgMng im;
    Rect rect;
    RectF rectf;

    int fw,fh;
    /**
     * tth is the title bar height, parth_2 the height of the message area under it, and parth_3
     * the height of the contact row; textLength feeds the "n/400" counter.
     */
    int tth,parth_2,parth_3,textLength=0;
    /**
     * The four ids are passed to im.getBmId; selIndex 1 means back is pressed and 2 means send is
     * pressed, and any other value (0 at start, -1 after a touch) means neither.
     */
    int back_u,back_d,send_u,send_d,selIndex;
    /**
     * Movement threshold: once the summed finger travel passes sill, the release is not treated as
     * a tap.
     */
    int sill;
    /**
     * lastClickTime starts at 0, so the first send always passes the five-second check.
     */
    long nowClickTime,lastClickTime;
final String path_dodo="/dodo/";
    String contentPath,telPath,contentStr,telStr;
    /**
     * Suffixes d, l, m and u mean down, last, move and up; movedx and movedy add up the absolute
     * step lengths, so moving back and forth still counts in full.
     */
    float tdx,tdy,tlx,tly,tmx,tmy,tux,tuy,movedx,movedy;
    DEdit contentEdit,telEdit;
    TstUtil toast;
    int msg_delay_ten_second=1;

    
    private VFeedback(Context context) {
		super(context);
	}
    
	@SuppressWarnings("deprecation")
	public VFeedback(BrowserAt at, int fw,int fh, int back_u,int back_d,int send_u,int send_d, Callback cb) {
		super(at);
		setWillNotDraw(false);
		try{
    	setDrawingCacheEnabled(true);
        setFocusable(true);    
        setFocusableInTouchMode(true);
        requestFocus();    

        this.at=at;
		this.fh=fh;
		this.fw=fw;
		this.back_u=back_u;
		this.back_d=back_d;
		this.send_d=send_d;
		this.send_u=send_u;
		this.cb=cb;
		timer=new Timer();
		im=ImgMng.getInstance(at);
        paint=PaintUtil.paint;
        rect=new Rect();
        rectf=new RectF();
        fu=new FileUtil();
        toast=new TstUtil(at,Toast.LENGTH_SHORT);
        
        // For example, with fh=1200: tth=102, parth_2=380 and parth_3=92.
        tth=(int) (fh*0.085f);
        parth_2=fh*380/1200;
        parth_3=fh*92/1200;
        sill=HZDodo.sill;
        contentPath=SDCard.getSDCardRootPath(at)+path_dodo+".feed_back_content";
        telPath=SDCard.getSDCardRootPath(at)+path_dodo+".feed_back_tel";
        // fu.read may give null; the checks below treat null and blank the same way.
        contentStr=fu.read(contentPath);
        telStr=fu.read(telPath);
        
        contentEdit=new DEdit(at,null,EditorInfo.IME_ACTION_NONE,fw,fh);
        contentEdit.setBackgroundColor(Color.TRANSPARENT);
        contentEdit.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
        // The draft is restored before the watcher is attached, so the watcher does not fire; this
        // is why textLength is set by hand here, while contentStr keeps the untrimmed text that
        // was read.
        if(contentStr!=null&&!"".equals(contentStr.trim())){
        	contentEdit.setText(contentStr.trim());
        	textLength=contentStr.trim().length();        	
        }
        contentEdit.setSingleLine(false);
        contentEdit.setGravity(Gravity.TOP|Gravity.LEFT);
        contentEdit.addTextChangedListener(contentWatcher);
        // The cap of 400 matches the "/400" counter drawn in onDraw.
        contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(400)});//最大字符数
        
        // Gaining focus clears the hint and opens the keyboard; losing focus puts the hint back.
        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					contentEdit.setHint("");
					contentEdit.showInput(v);
				}else{
					contentEdit.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
				}
			}
		});
        
        // Any editor action only closes the keyboard, and returning true consumes it.
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				contentEdit.dismissInput();
				return true;
			}
		});
        
        addView(contentEdit);
        
        telEdit=new DEdit(at,null,EditorInfo.IME_ACTION_NONE,fw,fh);
        telEdit.setBackgroundColor(Color.TRANSPARENT);
        telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
        if(telStr!=null&&!"".equals(telStr.trim())){
        	telEdit.setText(telStr.trim());
        }
        telEdit.setGravity(Gravity.CENTER_VERTICAL);
        telEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});//最大字符数
        telEdit.addTextChangedListener(telWatcher);
        
        telEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					telEdit.setHint("");
					telEdit.showInput(v);
				}else{
					telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
				}
			}
		});
        
        telEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				telEdit.dismissInput();
				return true;
			}
		});
        
        // Its real position comes from onLayout; these params only fix its size.
        addView(telEdit,new LayoutParams(fw,parth_3));
		}catch (Exception e) {
			Logger.e("VFeedback VFeedback "+e.toString());
		}
	}

    /**
     * Draws the divider lines under the message area and under the contact row, then the counter.
     * The title bar is drawn last, so it covers anything drawn above tth.
     */
    protected void onDraw(Canvas canvas) {
    	canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(clr_body_bg);
		try{
        paint.setColor(clr_line);
        canvas.drawLine(0,tth+parth_2,fw,tth+parth_2,paint);
        canvas.drawLine(0,tth+parth_2+parth_3,fw,tth+parth_2+parth_3,paint);
        
        paint.setColor(clr_line);
        paint.setTextSize(PaintUtil.fontS_5);
        // The counter sits near the right edge, tth/3 above the message area's divider, inside the
        // strip that onLayout leaves free.
        canvas.drawText(textLength+"/400", fw*5/6, tth+parth_2-tth/3+PaintUtil.fontHH_5, paint);
        
		drawTitleBar(canvas);
        }catch (Exception e) {
        	Logger.e("VFeedback onDraw "+e.toString());
        }
    }
    /**
     * Fills the title bar, centres the title, centres the back bitmap in the left eighth, and
     * centres send fw*82/1440 from the right edge (x=1358 when fw=1440).
     */
    private void drawTitleBar(Canvas canvas){
		try{
        paint.setColor(clr_line);
        canvas.drawLine(0,tth,fw,tth,paint);
        
        paint.setColor(clr_tit_bg);
		canvas.drawRect(0,0,fw,tth,paint);
        paint.setColor(clr_text_32);
        paint.setTextSize(PaintUtil.fontS_2);
		String titTxt="问题反馈";
		canvas.drawText(titTxt,fw/2-paint.measureText(titTxt)/2,tth/2+PaintUtil.fontHH_2, paint);
        
        // Bitmaps are fetched on every draw, so a change to selIndex appears on the next
        // invalidate.
        back=im.getBmId(back_u);
        if(selIndex==1){
        	back=im.getBmId(back_d);
        }
        canvas.drawBitmap(back, (fw/8-back.getWidth())/2, tth/2-back.getHeight()/2, paint);
        
		send=im.getBmId(send_u);
        if(selIndex==2){
        	send=im.getBmId(send_d);
        }
        canvas.drawBitmap(send, fw-fw*82/1440-send.getWidth()/2, tth/2-send.getHeight()/2, paint);
		}catch (Exception e) {
			Logger.e("vfeedback drawTitleBar "+e.toString());
		}
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try{
            // The message field ends tth*2/3 above its divider; with fh=1200 it spans 102 to 414,
            // and the divider at 482 leaves a 68 px strip for the counter.
            contentEdit.layout(0, tth, fw,tth+parth_2-tth*2/3);        
            telEdit.layout(0, tth+parth_2, fw,tth+parth_2+parth_3);        
        }catch (Exception e) {
			Logger.e("VFeedback onLayout "+e.toString());
		}
    }
    
    public boolean onTouchEvent(MotionEvent ev){
    	try{
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdx=ev.getX();
			tdy=ev.getY();
			tlx=tdx;
			tly=tdy;
			movedx=0;
			movedy=0;
			// A press in the title bar hides the keyboard of whichever field has focus; only the
			// left and right fifths set a pressed state.
			if(tdy<tth){
				if(contentEdit.isFocused()){
					contentEdit.dismissInput();
				}else if(telEdit.isFocused()){
					telEdit.dismissInput();
				}
				if(tdx<fw/5){
					selIndex=1;
				}else if(tdx>fw*4/5){
					selIndex=2;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			tmx=ev.getX();
			tmy=ev.getY();
			movedx+=Math.abs(tmx-tlx);
			movedy+=Math.abs(tmy-tly);
			tlx=tmx;
			tly=tmy;
			// Sliding out of the title bar, or out of the fifth that was pressed, clears the
			// highlight, and coming back does not restore it.
			if(tdy<tth){
				if(tmy>tth){
					selIndex=-1;
				}else if(tdx<fw/5){
					if(tmx>fw/5){
						selIndex=-1;
					}
				}else if(tdx>fw*4/5){
						if(tmx<fw*4/5){
							selIndex=-1;
						}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The highlight is cleared on every release; a drag beyond sill only redraws.
			selIndex=-1;
			tux=ev.getX();
			tuy=ev.getY();
			if(movedx>sill||movedy>sill){
				invalidate();
				return true;
			}
			// The action is chosen by where the finger lifts, using the same fifths as the press.
			if(tuy<tth){
				if(tux<fw/5){
					// Clearing added makes a later back() return false.
					added=false;
					cb.onClickBack();
				}else if(tux>fw*4/5){
					if(NetStatus.getNetStatus(at)){
						// contentWatcher keeps contentStr current. Blank or whitespace-only content
						// blocks the send.
						if(contentStr==null||"".equals(contentStr.trim())){
							toast.showTst("请填写您的宝贵意见");
							invalidate();
							return true;
						}else{
							postFeedbackInfo();
						}
					}else{
						toast.showTst("请检查网络");
					}
				}
			}
			break;
		default:
			break;
		}
    	}catch (Exception e) {
			Logger.e("vfeedback onTouchEvent "+e.toString());
		}
		// Every event is consumed, and the redraw shows the new selIndex.
		invalidate();
		return true;
     }
    
    /**
     * 发送反馈,最小间隔5秒钟
     */
    private void postFeedbackInfo(){
    	// Throttle: if the last send was at t, a tap at t+3000 is refused and lastClickTime stays
    	// at t, so the next send is allowed after t+5000.
    	try{
    	nowClickTime=System.currentTimeMillis();
    	if((nowClickTime-lastClickTime)>(1000*5)){
    		startTT();
    		lastClickTime=nowClickTime;
			toast.showTst("正在发送");
    		// The form body carries the texts URL-encoded, so '&' and '=' in them stay text.
    		at.postLog.post(0, "action=feedback&content="+URLEncoder.encode(contentStr,"utf-8")+"&tel="+URLEncoder.encode(String.valueOf(telStr),"utf-8")+"&channel=00","feedback");
    	}else{
			toast.showTst("正在发送中..请不要疯狂点击");
    	}
    	}catch (Exception e) {
    		Logger.e("vfeedback postFeedbackInfo "+e.toString());
		}
    }
    
    /**
     * Cancels any pending task first, so only one timeout is ever scheduled; if it is not
     * cancelled within ten seconds, it shows the timeout toast from the timer's thread.
     */
    private void startTT(){
    	try{
    		cancelTT();
    		tt=new TimerTask() {
				@Override
				public void run() {
                	toast.showTst("网络连接超时,请稍后再试");
				}
			};
			timer.schedule(tt, 1000*10);
    	}catch (Exception e) {
    		Logger.e("startTT_"+e.toString());
		}
    }
    
    /**
     * Safe to call repeatedly; it clears tt so startTT and the result methods see no pending task.
     */
    private void cancelTT(){
    	if(tt!=null){
        	tt.cancel();
        	tt=null;
    	}
    }
    
    /**
     * Cancelling first keeps the timeout toast from showing after a result; success also leaves
     * through the callback.
     */
    public void sendSuccess(){
    	cancelTT();
    	toast.showTst("发送成功,感谢您提出的宝贵意见");
    	cb.onClickBack();
    }
    public void sendFail(){
    	cancelTT();
    	toast.showTst("发送失败,请稍后再试");
    }

    /**
     * Only the focus=true path sets added, which lets back() act afterwards.
     */
    public void setFocus(boolean focus) {
		if(focus){
		    setFocusable(true);    
	        setFocusableInTouchMode(true);
	        requestFocus();
	        added=true;
		}else{
		    setFocusable(false);    
	        setFocusableInTouchMode(false);
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always switches to view 3, unlike back(), which also checks added.
		if(keyCode==KeyEvent.KEYCODE_BACK){
        	Logger.i("VFeedback key back");
			added=false;
			at.changView(3);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Returns whether it handled the back request, so the caller can fall through when the form is
	 * not showing.
	 */
	public boolean back() {
		if(added){
			added=false;
			at.changView(3);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Stores the untrimmed text, since the send check trims it itself; postInvalidate redraws the
	 * counter.
	 */
	TextWatcher contentWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			contentStr=s.toString();
			textLength=s.length();
			postInvalidate();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Only records the contact text for the next post; nothing is redrawn.
	 */
	TextWatcher telWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			telStr=s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
}
