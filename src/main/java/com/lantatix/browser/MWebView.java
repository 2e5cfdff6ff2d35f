/*
 * WebView that, while bShow is set, paints a translucent find bar over the top-right of the
 * visible page and handles touches on it. The bar has a "next" half and a "close" half. movey
 * follows the vertical scroll offset, so drawing the bar at movey keeps it at the visible top. A
 * tap on "next" calls findNext(true). A tap on "close" or anywhere else hides the bar and clears
 * the matches, and off-bar taps still reach the WebView. Only the (Context, int, int) constructor
 * sets the paint, the rect and the size the bar uses.
 */
package com.lantatix.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import hz.dodo.PaintUtil;

public class MWebView extends WebView {
	/**
	 * While true, the bar is drawn and touches are intercepted; any tap on "close" or off the bar
	 * sets it back to false.
	 */
	boolean bShow = false;
    /**
     * 1 highlights "next", 2 highlights "close", -1 highlights neither; it is set on down and
     * reset on up.
     */
    int selIndex;
    int movey;
    Paint paint;
    Rect rect;
    String pageTitle;
    int fh, fw;
    public MWebView(Context context) {
        super(context);
    }
    
    public MWebView(Context context, int fw, int fh) {
        super(context);
        paint=PaintUtil.paint;
        rect=new Rect();
        this.fh = fh;
        this.fw = fw;
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        drawSearchHelp(canvas);
    }
    
    private void drawSearchHelp(Canvas canvas) {
        try{
        if (bShow) {
            paint.setColor(0x7d000000);
            // The bar covers the right two fifths of the width and fh/20 of the height from the
            // scroll offset. For example, fw 720 and fh 1280 give x 432..720 and a height of 64.
            rect.set(fw * 3 / 5, movey, fw, movey + fh / 20);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.WHITE);
            // A divider at four fifths of the width splits "next" (3/5..4/5) from "close"
            // (4/5..1), the same ranges the touch code tests.
            canvas.drawLine(fw * 4 / 5, movey, fw * 4 / 5, movey + fh / 20, paint);
            paint.setTextSize(PaintUtil.fontS_4);
            if (selIndex == 1) {
                paint.setColor(0x7dffffff);
            } else {
                paint.setColor(Color.WHITE);
            }
            // Each label is centred on its half, at 7/10 or 9/10 of fw, and placed vertically at
            // the bar's middle plus PaintUtil's half-height offset.
            canvas.drawText("下一个", fw * 7 / 10 - paint.measureText("下一个") / 2, movey + fh / 40 + PaintUtil.fontHH_4, paint);
            if (selIndex == 2) {
                paint.setColor(0x7dffffff);
            } else {
                paint.setColor(Color.WHITE);
            }
            canvas.drawText("关闭", fw * 9 / 10 - paint.measureText("关闭") / 2, movey + fh / 40 + PaintUtil.fontHH_4, paint);
        }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bValue = true;
        if (bShow) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The strip is tested in view coordinates, while drawing uses the scroll offset;
                // the two match because the WebView canvas is scrolled. An x exactly at 4/5
                // selects nothing.
                if (ev.getY() < fh / 20 && ev.getX() > fw * 3 / 5) {
                    if (ev.getX() > fw * 3 / 5 && ev.getX() < fw * 4 / 5) {
                        selIndex = 1;
                    } else if (ev.getX() > fw * 4 / 5) {
                        selIndex = 2;
                    }
                    invalidate();
                } else {
                    bShow = false;
                    clearMatches();
                    // A tap off the bar closes it but is still passed to WebView, so the page also
                    // reacts.
                    bValue = super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The highlight is cleared before the action runs, so the next redraw shows an
                // unselected bar.
                selIndex = -1;
                invalidate();
                if (ev.getY() < fh / 20 && ev.getX() > fw * 3 / 5) {
                    if (ev.getX() > fw * 3 / 5 && ev.getX() < fw * 4 / 5) {
                        findNext(true);
                    } else if (ev.getX() > fw * 4 / 5) {
                        bShow = false;
                        clearMatches();
                    }
                } else {
                    bShow = false;
                    clearMatches();
                    bValue = super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While the bar shows, moves are consumed and never reach WebView, so the page
                // does not scroll.
                break;
            }
        } else {
            bValue = super.onTouchEvent(ev);
        }
        return bValue;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps movey equal to the top scroll offset t, so the bar follows the visible top edge.
        movey=t;
    }
}
