/*
 * Decides on each resume whether setup goes through a local HTML configuration page or straight to
 * the distributor path. If the page file exists and web configuration has not finished, it opens
 * WebConfigActivity at once when the Jetty-ready flag is set. Otherwise it sets
 * isWaitingJettyReady so that JettyReadyReceiver can start the page later through getActivity().
 * In every other case it either opens OOBELocale or marks the device provisioned and disables
 * itself, then finishes. The static flags are shared with JettyReadyReceiver and
 * WebConfigActivity, and sContext holds the live instance from onCreate to onDestroy.
 */
package com.sollario.setupwizard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.sollario.setupwizard.oobe.OOBELocale;
import com.sollario.setupwizard.oobe.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DefaultActivity extends Activity {

	private final static String TAG = DefaultActivity.class.getSimpleName();
	private static final String FLEX_CONFIG_PATH = "/flex/config/usbconf.html";
	private static final String FLEX_CONFIG_STR = "/flex/config/UsbConfigure.json";
	private static final String LOCAL_HOST = "file://";
	private static DefaultActivity sContext = null;
	public static boolean isJettyReady = false;
	public static boolean isWaitingJettyReady = false;
	public static boolean isWebConfigFinish = false;
	
	/**
	 * Only the first line of the JSON file is read. A missing file or a read error gives an empty
	 * string. An empty file gives null, because readLine returns null at end of stream.
	 */
	private String readJsonString(){
		File jfile = new File(FLEX_CONFIG_STR);
		String jsonStr = "";
		if (jfile.exists()) {
			Log.v(TAG, "file is exist");
			try (BufferedReader bufReader = new BufferedReader(new FileReader(jfile))) {
				jsonStr = bufReader.readLine();
				Log.v(TAG, "jsonStr:" + jsonStr);
			} catch (Exception e) {
				Log.v(TAG, "Exception", e);
			}
		}
		return jsonStr;
	}
	
	public static DefaultActivity getActivity() {
	      return sContext;
	}
	
	public void startWebConfiguration(){
		Log.v(TAG, "[tree]setup configuration");
		// Clearing the flag stops a later Jetty broadcast from opening a second page.
		isWaitingJettyReady = false;
		Intent intent = new Intent(this, WebConfigActivity.class);
        intent.setData(Uri.parse(LOCAL_HOST + FLEX_CONFIG_PATH));
        // A non-empty JSON extra is what makes WebConfigActivity mark this as a setup-wizard run.
        intent.putExtra(WebConfigActivity.STR_JSON, readJsonString());
        startActivity(intent);
	}
	
	private void startDistributorConfiguration() {
		if (Utils.isDistributor()) {
			Log.v(TAG, "isDistributor() is true.");
			lunchLocale(this);
		} else {
			Log.v(TAG, "isDistributor() is false.");
			// Mark setup as complete and disable this activity so the setup wizard is not entered again
			Settings.Global.putInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
			Settings.Secure.putInt(getContentResolver(), "user_setup_complete", 1);
			PackageManager pm = this.getPackageManager();
			ComponentName name = new ComponentName(this, DefaultActivity.class);
			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// isWebConfigFinish is set by the page's closeForm(), so the resume after the page closes
		// takes the else branch.
		if(new File(FLEX_CONFIG_PATH).exists() && !isWebConfigFinish){
			if(isJettyReady)
				startWebConfiguration();
			else {
				Log.v(TAG, "waiting jetty ready");
				// JettyReadyReceiver checks this flag before it launches the page.
				isWaitingJettyReady = true;
			}				
		}else{
			startDistributorConfiguration();
			// Runs after both distributor outcomes, so this activity never stays on screen in that
			// path.
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		// Clearing this makes getActivity() return null, so the receiver skips the launch while no
		// instance is alive.
		sContext = null;
	}
    
    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		sContext = this;
	}
    
    public void lunchLocale(Context ctx) {        
		Intent i = new Intent();
		i.setClass(ctx, OOBELocale.class);
		ctx.startActivity(i);
		// The transition override applies to this activity, whatever Context was passed in.
		overridePendingTransition(0, 0);
    }
}
