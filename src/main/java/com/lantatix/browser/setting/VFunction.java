/*
 * Draws a full-screen page of eight feature headings, each followed by its wrapped description,
 * under a title bar with a back button. The constructor wraps the eight description texts to the
 * view width once, and onDraw paints them on every frame. The body is painted first and the title
 * bar last, so the bar covers any body content in its area. Touch events go to the DSView base
 * first; a tap in the left fifth of the title bar, or the back key, asks the activity for view 5.
 * The selIndex field links the touch handler to drawTitleBar, which shows the pressed back icon
 * while it equals 1.
 */
package com.lantatix.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lantatix.browser.BrowserAt;
import com.lantatix.browser.R;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍界面<br/>
 * 
 */
public class VFunction extends DSView {

    // ------------------------------------------------------tool
    Paint paint;
    Rect rect;
    /**
     * View width and height from the constructor; every size and spacing below is derived from
     * them.
     */
    int fw, fh;

    // ------------------------------------------------------base component
    BrowserAt activity;
    ImgMng imageManager;

    int titleBarHeight;
    /**
     * The value 1 means the back button is pressed and -1 means nothing is; drawTitleBar only
     * tests for 1, so the initial 0 also draws the normal icon.
     */
    int selIndex;
    float touchDownX, touchDownY, touchUpX, touchUpY;
    /**
     * movedx and movedy add up the absolute travel on each axis, not the net displacement, so a
     * drag that returns to its start still counts as movement.
     */
    float lastX, lastY, moveX, moveY, movedx, movedy;
    float sill;
    int clr_second_bg = 0xfff7f7f7;
    int clr_line_gray = 0xffc8c8c8;
    int clr_text_gray = 0xff656d78;

    /**
     * Spacings are scaled from a 1200-pixel design height with integer division; for example fh =
     * 1920 gives divide_30 = 30 * 1920 / 1200 = 48.
     */
    int divide_10;
    int divide_16;
    int divide_30;

    // ------------------------------------------------------image
    Bitmap back;

    // ------------------------------------------------------data
    List<String[]> functionInfos;

    // ------------------------------------------------------init

    public VFunction(Context context) {
        super(context);
    }

    public VFunction(Context context, int width, int height) {
        super(context, width, height);
        this.activity = (BrowserAt) context;
        this.fh = height;
        this.fw = width;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setDither(true);

        rect = new Rect();
        imageManager = ImgMng.getInstance(activity);

        // The title bar is one twelfth of the height, so 100 pixels when fh is 1200.
        titleBarHeight = fh / 12;
        sill = HZDodo.sill;

        divide_10 = 10 * fh / 1200;
        divide_16 = 16 * fh / 1200;
        divide_30 = 30 * fh / 1200;

        functionInfos = new ArrayList<String[]>();
        // The text size must be set before wrapping, because getDesArray is given this paint;
        // drawFunctionPage draws with the same fontS_3 so the wrapped lines fit. The wrap width fw
        // - fw/12 matches text drawn at x = fw/24, leaving fw/24 at each side (for fw = 720, a 660
        // wrap width and 30-pixel margins).
        paint.setTextSize(PaintUtil.fontS_3);
        // The order of these entries must match the switch cases in drawFunctionPage, which pair
        // heading i with functionInfos.get(i).
        functionInfos.add(StrUtil.getDesArray("凭借不断的技术创新以及方便简洁的设计研发宗旨，这款浏览器具有简洁、智能、快速、安全等特性。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("最多支持同时打开10个窗口，并且在您打开超过10个窗口时自动关闭最久没有浏览过的页面，避免手机内存耗费过多。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("此模式介于普通浏览和无痕浏览之间，通过设置密码后开启，每次打开需重新输入密码，开启后将使用另一套文件保存您的浏览记录及书签信息。此功能默认关闭，您可以进入浏览器配置开启这个功能。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("不记录您浏览过的网页信息(包括历史记录、账号密码、页面缓存、Cookies)，此功能默认关闭，您可以进入浏览器配置开启这个功能。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("在地址栏可以直接输入要查找的内容进行快速搜索。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("默认开启，显示网页中图片，关闭后网页中图片不再显示，节省流量。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("默认开启，关闭后将不再加载网页javascript。", fw - fw / 12, paint));
        functionInfos.add(StrUtil.getDesArray("智能调整所有页面显示以适应屏幕.", fw - fw / 12, paint));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(PaintUtil.pfd);
        canvas.drawColor(Color.WHITE);
        drawY = 0;

        // --------------------------------------------------
        // draw function page
        drawFunctionPage(canvas);

        // --------------------------------------------------
        // draw top bar
        drawTitleBar(canvas);
    }

    // ------------------------------------------------------method

    int drawY;
    int i, j;

    private void drawFunctionPage(Canvas canvas) {
        try {
            drawY = 0;
            // Sections start below the title bar, measured from y = 0.
            drawY += titleBarHeight;

            // The bound 8 must equal the number of entries added in the constructor; adding a
            // feature needs a new entry, a new case and a larger bound.
            for (i = 0; i < 8; i++) {
                // 功能标题及横线
                paint.setColor(clr_second_bg);
                // The heading band is fw/12 tall, so it scales with width, not height.
                rect.set(0, drawY, fw, drawY + fw / 12);
                canvas.drawRect(rect, paint);
                paint.setTextSize(PaintUtil.fontS_3);
                paint.setColor(Color.BLACK);
                switch (i) {
                case 0:
                    canvas.drawText("简介", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 1:
                    canvas.drawText("一、多窗口管理", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 2:
                    canvas.drawText("二、隐私模式", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 3:
                    canvas.drawText("三、无痕浏览模式", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 4:
                    canvas.drawText("四、快速搜索", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 5:
                    canvas.drawText("五、显示图片", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 6:
                    canvas.drawText("六、启用插件", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                case 7:
                    canvas.drawText("七、智能排版", fw / 24, drawY + fw / 24 + PaintUtil.fontHH_3, paint);
                    break;
                }
                paint.setColor(clr_line_gray);
                canvas.drawLine(0, drawY + fw / 12, fw, drawY + fw / 12, paint);
                drawY += fw / 12 + divide_30;

                // 功能介绍
                paint.setColor(Color.BLACK);
                // Each line except the last advances drawY by 2 * fontHH_3 + divide_10, and after
                // the last line the step is 2 * fontHH_3 + divide_30 instead. With fontHH_3 = 15,
                // divide_10 = 10 and divide_30 = 30, three lines sit at offsets 0, 40 and 80, and
                // the next section starts 60 below the last line.
                for (j = 0; j < functionInfos.get(i).length; j++) {
                    canvas.drawText(functionInfos.get(i)[j], fw / 24, drawY + PaintUtil.fontHH_3 * 2, paint);
                    if (j != functionInfos.get(i).length - 1) {
                        drawY += PaintUtil.fontHH_3 * 2 + divide_10;
                    }
                }
                drawY += PaintUtil.fontHH_3 * 2 + divide_30;
                // Written on each pass, so totalh ends as the bottom of the last section, which is
                // the full content height.
                totalh = drawY;

                paint.setColor(clr_line_gray);
                // The separator is drawn one pixel above drawY so it stays inside the section it
                // closes.
                canvas.drawLine(0, drawY - 1, fw, drawY - 1, paint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制标题<br/>
     * 
     * @param canvas
     */
    private void drawTitleBar(Canvas canvas) {
        try {

            // 标题栏背景
            paint.setColor(clr_second_bg);
            // Unlike the body, the bar is positioned at topy from DSView.
            rect.set(0, topy, fw, topy + titleBarHeight);
            canvas.drawRect(rect, paint);
            paint.setColor(clr_line_gray);
            canvas.drawLine(0, topy + titleBarHeight, fw, topy + titleBarHeight, paint);

            // 标题
            paint.setColor(clr_text_gray);
            paint.setTextSize(PaintUtil.fontS_2);
            // The title is centred by subtracting half its measured width from the middle of the
            // view.
            canvas.drawText("功能介绍", fw / 2 - paint.measureText("功能介绍") / 2, topy + titleBarHeight / 2 + PaintUtil.fontHH_2,
                    paint);

            // 返回键
            if (selIndex == 1) {
                back = imageManager.getBmId(R.drawable.tback_s);
            } else {
                back = imageManager.getBmId(R.drawable.tback_n);
            }
            // The icon is centred in the leftmost sixth of the width and vertically in the bar.
            // The touch area (fw/5) is slightly wider than this.
            canvas.drawBitmap(back, (fw / 6 - back.getWidth()) / 2, topy + titleBarHeight / 2 - back.getHeight() / 2, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------system

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The base class sees every event before this view's own handling.
            super.touch_event(event);
            // 判断类型
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastX = touchDownX;
                lastY = touchDownY;
                movedx = 0;
                movedy = 0;

                if (touchDownY < titleBarHeight) {
                    if (touchDownX < fw / 5) {
                        selIndex = 1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();

                movedx += Math.abs(moveX - lastX);
                movedy += Math.abs(moveY - lastY);
                lastX = moveX;
                lastY = moveY;

                // Dragging out of the title bar after pressing in it clears the pressed highlight.
                if (touchDownY < titleBarHeight && moveY > titleBarHeight) {
                    selIndex = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                selIndex = -1;
                touchUpX = event.getX();
                touchUpY = event.getY();
                // If either axis has moved more than sill in total, the gesture is a drag: it only
                // redraws and never navigates. With sill = 10, moving 6 right and then 6 left
                // gives movedx = 12, so it still counts as a drag.
                if (movedx > sill || movedy > sill) {
                    invalidate();
                    return true;
                }

                // Only the release point is tested here, so a release in the left fifth of the bar
                // navigates no matter where the press began, as long as the gesture was not a
                // drag.
                if (touchUpY < titleBarHeight) {
                    if (touchUpX < fw / 5) {
                        activity.changView(5);
                    }
                }

                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every event triggers a redraw so selIndex changes show at once, and returning true
        // consumes all touch events.
        invalidate();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // go back
            Logger.i("VFunction key back");
            // The back key leads to the same view 5 as the on-screen back button.
            activity.changView(5);
            flag = true;
            break;
        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }

    /**
     * 刷新焦点
     * 
     * @param focus
     */
    public void updateFocus(boolean focus) {
        // Focus is requested only when the argument is true; passing false changes nothing.
        if (focus) {
            setFocusable(true); // can focus
            setFocusableInTouchMode(true); // can focus in touch mode
            requestFocus();
        }
    }

}
