package com.android.slidingmenu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melletix.R;
import com.melletix.melletix.utility.SessionManager;

/**
 * Discovery settings: the unit of the distances shown on profiles, "Km" or "Mi", kept by
 * SessionManager, where MatChedUserProfile reads it with getDistaceUnit().
 */
public class SettingsActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_settings);
		RadioGroup distanceUnit = (RadioGroup) findViewById(R.id.distanceUnit);
		distanceUnit.check(new SessionManager(this).getDistaceUnit().equals("Km") ? R.id.unitKm : R.id.unitMi);
		distanceUnit.setOnCheckedChangeListener(this);
		findViewById(R.id.settingsDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		new SessionManager(this).setDistaceUnit(checkedId == R.id.unitKm ? "Km" : "Mi");
	}
}
