package com.melletix.melletix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.slidingmenu.activities.Chatactivity;
import com.melletix.R;
import com.melletix.melletix.utility.SessionManager;
import com.midetec.appcore.activities.ACPermissionsActivity;
import com.welvelix.LoginActivity;

/**
 * The launcher, also what a push notification opens (extras name, imagePath, fbid, flag). A signed-in
 * user goes on to the chat login, or straight to the chat with the notification's sender; anyone else
 * to the sign-in screen. The permissions the manifest asks for are requested on the way.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		boolean signedIn = new SessionManager(this).getFacebookId().length() > 0;
		if (signedIn && getIntent().getStringExtra("fbid") != null) {
			startActivity(new Intent(this, Chatactivity.class).putExtras(getIntent()));
		} else {
			ACPermissionsActivity.goTo(this, signedIn ? LoginActivity.class : LoginNew.class);
		}
		finish();
	}
}
