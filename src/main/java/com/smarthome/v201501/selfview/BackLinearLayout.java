/*
 * Acts as a back button: a press tints the action-bar background gray, and a release inside the
 * layout restores it and closes the hosting activity. A drag that leaves the bounds cancels the
 * close for that gesture.
 */
package com.smarthome.v201501.selfview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.view.TVActivity;

//专为返回键准备的
public class BackLinearLayout extends LinearLayout{
	/**
	 * Set by the first move outside the view's bounds and reset on each press.
	 */
	private boolean moveOut;//true为已移出
	
	public BackLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable drawable = getResources().getDrawable(R.drawable.action_bar_bg);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveOut = false;
				drawable.setColorFilter(getResources().getColor(R.color.color_gray_ea), PorterDuff.Mode.MULTIPLY);
				setBackground(drawable);
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX();
				float moveY = event.getY();
				// Coordinates are local to the view, so anything outside 0..width or 0..height has
				// left it. The flag limits this recolour to the first such move.
				if((moveX < 0 || moveY < 0 || moveX > getWidth() || moveY > getHeight()) && !moveOut){
					drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
					setBackground(drawable);
					moveOut = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				setBackground(drawable);
				// A release after leaving the bounds only restores the colour.
				if(moveOut){
					return false;
				}
				// The context must be a TVActivity or a BaseActivity, or the cast fails.
				if(getContext() instanceof TVActivity){
					((TVActivity)getContext()).finish();
				} else {
					((BaseActivity)getContext()).finishThis();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return super.onTouchEvent(event);
	}
}
