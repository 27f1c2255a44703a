package com.sollario.setupwizard.oobe;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.setupwizard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OOBELocale extends ListActivity {
    public final static String TAG = OOBELocale.class.getSimpleName();

    private Context mContext;

    // Language shown in the list
    private List<String> listDisplayLanguage;

    // Locale keep the real locale
    private List<Locale> listLocale;

    /**
     * Runs first in the wizard: lists the system's asset locales and stores the picked one. The
     * locale is only applied later, by OOBESetup.setLocale.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // This lines will hide system ui (bars). Defined in Utils.java
        Utils.hideSystemUI(this);
        setContentView(R.layout.locale_settings_setupwizard);

        // Only locales with a country part are offered
        String current_locale[] = Resources.getSystem().getAssets().getLocales();
        // Sorting the tags fixes the row order and decides which locale of a language is met
        // first.
        Arrays.sort(current_locale);

        // Both lists are filled in step, so a row position in the adapter is also the index of its
        // Locale in listLocale.
        listDisplayLanguage = new ArrayList<String>();
        listLocale = new ArrayList<Locale>();
        for (String item : current_locale) {
            if (!TextUtils.isEmpty(item)) {
                Locale locale = Locale.forLanguageTag(item);
                if (!TextUtils.isEmpty(locale.getCountry())) {
                    String disLang = locale.getDisplayLanguage(locale);
                    if (!listDisplayLanguage.contains(disLang)) {
                        listDisplayLanguage.add(disLang);
                        listLocale.add(locale);
                    }
                }
            }
        }

        // We use the standard ArrayAdapter, passing in our data model.
        // The row layout is defined by a local xml, and the
        // TextView inside that layout is identified by its ID.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
                this, R.layout.row_layout, R.id.listText, listDisplayLanguage) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // call super class for basic functionality
                View view = super.getView(position, convertView, parent);
                // set the view color
                TextView tv = (TextView) view.findViewById(R.id.listText);
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.LEFT);

                return view;
            }
        };

        setListAdapter(myAdapter);
    }

    /**
     * Back is ignored so the wizard cannot be left from this screen.
     */
    @Override
    public void onBackPressed() {
        //Nothing to do.
        return;
    }


    /* Store the chosen locale and continue with the date/time setup */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        // Relies on listDisplayLanguage and listLocale having the same order and length.
        OOBESetup.setSelectedLocale(listLocale.get(position));
        Utils.lunchDatetime(mContext);
        finish();
    }

    /**
     * Going on without a pick leaves the stored locale as it is; when it is null, setLocale
     * changes nothing.
     */
    public void btnLocaleNext(View v) {
        Utils.lunchDatetime(mContext);
        finish();
    }
}
