/*
 * Custom-drawn dialog with a title, a content line, an embedded DEdit field and two bottom
 * buttons; it reports the chosen button through Callback. Sizes come from the fw and fh passed in,
 * scaled from a 720-wide, 1230-tall reference. onDraw paints the rounded body, the separators and
 * the labels. onTouchEvent tracks the pressed button in selIndex and, on release, calls btnOk with
 * the field's text or btnCancel. onLayout places the edit box. The context must be a BrowserAt
 * because it is cast for ImgMng and logging, and only the full constructor sets up the paint, the
 * sizes and the field.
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
import android.widget.LinearLayout;

import hz.dodo.DEdit;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

public class SingleEditTextDialog extends LinearLayout implements DEdit.Callback {
    interface Callback {
        void btnOk(String content);
        void btnCancel();
    }

    BrowserAt at;
    Callback callback;
    Paint paint;
    ImgMng im;

    int selIndex;

    int fh, fw;
    int cen_w;
    /**
     * tdx/tdy hold the down point, tlx/tly the previous point, tmx/tmy the current move point and
     * tux/tuy the release point.
     */
    float tdx, tdy, tlx, tly, tux, tuy, tmx, tmy;
    /**
     * movedx and movedy sum the absolute travel on each axis since the down event; if either
     * exceeds sill, the gesture is not a tap.
     */
    float movedx, movedy, sill;
    RectF rectf;
    Rect rect;
    DEdit edit;
    ShapeDrawable sdLeft, sdRight;

    String title, content;

    int tth;
    int margin;
    int padding;
    int dialogw, dialogtth, dialogbth, dialogmdh;// 对话框宽，标题、按钮、中间文字高
    int stotalh;// 总高
    int r_16;
    int divideDistance;// 分隔线间隔

    public SingleEditTextDialog(Context context) {
        super(context);
    }

    public SingleEditTextDialog(Context context, int fw, int fh, String title, String content,String hint, int type, Callback callback) {
        super(context);
        setWillNotDraw(false);
        at = (BrowserAt) context;
        this.paint = PaintUtil.paint;
        im = ImgMng.getInstance(at);
        this.fh = fh;
        this.fw = fw;
        this.callback = callback;
        this.title = title;
        this.content = content;
        rect = new Rect();
        rectf = new RectF();

        try {
            tth = fh / 12;
            margin = fw / 36;
            padding = fh / 120;
            sill = HZDodo.sill;
            // Row heights scale from a 1230-unit height. For example, fh 1230 gives title and
            // button rows of 92 and a middle of 192, so stotalh is 376.
            dialogtth = 92 * fh / 1230;
            dialogbth = 92 * fh / 1230;
            dialogmdh = 192 * fh / 1230;
            // The dialog is 610/720 of fw wide (610 at fw 720) and centred on cen_w.
            dialogw = 610 * fw / 720;
            r_16 = 16 * fw / 720;
            cen_w = fw / 2;
            stotalh = dialogtth + dialogbth + dialogmdh;
            edit = new DEdit(context, this, EditorInfo.IME_ACTION_DONE, fw, tth);
            edit.setHint(hint);
            // -1 keeps DEdit's default input type.
            if(type != -1) edit.setInputType(type);
            // RoundRectShape reads radius pairs as top-left, top-right, bottom-right, bottom-left.
            // So sdLeft rounds only the bottom-left corner and sdRight only the bottom-right,
            // matching the body's corners under each pressed button.
            sdLeft = new ShapeDrawable(new RoundRectShape(new float[] { 0f, 0f, 0f, 0f, 0f, 0f, r_16, r_16 },
                    null, null));
            sdRight = new ShapeDrawable(new RoundRectShape(new float[] { 0f, 0f, 0f, 0f, r_16, r_16, 0f, 0f },
                    null, null));
            // Only the size here matters; onLayout is overridden without calling super, so it sets
            // the edit's position directly.
            addView(edit, new LayoutParams(fw - margin * 4, 40 * fw / 720 * 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(PaintUtil.pfd);
        canvas.drawColor(Color.TRANSPARENT);
        try {
            paint.setColor(0xffffffff);
            // The body starts at y 0, so the dialog fills the top stotalh pixels of this view,
            // centred horizontally.
            rectf.set(cen_w - dialogw / 2, 0, cen_w + dialogw / 2, stotalh);
            canvas.drawRoundRect(rectf, r_16, r_16, paint);
            paint.setColor(0xffc8c8c8);
            canvas.drawLine(cen_w - dialogw / 2, dialogtth, cen_w + dialogw / 2, dialogtth, paint);
            canvas.drawLine(cen_w - dialogw / 2, dialogtth + dialogmdh, cen_w + dialogw / 2, dialogtth + dialogmdh,
                    paint);
            // A vertical divider at cen_w splits the button row into confirm on the left and
            // cancel on the right, the same halves the touch code tests.
            canvas.drawLine(cen_w, dialogtth + dialogmdh, cen_w, stotalh, paint);
            // 标题
            paint.setColor(0xff000000);
            paint.setTextSize(PaintUtil.fontS_3);
            canvas.drawText(title, cen_w - paint.measureText(title) / 2, dialogtth / 2 + PaintUtil.fontHH_3, paint);
            // 中间项目
            paint.setColor(0xff323232);
            paint.setTextSize(PaintUtil.fontS_4);
            // The content line and the edit box are placed vertically from fw, not fh. For
            // example, fw 720 puts the content baseline near y 130 and the edit box at y 150..230.
            canvas.drawText(content, fw / 8 + margin, 130 * fw / 720 + PaintUtil.fontHH_4, paint);

            // 选择项
            if (selIndex == 1) {
                sdLeft.setBounds(cen_w - dialogw / 2, stotalh - dialogbth, cen_w, stotalh);
                sdLeft.getPaint().setColor(0xffc8c8c8);
                sdLeft.draw(canvas);
            } else if (selIndex == 2) {
                sdRight.setBounds(cen_w, stotalh - dialogbth, cen_w + dialogw / 2, stotalh);
                sdRight.getPaint().setColor(0xffc8c8c8);
                sdRight.draw(canvas);
            }

            paint.setColor(0xff1a70ea);
            paint.setTextSize(PaintUtil.fontS_3);
            // Fake bold is turned off right after the left label so it does not carry over on the
            // paint shared through PaintUtil.
            paint.setFakeBoldText(true);
            canvas.drawText("确定", cen_w - dialogw / 4 - paint.measureText("确定") / 2, stotalh - dialogbth / 2 + PaintUtil.fontHH_3, paint);
            paint.setFakeBoldText(false);
            canvas.drawText("取消", cen_w + dialogw / 4 - paint.measureText("取消") / 2, stotalh - dialogbth / 2 + PaintUtil.fontHH_3, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tdx = ev.getX();
                tdy = ev.getY();
                tlx = tdx;
                tly = tdy;
                movedx = movedy = 0;
                // Only a press strictly inside a button half selects it; a press on the centre
                // line or an edge selects nothing.
                if (tdy > stotalh - dialogbth && tdy < stotalh) {
                    if (tdx > cen_w - dialogw / 2 && tdx < cen_w) {
                        selIndex = 1;
                    } else if (tdx > cen_w && tdx < cen_w + dialogw / 2) {
                        selIndex = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                tmx = ev.getX();
                tmy = ev.getY();
                movedx += Math.abs(tmx - tlx);
                movedy += Math.abs(tmy - tly);
                tlx = tmx;
                tly = tmy;
                break;
            case MotionEvent.ACTION_UP:
                // The highlight clears on every release, and the invalidate at the end redraws
                // without it.
                selIndex = -1;
                tux = ev.getX();
                tuy = ev.getY();
                // Travel beyond sill on either axis cancels the button even if the release lands
                // on it. For example, with sill 10, 12 pixels of total x movement means no
                // callback.
                if (movedx > sill || movedy > sill) {
                    invalidate();
                    return true;
                }
                if (tuy > stotalh - dialogbth && tuy < stotalh) {
                    if (tux > cen_w - dialogw / 2 && tux < cen_w) {
                        Editable e = edit.getText();
                        // The button is chosen by where the finger is released. btnOk gets the
                        // field text, or null if the edit returns no Editable.
                        if(callback!=null) callback.btnOk(e==null?null:e.toString());
                    }else if (tux > cen_w && tux < cen_w + dialogw / 2) {
                        if(callback!=null) callback.btnCancel();
                    }
                }
                break;
            }
        } catch (Exception e) {
            // An error is only logged through BrowserUtil, with at.isDebug, and the event is still
            // consumed.
            BrowserUtil.writeLog(at, "SearchView_onTouchEvent():" + e.toString(), at.isDebug);
        }
        invalidate();
        // Returning true for every action keeps the move and up events of each gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // fw and fh take the view's real size here, but the dialog sizes computed in the
        // constructor still use the values passed in.
        fh = getHeight();
        fw = getWidth();
        try {
            if (edit != null) {
                // The edit spans x from fw/8+margin to 7fw/8-margin and is 80*fw/720 tall, centred
                // on y 190*fw/720. For example, fw 720 and margin 20 give x 110..610 and y
                // 150..230.
                edit.layout(fw / 8 + margin, 190 * fw / 720 - 40 * fw / 720, fw * 7 / 8 - margin, 190 * fw / 720 + 40 * fw / 720);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditorAction() {
        // The keyboard's done action only hides the keyboard; it does not confirm the dialog.
        if(edit!=null) edit.dismissInput();
    }
    
    @Override
    public void onTouchBtn(boolean focus, boolean show) {
    }
}
