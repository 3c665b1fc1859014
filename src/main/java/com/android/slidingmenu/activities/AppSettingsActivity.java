package com.android.slidingmenu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalnevan.AppSettingsFragment;

/**
 * Hosts AppSettingsFragment. The Facebook session signs in from the activity, so its result
 * arrives here and is handed to the fragment, which passes it on to the session.
 */
public class AppSettingsActivity extends FragmentActivity {

	private AppSettingsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			fragment = new AppSettingsFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} else {
			fragment = (AppSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
