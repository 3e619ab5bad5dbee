/*
 * Saves and restores per-device IR air conditioner settings in the private SharedPreferences file
 * "IrAirCommand". Each setting's key is the device id followed by a suffix; for example, device
 * 7's temperature is stored under "7_TEMP". getIrAirCmd and setIrAirCmd use the same six suffixes,
 * so whatever is saved reads back.
 */
package com.smarthome.v201501.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.smarthome.v201501.entity.IrAirCommandBean;

public class IrAirConfigUtil {

	/**
	 * Created by the first getInstance call. Any Context passed in later calls is ignored.
	 */
	private static IrAirConfigUtil instance;
	private SharedPreferences preferences;
	private String CONFIG_NAME = "IrAirCommand";
	private String STATE_KEY = "STATE";
	private String TEMP_KEY = "_TEMP";
	private String LEVEL_KEY = "_LEVEL";
	private String MAN_KEY = "_MAN_DIRECTION";
	private String AUTO_KEY = "_AUTO_DIRECTION";
	private String POWER_KEY = "_POWER";
	private String MODE_KEY = "_MODE";
	
	private IrAirConfigUtil(Context context) {
		preferences = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
	}

	public static IrAirConfigUtil getInstance(Context context) {
		if (instance == null) {
			instance = new IrAirConfigUtil(context);
		}
		return instance;
	}

	public IrAirCommandBean getIrAirCmd(int devID) {
		IrAirCommandBean bean = new IrAirCommandBean();
		// Defaults when nothing is stored yet: temperature 25, manual direction 2, and 1 for
		// level, auto direction, power and mode.
		bean.setTemp(preferences.getInt(devID + TEMP_KEY, 25));
		bean.setLevel(preferences.getInt(devID + LEVEL_KEY, 1));
		bean.setManDirection(preferences.getInt(devID + MAN_KEY, 2));
		bean.setAutoDirection(preferences.getInt(devID + AUTO_KEY, 1));
		bean.setPower(preferences.getInt(devID + POWER_KEY, 1));
		bean.setMode(preferences.getInt(devID + MODE_KEY, 1));
		return bean;
	}

	public void setIrAirCmd(int devID, IrAirCommandBean bean) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(devID + TEMP_KEY, bean.getTemp());
		editor.putInt(devID + LEVEL_KEY, bean.getLevel());
		editor.putInt(devID + MAN_KEY, bean.getManDirection());
		editor.putInt(devID + AUTO_KEY, bean.getAutoDirection());
		editor.putInt(devID + POWER_KEY, bean.getPower());
		editor.putInt(devID + MODE_KEY, bean.getMode());
		// commit writes synchronously, so the caller waits until all six values are stored
		// together.
		editor.commit();
	}

}
