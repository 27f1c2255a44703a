/*
 * Logs the end of the date-and-time step and hands the receiving context to
 * Utils.lunchPlayerSetting; the intent's action and extras are never read, so every delivery leads
 * to the same call.
 */
package com.sollario.setupwizard.oobe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives Utils.CALLBACK_OOBE_DATETIME, which the device's date-and-time screen broadcasts when
 * it is done, and goes on to the player screen.
 */
public class DatetimeReceiver extends BroadcastReceiver {
	private static final String TAG = DatetimeReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Receive date and time finished");
		Utils.lunchPlayerSetting(context);
	}
}
