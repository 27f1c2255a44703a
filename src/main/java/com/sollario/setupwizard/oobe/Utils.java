/*
 * Static helpers for the setup wizard. They hide the navigation bar through a hidden window API,
 * open the date/time and player screens, query whether packages are installed or enabled, install
 * APKs from a fixed directory with pm, read system properties by reflection and store a value
 * under the "parnet_app" key of Settings.System. EnableApplication sorts packages on a background
 * thread and posts runnables to a handler, which retry installs and send enable broadcasts.
 * DisableApplications sends disable broadcasts straight from its background thread. Enabling and
 * disabling are requested by broadcast, not done here.
 */
package com.sollario.setupwizard.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Utils {
    private static final String TAG = "OOBEUtils";

    public static final String ACTION_LUNCH_OOBE_DATETIME = "qbic.oobe.DATETIME_SETTINGS";
    public static final String ACTION_LUNCH_OOBE_LOCALE = "qbic.oobe.LOCALE_SETTINGS";
    public static final String ACTION_LUNCH_OOBE_PLAYER = "qbic.oobe.PLAYER_SETTINGS";

    public static final String CALLBACK_OOBE_DATETIME = "callback.qbic.oobe.DATETIME_SETTINGS";
    public static final String CALLBACK_OOBE_LOCALE = "callback.qbic.oobe.LOCALE_SETTINGS";
    public static final String CALLBACK_OOBE_PLAYER = "callback.qbic.oobe.PLAYER_SETTINGS";


    /**
     * If either reflective lookup fails, the window is left unchanged. Errors thrown by the invoke
     * itself are swallowed too, so the caller never sees an exception.
     */
    public static void hideSystemUI(Activity activity) {
        Window window = activity.getWindow();
        Method setprivatemethod;
        int hidenav = 0;

        // Hidden window API, looked up by reflection
        try {
            // getMethod finds public methods only and throws if none matches, which sends control
            // to the catch.
            setprivatemethod = Window.class.getMethod("addPrivateFlags", int.class);
            Field f = WindowManager.LayoutParams.class.getField("PRIVATE_FLAG_FORCE_HIDE_NAV_BAR");
            // The constant is static, so it is read with a null receiver.
            hidenav = f.getInt(null);
        } catch (Exception e) {
            setprivatemethod = null;
        }

        if (setprivatemethod != null) {
            try {
                Log.d(TAG, "Set PRIVATE_FLAG_FORCE_HIDE_NAV_BAR");
                setprivatemethod.invoke(window, hidenav);
            } catch (Exception e) {
            }
        }
    }

    /**
     * An implicit intent resolved by action. NEW_TASK is set because ctx need not be an Activity.
     * If nothing handles the action, startActivity throws ActivityNotFoundException.
     */
    public static void lunchDatetime(Context ctx) {
        Intent oobetime = new Intent();
        oobetime.setAction(ACTION_LUNCH_OOBE_DATETIME);
        oobetime.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(oobetime);
    }

    /**
     * An explicit intent to the OOBEPlayer class, with NEW_TASK for the same reason as above.
     */
    public static void lunchPlayerSetting(Context ctx) {
        Intent oobeplayer = new Intent();
        oobeplayer.setClass(ctx, OOBEPlayer.class);
        oobeplayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(oobeplayer);
    }

    /**
     * Only presence matters: the returned PackageInfo is ignored, and only NameNotFoundException
     * maps to false.
     */
    public static boolean isInstalled(Context ctx, String pkgname) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the package's ApplicationInfo.enabled flag. A missing package gives false and prints
     * a stack trace.
     */
    public static boolean isEnabled(Context ctx, String pkgname) {
        boolean enable = false;
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(pkgname, 0);
            if (info != null) {
                enable = info.enabled;
            } else {
                enable = false;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            enable = false;
            ex.printStackTrace();
        }
        return enable;
    }

    /**
     * The result comes from isInstalled after the attempt, not from pm's exit status. A package
     * that is already installed returns true even when no APK exists under /flex. A failed or
     * missing install returns false.
     */
    public static boolean InstallAPK(Context ctx, String pkgname) {
        File f_path = new File("/flex/" + pkgname + ".apk");

        if (f_path.exists()) {
            try {
                // This string is only logged. exec gets an argument array, so no shell parses the
                // package name.
                String command = "pm install -r /flex/" + pkgname + ".apk";
                Log.i(TAG, "InstallAPK command: " + command);
                Process process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", f_path.getPath()});
                // Blocks until pm finishes, so the isInstalled check below sees the result.
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "InstallAPK failed");
            }
        }
        if (isInstalled(ctx, pkgname)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for the exact value "Distributor". A missing or unreadable property becomes "" and
     * yields false.
     */
    public static boolean isDistributor() {
        String vendor = getSystemProperties("ro.qbic.flex.vendor");
        return TextUtils.equals(vendor, "Distributor");
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection. Any failure is logged and gives
     * "", so callers never receive null.
     */
    public static String getSystemProperties(String key) {
        String propString = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            if (value != null && value instanceof String) {
                propString = (String) value;
            }
        } catch (Exception e) {
            Log.e(TAG, "getSystemProperties, Fail to get " + key, e);
        }
        return propString;
    }

    /**
     * Returns null if the key was never written.
     */
    public static String getSavedParnetAp(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "parnet_app");
    }

    public static boolean setParnetApinSetting(Context ctx, String pn) {
        return Settings.System.putString(ctx.getContentResolver(), "parnet_app", pn);
    }

    /**
     * Each instance handles one list. doInBackground only sorts packages into installed and not
     * installed. The work runs later in runnables posted to mHandler, on the handler's thread.
     */
    public static class EnableApplication extends AsyncTask<Object, Object, Object> {

        private Context mContext;
        /**
         * Packages still waiting to be installed; this list is replaced after each install pass.
         */
        private ArrayList<String> mPkgToInstall = new ArrayList<String>();
        private ArrayList<String> mPkgToEnable = new ArrayList<String>();
        /**
         * Collects the packages that fail during one install pass.
         */
        private ArrayList<String> mPkgToInstallEnable = new ArrayList<String>();

        private final Handler mHandler;
        private final ArrayList<String> mPkgNameList;

        EnableApplication(Context ctx, Handler handler, ArrayList<String> pkgnamelist) {
            mHandler = handler;
            mPkgNameList = pkgnamelist;
            mContext = ctx;
        }

        @Override
        protected Object doInBackground(Object... params) {
            for (String apppkg : mPkgNameList) {
                Log.i(TAG, "Enabling Application: " + apppkg);
                if (isInstalled(mContext, apppkg)) {
                    Log.i(TAG, apppkg + " installed.");
                    mPkgToEnable.add(apppkg);
                } else {
                    Log.i(TAG, apppkg + " not installed.");
                    mPkgToInstall.add(apppkg);
                }
            }

            // A runnable is posted only if its list is non-empty; both may be posted.
            if (mPkgToInstall.size() > 0) mHandler.post(r_installapk);
            if (mPkgToEnable.size() > 0) mHandler.post(r_enableap);

            return null;
        }

        /**
         * count survives repeats because the same instance reposts itself. A package that keeps
         * failing is tried at count 1 to 5, with four 5-second waits, about 20 s in all. Only
         * failures are carried forward.
         */
        private Runnable r_installapk = new Runnable() {
            private int count = 0;

            @Override
            public void run() {
                count++;
                Log.i(TAG, "Try to install application. (count=" + count + ")");
                for (String pkg : mPkgToInstall) {
                    Log.i(TAG, "r_installapk, pkg=" + pkg);
                    if (InstallAPK(mContext, pkg)) {
                        Log.i(TAG, "Installed. Try to enable pkg='" + pkg + "'. Send broadcast to Setting");
                        sendBroadcast(pkg);
                    } else {
                        mPkgToInstallEnable.add(pkg);
                    }

                }
                // The failures become the next pass's list. A fresh collector is needed: reusing
                // the same list would make the next pass add to the list it is iterating over.
                mPkgToInstall = mPkgToInstallEnable;
                mPkgToInstallEnable = new ArrayList<String>();

                if (mPkgToInstall.size() != 0 && count < 5) {
                    Log.i(TAG, "Install fail. Try after 5 secs. count=" + count);
                    mHandler.postDelayed(r_installapk, 5000);
                } else {
                    Log.i(TAG, "exit r_installapk");
                }
            }
        };

        /**
         * Rechecks installation before each broadcast, since the package may have changed after
         * doInBackground sorted it.
         */
        private Runnable r_enableap = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Try to enable application.");
                for (String pkg : mPkgToEnable) {
                    Log.i(TAG, "r_enableap pkg=" + pkg);
                    if (isInstalled(mContext, pkg)) {
                        Log.i(TAG, "Installed. Try to enable pkg='" + pkg + "'. Send broadcast to Setting");
                        sendBroadcast(pkg);
                    }
                }
            }
        };

        /**
         * Asks a receiver to enable the package through the "pkg" extra and enable=true.
         */
        private void sendBroadcast(String pkgname) {
            Intent enable_ap = new Intent("com.sollario.action.enable_application");
            enable_ap.putExtra("pkg", pkgname);
            enable_ap.putExtra("enable", true);
            mContext.sendBroadcast(enable_ap);
        }
    }

    /**
     * Unlike EnableApplication, there is no handler step and no retry. Each installed package gets
     * a disable broadcast straight from the background thread, and missing packages are skipped.
     */
    public static class DisableApplications extends AsyncTask<Object, Object, Object> {
        private Context mContext;

        private final Handler mHandler;
        private final ArrayList<String> mPkgNameList;

        DisableApplications(Context ctx, Handler handler, ArrayList<String> pkgnamelist) {
            mHandler = handler;
            mPkgNameList = pkgnamelist;
            mContext = ctx;
        }

        @Override
        protected Object doInBackground(Object... params) {
            for (String apppkg : mPkgNameList) {
                Log.i(TAG, "DisableApplications: " + apppkg);
                if (isInstalled(mContext, apppkg)) {
                    Log.i(TAG, "Installed. Try to disable pkg='" + apppkg + "'. Send broadcast to Setting");
                    sendBroadcast(apppkg);
                } else {
                    Log.i(TAG, apppkg + " not installed. Do-nothing.");
                }
            }

            return null;
        }

        /**
         * Uses its own action with enable=false; the "pkg" extra matches the enable broadcast.
         */
        private void sendBroadcast(String pkgname) {
            Intent disable_ap = new Intent("com.sollario.action.disable_application");
            disable_ap.putExtra("pkg", pkgname);
            disable_ap.putExtra("enable", false);
            mContext.sendBroadcast(disable_ap);
        }
    }
}
