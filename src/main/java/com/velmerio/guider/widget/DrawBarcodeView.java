/*
 * Image view that draws a semi-transparent blue dashed rectangle over its image, sized in dp from
 * the view's measured edges.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velmerio.guider.utils.SizeUtil;

/**
 * 主界面Barcode框
 * 
 */
public class DrawBarcodeView extends ImageView {
	private Context mContext;
	Paint paint = new Paint();

	public DrawBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before the first draw, because onDraw passes mContext to SizeUtil.dip2px for
	 * every coordinate.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);

		// The dash pattern is 10 px on and 10 px off, with a phase of 1.
		PathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 1);
		paint.setPathEffect(effects);

		paint.setAlpha(100);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The rectangle is inset 80 dp from the left and right edges; vertically it runs from 250
		// dp to 150 dp above the bottom, giving a height of 100 dp.
		canvas.drawRect(new Rect(SizeUtil.dip2px(mContext, 80),
				height - SizeUtil.dip2px(mContext, 250), width
						- SizeUtil.dip2px(mContext, 80), height
						- SizeUtil.dip2px(mContext, 150)), paint);
	}

}
