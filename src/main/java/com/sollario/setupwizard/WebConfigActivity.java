/*
 * Shows a full-screen WebView of the URI in the intent data, adding the JSON extra as a "json"
 * query parameter when one is present. Page JavaScript closes the activity through
 * JavaApi.closeForm(). When JSON was supplied, closing also sets
 * DefaultActivity.isWebConfigFinish, so the next resume there skips the page. hideSystemUI tries
 * to hide the navigation bar through a hidden window flag found by reflection.
 */
package com.sollario.setupwizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebConfigActivity extends Activity {

	private final static String TAG = WebConfigActivity.class.getSimpleName();
	private WebView mWebView = null;
	public static String STR_JSON = "json";	
	private boolean isConfigBySetupWizard = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 //read data from intent
		 String urlStr = getIntent().getDataString();
		 Uri.Builder uriBuilder = Uri.parse(urlStr).buildUpon();		 
		 String jsonStr = getIntent().getStringExtra(STR_JSON);
		 // TextUtils.isEmpty is true for both null and "", so either case loads the bare URI and
		 // leaves the setup-wizard flag false.
		 if(!TextUtils.isEmpty(jsonStr)){
			 isConfigBySetupWizard = true;
			 // appendQueryParameter percent-encodes the value: {"a":1} becomes
			 // json=%7B%22a%22%3A1%7D.
			 uriBuilder = uriBuilder.appendQueryParameter(STR_JSON, jsonStr);	
		 }
		 String urljson = uriBuilder.build().toString();		
		 Log.v(TAG, "show uri:" + urljson);		
		
		hideSystemUI(this);
		// The layout must contain a FrameLayout with id root, because setupWebView adds the
		// WebView into it.
		setContentView(R.layout.activity_web);
		setupWebView(urljson);
		
		
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setupWebView(String uri) {
		mWebView = new WebView(this);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.setClickable(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setBackgroundColor(Color.WHITE);
        WebSettings webSettings = mWebView.getSettings();
        // Caching, the database and DOM storage are switched off, and clearCache(true) also
        // deletes disk files, so each load starts from fresh content.
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.clearCache(true);
        // Only methods annotated @JavascriptInterface are callable from the page on API 17 and
        // later.
        class JsObject {
	        @JavascriptInterface
	        public void closeForm() {
	        	Log.v(TAG, "show closeForm()");
	        	// Page calls arrive on a WebView background thread, so finish() is posted to the
	        	// main looper.
	        	if(isConfigBySetupWizard)
	        		DefaultActivity.isWebConfigFinish = true;
	        	new Handler(Looper.getMainLooper()).post(new Runnable() {

		            @Override
		            public void run() {
		                
		            	finish();

		            }
		        });
	        }
        }        
        // The page reaches this object as window.JavaApi.
        mWebView.addJavascriptInterface(new JsObject(), "JavaApi");
        mWebView.loadUrl(uri);
        FrameLayout rootView = (FrameLayout) findViewById(R.id.root);
        rootView.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Requesting focus lets key or remote input reach the page without a touch.
        mWebView.requestFocus();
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
	}
	
    public static void hideSystemUI(Activity activity) {
        Window w = activity.getWindow();
        Method addPrivateFlags = null;
        // This value is used only after the field lookup succeeds; otherwise addPrivateFlags is
        // null and nothing is invoked.
        int private_flag_force_hide_nav_bar=0x00000000;
        // Look up the hidden window API and flag by reflection
        try {
            addPrivateFlags = Window.class.getMethod("addPrivateFlags", int.class);
            Field field = WindowManager.LayoutParams.class.getField("PRIVATE_FLAG_FORCE_HIDE_NAV_BAR");
            private_flag_force_hide_nav_bar = field.getInt(null);
        } catch (Exception e) {
            // If either the method or the field is missing, the invoke step is skipped.
            addPrivateFlags = null;
        }

        // Invocation errors are ignored, so the navigation bar simply stays visible.
        try {
            if (addPrivateFlags != null) {
            	Log.d(TAG, "Set PRIVATE_FLAG_FORCE_HIDE_NAV_BAR");
                addPrivateFlags.invoke(w, private_flag_force_hide_nav_bar);
            }
        } catch (Exception e) {
        }
    }
}
