package com.smarthome.v201501.selfview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 调光用的环形进度条：以 mCpoint 为圆心、mPadding 为半径的 270° 圆弧，
 * 左下角为 0%，经顶部到右下角为 100%
 */
@SuppressLint("ClickableViewAccessibility")
public class CircleSeekBar extends View {

	/** 圆弧起点角度（屏幕坐标，顺时针） */
	private static final float START_ANGLE = 135f;
	/** 圆弧扫过的角度 */
	private static final float SWEEP_ANGLE = 270f;

	public static class CenterPoint {
		public int x;
		public int y;
	}

	public CenterPoint mCpoint = new CenterPoint();
	/** 圆弧半径 */
	public int mPadding;
	public Paint drawDot = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int mDotColor = Color.LTGRAY;

	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float centerRadius;
	private int dotRadius = 10;
	/** 0-100 */
	private float mDotPosition;

	public CircleSeekBar(Context context) {
		super(context);
		arcPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setColor(Color.WHITE);
		drawDot.setColor(mDotColor);
		progressPaint.setColor(mDotColor);
	}

	public void setCenterPoint(CenterPoint point) {
		mCpoint = point;
	}

	public void setCenterCircleRadius(float radius) {
		centerRadius = radius;
	}

	public void setArcColorBackground(int color) {
		arcPaint.setColor(color);
	}

	public void setArcStrokeWidth(int width, boolean roundCap) {
		arcPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
		Paint.Cap cap = roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		arcPaint.setStrokeCap(cap);
		progressPaint.setStrokeCap(cap);
	}

	public void setCenterCirclePadding(int padding) {
		mPadding = padding;
	}

	public void setDotCircleRadius(int radius) {
		dotRadius = radius;
	}

	public void setDotColorBackground(int color) {
		mDotColor = color;
		drawDot.setColor(color);
		progressPaint.setColor(color);
	}

	public void setDotPosition(float position) {
		mDotPosition = Math.max(0f, Math.min(100f, position));
		invalidate();
	}

	public float getmDotPosition() {
		return mDotPosition;
	}

	public void doDraw() {
		invalidate();
	}

	/** 把触点投影到圆弧上，得到进度；落在底部缺口时取较近的一端 */
	public void move2radius(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - mCpoint.y, x - mCpoint.x));
		double rel = angle - START_ANGLE;
		while (rel < 0) {
			rel += 360;
		}
		if (rel > SWEEP_ANGLE) {
			rel = rel < (SWEEP_ANGLE + 360) / 2 ? SWEEP_ANGLE : 0;
		}
		setDotPosition((float) (rel * 100 / SWEEP_ANGLE));
	}

	public boolean isTouchThumb(float x, float y) {
		float[] dot = dotCenter();
		return Math.hypot(x - dot[0], y - dot[1]) <= dotRadius * 2;
	}

	private float[] dotCenter() {
		double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * mDotPosition / 100);
		return new float[] { (float) (mCpoint.x + mPadding * Math.cos(a)),
				(float) (mCpoint.y + mPadding * Math.sin(a)) };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 只接住落在圆弧附近的手势，其余交给下面的控件
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			double r = Math.hypot(event.getX() - mCpoint.x, event.getY() - mCpoint.y);
			return Math.abs(r - mPadding) < 50;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF oval = new RectF(mCpoint.x - mPadding, mCpoint.y - mPadding,
				mCpoint.x + mPadding, mCpoint.y + mPadding);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * mDotPosition / 100, false, progressPaint);
		if (centerRadius > 0) {
			canvas.drawCircle(mCpoint.x, mCpoint.y, centerRadius, centerPaint);
		}
		float[] dot = dotCenter();
		canvas.drawCircle(dot[0], dot[1], dotRadius, drawDot);
	}
}
