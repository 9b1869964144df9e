package com.calravio.pickit.commonui;

import android.support.v4.app.FragmentActivity;

import com.calravio.pickit.application.PickitApplication;

/**
 * Base of every screen. The print screens override printButtonPressedEvent, which the print
 * bar's print button calls.
 */
public class PickitActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		PickitApplication.currentActivity = this;
	}

	public void printButtonPressedEvent() {
	}
}
