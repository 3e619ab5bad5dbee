/*
 * Draws a ring or pie whose arc shows progress out of max, with a percent label. Colours, sizes,
 * max and style come from XML attributes read once in the constructor; setProgress clamps and
 * stores the value, and onDraw reads it under the same lock.
 */
package com.smarthome.v201501.selfview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smarthome.v201501.R;

/**
 * 圆环进度条（净水器滤芯寿命）。setProgress 可在子线程中调用
 */
public class RoundProgressBar extends View {

	/**
	 * Values of the style attribute: STROKE draws an open arc with the percent text, and FILL
	 * draws a pie with no text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0, 160, 233));
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max: with max 100, a value of 150 becomes 100 and -3 becomes 0.
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	private synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int current = getProgress();
		// The ring sits in the top-left square of side min(width, height). The stroke is centred
		// on radius, so half its width is taken off to keep it inside: a 200x200 view with
		// roundWidth 10 gives centre 100 and radius 95.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Starting at -90 puts zero at the top and sweeps clockwise; 25 of 100 gives 90 degrees.
		float sweep = max > 0 ? 360f * current / max : 0;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The integer percent truncates, so 1 of 3 shows 33. The stroke width is reset to 0
			// above because the shared paint still holds the ring width.
			int percent = max > 0 ? (int) (current * 100f / max) : 0;
			canvas.drawText(percent + "%", centre, centre + textSize / 2, paint);
		}
	}
}
