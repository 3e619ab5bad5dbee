/*
 * Shows one of three small air-conditioner menus above an anchor view and turns a tap on a row
 * into a command sent through the owning activity. The constructor stores type, lets initView
 * inflate the matching layout and size it, then wraps that view in a focusable PopupWindow that
 * closes on outside touches. show places the popup's bottom edge at the anchor's top. One click
 * listener picks a command code from the row id and devType, then closes the popup.
 */
package com.smarthome.v201501.widget;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.smarthome.v201501.R;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.view.IRActivity;
import com.smarthome.v201501.view.IrControlActivity;

public class IrAirPopupWindow {

	private IRActivity activity;
	private PopupWindow popupWindow;
	private View root;
	private int width;
	private int height;
	/**
	 * The listener reads this field at click time, so setDevType can change it after the popup is
	 * built. The value 93, the default, calls activity.sendAirCommand; any other value casts
	 * activity to IrControlActivity and calls commandDevice from a different code table.
	 */
	private int devType = 93;

	// 0 风向
	// 1 模式
	// 2 风量
	private int type = 0;

	/**
	 * initView must run before the PopupWindow is created because it sets root, width and height.
	 * A type other than 0, 1 or 2 leaves root null and both sizes 0.
	 */
	public IrAirPopupWindow(IRActivity activity, int type) {
		this.activity = activity;
		this.type = type;
		initView();
		popupWindow = new PopupWindow(root, width, height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * All rows of all three layouts share this listener. Each case maps one row id to a code for
	 * each device family: the cool row, for example, sends sendAirCommand(4) when devType is 93
	 * and commandDevice(7) otherwise. The popup is dismissed after any click, including ids not
	 * listed.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.item_mode_wind:
				if (devType == 93) {
					activity.sendAirCommand(6);
				} else {
					((IrControlActivity)activity).commandDevice(5);
				}

				break;
			case R.id.item_mode_cool:
				if (devType == 93) {
					activity.sendAirCommand(4);
				} else {
					((IrControlActivity)activity).commandDevice(7);
				}
				break;
			case R.id.item_mode_hot:
				if (devType == 93) {
					activity.sendAirCommand(7);
				} else {
					((IrControlActivity)activity).commandDevice(8);
				}

				break;
			case R.id.item_mode_dry:
				if (devType == 93) {
					activity.sendAirCommand(5);
				} else {
					((IrControlActivity)activity).commandDevice(27);
				}

				break;
			case R.id.item_mode_auto:
				if (devType == 93) {
					activity.sendAirCommand(3);
				} else {
					((IrControlActivity)activity).commandDevice(6);
				}

				break;
			case R.id.item_direction_up:
				if (devType == 93) {
					activity.sendAirCommand(13);
				} else {
					((IrControlActivity)activity).commandDevice(3);
				}

				break;
			case R.id.item_direction_mid:
				if (devType == 93) {
					activity.sendAirCommand(14);
				} else {
					((IrControlActivity)activity).commandDevice(29);
				}

				break;
			case R.id.item_direction_down:
				if (devType == 93) {
					activity.sendAirCommand(15);
				} else {
					((IrControlActivity)activity).commandDevice(4);
				}

				break;
			case R.id.item_direction_auto:
				if (devType == 93) {
					activity.sendAirCommand(12);
				} else {
					((IrControlActivity)activity).commandDevice(28);
				}

				break;
			case R.id.item_level_low:
				if (devType == 93) {
					activity.sendAirCommand(9);
				} else {
					((IrControlActivity)activity).commandDevice(30);
				}

				break;
			case R.id.item_level_mid:
				if (devType == 93) {
					activity.sendAirCommand(10);
				} else {
					((IrControlActivity)activity).commandDevice(31);
				}

				break;
			case R.id.item_level_high:
				if (devType == 93) {
					activity.sendAirCommand(11);
				} else {
					((IrControlActivity)activity).commandDevice(32);
				}

				break;
			case R.id.item_level_auto:
				if (devType == 93) {
					activity.sendAirCommand(8);
				} else {
					((IrControlActivity)activity).commandDevice(9);
				}

				break;
			}
			dismiss();
		}
	};

	/**
	 * Each case inflates one layout, attaches the shared listener to its rows and works out the
	 * popup size. Width is 40% of Consts.interfaceWidth; height is 50 dp per row plus 7 dp, scaled
	 * by Consts.windowDensity.
	 */
	private void initView() {
		switch (type) {
		case 0:
			root = LayoutInflater.from(activity).inflate(
					R.layout.popupwindow_ir_air_wind_direction, null);
			LinearLayout itemDirectionUp = (LinearLayout) root
					.findViewById(R.id.item_direction_up);
			itemDirectionUp.setOnClickListener(listener);
			LinearLayout itemDirectionMid = (LinearLayout) root
					.findViewById(R.id.item_direction_mid);
			itemDirectionMid.setOnClickListener(listener);
			LinearLayout itemDirectionDown = (LinearLayout) root
					.findViewById(R.id.item_direction_down);
			itemDirectionDown.setOnClickListener(listener);
			LinearLayout itemDirectionAuto = (LinearLayout) root
					.findViewById(R.id.item_direction_auto);
			itemDirectionAuto.setOnClickListener(listener);
			width = (int) (Consts.interfaceWidth * 0.4);
			// Four rows: at density 2.0 this gives 2*50*4 + 2*7 = 414 px.
			height = (int) (Consts.windowDensity * 50.0F * 4.0F + Consts.windowDensity * 7.0F);
			break;
		case 1:
			root = LayoutInflater.from(activity).inflate(
					R.layout.popupwindow_ir_air_mode, null);
			LinearLayout itemModeWind = (LinearLayout) root
					.findViewById(R.id.item_mode_wind);
			itemModeWind.setOnClickListener(listener);
			LinearLayout itemModeCool = (LinearLayout) root
					.findViewById(R.id.item_mode_cool);
			itemModeCool.setOnClickListener(listener);
			LinearLayout itemModeHot = (LinearLayout) root
					.findViewById(R.id.item_mode_hot);
			itemModeHot.setOnClickListener(listener);
			LinearLayout itemModeDry = (LinearLayout) root
					.findViewById(R.id.item_mode_dry);
			itemModeDry.setOnClickListener(listener);
			LinearLayout itemModeAuto = (LinearLayout) root
					.findViewById(R.id.item_mode_auto);
			itemModeAuto.setOnClickListener(listener);
			width = (int) (Consts.interfaceWidth * 0.4);
			// Five mode rows make this menu one row taller than the other two: at density 2.0 it
			// is 514 px.
			height = (int) (Consts.windowDensity * 50.0F * 5.0F + Consts.windowDensity * 7.0F);
			break;
		case 2:
			root = LayoutInflater.from(activity).inflate(
					R.layout.popupwindow_ir_air_wind_level, null);
			LinearLayout itemLevelLow = (LinearLayout) root
					.findViewById(R.id.item_level_low);
			itemLevelLow.setOnClickListener(listener);
			LinearLayout itemLevelMid = (LinearLayout) root
					.findViewById(R.id.item_level_mid);
			itemLevelMid.setOnClickListener(listener);
			LinearLayout itemLevelHigh = (LinearLayout) root
					.findViewById(R.id.item_level_high);
			itemLevelHigh.setOnClickListener(listener);
			LinearLayout itemLevelAuto = (LinearLayout) root
					.findViewById(R.id.item_level_auto);
			itemLevelAuto.setOnClickListener(listener);
			width = (int) (Consts.interfaceWidth * 0.4);
			height = (int) (Consts.windowDensity * 50.0F * 4.0F + Consts.windowDensity * 7.0F);
			break;
		default:
			break;
		}
	}

	/**
	 * The y offset location[1] - height puts the popup's bottom at the anchor's top. Gravity.TOP
	 * sets no horizontal gravity, so the popup starts centred and each x offset moves it towards a
	 * different column.
	 */
	public void show(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		Log.e("zzz", "View.width = " + view.getWidth() + " ; height = "
				+ view.getHeight());
		Log.e("zzz", "location[0] = " + location[0]);
		Log.e("zzz", "location[1] = " + location[1]);
		if (type == 0) {
			// This moves the menu's left edge to 10 dp from the left side. With interfaceWidth
			// 1080, width 432 and density 2, x = 20 - 324 = -304, so the left edge lands at 324 -
			// 304 = 20 px.
			popupWindow.showAtLocation(
					view,
					Gravity.TOP,
					(int) (Consts.windowDensity * 10.0F - (Consts.interfaceWidth - width) / 2),
					location[1] - height);
		} else if (type == 1) {
			popupWindow
					.showAtLocation(view, Gravity.TOP,
							(int) (0.0F - Consts.windowDensity * 6.0F),
							location[1] - height);
		} else if (type == 2) {
			// This mirrors type 0: with the same numbers, x = 324 - 20 = 304, so the right edge
			// sits 20 px from the right side.
			popupWindow
					.showAtLocation(
							view,
							Gravity.TOP,
							(int) ((Consts.interfaceWidth - width) / 2 - Consts.windowDensity * 10.0F),
							location[1] - height);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * The new value applies from the next click, because the listener reads the field each time.
	 */
	public void setDevType(int devType) {
		this.devType = devType;
	}
}
