/*
 * Offers the signed-out user a single Facebook sign-in button.
 */
package com.melletix.melletix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melletix.R;

/**
 * The signed-out screen: its one action is signing in with Facebook.
 */
public class LoginNew extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		findViewById(R.id.btn_facebook_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginUsingFacebook.class));
	}
}
