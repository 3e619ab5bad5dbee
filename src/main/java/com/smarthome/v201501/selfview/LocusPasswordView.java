/*
 * Draws a 3x3 grid of dots and turns a finger path across them into a digit string. onSizeChanged
 * lays out the dot centres, onTouchEvent feeds each touch point to hit, which appends dots to
 * selected, and onDraw paints lines and dots from that list. On release the path goes to the
 * listener as a password, or as an error if it is too short. Error state turns the drawing red
 * until the delayed clearTask wipes it.
 */
package com.smarthome.v201501.selfview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码控件。点按行从左到右、从上到下编号 0-8，
 * 手势完成后把依次连接的点号拼成字符串交给 OnCompleteListener
 */
@SuppressLint("ClickableViewAccessibility")
public class LocusPasswordView extends View {

	/** 最少连接的点数 */
	private static final int MIN_POINTS = 4;

	public interface OnCompleteListener {
		void onComplete(String password);

		void onError(String error);
	}

	private OnCompleteListener listener;
	/**
	 * Dot centres as {x, y} in view pixels, filled by onSizeChanged; index i sits at row i / 3 and
	 * column i % 3.
	 */
	private float[][] points = new float[9][2];
	private float radius;
	/**
	 * Dot indices in the order touched; hit never adds one twice, so a password has at most nine
	 * digits.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	private float touchX, touchY;
	private boolean drawing;
	/**
	 * Set by markError; it turns lines and picked dots red and keeps onTouchEvent from clearing a
	 * completed path.
	 */
	private boolean error;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStrokeWidth(4);
		linePaint.setStrokeWidth(8);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** 显示错误状态，一秒后清除 */
	public void markError() {
		error = true;
		invalidate();
		// Dropping any pending clear first restarts the one-second delay, so a second error is not
		// wiped early.
		removeCallbacks(clearTask);
		postDelayed(clearTask, 1000);
	}

	public void clearPassword() {
		selected.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a centred square of side min(w, h). For example, w = 300 and h = 450 give
		// cell = 100, left = 0 and top = 75, so dot 4 lands at (150, 225) with radius 25.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			points[i][0] = left + (i % 3 + 0.5f) * cell;
			points[i][1] = top + (i / 3 + 0.5f) * cell;
		}
		radius = cell / 4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A clear left pending by an earlier error must not fire mid-gesture and erase the new
			// path.
			removeCallbacks(clearTask);
			clearPassword();
			drawing = true;
			hit(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			hit(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (selected.isEmpty()) {
				break;
			}
			if (selected.size() < MIN_POINTS) {
				markError();
				if (listener != null) {
					listener.onError("至少连接" + MIN_POINTS + "个点");
				}
			} else {
				StringBuilder password = new StringBuilder();
				for (int i : selected) {
					password.append(i);
				}
				if (listener != null) {
					listener.onComplete(password.toString());
				}
				// If the listener called markError inside onComplete, the path stays on screen in
				// red until clearTask runs; otherwise it is cleared at once.
				if (!error) {
					clearPassword();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		invalidate();
		return true;
	}

	/** 触点落在某个未选的点上时选中它；跨过的中间点一并选中 */
	private void hit(float x, float y) {
		// A touch counts as a hit within 1.5 times the drawn radius, and only the first unpicked
		// dot found is taken per event.
		for (int i = 0; i < 9; i++) {
			if (!selected.contains(i)
					&& Math.hypot(x - points[i][0], y - points[i][1]) < radius * 1.5) {
				if (!selected.isEmpty()) {
					int last = selected.get(selected.size() - 1);
					// When the row sum and the column sum are both even, a middle dot lies exactly
					// between last and i. From 0 to 8, row = 2 and col = 2 give middle 4; from 0
					// to 2 they give 1; from 0 to 1, col is 1, so nothing is added.
					int row = last / 3 + i / 3, col = last % 3 + i % 3;
					int middle = row / 2 * 3 + col / 2;
					if (row % 2 == 0 && col % 2 == 0 && !selected.contains(middle)) {
						selected.add(middle);
					}
				}
				selected.add(i);
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int active = error ? Color.RED : Color.rgb(0, 160, 233);
		linePaint.setColor(active);
		for (int i = 1; i < selected.size(); i++) {
			float[] a = points[selected.get(i - 1)], b = points[selected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			float[] a = points[selected.get(selected.size() - 1)];
			canvas.drawLine(a[0], a[1], touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(on ? active : Color.GRAY);
			canvas.drawCircle(points[i][0], points[i][1], radius, circlePaint);
			if (on) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(points[i][0], points[i][1], radius / 3, circlePaint);
			}
		}
	}
}
