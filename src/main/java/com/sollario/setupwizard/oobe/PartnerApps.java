/*
 * Holds one partner app entry, whose kind is set by the constructor used. Type A points at a
 * content URL, type B names a package and class, and type C adds a settings list to type B. Fields
 * a constructor does not set stay null.
 */
package com.sollario.setupwizard.oobe;

import android.util.Log;

import java.util.ArrayList;

public class PartnerApps {
    public static final String TYPE_A = "A";
    public static final String TYPE_B = "B";
    public static final String TYPE_C = "C";
    public static final String TYPE_S = "S";

    private static final String TAG = PartnerApps.class.getSimpleName();

    public String mType;
    public String sAppName;
    public String sAppLogo;
    public String sAppCls;
    public String sAppPkg;
    public String sContentURL;

    /**
     * The settings list of a type C app; each instance keeps its own.
     */
    public ArrayList<PartnerSettings> mSettingsAP;

    /**
     * Type A: only the name, logo and content URL are set; the package, class and settings list
     * stay null.
     */
    public PartnerApps(String aName, String aLogo, String aURL) {
        Log.i(TAG, "Add A Type PartnerApps: " + aURL);
        mType = TYPE_A;
        sAppName = aName;
        sAppLogo = aLogo;
        sContentURL = aURL;
    }

    /**
     * Type B: identified by package and class name; the content URL and settings list stay null.
     */
    public PartnerApps(String aName, String aLogo, String aPkg, String aCls) {
        Log.i(TAG, "Add B Type : " + aName + ", " + aLogo + ", " + aPkg + ", " + aCls);
        mType = TYPE_B;
        sAppName = aName;
        sAppLogo = aLogo;
        sAppPkg = aPkg;
        sAppCls = aCls;
    }


    /**
     * Type C: set like type B, plus the settings list passed in.
     */
    public PartnerApps(String aName, String aLogo, String aPkg, String aCls, ArrayList<PartnerSettings> as) {
        Log.i(TAG, "Add C Type : " + aName + ", " + aLogo + ", " + aPkg + ", " + aCls);
        mType = TYPE_C;
        sAppName = aName;
        sAppLogo = aLogo;
        sAppPkg = aPkg;
        sAppCls = aCls;
        mSettingsAP = as;
    }

}
