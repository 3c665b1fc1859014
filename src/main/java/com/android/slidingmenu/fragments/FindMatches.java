/*
 * Keeps the fetched candidates in a JSONArray and always displays its first entry, so the array is
 * both the queue and the current card. onResume registers the INVITE_SERVICE receiver and starts
 * LoadUsers, whose onPostExecute replaces the array and calls showUser; onPause unregisters that
 * receiver. A like or dislike sends the first user's fbId to InvitationService, drops that entry
 * and shows the next one. A tap on the picture instead stores that fbId and opens the profile
 * screen without removing the entry.
 */
package com.android.slidingmenu.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.slidingmenu.activities.MatChedUserProfile;
import com.androidquery.AQuery;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.welvelix.service.InvitationService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows, one at a time, the users the signed-in user has not yet liked or disliked. Like and
 * dislike go through InvitationService, whose INVITE_SERVICE answer is shown as a toast; two likes
 * make a match, which MessageFragment lists. A tap on the user opens MatChedUserProfile.
 */
public class FindMatches extends Fragment implements View.OnClickListener {
	private View findMatchCard;
	private ImageView findMatchImage;
	private TextView findMatchName, findMatchNoUsers;
	/**
	 * Starts empty so showUser has an array to read before the first load finishes.
	 */
	private JSONArray users = new JSONArray();
	private String Fbid;
	private AQuery aQuery;
	private BroadcastReceiver inviteReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_matches, container, false);
		// An empty string when no facebookid is stored; it is sent to the server as it is.
		Fbid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("facebookid", "");
		// Bound to this fragment's root view and used only to load pictures into findMatchImage.
		aQuery = new AQuery(view);
		findMatchCard = view.findViewById(R.id.findMatchCard);
		findMatchImage = (ImageView) view.findViewById(R.id.findMatchImage);
		findMatchName = (TextView) view.findViewById(R.id.findMatchName);
		findMatchNoUsers = (TextView) view.findViewById(R.id.findMatchNoUsers);
		findMatchImage.setOnClickListener(this);
		view.findViewById(R.id.findMatchLike).setOnClickListener(this);
		view.findViewById(R.id.findMatchDislike).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is built on each resume, so the one unregistered in onPause is the one
		// registered here.
		inviteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// RESPONSE must be a JSON object with errMsg; a reply without it throws
					// JSONException, which only prints a stack trace.
					String message = new JSONObject(intent.getStringExtra("RESPONSE")).getString("errMsg");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter filter = new IntentFilter("INVITE_SERVICE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(inviteReceiver, filter);
		// Reloaded on every return, so a like or dislike given on the profile screen is reflected.
		new LoadUsers().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, invite answers arrive with no receiver and are not shown.
		getActivity().unregisterReceiver(inviteReceiver);
	}

	@Override
	public void onClick(View v) {
		// Read before branching because both branches act on the card now shown, which is entry 0.
		String matchedFbId = users.optJSONObject(0).optString("fbId");
		if (v == findMatchImage) {
			// The chosen id travels through SessionManager; the intent carries no extras.
			new SessionManager(getActivity()).setMatchedUserFacebookId(matchedFbId);
			startActivity(new Intent(getActivity(), MatChedUserProfile.class));
			return;
		}
		Intent invite = new Intent(getActivity(), InvitationService.class);
		invite.putExtra("url", Constant.inviteaction_url);
		invite.putExtra("fbId", Fbid);
		invite.putExtra("matchedFbId", matchedFbId);
		// Like is sent as userAction 1; any other click reaching here, that is dislike, is sent as
		// 2.
		invite.putExtra("userAction", v.getId() == R.id.findMatchLike ? "1" : "2");
		getActivity().startService(invite);
		// Removed as soon as the service starts, without waiting for its answer, so the card
		// advances even when the invite fails.
		users.remove(0);
		showUser();
	}

	private void showUser() {
		JSONObject user = users.optJSONObject(0);
		// With no entry at index 0 the card is hidden and the no-users text shown; otherwise the
		// reverse.
		findMatchCard.setVisibility(user == null ? View.GONE : View.VISIBLE);
		findMatchNoUsers.setVisibility(user == null ? View.VISIBLE : View.GONE);
		if (user != null) {
			// Missing fields become empty strings, so a user without an age shows as a first name
			// followed by a comma and nothing.
			findMatchName.setText(user.optString("firstName") + ", " + user.optString("age"));
			aQuery.id(findMatchImage).image(Constant.checkHttpsString(user.optString("pPic")));
		}
	}

	/** Fetches the users not yet liked or disliked; any failure leaves none to show. */
	private class LoadUsers extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			parameter.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			// Runs off the main thread; whatever makeHttpRequest returns, including on failure,
			// goes to onPostExecute.
			return new Ultilities().makeHttpRequest(Constant.findMatches_url, "POST", parameter);
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// Replaces rather than appends, so each reload restarts the queue from the
				// server's list.
				users = new JSONObject(response).getJSONArray("users");
			} catch (Exception e) {
				// A null, non-JSON or users-less response all end here, leaving the no-users text
				// shown.
				users = new JSONArray();
			}
			showUser();
		}
	}
}
