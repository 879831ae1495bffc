/*
 * Draws a circular progress gauge and can animate it counting up to a target value. On every draw
 * the paints are rebuilt from the size, width and color fields, so the setters take effect on the
 * next draw. Each draw paints a filled background disc, a light grey full ring, and a blue arc
 * starting at the top that sweeps clockwise in proportion to progress over max. It then places the
 * number with a percent sign at the center, with hint words above and below it. startProgress
 * drives setProgress from a Timer task, one step per tick.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 环形动画
 * 
 */
public class AnnularProgressBar extends ProgressBar {

	/**
	 * These fields are plain values that init leaves unset; the caller's setters supply them, and
	 * initPaints reads them on each draw.
	 */
	private int mBgColor;
	private float mTextSize;
	private float mPercentSize;
	private float mHintSize;
	private float mUnfinishedWidth;
	private float mFinishedWidth;
	private Paint mTextPaint;
	private Paint mUnfinishedPaint;
	private Paint mFinishedPaint;
	private Paint mBgPaint;
	private Paint mPercentPaint;
	private Paint mHintPaint;
	private boolean mError;

	public AnnularProgressBar(Context context) {
		super(context);
		init();
	}

	public AnnularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnnularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only allocates the Paint objects; their colors, sizes and widths are assigned in initPaints
	 * on every draw.
	 */
	private void init() {
		mTextPaint = new Paint();
		mUnfinishedPaint = new Paint();
		mFinishedPaint = new Paint();
		mBgPaint = new Paint();
		mPercentPaint = new Paint();
		mHintPaint = new Paint();
	}

	/**
	 * 画图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// 画笔初始化
		initPaints();

		// 背景
		RectF unBgRest = new RectF(getPaddingLeft() + mFinishedWidth,
				getPaddingTop() + mFinishedWidth, getWidth()
						- getPaddingRight() - mFinishedWidth, getHeight()
						- getPaddingBottom() - mFinishedWidth);
		// The background is inset by the finished stroke width on each side, so the filled disc
		// sits inside the ring rather than under its outer edge.
		canvas.drawArc(unBgRest, 0, 360, false, mBgPaint);

		// The rings are inset by half of the wider stroke, because a stroke is centered on the
		// oval's edge; this keeps either ring inside the padded bounds.
		float width = 0;
		if (mUnfinishedWidth > mFinishedWidth) {
			width = mUnfinishedWidth;
		} else {
			width = mFinishedWidth;
		}

		// 未完成部分的圆环
		RectF unFinishRest = new RectF(getPaddingLeft() + width / 2, getPaddingTop()
				+ width / 2, getWidth() - getPaddingRight() - width / 2,
				getHeight() - getPaddingBottom() - width / 2);
		canvas.drawArc(unFinishRest, 0, 360, false, mUnfinishedPaint);
		// 展开进度条
		RectF finishRest = new RectF(getPaddingLeft() + width / 2,
				getPaddingTop() + width / 2, getWidth() - getPaddingRight()
						- width / 2, getHeight() - getPaddingBottom() - width
						/ 2);
		
		// The 1.0f forces float division, because progress over max in integers would be 0 until
		// complete; for example, progress 30 and max 100 gives 0.3 * 360 = 108 degrees.
		float angle = getProgress() * 1.0f / getMax() * 360;
		canvas.drawArc(finishRest, -90, angle, false, mFinishedPaint);

		// In the error state a dash placeholder replaces the number, but the percent sign and hint
		// words are still drawn.
		String text = mError ? "— —" : String.valueOf(getProgress());
		float textWidth = mTextPaint.measureText(text);
		// Ascent is negative, so half of descent plus ascent is the offset from baseline to the
		// glyphs' middle; with ascent -30 and descent 8 this gives -11, and the baseline lands 11
		// px below center.
		float textHeight = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		float percentWidth = mPercentPaint.measureText("%");
		float HintWidth1 = mHintPaint.measureText("战胜");
		float HintHeight1 = (mHintPaint.descent() + mHintPaint
				.ascent()) / 2;
		float HintWidth2 = mHintPaint.measureText("专柜");
		float HintHeight2 = (mHintPaint.descent() + mHintPaint
				.ascent()) / 2;

		// The number and the percent sign are centered as one unit; with width 200, text width 40
		// and percent width 10, the number starts at 75 and the sign at 75 + 40 = 115.
		canvas.drawText(text, (getWidth() - textWidth - percentWidth) / 2,
				getHeight() / 2 - textHeight, mTextPaint);
		canvas.drawText("%", (getWidth() + textWidth - percentWidth) / 2,
				getHeight() / 2 - textHeight, mPercentPaint);
		canvas.drawText("战胜", (getWidth() - HintWidth1) / 2,
				getHeight() / 4 - HintHeight1, mHintPaint);
		canvas.drawText("专柜", (getWidth() - HintWidth2) / 2,
				getHeight() * 3 / 4 - HintHeight2, mHintPaint);

		canvas.restore();
	}

	public void getRatio() {

	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		// 背景画笔初始化： 预设置的背景色、抗锯齿
		mBgPaint.setColor(mBgColor);
		mBgPaint.setAntiAlias(true);

		// 文字画笔初始化： 字体大小为预设置的字体大小、颜色#028ae5、抗锯齿
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(0xff028ae5);
		mTextPaint.setAntiAlias(true);

		// 未完成进度画笔初始化：画笔宽度为设置的未完成宽度、画笔颜色为#f8f8f8、抗锯齿
		// 画笔风格为圆环结构(环形的内圈及外圈之间为空白)
		mUnfinishedPaint.setStrokeWidth(mUnfinishedWidth);
		mUnfinishedPaint.setColor(0xfff8f8f8);
		mUnfinishedPaint.setAntiAlias(true);
		mUnfinishedPaint.setStyle(Paint.Style.STROKE);

		// 完成进度画笔初始化：画笔宽度为设置的完成进度宽度、画笔颜色为#028ae5、抗锯齿
		// 画笔风格为圆环结构(环形的内圈及外圈之间为空白)
		mFinishedPaint.setStrokeWidth(mFinishedWidth);
		mFinishedPaint.setColor(0xff028ae5);
		mFinishedPaint.setAntiAlias(true);
		mFinishedPaint.setStyle(Paint.Style.STROKE);
		mFinishedPaint.setStrokeCap(Paint.Cap.ROUND); // 线条两端为半圆形

		// 百分号画笔初始化： 字体大小为预设置的大小、颜色#028ae5、抗锯齿
		mPercentPaint.setTextSize(20);
		mPercentPaint.setColor(0xff028ae5);
		mPercentPaint.setAntiAlias(true);
		// This call overrides the fixed size of 20 set just before it, so the configured percent
		// size is the one used.
		mPercentPaint.setTextSize(mPercentSize);

		// 提示文字画笔初始化： 字体大小为预设置的大小、颜色#9a9a9a、抗锯齿
		mHintPaint.setTextSize(20);
		mHintPaint.setColor(0xff9a9a9a);
		mHintPaint.setAntiAlias(true);
		// As with the percent paint, the configured hint size replaces the fixed size of 20.
		mHintPaint.setTextSize(mHintSize);
	}

	/**
	 * 根据时间修改进度
	 * @param progress
	 * 			最大值
	 * @param duration
	 * 			时间ms
	 */
	public void startProgress(int progress, long duration) {
		// The tick period is the total duration split evenly over each step; 2000 ms over 50 steps
		// gives 40 ms. When duration is smaller than progress, integer division yields 0, and the
		// method logs and returns without animating.
		long freq = duration / progress;
		if (freq <= 0) {
			Log.e("AnnularProgressBar", "argument error");
			return;
		}
		Timer timer = new Timer();
		// The first tick runs immediately, and each later tick follows freq ms after the one
		// before.
		timer.schedule(new ProgressTimerTask(progress), 0, freq);
	}
	
	/**
	 * 逐步增加进度的定时任务
	 */
	class ProgressTimerTask extends TimerTask {

		private int max;
		/**
		 * pro starts at 0, so the first tick shows 1, and the task counts up to max.
		 */
		private int pro;
		
		public ProgressTimerTask(int max) {
			this.max = max;
		}
		
		@Override
		public void run() {
			++pro;
			// One tick after reaching max, the task cancels itself, so progress stays at max.
			if (pro > max) {
				cancel();
			} else {
				setProgress(pro);
			}
		}
	}

	/**
	 * Only stores the flag; onDraw checks it on the next draw to show the placeholder instead of
	 * the number.
	 */
	public void setmError(boolean mError) {
		this.mError = mError;
	}

	public void setBgColor(int mBgColor) {
		this.mBgColor = mBgColor;
	}

	public void setTextSize(int mTextSize) {
		this.mTextSize = mTextSize;
	}

	public void setPercentSize(int percentSize) {
		mPercentSize = percentSize;
	}

	public void setHintSize(int hintSize) {
		mHintSize = hintSize;
	}

	public void setUnfinishedWidth(float mUnfinishedWidth) {
		this.mUnfinishedWidth = mUnfinishedWidth;
	}

	public void setFinishedWidth(float mFinishedWidth) {
		this.mFinishedWidth = mFinishedWidth;
	}
}
