/*
 * One settings entry of a type C partner app: a display name and logo plus a package and class
 * name, logged when it is built.
 */
package com.sollario.setupwizard.oobe;

import android.util.Log;

public class PartnerSettings {
    private static final String TAG = PartnerSettings.class.getSimpleName();

    public String sSettingName;
    public String sSettingLogo;
    public String sSettingPkg;
    public String sSettingCls;

    public PartnerSettings(String sName, String sLogo, String sPkg, String sCls) {
        Log.i(TAG, "PartnerSettings: " + sName + ", " + sLogo + ", " + sPkg + ", " + sCls);
        sSettingName = sName;
        sSettingLogo = sLogo;
        sSettingPkg = sPkg;
        sSettingCls = sCls;
    }
}
