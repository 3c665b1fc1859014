/*
 * Displays either the privacy text or the terms text, chosen by the "action" string extra from the
 * starting intent.
 */
package com.android.slidingmenu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.melletix.R;

public class PrivacyAndTerms extends Activity
{	
	private TextView privacyTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_and_terms);
		privacyTerms= (TextView)findViewById(R.id.privacyTermsContent);
		
		// Any value other than "privacy", compared case-insensitively, shows the terms; callers
		// must supply the extra, since null would throw here.
		if(getIntent().getStringExtra("action").equalsIgnoreCase("privacy"))
		{
			privacyTerms.setText(getResources().getString(R.string.privacyTerms));
		}
		else
		{
			privacyTerms.setText(getResources().getString(R.string.terms));	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}
}
