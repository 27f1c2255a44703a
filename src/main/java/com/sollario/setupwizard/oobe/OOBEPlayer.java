/*
 * Lets the user pick a default player app from partner companies described in a JSON string
 * resource, then finishes setup through OOBESetup. onCreate loads the saved partner name into
 * OOBESetup.oldPartner, parses the JSON into PartnerObject entries that each hold PartnerApps,
 * shuffles them and binds them to up to eight image buttons. Clicking a company button opens a
 * description area that lists its apps; clicking an app toggles it as OOBESetup's selected app,
 * closes the area and runs OOBESetup.finishOOBE behind a progress dialog. The activity closes
 * through finishPlayer, which OOBESetup calls directly, or when the enable_application broadcast
 * arrives. State shared with OOBESetup lives in its static fields: oldPartner, the selected app
 * and the list of all apps.
 */
package com.sollario.setupwizard.oobe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.setupwizard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both the company buttons and the app buttons; onClick tells them apart
 * by the type of the view's tag.
 */
public class OOBEPlayer extends Activity implements android.view.View.OnClickListener {
    private static final String TAG = OOBEPlayer.class.getSimpleName();

    private Context mContext;
    /**
     * Every parsed app across all companies, in JSON order rather than shuffled order; it is
     * handed to OOBESetup so setPlayer can disable the apps that were not chosen.
     */
    private ArrayList<PartnerApps> mTotalParnetApps = new ArrayList<PartnerApps>();
    private LinearLayout mScrollView;
    private LinearLayout mAppDescArea;
    private LinearLayout mAppDescAreaBg;
    /**
     * Created only in setProgress; both the receiver and finishPlayer dismiss it, so they rely on
     * setProgress having run first.
     */
    private ProgressDialog mDialog;

    /**
     * Maps each app name to the button of the company listing it, so several names share one
     * button; if two companies list the same name, the button put last wins.
     */
    private HashMap<String, ImageButton> btnPartnerMap = new HashMap<String, ImageButton>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // This lines will hide system ui (bars). Defined in Utils.java
        Utils.hideSystemUI(this);
        setContentView(R.layout.player_settings_setupwizard);

        // Must be loaded before getPartnerObjects, which compares every app name with oldPartner to
        // preselect the earlier choice.
        OOBESetup.oldPartner = Utils.getSavedParnetAp(mContext);

        // Only the first entry of the Parnet array is parsed, and it must hold a JSON array of
        // company objects.
        String[] parnets = getResources().getStringArray(R.array.Parnet);
        List<ImageButton> imagebtns = getImageBtn();
        List<PartnerObject> partnerobj = getPartnerObjects(parnets[0]);
        // Buttons are bound to companies by index, after oldPartner has already been used to
        // preselect an app during parsing.
        setPartnerIcons(imagebtns, partnerobj);

        mScrollView = (LinearLayout) findViewById(R.id.parnet_apps_list);
        mAppDescArea = (LinearLayout) findViewById(R.id.parnet_apps_area);
        mAppDescAreaBg = (LinearLayout) findViewById(R.id.parnet_apps_area_bg);

        adjustLayout();

        // Paired with unregisterReceiver in onDestroy; the action string must match the one the
        // broadcast is sent with.
        registerReceiver(mReceover, new IntentFilter("com.sollario.action.enable_application"));

        // Applies any locale chosen on the locale screen and then clears it; if none was chosen,
        // nothing changes.
        OOBESetup.setLocale();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        unregisterReceiver(mReceover);
    }

    @Override
    public void onBackPressed() {
        //Nothing to do.
        return;
    }

    /**
     * Closes the wait dialog and the activity once the enable_application broadcast arrives.
     */
    private BroadcastReceiver mReceover = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Enable application finished. dismiss dialog. finish activity.");
            mDialog.dismiss();
            finishPlayer();
        }

    };

    /**
     * Widths and sizes are in pixels. A model name containing D-1050 gets a 290-wide middle area
     * and all eight buttons resized to 410 by 100 with a 20 top margin; every other model only
     * gets a 575-wide middle area.
     */
    private void adjustLayout() {
        LinearLayout middle_area = (LinearLayout) findViewById(R.id.middle_area);
        ViewGroup.LayoutParams middle_area_lp = middle_area.getLayoutParams();
        if (Build.MODEL.contains("D-1050")) {
            middle_area_lp.width = 290;

            adjustButton((ImageButton) findViewById(R.id.parnet_1));
            adjustButton((ImageButton) findViewById(R.id.parnet_2));
            adjustButton((ImageButton) findViewById(R.id.parnet_3));
            adjustButton((ImageButton) findViewById(R.id.parnet_4));
            adjustButton((ImageButton) findViewById(R.id.parnet_5));
            adjustButton((ImageButton) findViewById(R.id.parnet_6));
            adjustButton((ImageButton) findViewById(R.id.parnet_7));
            adjustButton((ImageButton) findViewById(R.id.parnet_8));
        } else {
            middle_area_lp.width = 575;
        }
    }

    private void adjustButton(ImageButton ib) {
        LinearLayout.LayoutParams partner_btn_lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
        partner_btn_lp.width = 410;
        partner_btn_lp.height = 100;
        partner_btn_lp.setMargins(0, 20, 0, 0);
    }

    /**
     * @return list of ImageButtons in the activity
     */
    private List<ImageButton> getImageBtn() {
        // Order matters: index i here receives the company at index i of the shuffled list, so
        // parnet_1 shows the first company.
        List<ImageButton> result = new ArrayList<ImageButton>();

        result.add((ImageButton) findViewById(R.id.parnet_1));
        result.add((ImageButton) findViewById(R.id.parnet_2));
        result.add((ImageButton) findViewById(R.id.parnet_3));
        result.add((ImageButton) findViewById(R.id.parnet_4));
        result.add((ImageButton) findViewById(R.id.parnet_5));
        result.add((ImageButton) findViewById(R.id.parnet_6));
        result.add((ImageButton) findViewById(R.id.parnet_7));
        result.add((ImageButton) findViewById(R.id.parnet_8));

        return result;
    }


    /**
     * @param JSONString
     * @return list of PartnerObject
     */
    private List<PartnerObject> getPartnerObjects(String JSONString) {
        // A missing key makes getString or getJSONArray throw JSONException, and the catch
        // abandons the rest of the array. Companies completed before that are kept, and the
        // failing company's earlier apps stay in mTotalParnetApps.
        List<PartnerObject> results = new ArrayList<PartnerObject>();

        JSONArray parnetsCompany;
        try {
            parnetsCompany = new JSONArray(JSONString);
            for (int i = 0; i < parnetsCompany.length(); i++) {
                JSONObject parnet = parnetsCompany.getJSONObject(i);
                String name = parnet.getString("CompanyName");
                String logo = parnet.getString("CompanyLogo");
                String dark = parnet.getString("CompanyLogoInDark");
                String desc = parnet.getString("CompanyDesc");

                JSONArray apps = parnet.getJSONArray("Application");
                ArrayList<PartnerApps> parnetApps = new ArrayList<PartnerApps>();
                for (int j = 0; j < apps.length(); j++) {
                    JSONObject app = apps.getJSONObject(j);
                    PartnerApps pa = null;

                    // Type A keeps only a content URL, type B an app package and class, and type C
                    // also a list of settings entries. Any other Type leaves pa null, and the app
                    // is logged and skipped.
                    String type = app.getString("Type");
                    if (TextUtils.equals(type, PartnerApps.TYPE_A)) {
                        pa = new PartnerApps(app.getString("AppName"), app.getString("AppLogo"), app.getString("ContentURL"));
                    } else if (TextUtils.equals(type, PartnerApps.TYPE_B)) {
                        pa = new PartnerApps(app.getString("AppName"), app.getString("AppLogo"), app.getString("AppPkg"), app.getString("AppCls"));
                    } else if (TextUtils.equals(type, PartnerApps.TYPE_C)) {
                        JSONArray settings = app.getJSONArray("AppSettings");
                        ArrayList<PartnerSettings> parnetSettings = new ArrayList<PartnerSettings>();
                        // An empty AppSettings array only logs a warning; the app is still built
                        // below as type C with an empty settings list.
                        if (settings.length() == 0) {
                            Log.w(TAG, app.getString("AppName") + " dose not contain settings application. Revise the type to type B");
                            PartnerApps dummp_pa = new PartnerApps(app.getString("AppName"), app.getString("AppLogo"), app.getString("AppPkg"), app.getString("AppCls"));
                        }
                        for (int k = 0; k < settings.length(); k++) {
                            JSONObject setting = settings.getJSONObject(k);
                            PartnerSettings ps = new PartnerSettings(setting.getString("SettingName"), setting.getString("SettingLogo"), setting.getString("SettingPkg"), setting.getString("SettingCls"));
                            parnetSettings.add(ps);
                        }
                        pa = new PartnerApps(app.getString("AppName"), app.getString("AppLogo"), app.getString("AppPkg"), app.getString("AppCls"), parnetSettings);
                    }


                    if (pa != null) {
                        parnetApps.add(pa);
                        mTotalParnetApps.add(pa);

                        // We are enter OOBE, set pa as selected.
                        if (TextUtils.equals(OOBESetup.oldPartner, pa.sAppName)) {
                            Log.w(TAG, "Use selected " + OOBESetup.oldPartner + " before. setSelectedParnetApp as it.");
                            OOBESetup.setSelectedParnetApp(pa);
                        }
                    } else {
                        Log.w(TAG, "There has a NULL ParnetApps.");
                    }
                }

                PartnerObject po = new PartnerObject(name, logo, dark, desc, parnetApps);
                results.add(po);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // shuffle the input
        long seed = System.nanoTime();
        Collections.shuffle(results, new Random(seed));

        // Runs even after a parse failure, so OOBESetup gets whatever apps were parsed.
        OOBESetup.setTotalParnetApps(mTotalParnetApps);
        return results;
    }

    /**
     * @param imagebtns ImageButtons to show in the activity
     * @param partners  PartnerObject to be set on each ImageButton
     */
    private void setPartnerIcons(List<ImageButton> imagebtns, List<PartnerObject> partners) {
        // Expects at most eight companies, since imagebtns.get(i) has no more buttons. A company
        // with an empty logo still uses its index: with an empty logo at index 2, parnet_3 gets no
        // icon, tag or listener.
        for (int i = 0; i < partners.size(); i++) {
            PartnerObject po = partners.get(i);
            if (!TextUtils.isEmpty(po.sCompanyLogo)) {
                ImageButton ib = imagebtns.get(i);
                ib.setVisibility(View.VISIBLE);

                // getIdentifier looks up the drawable by its resource name in this package and
                // returns 0 when no such name exists.
                ib.setImageResource(getResources().getIdentifier(po.sCompanyLogo, "drawable", getPackageName()));
                ib.setOnClickListener(this);
                ib.setTag(po);

                if (isSelectedAP(po)) {
                    Log.d(TAG, po.sCompanyName + "selected before");
                    ib.setBackgroundResource(R.drawable.btn_oobe_player_selected);
                }

                // Registers every app of the company against this button so updateAllButton can
                // find it from the selected app's name.
                for (PartnerApps pa : po.ParnetApps) {
                    btnPartnerMap.put(pa.sAppName, ib);
                }
            }
        }
    }

    /**
     * True when any app of the company has the saved partner name, which gives its button the
     * selected background at startup.
     */
    private boolean isSelectedAP(PartnerObject po) {
        for (PartnerApps pa : po.ParnetApps) {
            if (TextUtils.equals(pa.sAppName, OOBESetup.oldPartner)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides and empties the app area; the user leaves without changing the selection.
     */
    public void imCloseClicked(View v) {
        mScrollView.removeAllViews();
        mAppDescArea.setVisibility(View.GONE);
        mAppDescArea.invalidate();

        mAppDescAreaBg.setVisibility(View.GONE);
        mAppDescAreaBg.invalidate();

        closeAppsArea();
    }

    private void closeAppsArea() {
        mScrollView.removeAllViews();
        mAppDescArea.setVisibility(View.GONE);
        mAppDescArea.invalidate();

        mAppDescAreaBg.setVisibility(View.GONE);
        mAppDescAreaBg.invalidate();
    }

    /**
     * Starts setup with the current selection, which may be the preselected oldPartner app or
     * none.
     */
    public void tvNextClicked(View v) {
        setProgress();
    }

    @Override
    public void onClick(View v) {
        // The area opens only while it is closed, so a second company click cannot stack a second
        // set of rows.
        if (v.getTag() instanceof PartnerObject) {
            if (mAppDescArea.getVisibility() == View.GONE) {
                mAppDescArea.setVisibility(View.VISIBLE);
                mAppDescAreaBg.setVisibility(View.VISIBLE);
                addAppInArea((PartnerObject) v.getTag());
            }
        } else if (v.getTag() instanceof PartnerApps) {
            // Compared by reference: clicking the app that is already selected clears the
            // selection instead of keeping it.
            if (v.getTag() == OOBESetup.getSelectedParnetApp()) {
                Log.d(TAG, ((PartnerApps) v.getTag()).sAppName + " clicked again. Clear settings");
                OOBESetup.setSelectedParnetApp(null);
            } else {
                Log.d(TAG, ((PartnerApps) v.getTag()).sAppName + " clicked.");
                OOBESetup.setSelectedParnetApp((PartnerApps) v.getTag());
            }
            closeAppsArea();

            // Choosing or clearing an app finishes setup at once, with no further Next press.
            setProgress();
        }

        // Runs for every click, so button backgrounds always follow the current selection.
        updateAllButton();
    }

    private void setProgress() {
        // The dialog is indeterminate. finishOOBE runs on this thread; for an unchanged choice, a
        // cleared choice or a type A app it calls finishPlayer itself. For type B and C it does
        // not, so the dialog stays until mReceover gets the broadcast.
        mDialog = ProgressDialog.show(mContext, "", getResources().getText(R.string.oobe_please_wait), true);
        OOBESetup setup = new OOBESetup(this);

        // exam install/enable/disable package and update database
        setup.finishOOBE();
    }

    /* Called when the setup work is done to close the wait dialog and this activity */
    public void finishPlayer() {
        // Reached either from OOBESetup or from the receiver, and both paths dismiss mDialog.
        Log.i(TAG, "finishPlayer");
        mDialog.dismiss();

        finish();
    }

    /**
     * Highlight the button of the selected partner and reset all others.
     */
    private void updateAllButton() {
        // A button shows up once per app it hosts, so it is set several times, each time to the
        // same result.
        for (Map.Entry<String, ImageButton> entry : btnPartnerMap.entrySet()) {
            ImageButton ib = entry.getValue();
            // Compares buttons, not app names: a partner's apps share its one button.
            if (OOBESetup.getSelectedParnetApp() != null && ib == btnPartnerMap.get(OOBESetup.getSelectedParnetApp().sAppName)) {
                ib.setBackgroundResource(R.drawable.btn_oobe_player_selected);
            } else {
                ib.setBackgroundResource(R.drawable.btn_oobe_player_normal);
            }
            ib.invalidate();
        }
    }

    /**
     * @param po add the apps source information in the showing area (include app icon, name and partner company title).
     */
    private void addAppInArea(PartnerObject po) {
        // layout the company logo and desc in area
        ImageView iv_com_logo = (ImageView) findViewById(R.id.parnet_company_logo);

        // The description area uses the company's dark logo variant, looked up by drawable name as
        // on the buttons.
        iv_com_logo.setImageResource(getResources().getIdentifier(po.sCompanyLogoDark, "drawable", getPackageName()));
        TextView tv_com_desc = (TextView) findViewById(R.id.parnet_company_desp);
        tv_com_desc.setText(po.sCompanyDesc);

        // The font is loaded from assets each time the area opens.
        Typeface arialTypeface = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        tv_com_desc.setTypeface(arialTypeface);

        // layout app sources
        for (PartnerApps pa : po.ParnetApps) {
            // One row per app, inflated with no parent and attached to mScrollView at the end of
            // the loop.
            RelativeLayout ap_layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.app_list, null, false);
            ap_layout.setTag(pa);

            ImageView iv_app_icon = (ImageView) ap_layout.findViewById(R.id.ap_icon);
            ImageView iv_app_icon_bg = (ImageView) ap_layout.findViewById(R.id.ap_icon_bg);

            int id = getResources().getIdentifier(pa.sAppLogo, "drawable", getPackageName());
            iv_app_icon.setImageResource(id);
            iv_app_icon.setTag(pa);

            // Clears the icon backdrop so that only the selected app's row gets app_selected_bg
            // below.
            iv_app_icon_bg.setBackgroundResource(0);

            Resources res = getResources();
            // The app name fills the string's format argument; the selected app's row shows the
            // clear text instead, so a second click reads as removing it.
            String text = String.format(res.getString(R.string.oobe_set_partner_as_default_player), pa.sAppName);
            Button btn = (Button) ap_layout.findViewById(R.id.ap_desc);
            btn.setTypeface(arialTypeface);
            btn.setTag(pa);
            btn.setOnClickListener(this);

            btn.setBackgroundResource(R.drawable.btn_app_unselected);
            if (OOBESetup.getSelectedParnetApp() == pa) {
                text = String.format(res.getString(R.string.oobe_clear_partner_as_default_player), pa.sAppName);

                iv_app_icon_bg.setBackgroundResource(R.drawable.app_selected_bg);

                btn.setBackgroundResource(R.drawable.btn_app_selected);

            } else if (TextUtils.equals(Utils.getSavedParnetAp(mContext), pa.sAppName)) {
            }
            btn.setText(text);
            // Rows pile up in mScrollView until closeAppsArea or imCloseClicked removes them all.
            mScrollView.addView(ap_layout);
        }

    }
}
