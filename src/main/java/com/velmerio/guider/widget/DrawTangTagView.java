/*
 * Image view that draws a semi-transparent blue dashed rectangle over its image, with margins in
 * dp taken from the view's measured size.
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

public class DrawTangTagView extends ImageView {
	private Context mContext;
	Paint paint = new Paint();

	public DrawTangTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be set before the first draw, since onDraw uses this context to convert every dp
	 * margin.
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

		PathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 1);
		paint.setPathEffect(effects);

		paint.setAlpha(100);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The rectangle is inset 60 dp from the left and right edges, starts 40 dp below the top,
		// and ends 110 dp above the bottom.
		canvas.drawRect(new Rect(SizeUtil.dip2px(mContext, 60),
				SizeUtil.dip2px(mContext, 40), width
						- SizeUtil.dip2px(mContext, 60), height
						- SizeUtil.dip2px(mContext, 110)), paint);
	}

}
