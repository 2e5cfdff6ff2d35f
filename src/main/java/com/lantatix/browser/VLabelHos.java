/*
 * Shows and handles touches for a two-tab screen that lists saved bookmarks and browsing history,
 * all painted directly onto a Canvas inside a scrolling DSView. Records come from
 * BrowserUtil.readHostory as String arrays: title at index 0, URL at index 1, the icon base name
 * at index 3, and for history a millisecond time at index 2. Each list has an int array of
 * checkbox flags (1 checked, 0 not) that must stay the same length and index order as the list.
 * onTouchEvent maps down and up coordinates to title-bar buttons, tab halves, group headers and
 * row indexes. It then changes the shared state (bShowLabelView, bPushManage, curTitle, selIndex,
 * totalh) and invalidates, and onDraw repaints everything from that state. History is split by
 * file name into today, yesterday and earlier groups, and curTitle keeps at most one group open.
 */
package com.lantatix.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 书签、历史界面
 */
public class VLabelHos extends DSView{
	
	BrowserAt at;
	
	/**
	 * Shared static Paint from PaintUtil, not owned by this view; every drawing step sets its own
	 * colour and text size first because whatever the previous step set stays on it.
	 */
	Paint paint;										
	/**
	 * Bitmap loader: getBmId loads by resource id and getBmPath by file path; drawing code treats
	 * a null from getBmPath as "no cached icon" and falls back to a default.
	 */
	ImgMng im;
	
	Bitmap back;										//标题栏返回键
	Bitmap add;											//加书签按钮
	Bitmap manage;										//编辑按钮
	Bitmap tab;											//切换的书签和历史
	
	String iconPath;									//保存的网站图标路径(放置图标)
	/**
	 * Chosen in the constructor: private mode keeps history and bookmarks under the app's files
	 * directory, otherwise under dataRootPath; icons always come from dataRootPath.
	 */
	String hosPath;										//保存的浏览记录路径
	String labelPath;									//保存的书签路径(存放书签 标题 URL 分组)
	
	/**
	 * Index 3 of each record is also read as the icon file base name; labelInfosSels must be
	 * reallocated whenever this list is replaced or shrunk so the flag indexes still line up.
	 */
	List<String[]> labelInfos;							//记录书签信息 "title" "url" "group"
	/**
	 * Values are 0 or 1; clickCheckbox flips one entry and clickItemSelAll sets them all at once.
	 */
	int[] labelInfosSels;								//记录书签信息列表每一项是否被选中
	
	/**
	 * Stays null until the history tab is first opened, when onTouchEvent creates empty lists and
	 * getAllHostoryInfos fills them.
	 */
	List<String[]> todayHos;							//记录今天所有历史记录信息  "title" "url" "time" "icon"
	int[] todayHosSels;									//记录今天浏览历史信息列表每一项是否被选中
	List<String[]> yesterdayHos;						//记录昨天所有历史记录信息
	int[] yesterdayHosSels;								//记录昨天浏览历史信息列表每一项是否被选中
	/**
	 * Merges the records of every readable history file whose name matches neither today nor
	 * yesterday, so one list can span many day files.
	 */
	List<String[]> earlierHos;							//记录更早历史记录信息
	int[] earlierHosSels;								//记录更早浏览历史信息列表每一项是否被选中
	
	/**
	 * One tenth of screen height, e.g. fh 1920 gives 192 px per bookmark or history row.
	 */
	int unith;											//item高度
	int unithw;											//history item图标背景高度
	
	int fh;												//屏幕高度
	/**
	 * Screen width; horizontal hit zones are fractions of it, e.g. at fw 1080 the checkbox column
	 * starts at fw*9/10 = 972.
	 */
	int fw;
	
	/**
	 * Running top offset for drawing: onDraw seeds it with topy, and each page drawer resets it to
	 * tth+tabh before laying out rows.
	 */
	int dy;
	int tabh;
	/**
	 * -1 means nothing pressed; -2 back, -3 the zone between 7/10 and 8/10 of the width, -4
	 * select-all or add, -5 delete or manage; 0 and up is a pressed row index. It drives the
	 * pressed images and the row highlight.
	 */
	int selIndex = -1;									//按下的项
	
	Rect rect;
	RectF rectf;
	
	/**
	 * One eighth of screen width, e.g. fw 1080 gives 135 px per group header band.
	 */
	int stth;											//历史标题栏高度
	
	Calendar cal;
    Dialog delDialog;
    
	
	/**
	 * Content-space top of the open history group's first row, computed in drawItem from how many
	 * headers sit above it.
	 */
	int curItemTop;										//书签和历史item开始top位置

	/**
	 * -1 means every group is collapsed; the constructor starts with today open.
	 */
	int curTitle = -1;									//记录历史时候被点击的是哪一个标题 1:今天 2:昨天 3:更早
	
	String labebTitleStr;								//书签Title字符串
	String labelContStr;								//书签URL内容字符串
	String hosTitleStr;									//历史Title字符串
	String hosContStr;									//历史URL内容字符串
	
	String iconName;									//网站图标名字
	
	/**
	 * Also serves as the left text inset of headers; icons are drawn as squares of side 2*margin,
	 * e.g. fw 1080 gives margin 30 and a 60 px icon.
	 */
	int margin;											//图标大小
	int padding;
	
	/**
	 * Holds the element most recently returned by the iterator in the delete loops; delHosSelItem
	 * reads its fields after removing it from the list.
	 */
	String[] entry;										//暂存结果集对象
	/**
	 * Scratch list holding one day file's records while a single earlier-history entry is removed
	 * from it.
	 */
	List<String[]> readHostory;							//暂存从文本文件读取的结果集对象
	
	Bitmap icon;										
	Bitmap cb;
	Bitmap selAll;
	Bitmap delSel;
	Bitmap editLabel;
	Bitmap titleBg;
	
	boolean bShowLabelView = true;						//标记显示"书签列表"页面(true)"浏览记录列表"页面(false)
	boolean bPushManage = false;						//点击管理按钮(true)常规状态(false)
	/**
	 * True means every bookmark (or, on the history tab, every group) is currently checked, so the
	 * next select-all press clears instead of checking.
	 */
	boolean bPushAllSel = false;						//全选(true)或反选(false)
	/**
	 * True when every row of that group is checked; the group header checkbox is drawn from it and
	 * clickItemSelAll uses it to decide clear versus check.
	 */
	boolean bTodayAllSel;								//今天历史反选
	boolean bYesAllSel;									//昨天历史反选
	boolean bEarAllSel;									//更早历史反选
	/**
	 * Scratch result of isSelAll, reset to true on each call.
	 */
	boolean isAllSel;
	/**
	 * Set by the scan in clickDelLabelSelItem; decides between opening the delete prompt and
	 * showing a toast.
	 */
	boolean bLabelHasCheck = false;						//书签管理状态 判断是否选中了列表项
	boolean bHosHasCheck = false;						//历史管理状态 判断是否选中了列表项
    
	/**
	 * Captured once at construction; getTodayFileName and getYesterdayFileName derive from it, so
	 * both names refer to the day the view was built.
	 */
	Calendar calendar;									//系统时间
	
	/**
	 * Listing of the icon directory taken once in the constructor; File.listFiles gives null when
	 * the path is not a directory, which drawLabelPage checks before scanning it for a fallback
	 * icon.
	 */
	File[] iconFiles;									//图标文件
	
	/**
	 * Only passes the context up; none of the sizes, paths or lists are set, so this instance
	 * cannot draw the pages.
	 */
	protected VLabelHos(Context context) {
		super(context);
	}
	
	/**
	 * Derives all sizes from the screen, picks the storage paths, loads bookmarks and leaves the
	 * bookmark tab showing with no checks; history is not read until its tab is tapped.
	 */
	public VLabelHos(Context context,int fw,int fh) {
		super(context,fw,fh);
		at = (BrowserAt)context;
		paint = PaintUtil.paint;
		this.fh = fh;
		this.fw = fw;
		rect = new Rect();
		rectf = new RectF();
		im = ImgMng.getInstance(at);
		// Worked sizes for a 1080x1920 screen: unith 192, margin 30, padding 16, stth 135.
		unith = fh/10;
		unithw = fw*3/16;											//历史item左边图标背景的高度
		margin = fw/36;												//图标大小
		padding = fh/120;											//历史item上下空隙 
		stth = fw/8;												//历史标题栏高度
		titleBg = im.getBmId(R.drawable.title_bg);
		calendar = Calendar.getInstance(); 
		iconPath = at.dataRootPath+"cache/icon/";					//图标
		if(at.web.isPrivateMode){																		
			hosPath = at.getFilesDir().getAbsolutePath()+File.separator+"hostory/";
			labelPath = at.getFilesDir().getAbsolutePath()+File.separator+".label";		//书签
		}else{
			hosPath = at.dataRootPath+"cache/hostory/";
			labelPath = at.dataRootPath+"cache/.label";		//书签	
		}
		File root = new File(iconPath);				
		// Listed once, so icon files written after construction are not seen by the fallback scan
		// in drawLabelPage.
		iconFiles = root.listFiles();
		try {
			labelInfos = BrowserUtil.readHostory(labelPath);		//获取所有书签信息
			labelInfosSels = new int[labelInfos.size()];					//初始化书签管理状态列表
			if(labelInfos != null){
                // Scroll height is the title and tab bands plus one unith per bookmark, e.g. 12
                // bookmarks at 192 px add 2304 px.
                totalh = tth+tabh+labelInfos.size() * unith; 
			}else{
				totalh = fh;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at, "LabelHosView()"+e.toString(), at.isDebug);
		}
		curTitle = 1;													//历史当前标题设为第一项
		// bShowLabelView is still true here, so resetSel clears only the bookmark flags.
		resetSel();														//重置被选标识
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Repaints the whole view each frame, list first and the title bar and tab last, so those
		// two cover any rows that have scrolled beneath them.
		super.onDraw(canvas);
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(0xffe4e8eb);
		dy = 0;
		// topy is the same value the scrollbar uses as the scroll offset; adding it keeps the
		// empty-list message in the visible middle of the view.
		dy+=topy;
		try {
			if(bShowLabelView){
				drawLabelPage(canvas);
			}else{
				drawHosPage(canvas);
			}
			
			paint.setColor(Color.DKGRAY);
			draw_scroller(canvas,paint);	
			
			// Both bars are drawn at offset topy, the same offset used for the empty message, so
			// they stay at the visible top while the list scrolls.
			drawTitleBar(canvas);
			drawTab(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at, "LabelHosView_onDraw"+e.toString(), at.isDebug);
		}
	}
	
	/**
	 * 绘制书签列表(list)
	 */
	public void drawLabelPage(Canvas canvas){
		paint.setColor(Color.BLACK);
		if(labelInfos == null || labelInfos.size() == 0){
			paint.setTextSize(PaintUtil.fontS_3);
			// Horizontal centring subtracts half the measured text width from fw/2.
			canvas.drawText("当前无书签记录", fw/2-paint.measureText("当前无书签记录")/2, dy+fh/2+PaintUtil.fontHH_3,paint);
		}else{
			paint.setTextSize(PaintUtil.fontS_4);
			dy = 0;
			dy += tth+tabh;
			
			for (int i=0;i<labelInfos.size();++i){
				paint.setColor(Color.WHITE);									//白色标签item
				rect.set(0, dy+unith*i,fw, dy+unith*(i+1));						//画标签item
				canvas.drawRect(rect, paint);
				
				// Alpha 0x14 makes a faint separator on the last pixel row of each item.
				paint.setColor(0x14444444);										//分割线
				canvas.drawLine(0, dy+(unith)*(i+1)-1, fw, dy+(unith)*(i+1)-1,paint);
				
				// The pressed highlight appears only outside manage mode, because in manage mode
				// taps on a row go to its edit button or checkbox rather than opening it.
				if(selIndex == i && !bPushManage){								//画标签背景色—按钮按下时候
					paint.setColor(DR.clr_item_8);
					rect.set(0, dy+unith*i,fw, dy+unith*(i+1));
					canvas.drawRect(rect, paint);
				}
				
				paint.setColor(Color.WHITE);
				// Icon files are named "<index 3>.ddg" under iconPath.
				iconName = labelInfos.get(i)[3];								//url分组部分为图标名
				icon = im.getBmPath(iconPath+iconName+".ddg");					//加载ddg文件
				if(icon != null){
					rect.set(fw/12-margin, dy+unith*i+unith/2-margin, fw/12+margin, dy+unith*i+unith/2+margin);
					canvas.drawBitmap(icon, null, rect, paint);
				}else{
					if(iconFiles != null && iconFiles.length > 0){
						for (int ii=0;ii<iconFiles.length;++ii){
							try {
								if(iconFiles[ii].getName().contains(getPartNameOfLabel(iconName))){
									icon = im.getBmPath(iconPath+iconFiles[ii].getName());
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(icon == null){
							icon = im.getBmId(R.drawable.default_icon);
						}
					}else{
						icon = im.getBmId(R.drawable.default_icon);
					}
					rect.set(fw/12-margin, dy+unith*i+unith/2-margin, fw/12+margin, dy+unith*i+unith/2+margin);
					canvas.drawBitmap(icon, null, rect, paint);
				}
				
				paint.setColor(0xff323232);										//标签名字字体色
				paint.setTextSize(PaintUtil.fontS_3);
				labebTitleStr = labelInfos.get(i)[0];
				// Titles are cut to 10 characters in manage mode to leave room for the edit button
				// and checkbox, and to 15 otherwise; mSubstring appends "..." when it cuts.
				if(bPushManage){
					labebTitleStr = mSubstring(labebTitleStr, 10);
				}else{
					labebTitleStr = mSubstring(labebTitleStr, 15);
				}
				canvas.drawText(labebTitleStr, fw/6, dy+unith*i+unith/3+PaintUtil.fontHH_3,paint); //加标签名字
				
				paint.setColor(DR.clr_item_3);									//标签URL字体色
				paint.setTextSize(PaintUtil.fontS_4);
				labelContStr = labelInfos.get(i)[1];
				if(bPushManage){
					labelContStr = mSubstring(labelContStr, 20);
				}else{
					labelContStr = mSubstring(labelContStr, 35);
				}
				canvas.drawText(labelContStr, fw/6, dy+unith*i+unith*2/3+PaintUtil.fontHH_4,paint);	//加标签URL字体
				
				// Manage mode adds an edit button starting at fw*8/10 and a checkbox starting at
				// fw*9/10, each fw/18 square (60 px at fw 1080) and vertically centred; these
				// match the columns tested in onTouchEvent.
				if(bPushManage){
					// ACTION_DOWN in manage mode sets selIndex to a row only when the touch lands
					// in the edit column, so only that row's edit button turns pressed.
					if(selIndex == i){
						editLabel = im.getBmId(R.drawable.edit_label_s);				//编辑按钮(按下状态)
					}else{
						editLabel = im.getBmId(R.drawable.edit_label_n);				//编辑按钮(默认状态)
					}
					rect.set(fw*8/10, dy+unith*i+unith/2-fw/36, fw*8/10+fw/18, dy+unith*i+unith/2+fw/36);	//编辑按钮区域
					canvas.drawBitmap(editLabel, null, rect, paint);
					
					if(labelInfosSels != null && labelInfosSels[i] == 1){
						cb = im.getBmId(R.drawable.cb_s);	 						//书签项复选框(按下)
					}else{
						cb = im.getBmId(R.drawable.cb_n);	 						//书签项复选框(默认)
					}
					rect.set(fw*9/10, dy+unith*i+unith/2-fw/36, fw*9/10+fw/18, dy+unith*i+unith/2+fw/36); 	//复选框区域
					canvas.drawBitmap(cb, null, rect, paint);
				}
			}
		}
	}
	
	/**
	 * 绘制历史列表
	 */
	public void drawHosPage(Canvas canvas){
		paint.setColor(Color.BLACK);
		if(todayHos.size() == 0 && yesterdayHos.size() == 0 && earlierHos.size() == 0){
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("当前没有历史记录", fw/2-paint.measureText("当前没有历史记录")/2, dy+fh/2+PaintUtil.fontHH_3,paint);
		}else{
			dy = 0;
			dy += tth+tabh;
			
			paint.setColor(0xffe4e8eb);							// 浏览记录 列表标题区域背景色
			// The today header is drawn inline here rather than through drawItemTitle, with its
			// checkbox taken from bTodayAllSel.
			rect.set(0, dy, fw,dy+stth);								//第一个列表标题
			canvas.drawRect(rect, paint);
			paint.setColor(0x14444444);									//分割线
			canvas.drawLine(0, dy, fw, dy,paint);
			canvas.drawLine(0,dy+stth, fw, dy+stth,paint);
			paint.setColor(0xff323232);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("今天", margin,dy+stth/2+PaintUtil.fontHH_3,paint);			//"今天"标题字体
			
			if(bPushManage){
				if(bTodayAllSel){
					cb = im.getBmId(R.drawable.cb_s);	 						//"今天"复选框(按下)
				}else{
					cb = im.getBmId(R.drawable.cb_n);	 						//"今天"复选框(默认)
				}
				rect.set(fw*9/10, dy+stth/2-fw/36, fw*9/10+fw/18, dy+stth/2+fw/36); 	//复选框区域
				canvas.drawBitmap(cb, null, rect, paint);
			}

			// Header positions for today open: with 4 today rows, unith 192 and stth 135, the
			// yesterday header starts 4*192+135 = 903 px below the tab and the earlier header 135
			// px further. An empty group still takes one unith for drawItem's placeholder row, so
			// the headers move down by one row.
			if(curTitle == 1){										//根据标记选择性的绘制
				drawItem(canvas,todayHos);
				if(todayHos.size() == 0){
					drawItemTitle(canvas,dy+unith+stth, "昨天",bYesAllSel);	//绘制标题
					drawItemTitle(canvas,dy+unith+stth*2, "更早",bEarAllSel);
				}else{
					drawItemTitle(canvas,dy+todayHos.size()*unith+stth, "昨天",bYesAllSel);	//绘制标题
					drawItemTitle(canvas,dy+todayHos.size()*unith+stth*2, "更早",bEarAllSel);
				}
			}else if(curTitle == 2){
				drawItem(canvas,yesterdayHos);
				drawItemTitle(canvas,dy+stth, "昨天",bYesAllSel);
				if(yesterdayHos.size() == 0){
					drawItemTitle(canvas,dy+unith+stth*2, "更早",bEarAllSel);
				}else{
					drawItemTitle(canvas,dy+yesterdayHos.size()*unith+stth*2, "更早",bEarAllSel);
				}
			}else if(curTitle == 3){		
				drawItem(canvas,earlierHos);
				drawItemTitle(canvas,dy+stth, "昨天",bYesAllSel);
				drawItemTitle(canvas,dy+stth*2, "更早",bEarAllSel);
			}else{
				drawItemTitle(canvas,dy+stth, "昨天",bYesAllSel);
				drawItemTitle(canvas,dy+stth*2, "更早",bEarAllSel);
			}
		}
	}
	
	/**
	 * Draws one header band stth high starting at startTop, with separators on both edges and the
	 * label at margin; in manage mode it adds a checkbox at fw*9/10 drawn from bSel.
	 */
	private void drawItemTitle(Canvas c, int startTop, String content, boolean bSel) {
		paint.setColor(0xffe4e8eb);
		rect.set(0, startTop, fw,startTop+stth);
		c.drawRect(rect, paint);
		paint.setColor(0x14444444);									//分割线
		c.drawLine(0, startTop, fw, startTop,paint);
		c.drawLine(0,startTop+stth, fw, startTop+stth,paint);
		paint.setColor(0xff323232);
		paint.setTextSize(PaintUtil.fontS_3);
		c.drawText(content, margin,startTop+stth/2+PaintUtil.fontHH_3,paint);
		
		if(bPushManage){
			if(bSel){
				cb = im.getBmId(R.drawable.cb_s);	 						//标题复选框(按下)
			}else{
				cb = im.getBmId(R.drawable.cb_n);	 						//标题复选框(默认)
			}
			rect.set(fw*9/10, startTop+stth/2-fw/36, fw*9/10+fw/18, startTop+stth/2+fw/36); 	//复选框区域
			c.drawBitmap(cb, null, rect, paint);
		}
	}
	
	/**
	 * Draws the rows of the open group below however many headers precede it (one, two or three
	 * stth bands); it is only called with curTitle 1, 2 or 3, so curItemTop is always set.
	 */
	private void drawItem(Canvas c, List<String[]> infos){
		if(curTitle == 1){
			curItemTop = tth+tabh+stth;
		}else if(curTitle == 2){
			curItemTop = tth+tabh+stth*2;
		}else if(curTitle == 3){
			curItemTop = (tth+tabh+stth*3);
		}
		paint.setTextSize(PaintUtil.fontS_4);
		
		// An empty group is shown as a single placeholder row of height unith, which the header
		// layout in drawHosPage and the hit tests in onTouchEvent both allow for.
		if(infos.size() == 0){
			paint.setColor(Color.WHITE);
			c.drawRect(0, curItemTop, fw, curItemTop+unith, paint);
			paint.setColor(0xff323232);
            c.drawText("当前没有历史记录", fw/2-paint.measureText("当前没有历史记录")/2,curItemTop+unith/2+PaintUtil.fontHH_3,paint);
			paint.setColor(0x14444444);								//分割线
			c.drawLine(0, curItemTop+unith, fw, curItemTop+unith,paint);
		}else{
			for (int i=0;i<infos.size();++i){
				paint.setColor(Color.WHITE);									//白色标签item
				rect.set(0, curItemTop+unith*i ,fw, curItemTop+unith*(i+1));				//画标签item
				c.drawRect(rect, paint);
				
				paint.setColor(0x14444444);										//分割线
				c.drawLine(0, curItemTop+(unith)*(i+1)-1, fw, curItemTop+(unith)*(i+1)-1,paint);
				
				if(selIndex == i && !bPushManage){								//画标签背景色—按钮按下时候
					paint.setColor(DR.clr_item_8);
					rect.set(0, curItemTop+unith*i,fw, curItemTop+unith*(i+1));
					c.drawRect(rect, paint);
				}
				
				paint.setColor(Color.WHITE);
				// History icons use only the exact .ddg lookup and then the default; there is no
				// directory scan as for bookmarks.
				icon = im.getBmPath(iconPath+infos.get(i)[3]+".ddg");								//加载ddg文件
				if(icon == null){		//默认图标
					icon = im.getBmId(R.drawable.default_icon);
				}
				rect.set(fw/12-margin, curItemTop+unith*i+unith/2-margin, fw/12+margin, curItemTop+unith*i+unith/2+margin);
				c.drawBitmap(icon, null, rect, paint);
				
				paint.setColor(0xff323232);										//标签名字字体色
				paint.setTextSize(PaintUtil.fontS_3);
				hosTitleStr = infos.get(i)[0];
				if(bPushManage){
					hosTitleStr = mSubstring(hosTitleStr, 10);
				}else{
					hosTitleStr = mSubstring(hosTitleStr, 15);
				}
				c.drawText(hosTitleStr, fw/6, curItemTop+unith*i+unith/3+PaintUtil.fontHH_3,paint); //加标签名字
				
				paint.setColor(DR.clr_item_3);									//标签URL字体色
				paint.setTextSize(PaintUtil.fontS_4);
				hosContStr = infos.get(i)[1];
				if(bPushManage){
					hosContStr = mSubstring(hosContStr, 25);
				}else{
					hosContStr = mSubstring(hosContStr, 35);
				}
				c.drawText(hosContStr, fw/6, curItemTop+unith*i+unith*2/3+PaintUtil.fontHH_4,paint);	//加标签URL字体
				
				// The flag array is chosen by curTitle; each one is allocated together with its
				// list in getAllHostoryInfos and delHosSelItem, which keeps index i inside it.
				if(bPushManage){
					if(curTitle == 1){
						if(todayHosSels[i] == 1){
							cb = im.getBmId(R.drawable.cb_s);	 						//今天历史记录复选框(按下)
						}else{
							cb = im.getBmId(R.drawable.cb_n);	 						//今天历史记录复选框(默认)
						}
					}else if(curTitle == 2){
						if(yesterdayHosSels[i] == 1){
							cb = im.getBmId(R.drawable.cb_s);	 						//昨天历史记录复选框(按下)
						}else{
							cb = im.getBmId(R.drawable.cb_n);	 						//昨天历史记录复选框(默认)
						}
					}else if(curTitle == 3){
						if(earlierHosSels[i] == 1){
							cb = im.getBmId(R.drawable.cb_s);	 						//更早历史记录复选框(按下)
						}else{
							cb = im.getBmId(R.drawable.cb_n);	 						//更早历史记录复选框(默认)
						}
					}
					rect.set(fw*9/10, curItemTop+unith*i+unith/2-fw/36, fw*9/10+fw/18, curItemTop+unith*i+unith/2+fw/36); 	//复选框区域
					c.drawBitmap(cb, null, rect, paint);
				}
			}
		}
	}
	
	
	@Override
	protected void draw_scroller(Canvas canvas, Paint paint){				//绘制滚动条
        try {
            // Nothing is drawn for a non-positive height, which also keeps the divisions below
            // from dividing by zero; content no taller than the view shows no thumb.
            if (totalh <= 0)
                return;
            if (vh < totalh) {
                sl_unith = (vh * vh * 1.0f) / totalh;
                sl_dy = (topy * vh) * 1.0f / totalh; 
                rectf.set(vw - sl_w - 1, topy+tth+tabh+ sl_dy, vw - 1, topy +sl_dy + sl_unith);
                canvas.drawRoundRect(rectf, sl_radius, sl_radius, paint);
            }
        } catch (Exception e1) {
            // Any drawing error is logged and the scrollbar is skipped for that frame.
            Logger.e("DSView draw scroller = " + e1.toString());
        }
    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super.touch_event runs first, and the branches below then read the inherited down
		// coordinates tdx/tdy, up coordinates tux/tuy and the movedy/bmoved values. Every event
		// ends with invalidate and returns true so the rest of the gesture keeps arriving.
		super.touch_event(event);
		try{
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Title-bar zones by x: below fw/5 back (-2), 7/10 to 8/10 (-3), 8/10 to 9/10
					// (-4), above 9/10 (-5); a touch between fw/5 and 7/10 leaves selIndex as it
					// is.
					if(tdy < tth){						//touchDown区域 设置按钮按下状态
						if(tdx<fw/5){
							selIndex = -2;
						}else if(tdx>fw*7/10&&tdx<fw*8/10){
							selIndex = -3;
						}else if(tdx>fw*8/10&&tdx<fw*9/10){
							selIndex = -4;
						}else if(tdx>fw*9/10){
							selIndex = -5;
						}
					}else if(tdy>tth+tabh){						
						int indexE = -1;
						if(bShowLabelView){
							if(bPushManage){						//管理状态&&正常状态  判断item选中
								if(tdx>fw*8/10&&tdx<fw*9/10){
									selIndex = (int)((topy + tdy-tth-tabh)/unith);
								}
							}else{
								selIndex = (int)((topy + tdy-tth-tabh)/unith);
							}
						}else{
							// History down-touches subtract the header bands above the open group;
							// past its last row they add the header bands crossed, the same
							// numbering used on ACTION_UP, and the result only drives drawItem's
							// pressed highlight.
							if(curTitle == 1){			

								if(tdy < tth+tabh+stth) {
									indexE = -1;
								}else{
									indexE = (int)((topy + tdy-tth-tabh-stth)/unith);
									if(indexE > todayHos.size()-1){ //比item条目数多的区域
										indexE = indexE + (int)((topy + tdy-tth-tabh-stth-todayHos.size()*unith)/stth);
									}
								}		
								selIndex = indexE;
								
							}else if(curTitle == 2){
								if(tdy < tth+tabh+stth*2){
									indexE = -1;						//点击标题标记
								}else{
									indexE = (int)((topy + tdy-tth-tabh-stth*2)/unith);
									if(indexE > yesterdayHos.size()-1){
										indexE = indexE + (int)((topy + tdy-tth-tabh-stth*2-yesterdayHos.size()*unith)/stth);
									}
								}
								selIndex = indexE;
								
							}else if(curTitle == 3){
								if(tdy < tth+tabh+stth*3){
									indexE = -1;						//点击标题标记
								}else{
									indexE = (int)((topy + tdy-tth-tabh-stth*3)/unith);
								}
								selIndex = indexE;							//item按下标记
							}
						}
					}
					break;
			
				case MotionEvent.ACTION_MOVE: 		//移动超过阈值时取消按下状态
					// A drag past the HZDodo.sill threshold cancels the pressed state, so a scroll
					// never leaves a row highlighted.
					if (movedy > HZDodo.sill) {
						selIndex = -1;
					}
					break;
					
				case MotionEvent.ACTION_UP:
					// The pressed state is cleared before dispatch, and actions run only when the
					// gesture did not move, i.e. for a tap.
					selIndex = -1;
					if(!bmoved){						//未移动时判定为点击
						if(tuy < tth){					//tutchUp区域
							// Back leaves manage mode and clears every check; outside manage mode
							// it calls at.changView(1).
							if(tux<fw/5){
								if(bPushManage){	
									bPushManage = false;
									resetSel();
								}else{
									at.changView(1);
								}
								
							}else if(tux>fw*8/10&&tux<fw*9/10){
								if(bPushManage){
									clickSelAll();
								}else{
									if(bShowLabelView){
										at.web.showLabelView(null, -1);
									}
								}
							}else if(tux>fw*9/10){
								if(bPushManage){
									if(bShowLabelView){
										clickDelLabelSelItem();
									}else{
										clickDelHosSelItem(); 
									}
									
								}else {
									bPushManage = true;
								}
							}

							// Tab halves are tested separately from the buttons; their x ranges,
							// fw/4 to fw/2 and fw/2 to 3fw/4, do not overlap any button zone that
							// acts on release.
							if(tux>fw/4&&tux<fw/2){
								// Switching to bookmarks recomputes totalh from the current list,
								// scrolls to the top, leaves manage mode and clears checks.
								bShowLabelView = true;
								if(labelInfos != null){
									totalh = tth+tabh+labelInfos.size() * unith;
								}
								scrollTo(0, 0);
								bPushManage = false;
								resetSel();
								
							}else if(tux>fw/2&&tux<fw*3/4){
								
								// getAllHostoryInfos calls earlierHos.clear() and addAll, and
								// drawHosPage calls size() on all three lists. All three must
								// exist before the history page is loaded or drawn.
								if(todayHos == null){
									todayHos = new ArrayList<String[]>();
								}
								if(yesterdayHos == null){
									yesterdayHos = new ArrayList<String[]>();
								}
								if(earlierHos == null){
									earlierHos = new ArrayList<String[]>();
								}
								
								// History is read from disk again on every switch to this tab, so
								// files written since the last visit appear.
								getAllHostoryInfos(hosPath);
								
								bShowLabelView = false;
								bPushManage = false;
								// totalh uses the today-open layout, three headers plus today's
								// rows; if another group is open the height falls back to one
								// screen.
								if(todayHos != null && curTitle == 1){
									totalh = tth+tabh+stth*3+todayHos.size() * unith;
								}else{
									totalh = fh;
								}
								scrollTo(0, 0);			//点击切换历史&&书签 重新绘画
								// bShowLabelView is false by now, so resetSel clears all three
								// history groups.
								resetSel();
								
							}
							
						}else if(tuy > tth+tabh){		//在标题栏以下touch_event
							// Row index for the plain bookmark layout; the history branches work
							// out their own index because headers sit between the rows.
							int index = (int)((topy + tuy-tth-tabh)/unith);
							if(bPushManage){
								if(bShowLabelView){
									// Bookmark manage mode: the edit column passes the record's
									// title, URL and index to showLabelView; the checkbox column
									// toggles its flag and keeps bPushAllSel equal to "everything
									// checked".
									if(index < labelInfos.size()){
										if(tux>fw*8/10&&tux<fw*9/10){
											at.web.showLabelView(new String[]{labelInfos.get(index)[0],labelInfos.get(index)[1]}, index);
										}else if(tux>fw*9/10){
											clickCheckbox(labelInfosSels,index);				//记录选中的书签index
											if(!isSelAll(labelInfosSels)){
												bPushAllSel = false;
											}else{
												bPushAllSel = true;
											}
										}
									}
								}else{
									int indexE = -1;
									// Today open: -1 is the today header, 0 to n-1 are rows, n
									// means the yesterday header and n+2 the earlier header. Past
									// the rows, the whole stth bands crossed are added, e.g. n 3,
									// unith 192, stth 135 and a content offset 760 px below the
									// tab give (760-135)/192 = 3, plus (760-135-576)/135 = 0, so 3
									// = n, the yesterday header.
									if(curTitle == 1){
										if(topy + tuy < tth+tabh+stth){
											indexE = -1;						//点击标题标记
										}else{
											// With no today rows the placeholder row takes one
											// unith, so the two following headers are matched
											// directly by y ranges shifted down by unith.
											if(todayHos.size() == 0){
												if(tuy > tth+tabh+stth+unith && tuy < (tth+tabh+stth*2+unith)){
													indexE = todayHos.size();
												}else if(tuy > (tth+tabh+stth*2+unith) && tuy < (tth+tabh+stth*3+unith)){
													indexE = todayHos.size()+2;
												}
											}else{
												indexE = (int)((topy + tuy-tth-tabh-stth)/unith);
												if(indexE >= todayHos.size()){
													indexE = indexE + (int)((topy + tuy-tth-tabh-stth-todayHos.size()*unith)/stth);
												}
											}
										}		
										// A header tap in the right sixth (x above fw*5/6) toggles
										// that group's check-all; elsewhere it opens or closes
										// groups, and tapping the open group's header collapses
										// everything with totalh set to one screen.
										if(indexE == -1){		//点击"今天"标题
											if(tux>fw*5/6){
												bTodayAllSel = clickItemSelAll(bTodayAllSel, todayHosSels);
											}else{
												curTitle = -1;
												totalh = fh;
											}
										}else{
											// A row tap toggles its flag, then bTodayAllSel is set
											// from isSelAll so the header checkbox matches.
											if(indexE < todayHos.size()){
												clickCheckbox(todayHosSels,indexE);		//记录"今天"选中的历史index
												if(!isSelAll(todayHosSels)){
													bTodayAllSel = false;
												}else{
													bTodayAllSel = true;
												}
											}else if(indexE == todayHos.size()){
												if(tux>fw*5/6){
													bYesAllSel = clickItemSelAll(bYesAllSel, yesterdayHosSels);
												}else{
													// Opening another group resets totalh to three
													// headers plus that group's rows and scrolls back to
													// the top.
													curTitle = 2;
													totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
													scrollTo(0, 0);
												}
											}else if(indexE == todayHos.size()+2){
												if(tux>fw*5/6){
													bEarAllSel = clickItemSelAll(bEarAllSel, earlierHosSels);
												}else{
													curTitle = 3;
													totalh = tth+tabh+stth*3+earlierHos.size() * unith;
													scrollTo(0, 0);
												}
											}
									
										}
									}else if(curTitle == 2){
										if(topy + tuy < tth+tabh+stth*2){
											if(topy + tuy < tth+tabh+stth){
												indexE = -1;						//点击标题标记
											}else{
												indexE = -2;						//点击标题标记
											}
										}else{
											if(yesterdayHos.size() == 0){
												if(tuy > tth+tabh+stth*2+unith && tuy < (tth+tabh+stth*3+unith)){
													indexE = yesterdayHos.size();
												}
											}else{
												indexE = (int)((topy + tuy-tth-tabh-stth*2)/unith);
												if(indexE > yesterdayHos.size()-1){
													indexE = indexE + (int)((topy + tdy-tth-tabh-stth*2-yesterdayHos.size()*unith)/stth);
												}
											}
										}	
										if(indexE == -1){		//点击"今天"标题
											if(tux>fw*5/6){
												bTodayAllSel = clickItemSelAll(bTodayAllSel, todayHosSels);
											}else{
												curTitle = 1;
												totalh = tth+tabh+stth*3+todayHos.size() * unith;
												scrollTo(0, 0);
											}
										}else if(indexE == -2){		//点击"昨天"标题
											if(tux>fw*5/6){
												bYesAllSel = clickItemSelAll(bYesAllSel, yesterdayHosSels);
											}else{
												curTitle = -1;
												totalh = fh;
											}
										}else{
											if(indexE < yesterdayHos.size()){
												clickCheckbox(yesterdayHosSels,indexE);		//记录已经"昨天"选中的历史index
												if(!isSelAll(yesterdayHosSels)){
													bYesAllSel = false;
												}else{
													bYesAllSel = true;
												}
											}else if(indexE == yesterdayHos.size()){
												if(tux>fw*5/6){
													bEarAllSel = clickItemSelAll(bEarAllSel, earlierHosSels);
												}else{
													curTitle = 3;
													totalh = tth+tabh+stth*3+earlierHos.size() * unith;
												}
											}
									
										}
										
										
									}else if(curTitle == 3){
										if(topy + tuy < tth+tabh+stth*3){
											if(topy + tuy < tth+tabh+stth){
												indexE = -1;						//点击标题标记
											}else if(topy + tuy < tth+tabh+stth*2){
												indexE = -2;							//点击标题标记
											}else{
												indexE = -3;
											}
										}else{
											indexE = (int)((topy + tuy-tth-tabh-stth*3)/unith);
										}
										
										if(indexE == -1){		//点击"今天"标题
											if(tux>fw*5/6){
												bTodayAllSel = clickItemSelAll(bTodayAllSel, todayHosSels);
											}else{
												curTitle = 1;
												totalh = tth+tabh+stth*3+todayHos.size() * unith;
												scrollTo(0, 0);
											}
										}else if(indexE == -2){		//点击"昨天"标题
											if(tux>fw*5/6){
												bYesAllSel = clickItemSelAll(bYesAllSel, yesterdayHosSels);
											}else{
												curTitle = 2;
												totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
												scrollTo(0, 0);
											}
											
										}else if(indexE == -3){		//点击"更早"标题
											if(tux>fw*5/6){
												bEarAllSel = clickItemSelAll(bEarAllSel, earlierHosSels);
											}else{
												curTitle = -1;
												totalh = fh;
											}
										}else{
											if(indexE < earlierHos.size()){
												clickCheckbox(earlierHosSels,indexE);		//记录已经"更早"选中的历史index
												if(!isSelAll(earlierHosSels)){
													bEarAllSel = false;
												}else{
													bEarAllSel = true;
												}
											}
				
										}
										
									}else{
										if(tuy>tth+tabh&&tuy<tth+tabh+stth){
											if(tux<fw*3/4){					//点击"今天"标题，记录当前标题
												curTitle = 1;
												totalh = tth+tabh+stth*3+todayHos.size() * unith;
												scrollTo(0, 0);
											}else{
												bTodayAllSel = clickItemSelAll(bTodayAllSel, todayHosSels);
											}
								
										}else if(tuy>(tth+tabh+stth)&&tuy<(tth+tabh+stth*2)){
											if(tux<fw*3/4){					//点击"昨天"标题
												curTitle = 2;
												totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
												scrollTo(0, 0);
											}else{
												bYesAllSel = clickItemSelAll(bYesAllSel, yesterdayHosSels);
											}
											
								
										}else if(tuy>(tth+tabh+stth*2)&&tuy<(tth+tabh+stth*3)){
											if(tux<fw*3/4){					//点击"更早"标题
												curTitle = 3;
												totalh = tth+tabh+stth*3+earlierHos.size() * unith;
												scrollTo(0, 0);
											}else{
												bEarAllSel = clickItemSelAll(bEarAllSel, earlierHosSels);
											}
										}
									}
								}
								
							}else{								//正常状态点击item跳转
								// Normal mode: a bookmark tap loads its URL (field 1) into
								// at.web.webview and then calls at.changView(1).
								if(bShowLabelView){
									if(index < labelInfos.size()){
										at.web.webview.loadUrl(labelInfos.get(index)[1]);
										at.changView(1);
									}
								}else{						//点击历史条目
									// Same index mapping as in manage mode but without checkbox
									// zones: header taps only open or close groups, and row taps
									// load the record's URL.
									int indexE = -1;
									if(curTitle == 1){
										if(topy + tuy < tth+tabh+stth){
											indexE = -1;						//点击标题标记
										}else{
											if(todayHos.size() == 0){
												if(tuy > tth+tabh+stth+unith && tuy < (tth+tabh+stth*2+unith)){
													indexE = todayHos.size();
												}else if(tuy > (tth+tabh+stth*2+unith) && tuy < (tth+tabh+stth*3+unith)){
													indexE = todayHos.size()+2;
												}
											}else{
												indexE = (int)((topy + tuy-tth-tabh-stth)/unith);
												if(indexE >= todayHos.size()){
													indexE = indexE + (int)((topy + tuy-tth-tabh-stth-todayHos.size()*unith)/stth);
												}
											}
										}	
										if(indexE == -1){		//点击"今天"标题, 切换状态
											curTitle = -1;
											totalh = fh;
										}else{
											if(indexE < todayHos.size()){
												at.web.webview.loadUrl(todayHos.get(indexE)[1]);
												at.changView(1);
											}else if(indexE == todayHos.size()){
												curTitle = 2;
												totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
												scrollTo(0, 0);
											}else if(indexE == todayHos.size()+2){
												curTitle = 3;
												totalh = tth+tabh+stth*3+earlierHos.size() * unith;
												scrollTo(0, 0);
											}
									
										}
								
									}else if(curTitle == 2){
										if(topy + tuy < tth+tabh+stth*2){
											if(topy + tuy < tth+tabh+stth){
												indexE = -1;						//点击标题标记
											}else{
												indexE = -2;							//点击标题标记
											}
										}else{
											if(yesterdayHos.size() == 0){
												if(tuy > tth+tabh+stth*2+unith && tuy < (tth+tabh+stth*3+unith)){
													indexE = yesterdayHos.size();
												}
											}else{
												indexE = (int)((topy + tuy-tth-tabh-stth*2)/unith);
												if(indexE > yesterdayHos.size()-1){
													indexE = indexE + (int)((topy + tdy-tth-tabh-stth*2-yesterdayHos.size()*unith)/stth);
												}
											}
										}	
										if(indexE == -1){		//点击"今天"标题
											curTitle = 1;
											totalh = tth+tabh+stth*3+todayHos.size() * unith;
											scrollTo(0, 0);
										}else if(indexE == -2){		//点击"昨天"标题, 切换标题显示状态
											curTitle = -1;
											totalh = fh;
										}else{
											if(indexE < yesterdayHos.size()){
												at.web.webview.loadUrl(yesterdayHos.get(indexE)[1]);
												at.changView(1);
											}else if(indexE == yesterdayHos.size()){
												curTitle = 3;
												totalh = tth+tabh+stth*3+earlierHos.size() * unith;
												scrollTo(0, 0);
											}
									
										}
										
										
									}else if(curTitle == 3){
										if(topy + tuy < tth+tabh+stth*3){
											if(topy + tuy < tth+tabh+stth){
												indexE = -1;						//点击标题标记
											}else if(topy + tuy < tth+tabh+stth*2){
												indexE = -2;							//点击标题标记
											}else{
												indexE = -3;
											}
										}else{
											indexE = (int)((topy + tuy-tth-tabh-stth*3)/unith);
										}
										
										if(indexE == -1){		//点击"今天"标题
											curTitle = 1;
											totalh = tth+tabh+stth*3+todayHos.size() * unith;
											scrollTo(0, 0);
										}else if(indexE == -2){		//点击"昨天"标题
											curTitle = 2;
											totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
											scrollTo(0, 0);
										}else if(indexE == -3){		//点击"更早"标题, 切换标题显示状态
											curTitle = -1;
											totalh = fh;
										}else{
											if(indexE < earlierHos.size()){
												at.web.webview.loadUrl(earlierHos.get(indexE)[1]);
												at.changView(1);
											}
										}
										
									}else{
										if(tuy>tth+tabh&&tuy<tth+tabh+stth){
											curTitle = 1;					//点击"今天"标题
											totalh = tth+tabh+stth*3+todayHos.size() * unith;
											scrollTo(0, 0);
								
										}else if(tuy>(tth+tabh+stth)&&tuy<(tth+tabh+stth*2)){
											curTitle = 2;					//点击"昨天"标题
											totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
											scrollTo(0, 0);
								
										}else if(tuy>(tth+tabh+stth*2)&&tuy<(tth+tabh+stth*3)){
											curTitle = 3;					//点击"更早"标题
											totalh = tth+tabh+stth*3+earlierHos.size() * unith;
											scrollTo(0, 0);
										}
									}
								}
							}
						}
					}
					break;

			}
		}catch(Exception e){
			e.printStackTrace();
			BrowserUtil.writeLog(at, "LabelHosView_onTouchEvent()"+e.toString(), at.isDebug);
		}
		invalidate();
		return true;
	}
	
	/**
	 * Scans today, yesterday and earlier flags in turn and stops at the first check; arrays never
	 * allocated (a group whose file was never loaded) are skipped. With any check the confirm
	 * dialog opens, otherwise a toast asks for a selection.
	 */
	private void clickDelHosSelItem() {
		bHosHasCheck = false;
		for(int i = 0;todayHosSels != null && todayHosSels.length > 0 && i < todayHosSels.length;++i){
			if(todayHosSels[i] == 1){
				bHosHasCheck = true;
				break;
			}
		}
		if(!bHosHasCheck){
			for(int i = 0;yesterdayHosSels != null && yesterdayHosSels.length > 0 && i < yesterdayHosSels.length;++i){
				if(yesterdayHosSels[i] == 1){
					bHosHasCheck = true;
					break;
				}
			}
		}
		if(!bHosHasCheck){
			for(int i = 0;earlierHosSels != null && earlierHosSels.length > 0 && i < earlierHosSels.length;++i){
				if(earlierHosSels[i] == 1){
					bHosHasCheck = true;
					break;
				}
			}
		}
		if(bHosHasCheck){
			showDelPrompt("删除选中记录",new String[]{"删除选中记录，请确认继续删除？"});
		}else{
			Toast.makeText(at,"请至少选择一个条目",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same check as for history but over the bookmark flags only.
	 */
	private void clickDelLabelSelItem() {
		bLabelHasCheck = false;
		for(int i = 0;labelInfosSels != null && labelInfosSels.length > 0 && i < labelInfosSels.length;++i){
			if(labelInfosSels[i] == 1){
				bLabelHasCheck = true;
				break;
			}
		}
		if(bLabelHasCheck){
			showDelPrompt("删除选中书签",new String[]{"删除选中书签，请确认继续删除？"});
		}else{
			Toast.makeText(at,"请至少选择一个条目",Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showDelPrompt(String title, String[] contents) {
		// A new dialog is built only when none is showing, so repeated taps on delete do not stack
		// prompts.
		if(delDialog == null || !delDialog.isShowing()){
			VTextPrompt.DCallback callback = new VTextPrompt.DCallback() {
				@Override
				public void onOk() {
					delDialog.dismiss();
					if(bShowLabelView){
						delLabelSelItem();
						if(labelInfos.size() == 0){
							bPushManage = false;
						}
					}else{
						delHosSelItem();
						if(todayHos.size() == 0 && yesterdayHos.size() == 0 && earlierHos.size() == 0){
							bPushManage = false;
						}
						
					}
					// postInvalidate asks for the redraw through the view's message queue rather
					// than calling invalidate directly.
					postInvalidate();
				}
				@Override
				public void onCancle() {
					delDialog.dismiss();
				}
			};
			final VTextPrompt pv = new VTextPrompt(at, fw, fh, title, contents, callback);
			if(delDialog != null && delDialog.isShowing()){
				delDialog.dismiss();
			}
			delDialog = new Dialog(at, R.style.NormalDialogStyle);
			// Content height comes from the prompt's ttotalh; the width is forced to the full
			// screen width fw after show().
			delDialog.setContentView(pv,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pv.ttotalh));
			delDialog.setCancelable(true);
			delDialog.setCanceledOnTouchOutside(false); // 设置窗口外触摸无效
			//指定Dialog显示形式
	        delDialog.show();
			WindowManager.LayoutParams lp = delDialog.getWindow().getAttributes();
			lp.width = fw;
			delDialog.getWindow().setAttributes(lp);
		}
	}
	/**
	 * 供activity调用刷新界面
	 */
	public void update(){
		try {
			if(bShowLabelView){
				labelInfos = BrowserUtil.readHostory(labelPath);		//获取所有书签信息
				if(labelInfos != null){
					labelInfosSels = new int[labelInfos.size()];					//初始化书签管理状态列表
					totalh = unith+unith+labelInfos.size() * unith; 
				}else{
					totalh = fh;
				}
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			BrowserUtil.writeLog(at, "LabelHosView_update()"+e.toString(), at.isDebug);
		}
	}
	
	/**
	 * 获取今天(todayHos)、昨天(yesterdayHos)和更早(earlierHos)历史信息
	 */
	private void  getAllHostoryInfos(String hosPath){
		try {
			File root = new File(hosPath);
			File[] files = root.listFiles();
			if(files != null){
				earlierHos.clear();		//重新读取前清空更早历史, 避免重复
				for (File file : root.listFiles()){
					if(!file.isDirectory() && file.exists() && file.canRead()){
						if(file.getName().equals(getTodayFileName())){
							todayHos = BrowserUtil.readHostory(hosPath+getTodayFileName());
							todayHosSels = new int[todayHos.size()];
						}else if(file.getName().equals(getYesterdayFileName())){
							yesterdayHos = BrowserUtil.readHostory(hosPath+getYesterdayFileName());
							yesterdayHosSels = new int[yesterdayHos.size()];
						}else{
							earlierHos.addAll(BrowserUtil.readHostory(hosPath+file.getName()));
							earlierHosSels = new int[earlierHos.size()];
						}
					}
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private String getTodayFileName(){
		// Name is "." followed by year, zero-based month and day of month run together without
		// padding, e.g. March 5 gives the year followed by "25".
		return "."+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH)+calendar.get(Calendar.DAY_OF_MONTH);
	}
	private String getYesterdayFileName(){
		// Yesterday is calendar's time minus exactly 24 hours, in the same name format.
		Calendar oldCal = Calendar.getInstance();
		oldCal.setTimeInMillis(calendar.getTimeInMillis()-24*60*60*1000);
		return "."+oldCal.get(Calendar.YEAR)+oldCal.get(Calendar.MONTH)+oldCal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Removes checked bookmarks through the iterator while i counts original positions, so flag i
	 * always refers to the record's position before any removal; the list is then saved and the
	 * flags reallocated, all cleared.
	 */
	private void delLabelSelItem() {
		if(labelInfos == null || labelInfos.size() <= 0 ){		//数据检测
			return;
		}
		int i = 0;	
		Iterator<String[]> iterator = labelInfos.iterator();
		while (iterator.hasNext()) {
			entry = iterator.next();
			if(labelInfosSels[i] == 1){
				iterator.remove();		//删除书签
			}
			++i;
		}
		totalh = unith+unith+labelInfos.size() * unith; 
		BrowserUtil.saveHosInfos(at,labelPath, labelInfos);		//保存书签
		
		labelInfosSels = new int[labelInfos.size()];
		
	}
	
	/**
	 * 删除选中记录(今天 昨天 更早)
	 */
	private void delHosSelItem(){
		// Group check-all flags are cleared first since the checked rows are about to disappear.
		bTodayAllSel = false;
		bYesAllSel = false;
		bEarAllSel = false;	
		if(todayHos != null && todayHos.size() > 0 ){		//合法性检测
			int i = 0;  //今天	
			Iterator<String[]> iterator = todayHos.iterator();	//迭代器遍历历史
			while (iterator.hasNext()) {
				entry = iterator.next();
				// i counts original positions so todayHosSels still matches each record after
				// earlier ones are removed; the whole of today's file is then rewritten from the
				// filtered list.
				if(todayHosSels[i] == 1){
					iterator.remove();		//删除选中的历史
				}
				++i;
			}
			totalh = tth+tabh+stth*3+todayHos.size() * unith;
			BrowserUtil.saveHosInfos(at,hosPath+getTodayFileName(), todayHos);		//保存今天历史
			todayHosSels = new int[todayHos.size()];	//重新初始化当前选择的状态
		}
		
		if(yesterdayHos != null && yesterdayHos.size() > 0 ){		//合法性检测
			int i = 0;  //昨天	
			Iterator<String[]> iterator = yesterdayHos.iterator();	//迭代器遍历历史
			while (iterator.hasNext()) {
				entry = iterator.next();
				if(yesterdayHosSels[i] == 1){
					iterator.remove();		//删除选中的历史
				}
				++i;
			}
			totalh = tth+tabh+stth*3+yesterdayHos.size() * unith;
			BrowserUtil.saveHosInfos(at,hosPath+getYesterdayFileName(), yesterdayHos);		//保存昨天历史
			yesterdayHosSels = new int[yesterdayHos.size()];	//重新初始化当前选择的状态
		}
		
		if(earlierHos != null && earlierHos.size() > 0 ){		//合法性检测
			int i = 0;  //更早	
			Iterator<String[]> iterator = earlierHos.iterator();	//迭代器遍历历史
			while (iterator.hasNext()) {
				entry = iterator.next();
				if(earlierHosSels[i] == 1){
					iterator.remove();		//删除选中的历史
					
					cal = Calendar.getInstance();
					// Earlier entries are merged from several day files, so each removed entry
					// must also come out of its own file. entry[2] is parsed as epoch millis to
					// rebuild that day's file name. Only the first record there with the same URL
					// (field 1) is removed, and that file is rewritten.
					cal.setTimeInMillis(Long.parseLong(entry[2]));
					// The day file name is built in the same "." + year + month + day format that
					// getTodayFileName uses.
					readHostory = BrowserUtil.readHostory(hosPath+"."+cal.get(Calendar.YEAR)+cal.get(Calendar.MONTH)+cal.get(Calendar.DAY_OF_MONTH));
					
					for (int ii = 0;ii<readHostory.size();++ii){		//遍历该记录所在日期的历史
						if(readHostory.get(ii)[1].equals(entry[1])){
							readHostory.remove(ii);							//删除该日期当前选中url记录
							BrowserUtil.saveHosInfos(at,hosPath+"."+cal.get(Calendar.YEAR)+cal.get(Calendar.MONTH)+cal.get(Calendar.DAY_OF_MONTH), readHostory);
							break;		//删除当前删除的url之后跳出
						}
					}

				}
				++i;
			}
			totalh = tth+tabh+stth*3+earlierHos.size() * unith;
			// Only the removed entries' source files are rewritten; earlierHos itself is never
			// saved as a whole because it merges several files.
			earlierHosSels = new int[earlierHos.size()];	//重新初始化当前选择的状态
		}
		
	}

	/**
	 * Stretches the title background over the band from topy to topy+tth and centres the back icon
	 * in the left sixth at its natural size. The two right slots start at fw*8/10 and fw*9/10,
	 * each fw*2/29 square (74 px at fw 1080), showing select-all and delete in manage mode,
	 * otherwise add (bookmark tab only) and manage, pressed when selIndex is -4 or -5.
	 */
	private void drawTitleBar(Canvas c) {
		paint.setColor(Color.DKGRAY);
		rect.set(0, topy, fw, topy+tth);
		c.drawBitmap(titleBg, null, rect, paint);
		if(selIndex == -2){
			back = im.getBmId(R.drawable.tback_s);
		}else{
			back = im.getBmId(R.drawable.tback_n);
		}
		c.drawBitmap(back,(fw/6-back.getWidth())/2,topy+tth/2-back.getHeight()/2,null);
		
		if(bPushManage){		//管理状态
			if(selIndex == -4){
				selAll = im.getBmId(R.drawable.sel_all_s);
			}else{
				selAll = im.getBmId(R.drawable.sel_all_n);
			}
			rect.set(fw*8/10, topy+tth/2-fw/29, fw*8/10+fw*2/29, topy+tth/2+fw/29);
			c.drawBitmap(selAll, null, rect, paint);
			
			if(selIndex == -5){
				delSel = im.getBmId(R.drawable.del_s);
			}else{
				delSel = im.getBmId(R.drawable.del_n);
			}
			rect.set(fw*9/10, topy+tth/2-fw/29, fw*9/10+fw*2/29, topy+tth/2+fw/29);
			c.drawBitmap(delSel, null, rect, paint);
		}else{
			if(bShowLabelView){
				if(selIndex == -4){
					add = im.getBmId(R.drawable.add_label_s);
				}else{
					add = im.getBmId(R.drawable.add_label_n);
				}
				rect.set(fw*8/10, topy+tth/2-fw/29, fw*8/10+fw*2/29, topy+tth/2+fw/29);
				c.drawBitmap(add, null, rect, paint);
			}
			
			if(selIndex == -5){
				manage = im.getBmId(R.drawable.manage_s);
			}else{
				manage = im.getBmId(R.drawable.manage_n);
			}
			rect.set(fw*9/10, topy+tth/2-fw/29, fw*9/10+fw*2/29, topy+tth/2+fw/29);
			c.drawBitmap(manage, null, rect, paint);
			
		}
	}
	/**
	 * 切换书签和历史的tab
	 * @param c
	 */
	private void drawTab(Canvas c){
		// The tab image is centred with half-width fw*175/720 (262 px at fw 1080), and each label
		// is centred at half that distance either side of the middle; the active label is white in
		// a larger font and the other blue.
		if(bShowLabelView){
			tab = im.getBmId(R.drawable.tab_label_s);
		}else{
			tab = im.getBmId(R.drawable.tab_hos_s);
		}
		rect.set(fw/2-(fw*175/720), topy+tth/2+tabh/2-fw/18, fw/2+(fw*175/720),topy+tth/2+tabh/2+fw/18);
		c.drawBitmap(tab, null, rect, paint);
		if(bShowLabelView){
			paint.setColor(Color.WHITE);
			paint.setTextSize(PaintUtil.fontS_2);
			c.drawText("书签", fw/2-(fw*175/1440)-paint.measureText("书签")/2, topy+tth/2+tabh/2+PaintUtil.fontHH_2, paint);
			paint.setColor(0xff1a70ea);
			paint.setTextSize(PaintUtil.fontS_3);
			c.drawText("历史", fw/2+(fw*175/1440)-paint.measureText("历史")/2, topy+tth/2+tabh/2+PaintUtil.fontHH_3, paint);
		}else{
			paint.setColor(0xff1a70ea);
			paint.setTextSize(PaintUtil.fontS_3);
			c.drawText("书签", fw/2-(fw*175/1440)-paint.measureText("书签")/2, topy+tth/2+tabh/2+PaintUtil.fontHH_3, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(PaintUtil.fontS_2);
			c.drawText("历史", fw/2+(fw*175/1440)-paint.measureText("历史")/2, topy+tth/2+tabh/2+PaintUtil.fontHH_2, paint);
			
		}
	}
	/**
	 * 点击标题栏的全选按钮, 如果在书签状态，点击全选，执行全选/反选动作
	 */
	public void clickSelAll(){
		if(bShowLabelView){
			clickItemSelAll(bPushAllSel, labelInfosSels);
			if(bPushAllSel){
				bPushAllSel = false;
			}else{
				bPushAllSel = true;
			}
		}else{
			if(bTodayAllSel && bYesAllSel && bEarAllSel){		//三个标题都是全选
				bPushAllSel = true;
			}else{
				bPushAllSel = false;
			}
			clickItemSelAll(bPushAllSel, todayHosSels);
			clickItemSelAll(bPushAllSel, yesterdayHosSels);
			clickItemSelAll(bPushAllSel, earlierHosSels);
			if(bPushAllSel){		//全选状态 点击全选执行反选
				bPushAllSel = false;
				bTodayAllSel = false;
				bYesAllSel = false;
				bEarAllSel = false;
			}else{
				bPushAllSel = true;
				bTodayAllSel = true;
				bYesAllSel = true;
				bEarAllSel = true;
			}
		}
	}
	
	/**
	 * 重置各项选择状态
	 */
	public void resetSel(){
		if(bShowLabelView){
			bPushAllSel = true;							//默认反选状态
			bPushAllSel = clickItemSelAll(bPushAllSel, labelInfosSels);
		}else{
			bPushAllSel = false;		//今天/昨天/更早 三个都必须在全选状态下 点击全选，执行反选动作
			bTodayAllSel = true;
			bYesAllSel = true;
			bEarAllSel = true;
			bTodayAllSel = clickItemSelAll(bTodayAllSel, todayHosSels);
			bYesAllSel = clickItemSelAll(bYesAllSel, yesterdayHosSels);
			bEarAllSel = clickItemSelAll(bEarAllSel, earlierHosSels);
		}
	}
	/**
	 * 针对历史、书签每项进行全选/反选
	 * @param bSel 当前是否全选(true反选，false全选)
	 * @param sels 标签被选状态  历史被选状态
	 * @return 执行后是否为全选状态
	 */
	private boolean clickItemSelAll(boolean bSel, int[] sels){
		// A null array is skipped by the loop condition, but the flipped flag is still returned.
		boolean bS;	
		if(bSel){										//有选中条目 反选
			for (int i = 0;sels != null && i<sels.length;++i){
				sels[i] = 0;
			}
			bS = false;
		}else{											//无选中条目 全选
			for (int i = 0;sels != null && i<sels.length;++i){
				sels[i] = 1;
			}
			bS = true;
		}
		return bS;
	}
	
	/**
	 * 点击记录勾选框时记录当前勾选状态
	 * @param sels 目标列表 index 选中的是哪一项历史）
	 */
	private void clickCheckbox(int[] sels,int index){
		if(sels[index] == 1){
			sels[index] = 0;
		}else{
			sels[index] = 1;
		}
	}
	
	private String getPartNameOfLabel(String labelName) {
		if(labelName.contains("www.")){
			labelName = labelName.replace("www.", "");
		}
		if(labelName.contains(".")){
			labelName = labelName.substring(0, labelName.lastIndexOf("."));
		}
		
		return labelName;
	}
	
	/**
	 * E.g. length 10 and a 12-character string give its first 10 characters plus "..."; null or
	 * shorter strings come back unchanged.
	 */
	private String mSubstring(String str,int length){
		if(str != null && str.length() > length){
			str = str.substring(0, length)+"...";
		}
		return str;
	}
	/**
	 * No early exit: every flag is checked; an empty array counts as all checked, and a null array
	 * throws.
	 */
	private boolean isSelAll(int[] sels){
		isAllSel = true;
		for (int i = 0;i<sels.length;++i){
			if(sels[i] == 0){
				isAllSel = false;
			}
		}
		return isAllSel;
	}
	
	/**
	 * Clears and drops every list and flag array; clear() empties the list objects themselves, so
	 * any other reference to the same list sees it empty too.
	 */
	public void destory(){
		try {
			if(labelInfos != null){
				labelInfos.clear();
				labelInfos = null;
			}
			if(todayHos != null){
				todayHos.clear();
				todayHos = null;
			}
			if(yesterdayHos != null){
				yesterdayHos.clear();
				yesterdayHos = null;
			}
			if(earlierHos != null){
				earlierHos.clear();
				earlierHos = null;
			}
			if(labelInfosSels != null){
				labelInfosSels = null;
			}
			if(todayHosSels != null){
				todayHosSels = null;
			}
			if(yesterdayHosSels != null){
				yesterdayHosSels = null;
			}
			if(earlierHosSels != null){
				earlierHosSels = null;
			}
			if(readHostory != null){
				readHostory.clear();
				readHostory = null;
			}
			if(entry != null){
				entry = null;
			}
			if(iconFiles != null){
				iconFiles = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
