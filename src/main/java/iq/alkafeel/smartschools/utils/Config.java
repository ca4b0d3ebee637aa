/*
 * Holds the app's status settings in static fields that setConfig sets all at once. It saves and
 * restores them through SharedPreferences named after the Tools class.
 */
package iq.alkafeel.smartschools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * smart school app configurations
 *
 */
public class Config {
public static int APP_STATUS = 1;
public static int APP_VERSION_STATUS = 1;
public static String MESSAGE = null;
public static long M_DATE = 1;
public static int STYLE = 1;
 public static int LAST_APP_VERSION = 1;

public static void setConfig(int APP_CODE,int APP_VERSION_CODE, String MESSAGE,long M_DATE,int APP_STYLE,int LAST_VERSION){
	 
	 APP_STATUS = APP_CODE;
	 APP_VERSION_STATUS = APP_VERSION_CODE;
	 Config.MESSAGE = MESSAGE;
	 Config.M_DATE = M_DATE;
	 STYLE = APP_STYLE;
	 LAST_APP_VERSION = LAST_VERSION;
	 
	 }

	public static void setConfigToPreference(Context mContext){

		// apply() writes asynchronously. The key LATS_VERSION must match the one read in
		// getConfigFromPreference, or the last version is lost.
		mContext.getSharedPreferences((Tools.class).getSimpleName(), Context.MODE_PRIVATE)
				.edit().putInt("APP_STATUS",APP_STATUS)
				.putInt("APP_VERSION_STATUS", APP_VERSION_STATUS)
				.putString("MESSAGE",MESSAGE)
				.putLong("M_DATE",M_DATE)
				.putInt("LATS_VERSION",LAST_APP_VERSION)
				.putInt("APP_STYLE",STYLE)
				.apply();
	}

	public static void getConfigFromPreference(Context mContext){
		SharedPreferences preferences = mContext.getSharedPreferences((Tools.class).getSimpleName(), Context.MODE_PRIVATE);
		// When nothing was saved, the two status fields default to 1, but M_DATE, STYLE and
		// LAST_APP_VERSION become 0 rather than their initial 1.
		setConfig(
				preferences.getInt("APP_STATUS",1),
				preferences.getInt("APP_VERSION_STATUS", 1),
				preferences.getString("MESSAGE", null),
				preferences.getLong("M_DATE", 0),
				preferences.getInt("APP_STYLE", 0),
				preferences.getInt("LATS_VERSION",0));
	}
}
