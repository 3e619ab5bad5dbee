/*
 * Passes each press, move and release on the image to an optional listener, along with the
 * view-local x and y and the view's current size. The view consumes every touch event.
 */
package com.smarthome.v201501.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.smarthome.v201501.utils.MyLog;

/**
 * 触摸 移动view
 */
public class TouchImageView extends ImageView {
	/**
	 * Null until set. Events are still consumed while it is null.
	 */
	OnTouchListening mOnTouchListening = null;

	public void setOnTouchListening(OnTouchListening listening) {
		mOnTouchListening = listening;
	}

	public interface OnTouchListening {
		public void TouchListening(MotionEvent event, float left, float top, int width, int height);
	}

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MyLog.i("TouchImageView","event.action = " + event.getAction() + " ");
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			System.out.println("getWidth():" + this.getWidth() + " getHeight():" + this.getHeight() + " event.getX():"
					+ event.getX() + " event.getY():" + event.getY());
			if (mOnTouchListening != null) {
				mOnTouchListening.TouchListening(event, event.getX(), event.getY(), this.getWidth(), this.getHeight());
			}
		}
		// Returning true for every action keeps the later moves and the release of a gesture
		// coming to this view.
		return true;
	}
}
