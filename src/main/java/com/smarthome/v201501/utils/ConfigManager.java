/*
 * Saves and reads the gesture lock's on/off flag and pattern string in the private GestureConfig
 * preferences through one shared instance. getInstance rebuilds both keys from Consts.IMEI on
 * every call, so callers should fetch the instance again after Consts.IMEI changes; only the first
 * call's context is used.
 */
package com.smarthome.v201501.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {

	private SharedPreferences preferences;
	private	String CONFIG_NAME="GestureConfig";
	
	/**
	 * Keyed by the gateway's IMEI: getInstance follows Consts.IMEI, so each gateway keeps its own
	 * pattern.
	 */
	private String state_key=Consts.IMEI+"_state";
	private String pattern_key=Consts.IMEI+"_pattern";
	
	private static ConfigManager instance;
	
	private ConfigManager(Context context){
		preferences=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		
	}
	public static ConfigManager getInstance(Context context){
		if (instance==null) {
			instance=new ConfigManager(context);
		}
		instance.state_key=Consts.IMEI+"_state";
		instance.pattern_key=Consts.IMEI+"_pattern";
		return instance;
	}
	
	public void setGestureState(boolean state){
		SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean(state_key, state);
		editor.commit();
	}
	
	public boolean getGestureState(){
		// Returns false when no flag has been saved for this IMEI. Missing keys read as false here
		// and as an empty string in getPatternPassword.
		return preferences.getBoolean(state_key, false);
	}
	
	public void setPatternPassword(String pwd){
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(pattern_key, pwd);
		editor.commit();
	}
	
	public String getPatternPassword(){
		return preferences.getString(pattern_key, "");
	}
	
}
