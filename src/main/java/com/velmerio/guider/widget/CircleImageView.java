/*
 * ImageView that draws its drawable clipped to a circle inside the padded content area, with an
 * optional ring around it. onDraw builds a BitmapShader only when the drawable differs from the
 * one last used, or when a size or border change has cleared mShaderDrawable. The shader's matrix
 * scales and centres the bitmap so it covers the inner circle. The border is stroked over the
 * outer band, and the image circle shrinks by the border width so the two do not overlap.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像、品牌logo），可带描边。
 * The image fills the circle like CENTER_CROP whatever the scale type; drawables that are not
 * bitmaps (placeholders) are rendered to a bitmap first.
 */
public class CircleImageView extends ImageView {

	/**
	 * Side of the bitmap that a ColorDrawable is rendered into; a solid colour needs no more
	 * pixels because the shader matrix stretches it to fill the circle.
	 */
	private static final int COLORDRAWABLE_DIMENSION = 2;

	private final Paint mBitmapPaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mDrawableRect = new RectF();

	/**
	 * Border colour and width start as white and 0, so no ring is drawn until a width is set.
	 */
	private int mBorderColor = Color.WHITE;
	private int mBorderWidth = 0;

	/** 当前圆形图片对应的Drawable，换图时重新生成着色器 */
	private Drawable mShaderDrawable;
	/**
	 * Bitmap behind the current shader; null when the drawable could not be turned into one, in
	 * which case only the border is drawn.
	 */
	private Bitmap mBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapPaint.setAntiAlias(true);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 描边颜色
	 */
	public void setBorderColor(int borderColor) {
		if (borderColor == mBorderColor) {
			return;
		}
		mBorderColor = borderColor;
		// A colour change needs only a redraw, because the shader does not depend on the border
		// colour.
		invalidate();
	}

	/**
	 * 描边宽度(px)
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == mBorderWidth) {
			return;
		}
		mBorderWidth = borderWidth;
		// The image circle shrinks by the border width, so the shader is rebuilt.
		mShaderDrawable = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the cached drawable makes the next onDraw rebuild the shader for the new size.
		mShaderDrawable = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// A view with no content area, such as one that is not measured yet or is all padding,
		// draws nothing.
		if (contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		// Compared by reference: only a different drawable object, or a cache cleared by a size or
		// border change, rebuilds the shader.
		if (drawable != mShaderDrawable) {
			setupShader(drawable, contentWidth, contentHeight);
		}

		float centerX = getPaddingLeft() + contentWidth / 2f;
		float centerY = getPaddingTop() + contentHeight / 2f;
		// Radius of the largest circle that fits the content area: a 100x80 area gives 40.
		float outerRadius = Math.min(contentWidth, contentHeight) / 2f;
		if (mBitmap != null) {
			// The image circle ends at the border's inner edge, at radius outerRadius -
			// mBorderWidth.
			canvas.drawCircle(centerX, centerY, outerRadius - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so radius outerRadius - width/2 puts the ring
			// between the image edge and outerRadius: radius 40 and width 4 stroke at 38, spanning
			// 36 to 40.
			canvas.drawCircle(centerX, centerY, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * 用图片生成圆形区域的着色器（居中裁剪）
	 */
	private void setupShader(Drawable drawable, int contentWidth, int contentHeight) {
		mShaderDrawable = drawable;
		mBitmap = getBitmapFromDrawable(drawable);
		if (mBitmap == null) {
			mBitmapPaint.setShader(null);
			return;
		}
		// Diameter left after the border on both sides: a 100x80 content area with a 4px border
		// gives 80 - 8 = 72.
		float diameter = Math.min(contentWidth, contentHeight) - 2 * mBorderWidth;
		mDrawableRect.set(0, 0, diameter, diameter);
		// Centres the square in the content area: for 100x80 with no padding and diameter 72, the
		// offset is (14, 4).
		mDrawableRect.offset(getPaddingLeft() + (contentWidth - diameter) / 2f,
				getPaddingTop() + (contentHeight - diameter) / 2f);

		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		float scale;
		float dx = 0;
		float dy = 0;
		// Cross-multiplying compares aspect ratios without dividing. A 200x100 bitmap into a 72x72
		// square: 200*72 > 72*100, so scale = 72/100 = 0.72, the scaled width is 144 and dx = (72
		// - 144) / 2 = -36. The square is covered, and the overflow is split evenly on both sides.
		if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
			scale = mDrawableRect.height() / (float) bitmapHeight;
			dx = (mDrawableRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) bitmapWidth;
			dy = (mDrawableRect.height() - bitmapHeight * scale) * 0.5f;
		}
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels and then shifted to the square's position inside the
		// view.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left,
				(int) (dy + 0.5f) + mDrawableRect.top);

		// CLAMP repeats edge pixels outside the bitmap; after the centre-crop scaling the circle
		// lies inside the scaled bitmap.
		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A null or recycled bitmap is not used directly; the code falls through and renders
			// the drawable instead.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		int width;
		int height;
		if (drawable instanceof ColorDrawable) {
			// A ColorDrawable reports no intrinsic size, so a small fixed square is used.
			width = COLORDRAWABLE_DIMENSION;
			height = COLORDRAWABLE_DIMENSION;
		} else {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}
		// A drawable with no intrinsic size yields no bitmap, and onDraw then draws only the
		// border.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// A new ARGB_8888 bitmap is allocated on each shader build for drawables that are not
		// bitmaps.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
