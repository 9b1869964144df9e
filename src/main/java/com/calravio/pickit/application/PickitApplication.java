package com.calravio.pickit.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.calravio.pickit.common.Constants;

public class PickitApplication extends Application {
	/**
	 * The screen in front, set by PickitActivity on resume. Constants stores the printer type in
	 * its preferences.
	 */
	public static Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Restores the printer type of the last connected printer, if one was stored.
		SharedPreferences sharedPreferences = getSharedPreferences(Constants.PRINTER_TYPE_PREFS, MODE_PRIVATE);
		if (sharedPreferences.contains(Constants.PRINTER_TYPE_PREFS)) {
			Constants.setConnectedPrinterType(sharedPreferences.getInt(Constants.PRINTER_TYPE_PREFS, Constants.PRINTER_TYPE_BOLLE));
		}
	}
}
