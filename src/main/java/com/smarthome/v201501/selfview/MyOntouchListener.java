/*
 * Gives main-menu tiles press feedback and navigation. A press tints the background of the layout
 * given at construction gray. A release inside the touched view restores white and starts the
 * screen that matches the view's id. Leaving the bounds mid-drag cancels navigation for that
 * gesture.
 */
package com.smarthome.v201501.selfview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.view.AreaActivity;
import com.smarthome.v201501.view.BuidingChatActivity;
import com.smarthome.v201501.view.SelrelioActivity;
import com.smarthome.v201501.view.SceneActivity;
import com.smarthome.v201501.view.SecurityActivity;
import com.smarthome.v201501.view.SettingActivity;
import com.smarthome.v201501.view.TaskActivity;
import com.smarthome.v201501.view.TypeActivity;

public class MyOntouchListener implements View.OnTouchListener {
	/**
	 * Reset on each press and set by the first move outside the touched view.
	 */
	public boolean moveOut = false;
	private LinearLayout llView;

	public MyOntouchListener(LinearLayout llView) {
		this.llView = llView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The colour comes from llView's background and is installed on the touched view v.
		Drawable drawable = llView.getBackground();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			moveOut = false;
			drawable.setColorFilter(SelrelioApplication.getInstance().getResources().getColor(R.color.color_gray_ea), PorterDuff.Mode.MULTIPLY);
			v.setBackground(drawable);
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			float moveX = event.getX();
			float moveY = event.getY();
			// Coordinates are local to v, so anything outside 0..width or 0..height is outside it.
			// Returning true here consumes only that first outside move.
			if ((moveX < 0 || moveY < 0 || moveX > v.getWidth() || moveY > v.getHeight()) && !moveOut) {
				MyLog.i("SelrelioApplication","移出控件");
				drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				v.setBackground(drawable);
				moveOut = true;
				return true;
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			v.setBackground(drawable);
			if(moveOut){
				return false;
			}
			// Every target is started from SelrelioApplication.currentActivity, which must be set
			// when a tile is released.
			Intent intent = new Intent();
			// Ids with no case fall to default and open nothing.
			switch (v.getId()) {
				case R.id.ll_main_area_manage:
					intent.setClass(SelrelioApplication.currentActivity, AreaActivity.class);
					break;
				case R.id.ll_security_manage:
					intent.setClass(SelrelioApplication.currentActivity, SecurityActivity.class);
					break;
				case R.id.ll_main_type_manage:
					intent.setClass(SelrelioApplication.currentActivity, TypeActivity.class);
					break;
				case R.id.ll_main_scene_manage:
					intent.setClass(SelrelioApplication.currentActivity, SceneActivity.class);
					break;
				case R.id.ll_main_task_manage:
					intent.setClass(SelrelioApplication.currentActivity, TaskActivity.class);
					break;
				case R.id.ll_main_buiding_speak:
					intent.setClass(SelrelioApplication.currentActivity, BuidingChatActivity.class);
					break;
				// This tile shows a toast through the current activity instead of opening a
				// screen.
				case R.id.ll_main_smart_community:
					SelrelioApplication.getInstance();
					SelrelioApplication.currentActivity.showToast("开发中...");
					return false;
				case R.id.ll_more:
					// Settings opens only from SelrelioActivity. Elsewhere this tile does nothing.
					if(SelrelioApplication.currentActivity instanceof SelrelioActivity){
						intent.setClass(SelrelioApplication.currentActivity, SettingActivity.class);
					}else{
						return false;
					}
					break;
				default:
					return false;
			}
			// Reached only from the cases that set a target class.
			SelrelioApplication.currentActivity.startActivity(intent);
		} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			v.setBackground(drawable);
		}
		// Returning false lets the view's own touch handling run for every event except the first
		// outside move.
		return false;
	}
}
