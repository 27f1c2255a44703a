package com.sollario.setupwizard.oobe;

import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.setupwizard.DefaultActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The static fields carry choices from the locale and player screens to the final step. They live
 * only as long as the process.
 */
public class OOBESetup {
    private static final String TAG = OOBESetup.class.getSimpleName();

    private Context mContext;
    private HandlerThread mThread;
    private Handler handler;
    private OOBEPlayer mOOBEPlayer;

    public static String oldPartner;
    private static Locale mSelectedLocale = null;
    private static PartnerApps mSelectedApps = null;
    private static ArrayList<PartnerApps> mTotalParnetApps = null;

    public static void setSelectedLocale(Locale l) {
        OOBESetup.mSelectedLocale = l;
    }

    public static void setSelectedParnetApp(PartnerApps pa) {
        mSelectedApps = pa;
    }

    public static PartnerApps getSelectedParnetApp() {
        return OOBESetup.mSelectedApps;
    }

    public static void setTotalParnetApps(ArrayList<PartnerApps> apps) {
        mTotalParnetApps = apps;
    }

    public OOBESetup(OOBEPlayer instance) {
        mContext = instance;
        mOOBEPlayer = instance;

        // Every instance starts its own thread. Its handler is given to the enable and disable
        // tasks.
        mThread = new HandlerThread("OOBE");
        mThread.start();
        handler = new Handler(mThread.getLooper());
    }


    /**
     * Set Locale here,if mSelectedLocale is null (user just pressed arrow  button)
     * then we assume user has not changed the language settings, do nothing.
     */
    public static void setLocale() {
        // Null means no locale was picked, so the system configuration is left as it is.
        if (null != mSelectedLocale) {
            Log.d(TAG, "setLocale, mSelectedLocale = " + mSelectedLocale.getDisplayName());
            try {
                // use reflection  to call platform private functions


                Class amnClass;
                Method getDefaultMethod;
                Object amn;
                Class iAmnClass;
                Method getConfigurationMethod;
                Configuration config;
                Method updateConfigurationMethod;

                // Hidden framework classes reached by reflection. Any failure is caught and
                // printed, and the system locale stays unchanged.
                amnClass = Class.forName("android.app.ActivityManagerNative");

                getDefaultMethod = amnClass.getMethod("getDefault");
                amn = getDefaultMethod.invoke(null);

                iAmnClass = Class.forName("android.app.IActivityManager");
                getConfigurationMethod = iAmnClass.getMethod("getConfiguration");
                config = (Configuration) getConfigurationMethod.invoke(amn);

                config.setLocale(mSelectedLocale);

                updateConfigurationMethod = iAmnClass.getMethod("updateConfiguration", Configuration.class);
                updateConfigurationMethod.invoke(amn, config);



            /*
            Request a backup of the settings data, the backup manager will call back device at
            some appropriate time in the future to perform a backup operation.
          */

                BackupManager.dataChanged("com.android.providers.settings");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared even after a failure. Both OOBEPlayer.onCreate and finishOOBE call this, and
            // the locale is applied at most once.
            mSelectedLocale = null;
        }
    }

    /**
     * mTotalParnetApps must already be set by OOBEPlayer. Types A, unchanged and cleared close the
     * player at once; B and C keep it open until the enable broadcast arrives.
     */
    public void setPlayer() {
        Log.d(TAG, "setPlayer");
        ArrayList<String> disCompNameList = new ArrayList<String>();
        ArrayList<String> enCompNameList = new ArrayList<String>();

        // disable every application of type B or C that is not selected and not in the selected
        // one's package, only if it is installed and enabled.
        for (PartnerApps pa : mTotalParnetApps) {
            if (pa != mSelectedApps && (mSelectedApps == null || !TextUtils.equals(pa.sAppPkg, mSelectedApps.sAppPkg))) {
                if (TextUtils.equals(pa.mType, PartnerApps.TYPE_B) || TextUtils.equals(pa.mType, PartnerApps.TYPE_C)) {
                    // The contains check keeps a package from being listed twice when several apps
                    // share it. Only installed, enabled packages are listed.
                    if (!disCompNameList.contains(pa.sAppPkg) && Utils.isInstalled(mContext, pa.sAppPkg) && Utils.isEnabled(mContext, pa.sAppPkg)) {
                        disCompNameList.add(pa.sAppPkg);
                    }
                }
            }
        }

        // OLD - selected is same. Skip all actions.
        // if user just set URL to launcher (it will be saved in the old partner info as type A) and press next button
        // we believe that user has already set URL to launcher successfully
        if ((OOBESetup.mSelectedApps == null && TextUtils.isEmpty(oldPartner)) ||
                (OOBESetup.mSelectedApps != null && TextUtils.equals(mSelectedApps.sAppName, oldPartner))) {
            sendCloseProgressBroadcast();

            Log.d(TAG, "Don't do anything. User dosen't change partner. oldPartner='" + oldPartner + "'");
            // User cleared the previous partner.
        } else if (OOBESetup.mSelectedApps == null) {
            // Empty strings reset the content URL and the partner settings keys.
            setContentUri("");
            setPartnerSetting("", "", "");

            Utils.setParnetApinSetting(mContext, ""); // reset the saved partner name

            sendCloseProgressBroadcast();

            // User chose a new partner.
        } else {
            if (OOBESetup.mSelectedApps.mType == PartnerApps.TYPE_A) {
                // Set URL
                setContentUri(OOBESetup.mSelectedApps.sContentURL);
                setPartnerSetting("", "", "");

                sendCloseProgressBroadcast();
            } else if (OOBESetup.mSelectedApps.mType == PartnerApps.TYPE_B) {
                // Set component name
                enCompNameList.add(OOBESetup.mSelectedApps.sAppPkg);

                // Runs in the background; this method does not wait for it.
                Utils.EnableApplication mEnApp = new Utils.EnableApplication(mContext, handler, enCompNameList);
                mEnApp.execute();

                // Stored as "package/class".
                setContentUri(OOBESetup.mSelectedApps.sAppPkg + "/" + OOBESetup.mSelectedApps.sAppCls);
                setPartnerSetting("", "", "");
            } else if (OOBESetup.mSelectedApps.mType == PartnerApps.TYPE_C) {
                // Set component name and settings
                enCompNameList.add(OOBESetup.mSelectedApps.sAppPkg);

                Utils.EnableApplication mEnApp = new Utils.EnableApplication(mContext, handler, enCompNameList);
                mEnApp.execute();

                setContentUri(OOBESetup.mSelectedApps.sAppPkg + "/" + OOBESetup.mSelectedApps.sAppCls);

                for (PartnerSettings ps : OOBESetup.mSelectedApps.mSettingsAP) {
                    setPartnerSetting(ps.sSettingPkg + "/" + ps.sSettingCls, ps.sSettingName, ps.sSettingLogo);
                }
            }
            Utils.setParnetApinSetting(mContext, OOBESetup.mSelectedApps.sAppName); // save the partner name
        }


        // Disable the other partner applications
        if (disCompNameList.size() > 0) {
            Utils.DisableApplications mDisApp = new Utils.DisableApplications(mContext, handler, disCompNameList);
            mDisApp.execute();
        }
    }

    private void setPartnerSetting(String pkgcls, String name, String logo) {
        boolean result1 = Settings.System.putString(mContext.getContentResolver(), "parnet_settings", pkgcls);
        boolean result2 = Settings.System.putString(mContext.getContentResolver(), "parnet_settings_name", name);
        boolean result3 = Settings.System.putString(mContext.getContentResolver(), "parnet_settings_logo", logo);

        Log.d(TAG, "setParnetSetting(" + pkgcls + ", " + name + ", " + logo + ") result1:" + result1 + "; result2=" + result2 + "; result3=" + result3);
    }

    private void setContentUri(String url) {
        boolean result = Settings.System.putString(mContext.getContentResolver(), "qbic_content_url", url);
        Log.i(TAG, "setContentURL('" + url + "') result:" + result);
    }

    /**
     * Order: locale, player, then the provisioned flags, then the DefaultActivity component is
     * disabled. DONT_KILL_APP keeps this process alive while the enable and disable work runs.
     */
    public void finishOOBE() {
        // exam install/enable/disable package and update database
        setLocale();
        setPlayer();


        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(mContext.getContentResolver(), "user_setup_complete", 1);

        PackageManager pm = mContext.getPackageManager();
        ComponentName name = new ComponentName(mContext, DefaultActivity.class);
        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // Returns before the background enable and disable work is done.
        Log.d(TAG, "finishOOBE finished. (Application install/enable/disable not finish)");
    }


    // Close the player activity directly
    private void sendCloseProgressBroadcast() {
        mOOBEPlayer.finishPlayer();
    }
}
