/*
 * Holds one partner company's display data (name, light and dark logos, description) together with
 * its list of PartnerApps entries. A short summary is logged when it is built.
 */
package com.sollario.setupwizard.oobe;

import android.util.Log;

import java.util.ArrayList;

public class PartnerObject {
    private static final String TAG = PartnerObject.class.getSimpleName();

    public String sCompanyName;
    public String sCompanyLogo;
    public String sCompanyLogoDark;
    public String sCompanyDesc;
    /**
     * The list object passed to the constructor is kept as is, in the caller's order.
     */
    public ArrayList<PartnerApps> ParnetApps;

    public PartnerObject(String name, String logo, String logoindark, String desc, ArrayList<PartnerApps> apps) {
        // desc must not be null. The log keeps at most its first 20 characters.
        Log.i(TAG, "Add PartnerObject: " + name + ", " + logo + ", " + desc.substring(0, Math.min(20, desc.length())));
        sCompanyName = name;
        sCompanyLogo = logo;
        sCompanyLogoDark = logoindark;
        sCompanyDesc = desc;
        ParnetApps = apps;
    }
}
