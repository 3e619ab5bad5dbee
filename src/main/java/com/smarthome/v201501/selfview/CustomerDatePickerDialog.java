/*
 * A stock DatePickerDialog plus a helper that digs the DatePicker out of any view tree, so a
 * caller can reach and change its columns.
 */
package com.smarthome.v201501.selfview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 * 年月选择对话框（调用方自己隐藏"日"一列）
 */
public class CustomerDatePickerDialog extends DatePickerDialog {

	public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	/** 在视图树中查找 DatePicker */
	public DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search in child order: it returns the first DatePicker met, even inside
		// nested groups, or null when the group is null or holds none.
		if (group != null) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}
}
