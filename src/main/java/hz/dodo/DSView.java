package hz.dodo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view whose content, totalh px high, scrolls under a fixed title bar of tth px. Subclasses pass
 * every touch to touch_event and read the touch points (view coordinates) from tdx/tdy and
 * tux/tuy; topy is the content's scroll offset.
 */
public class DSView extends View {
	protected int vw, vh, totalh, topy, tth;
	protected float tdx, tdy, tux, tuy, movedy, lasty;
	protected boolean bmoved;
	protected float sl_w, sl_radius, sl_unith, sl_dy;
	RectF slRect = new RectF();

	public DSView(Context ctx) {
		super(ctx);
	}

	public DSView(Context ctx, int w, int h) {
		super(ctx);
		vw = w;
		vh = h;
		tth = h / 12;
		sl_w = w / 120f;
		sl_radius = sl_w / 2;
	}

	/**
	 * Records the touch and, once it has moved more than HZDodo.sill, scrolls the content within
	 * 0..totalh-vh.
	 */
	protected void touch_event(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdx = e.getX();
			tdy = e.getY();
			lasty = tdy;
			movedy = 0;
			bmoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			movedy += Math.abs(e.getY() - lasty);
			if (movedy > HZDodo.sill) {
				bmoved = true;
				int top = (int) (topy - (e.getY() - lasty));
				scrollTo(0, Math.max(0, Math.min(top, totalh - vh)));
			}
			lasty = e.getY();
			break;
		case MotionEvent.ACTION_UP:
			tux = e.getX();
			tuy = e.getY();
			break;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		topy = y;
		super.scrollTo(x, y);
	}

	protected void draw_scroller(Canvas canvas, Paint paint) {
		if (totalh > vh) {
			sl_unith = vh * 1.0f * vh / totalh;
			sl_dy = topy * 1.0f * vh / totalh;
			slRect.set(vw - sl_w - 1, topy + sl_dy, vw - 1, topy + sl_dy + sl_unith);
			canvas.drawRoundRect(slRect, sl_radius, sl_radius, paint);
		}
	}
}
