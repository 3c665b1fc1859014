/*
 * Runs the sign-in chain in order: opening the Facebook session, then the callback fetching the
 * user's profile, then a background task posting that profile and the last known location to the
 * login endpoint, and finally storing the results and moving on. The access token travels from the
 * session into the task, and the Facebook id goes into a task field so the UI-thread step can save
 * it. Any failure shows a toast and closes the screen.
 */
package com.melletix.melletix;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.melletix.R;
import com.melletix.melletix.model.KeyValuePair;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.HttpRequest;
import com.melletix.melletix.utility.SessionManager;
import com.welvelix.LoginActivity;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Signs in with Facebook, tells the backend who signed in and where (the device's last known location),
 * stores the user (default preferences facebookid and imageOne, SessionManager's user) and goes on to the
 * chat login.
 */
public class LoginUsingFacebook extends Activity implements Session.StatusCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Passing true lets the Facebook login UI appear when there is no cached session. That UI
		// reports back through onActivityResult, which then triggers call.
		Session.openActiveSession(this, true, this);
	}

	@Override
	public void call(final Session session, SessionState state, Exception exception) {
		// Unregistering first means later state changes of the same session cannot start a second
		// profile request or a second sign-in.
		session.removeCallback(this);
		if (!session.isOpened()) {
			Toast.makeText(this, "Facebook sign-in failed", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Exception error) {
				new SignIn(session.getAccessToken()).execute(user);
			}
		}).executeAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login UI's result to the active session; without this the session would never
		// finish opening and call would not run.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/** The newest fix of any enabled provider; null when there is none or the location permissions were refused. */
	private Location lastKnownLocation() {
		LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location newest = null;
		try {
			// getProviders(true) lists only the enabled providers, so a provider that is turned
			// off adds no stale fix.
			for (String provider : locations.getProviders(true)) {
				Location fix = locations.getLastKnownLocation(provider);
				// Keeps the fix with the latest timestamp. For example, a GPS fix at 10:00 and a
				// network fix at 10:05 give the network fix.
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException refused) {
			// signed in without a location
		}
		return newest;
	}

	private class SignIn extends AsyncTask<GraphUser, Void, String> {
		private final String token;
		private String fbid;

		SignIn(String token) {
			this.token = token;
		}

		@Override
		protected String doInBackground(GraphUser... users) {
			// Stored in a field so onPostExecute can save the same id after the request returns.
			fbid = users[0].getId();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new KeyValuePair("ent_user_fbid", fbid));
			params.add(new KeyValuePair("ent_first_name", users[0].getFirstName()));
			params.add(new KeyValuePair("ent_last_name", users[0].getLastName()));
			params.add(new KeyValuePair("ent_profile_pic", Constant.defaultImageUrl));
			Location here = lastKnownLocation();
			// The coordinates are sent only when a fix exists; otherwise the form simply leaves
			// out both fields.
			if (here != null) {
				params.add(new KeyValuePair("ent_latitude", String.valueOf(here.getLatitude())));
				params.add(new KeyValuePair("ent_longitude", String.valueOf(here.getLongitude())));
			}
			try {
				// Blocking network call, which is allowed here because doInBackground runs off the
				// main thread.
				JSONObject response = new JSONObject(new HttpRequest().postData(Constant.login_url, params));
				JSONArray images = response.optJSONArray("images");
				// Picks the first entry of images if there is one, then pPic, then the default
				// picture. For example, images ["a","b"] gives "a"; a missing or empty images
				// array with no pPic gives defaultImageUrl.
				return images != null && images.length() > 0 ? images.getString(0) : response.optString("pPic", Constant.defaultImageUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// Null is the single failure signal, covering both network and JSON errors, for
				// onPostExecute.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String imageOne) {
			if (imageOne == null) {
				Toast.makeText(LoginUsingFacebook.this, "Server error, please try again", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// commit writes synchronously, so the preferences are already on disk before the next
			// activity reads them.
			PreferenceManager.getDefaultSharedPreferences(LoginUsingFacebook.this).edit()
					.putString("facebookid", fbid).putString("imageOne", imageOne).commit();
			SessionManager sessionManager = new SessionManager(LoginUsingFacebook.this);
			sessionManager.setFacebookId(fbid);
			sessionManager.setUserToken(token);
			// Finishing removes this screen from the back stack, so back from the chat login does
			// not return to it.
			startActivity(new Intent(LoginUsingFacebook.this, LoginActivity.class));
			finish();
		}
	}
}
