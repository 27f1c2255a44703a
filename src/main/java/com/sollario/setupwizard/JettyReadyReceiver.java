/*
 * Handles the broadcast that Jetty is ready. It always sets DefaultActivity.isJettyReady, so a
 * later onResume opens the page directly. If DefaultActivity is alive and waiting, it posts
 * startWebConfiguration() to that activity's main looper.
 */
package com.sollario.setupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class JettyReadyReceiver extends BroadcastReceiver {
	private static final String TAG = JettyReadyReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Receive Jetty ready");
		DefaultActivity.isJettyReady = true;
		if(DefaultActivity.isWaitingJettyReady 
				&& DefaultActivity.getActivity() != null){
			 new Handler(DefaultActivity.getActivity().getMainLooper()).post(new Runnable() {

		            @Override
		            public void run() {
		                
		            	DefaultActivity.getActivity().startWebConfiguration();
		            }
		        });			
		}
	}
}
