/*
 * Dimmed backdrop view: each draw fills its whole area with translucent black, using PaintUtil's
 * shared draw filter.
 */
package com.lantatix.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import hz.dodo.PaintUtil;

public class VBg extends View{

	public VBg(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(0x7d000000);
	}
}
