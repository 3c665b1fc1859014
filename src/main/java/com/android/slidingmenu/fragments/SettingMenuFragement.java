/*
 * Shows a settings menu with two entries, each opening its own settings activity with a
 * right-to-left slide. Creating the view sets BaseActivity's static hideSearch flag and logs the
 * package name.
 */
package com.android.slidingmenu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.AppSettingsActivity;
import com.android.slidingmenu.activities.SettingsActivity;
import com.melletix.R;

public class SettingMenuFragement extends Fragment {

    TextView txt_app_setting, settings;

    @Nullable
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static flag is set each time this view is created, before inflation.
        BaseActivity.hideSearch = true;
        Log.i("Find Match", "package name1: " + getActivity().getPackageName());

        View view = inflater.inflate(R.layout.fragement_setting, container, false);
        /* application_settings */
        txt_app_setting = (TextView) view.findViewById(R.id.txt_app_setting);
        settings = (TextView) view.findViewById(R.id.settings);
        txt_app_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intentAppSetting = new Intent(getActivity(), AppSettingsActivity.class);
                // An intent built with new is never null, so this check always passes.
                if (intentAppSetting != null) {
                    getActivity().startActivity(intentAppSetting);
                    // Must follow startActivity to apply to that transition: the new screen slides
                    // in right to left while the current one uses no_anim.
                    getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.no_anim);
                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intentSettings = new Intent(getActivity(), SettingsActivity.class);
                if (intentSettings != null) {
                    getActivity().startActivity(intentSettings);
                    // Same transition pairing as the app-settings entry, for the general settings
                    // activity.
                    getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.no_anim);
                }
            }
        });

        return view;
    }
}
