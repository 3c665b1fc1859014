/*
 * Shows a settings screen with three notification toggles plus contact, privacy, terms, logout and
 * delete-account rows, inside the host activity. onCreateView binds the views through
 * initDataList, then starts getSettings, which fetches the server's toggle values, redraws the
 * switches and stores them in the default SharedPreferences. Taps flip only the stored booleans
 * "isNewMatches", "isMessage" and "isMomentLike". Done runs updateSettings, which posts those
 * booleans as "1"/"0" and then finishes the activity. Logout and delete clear the Facebook
 * Session, local database tables and all preferences, then open a login screen; both read
 * "facebookid" from the preferences before clearing them.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.slidingmenu.activities.PrivacyAndTerms;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.melletix.R;
import com.melletix.melletix.LoginNew;
import com.melletix.melletix.LoginUsingFacebook;
import com.melletix.melletix.model.KeyValuePair;
import com.melletix.melletix.model.PreferenceModel;
import com.melletix.melletix.pojo.DeleteUserAccountData;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.HttpRequest;
import com.melletix.melletix.utility.JsonParser;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.melletix.utility.Utility;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.service.XmppService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; onClick dispatches on the clicked view's id, so every
 * row and switch bound in initDataList ends up there.
 */
public class AppSettingsFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "SettingActivity";

	SessionManager mSessionManager;
	/**
	 * Cached from getActivity() in onCreateView; dialogs, intents, databases and tasks all use it,
	 * so nothing here may run before onCreateView.
	 */
	Activity activity;
	/**
	 * Progress dialog shared by getSettings and updateSettings; each onPreExecute replaces it with
	 * a new one, and the matching onPostExecute dismisses it.
	 */
	private Dialog dialog;

	ImageView imgSwitchNewMatches, imgSwitchMessage, imgSwitchMomentLike;
	RelativeLayout layContact, layPrivacy, layTerms, layoutLogout,
			layoutDelete;
	/**
	 * Default SharedPreferences, assigned in initDataList; it holds "facebookid" and the three
	 * toggle booleans that getSettings writes and updateSettings sends.
	 */
	private SharedPreferences preferences;

	/**
	 * Shared by BackGroundTaskForDeleteAccount and WebClient; whichever of them started last owns
	 * the reference that gets dismissed.
	 */
	private ProgressDialog mDialog;

	View rootView;
	TextView txtDone;

	private ConnectionDetector cd;

	WebView webView;

	Boolean isWeb = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment attaches the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.appsetting, container, false);

		activity = getActivity();
		cd = new ConnectionDetector(activity);

		// With no connection the host activity is asked to finish, but finish() does not return
		// early, so the rest of this method, including the settings request, still runs.
		if (cd.isConnectingToInternet()) {
		} else {
			Toast.makeText(activity, "No Internet", Toast.LENGTH_SHORT).show();
			activity.finish();
		}


		// Must precede getSettings: its doInBackground reads preferences and its onPostExecute
		// draws on the switch views, and initDataList assigns both.
		initDataList();
		new getSettings().execute();

		// Restores a saved Session from the bundle written by onSaveInstanceState, or creates a
		// new one, and makes it active. onStart, onStop, onActivityResult and onSaveInstanceState
		// all call getActiveSession() without a null check.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null)
				session = Session.restoreSession(
						activity,null, statusCallback, savedInstanceState);
			if (session == null){
				session = new Session(activity);
			}

			Session.setActiveSession(session);

			if (session.getState().equals(
					SessionState.CREATED_TOKEN_LOADED)) {
			}
		}

		mSessionManager = new SessionManager(activity);

		// Builds a worker that posts the stored facebookid to the preference endpoint; on errFlag
		// 0 it switches to the UI thread to close the progress view and call setData. Any
		// exception, including a parse failure, is only printed.
		Thread subThread = new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair
						.add(new KeyValuePair("ent_user_fbid", preferences
								.getString("facebookid", "")));
				HttpRequest request = new HttpRequest();

				try {

					String response = request.postData(
							Constant.preference_url, nameValuePair);

					Log.w(TAG, "preference Response:" + response);

					final PreferenceModel mPreference = JsonParser
							.parsePreferenceResponse(response);

					if (mPreference.getErrFlag() == 0) {
                        // The views are touched only on the main thread, so the result is posted
                        // back to it.
                        activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utility.closeprocess(activity);

								setData();

							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return rootView;
	}

	/**
	 * Loads preferences, binds every view and listener, sets up the hidden WebView, and draws each
	 * switch from its stored flag. Until getSettings returns, a missing key reads as true, so a
	 * fresh install shows all three switches on.
	 */
	private void initDataList() {

		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		Typeface.createFromAsset(activity.getAssets(),
				"fonts/HelveticaLTStd-Light.otf");
		Typeface.createFromAsset(activity.getAssets(),
				"fonts/HelveticaInseratLTStd-Roman.otf");

        txtDone = (TextView) rootView.findViewById(R.id.textViewDone);
		txtDone.setOnClickListener(this);

        webView = (WebView) rootView.findViewById(R.id.showWebView);

		// JavaScript is on and WebClient is attached, so each page load shows and hides a progress
		// dialog; the view starts hidden.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.WHITE);
		webView.setWebViewClient(new WebClient());
		webView.setVisibility(View.GONE);

		imgSwitchNewMatches = (ImageView) rootView.findViewById(R.id.imgSwitchNewMatches);
		imgSwitchMessage = (ImageView) rootView.findViewById(R.id.imgSwitchMessage);
		imgSwitchMomentLike = (ImageView) rootView.findViewById(R.id.imgSwitchMomentLike);

		imgSwitchNewMatches.setOnClickListener(this);
		imgSwitchMessage.setOnClickListener(this);
		imgSwitchMomentLike.setOnClickListener(this);

		layContact = (RelativeLayout)rootView.findViewById(R.id.layoutContact);
		layPrivacy = (RelativeLayout)rootView.findViewById(R.id.layoutPolicy);
		layTerms = (RelativeLayout) rootView.findViewById(R.id.layoutTermService);

		layContact.setOnClickListener(this);
		layPrivacy.setOnClickListener(this);
		layTerms.setOnClickListener(this);

		layoutLogout = (RelativeLayout) rootView.findViewById(R.id.layoutLogout);
		layoutDelete = (RelativeLayout) rootView.findViewById(R.id.layoutDeleteAcount);

		layoutLogout.setOnClickListener(this);
		layoutDelete.setOnClickListener(this);

		if (preferences.getBoolean("isNewMatches", true))
			imgSwitchNewMatches.setImageResource(R.drawable.toggle_on);
		else
			imgSwitchNewMatches.setImageResource(R.drawable.toggle_off);

		if (preferences.getBoolean("isMessage", true))
			imgSwitchMessage.setImageResource(R.drawable.toggle_on);
		else
			imgSwitchMessage.setImageResource(R.drawable.toggle_off);


		if (preferences.getBoolean("isMomentLike", true))
			imgSwitchMomentLike.setImageResource(R.drawable.toggle_on);
		else
			imgSwitchMomentLike.setImageResource(R.drawable.toggle_off);
	}

	private void setData() {

	}

	/**
	 * Compares the id against each row in turn; an id that matches no branch does nothing.
	 */
	@Override
	public void onClick(View mView) {
		if (mView.getId() == R.id.lblDone) {
		} else if (mView.getId() == R.id.imgSwitchMomentLike) {
			// Each toggle reads an absent key as on, as initDataList draws it, so the first tap
			// turns it off. Each branch writes the key, so later taps just flip the stored value.
			if (preferences.getBoolean("isMomentLike", true)) {
				imgSwitchMomentLike.setImageResource(R.drawable.toggle_off);
				preferences.edit().putBoolean("isMomentLike", false).commit();
			} else {

				imgSwitchMomentLike.setImageResource(R.drawable.toggle_on);
				preferences.edit().putBoolean("isMomentLike", true).commit();
			}
		} else if (mView.getId() == R.id.imgSwitchMessage) {
			if (preferences.getBoolean("isMessage", true)) {
				imgSwitchMessage.setImageResource(R.drawable.toggle_off);
				preferences.edit().putBoolean("isMessage", false).commit();
			} else {

				imgSwitchMessage.setImageResource(R.drawable.toggle_on);
				preferences.edit().putBoolean("isMessage", true).commit();
			}
		} else if (mView.getId() == R.id.imgSwitchNewMatches) {
			if (preferences.getBoolean("isNewMatches", true)) {
				imgSwitchNewMatches.setImageResource(R.drawable.toggle_off);
				preferences.edit().putBoolean("isNewMatches", false).commit();
			} else {
				imgSwitchNewMatches.setImageResource(R.drawable.toggle_on);
				preferences.edit().putBoolean("isNewMatches", true).commit();
			}
		} else if (mView.getId() == R.id.layoutContact) {

			// "message/rfc822" narrows the chooser to apps that handle mail, and createChooser
			// asks for one every time instead of using a saved default.
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent
					.putExtra(android.content.Intent.EXTRA_SUBJECT, "Squat or Not app");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@mail.example" });
			startActivity(Intent.createChooser(emailIntent,
					"Choose an Email client :"));

		} else if (mView.getId() == R.id.layoutPolicy) {

			// Privacy and terms open the same activity; only the "action" extra, "privacy" or
			// "Terms" exactly as written, tells them apart.
			Intent privay = new Intent(activity, PrivacyAndTerms.class);
			privay.putExtra("action", "privacy");
			startActivity(privay);
		} else if (mView.getId() == R.id.layoutTermService) {

			Intent privay = new Intent(activity, PrivacyAndTerms.class);
			privay.putExtra("action", "Terms");
			startActivity(privay);
		} else if (mView.getId() == R.id.layoutLogout) {

			logoutCurrentUser();
		} else if (mView.getId() == R.id.layoutDeleteAcount) {
			delettCurrentUser();
		}
		else if(mView.getId() == R.id.textViewDone){
			// Sends the toggle values as they are now stored; the task finishes the activity once
			// the request ends.
			new updateSettings().execute();
		}
	}


	/**
	 * Shows a non-cancelable confirmation; only "Yes" logs out, and "No" just closes the dialog.
	 */
	private void logoutCurrentUser() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("Logout");
		builder.setMessage("Are you sure you want to logout from this application?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

                        SessionManager mSessionManager = new SessionManager(getActivity());
                        mSessionManager.logoutUser();
                        XmppService.disconnect();


                        // "facebookid" is read here because editor.clear() below erases it, and
                        // the logout request needs it as its only parameter.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        String Fbid = preferences.getString("facebookid","");

                        String[] params = new String[]{Fbid};

                        // The server logout runs in the background while local data is wiped here;
                        // when it returns, its onPostExecute finishes every activity in this
                        // task's affinity.
                        new Logout().execute(params);

                        DatabaseHandler databaseHandler = new DatabaseHandler(activity);
						databaseHandler.deleteUserData();

                        DatabaseHandler db_instance = new DatabaseHandler(getActivity());
                        db_instance.deleteAllDataForTable("messages");

						SharedPreferences.Editor editor = preferences.edit();
						// clear() removes every key in the default preferences, so the toggles
						// fall back to true on the next visit.
						editor.clear();
						editor.commit();
						DatabaseHandler dataBase = new DatabaseHandler(activity);
						dataBase.clearAllData();
						// finish() only marks the activity as finishing; the Session is still
						// closed and LoginNew is still started below.
						activity.finish();
						Session session = Session.getActiveSession();

						AppLog.Log(TAG, "BackGroundTaskForLogout  session "
								+ session);

						// Only a session that is still open has its token cleared; onCreateView
						// made sure an active session exists.
						if (!session.isClosed()) {
							AppLog.Log(
									TAG,
									"BackGroundTaskForLogout  session not close need to cleaar  "
											+ session.getState());
							session.closeAndClearTokenInformation();

						}
						Intent mIntent = new Intent(activity, LoginNew.class);
						startActivity(mIntent);

					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}


	/**
	 * Shows a non-cancelable confirmation; "Yes" passes the stored facebookid to
	 * BackGroundTaskForDeleteAccount.
	 */
	private void delettCurrentUser() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("Delete Account");
		builder.setMessage("Are you sure you want to delete your account?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						// Yes button pressed

						String[] params = new String[] {
								preferences.getString("facebookid", "") };
						new BackGroundTaskForDeleteAccount().execute(params);

					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				// No button pressed
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts a delete request built from the facebookid. On errFlag 0 the background step closes
	 * the Session and wipes local data and preferences, and the UI step logs out and opens
	 * LoginNew. On errFlag 1 it only closes the Session, then shows an alert chosen by errNum.
	 */
	private class BackGroundTaskForDeleteAccount extends
			AsyncTask<String, Void, Void> {
		private Ultilities mUltilities = new Ultilities();
		private String response;
		private boolean responseSuccess;
		private List<NameValuePair> deletuserAccountParameterList;
		private DeleteUserAccountData deleteUserAccountData;

		@Override
		protected Void doInBackground(String... params) {

			// params holds the facebookid read before any preferences are cleared, so clearing
			// them below does not change this request.
			deletuserAccountParameterList = mUltilities
					.getDeleteUserAccountParameter(params);

			AppLog.Log(TAG,
					"BackGroundTaskForDeleteAccount  deletuserAccountParameterList "
							+ deletuserAccountParameterList);

			response = mUltilities.makeHttpRequest(
					Constant.deleteUserAccount_url, "POST",
					deletuserAccountParameterList);

			Log.w(TAG, "BackGroundTaskForDeleteAccount  response " + response);

			Gson gson = new Gson();

			// Gson yields null for a null or empty response; nothing is then wiped here.
			deleteUserAccountData = gson.fromJson(response,
					DeleteUserAccountData.class);
			if (deleteUserAccountData == null)
				return null;

			// Closes the Session and wipes local data off the main thread; the screen change waits
			// for onPostExecute.
			if (deleteUserAccountData.getErrFlag() == 0) {

				Session session = Session.getActiveSession();

				AppLog.Log(TAG, "BackGroundTaskForLogout  session " + session);

				if (!session.isClosed()) {

					AppLog.Log(
							TAG,
							"BackGroundTaskForLogout  session not close need to cleaar  "
									+ session.getState());
					session.closeAndClearTokenInformation();

				}

				DatabaseHandler databaseHandler = new DatabaseHandler(activity);
				databaseHandler.deleteUserData();

				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();

				DatabaseHandler dataBase = new DatabaseHandler(activity);
				dataBase.clearAllData();

			} else if (deleteUserAccountData.getErrFlag() == 1) {

				Session session = Session.getActiveSession();

				AppLog.Log(TAG, "BackGroundTaskForLogout  session " + session);

				if (!session.isClosed()) {

					AppLog.Log(
							TAG,
							"BackGroundTaskForLogout  session not close need to cleaar  "
									+ session.getState());
					session.closeAndClearTokenInformation();
				}

			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A failure to build or show the dialog is only logged, so the request still runs.
			try {
				mDialog = mUltilities.GetProcessDialog(activity);
				mDialog.setMessage("Please wait..");
				mDialog.setCancelable(true);
				mDialog.show();

			} catch (Exception e) {
				AppLog.Log(TAG, "BackGroundTaskForLogout onPreExecute Exception "
						+ e);
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// If the response was empty, deleteUserAccountData is null, so getErrFlag throws
				// and the catch below only logs it; the user stays on this screen.
				mDialog.dismiss();

				if (deleteUserAccountData.getErrFlag() == 0) {
                    SessionManager mSessionManager = new SessionManager(activity);
                    mSessionManager.logoutUser();
                    XmppService.disconnect();

					Intent intent = new Intent(activity, LoginNew.class);
					// Closing all the Activities
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Starting Login Activity
					startActivity(intent);
					activity.finish();

				} else if (deleteUserAccountData.getErrFlag() == 1
						&& deleteUserAccountData.getErrNum() == 62) {

					ErrorMessage("Alert", deleteUserAccountData.getErrMsg());
				} else if (deleteUserAccountData.getErrFlag() == 1
						&& deleteUserAccountData.getErrNum() == 31) {

					ErrorMessageInvalidSessionTOken("Alert",
							deleteUserAccountData.getErrMsg());
				}

			} catch (Exception e) {
				AppLog.Log(TAG,
						"BackGroundTaskForLogout onPostExecute Exception " + e);
			}

		}
	}

	/**
	 * Posts the facebookid to the logout endpoint; the reply is only logged, and whatever it
	 * holds, onPostExecute finishes every activity in the task affinity.
	 */
	private class Logout extends AsyncTask<String, Void, String>{

		private List<NameValuePair> getuserparameter;

		@Override
		protected String doInBackground(String... params) {

			getuserparameter = new ArrayList<NameValuePair>();

			getuserparameter.add(new BasicNameValuePair("ent_user_fbid", params[0]));

			Ultilities mUltilities = new Ultilities();
			String result = mUltilities.makeHttpRequest(Constant.logout_url,
					"POST", getuserparameter);

			// A failed request gives a null result, logged as "null" (Log.e rejects a null message).
			Log.e("result", "" + result);

			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			activity.finishAffinity();

		}
	}

	/**
	 * Non-cancelable alert whose button only dismisses it, so the user stays on this screen.
	 */
	private void ErrorMessage(String title, String Message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(Message);
		alertDialog.setPositiveButton(
				getResources().getString(R.string.okbuttontext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = alertDialog.create();
		alert.setCancelable(false);
		alert.show();

	}

	/**
	 * Non-cancelable alert; OK logs out through SessionManager, opens LoginUsingFacebook over a
	 * cleared top and finishes the host activity.
	 */
	private void ErrorMessageInvalidSessionTOken(String title, String Message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(Message);
		alertDialog.setPositiveButton(
				getResources().getString(R.string.okbuttontext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						SessionManager mSessionManager = new SessionManager(activity);
						mSessionManager.logoutUser();

						Intent intent = new Intent(activity, LoginUsingFacebook.class);
						// Closing all the Activities
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// Starting Login Activity
						startActivity(intent);
						activity.finish();

						dialog.dismiss();
					}
				});

		AlertDialog alert = alertDialog.create();
		alert.setCancelable(false);
		alert.show();

	}

	/**
	 * Facebook SESSION CODE
	 * */


	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * Ignores every state change; it is the object passed to restoreSession, addCallback and
		 * removeCallback.
		 */
		@Override
		public void call(Session session, SessionState state,
						 Exception exception) {
		}
	}

	/**
	 * A field initializer, so it is already set when onCreateView passes it to restoreSession.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public void onStart() {
		super.onStart();

		// The callback is added only when online, while onStop removes it either way.
		if (cd.isConnectingToInternet()) {
			Session.getActiveSession().addCallback(statusCallback);
		} else {
			Toast.makeText(activity, "No Internet", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results to the active Session so any login flow it started from this screen can
		// complete.
		Session.getActiveSession().onActivityResult(activity, requestCode,
				resultCode, data);

	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		Session session = Session.getActiveSession();
		// Writes the session into the bundle that onCreateView later passes to restoreSession.
		Session.saveSession(session, savedState);

	}

	/**
	 * Builds a dialog without a title that shows content, but does not show it; the caller must
	 * call show() on the result.
	 */
	public Dialog showUserDetailPopup(final String content) {

		final Dialog dialogs = new Dialog(activity);
		dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogs.setContentView(R.layout.pupup_dialog);
		// A transparent window background, so only the layout's own background is visible.
		dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView con = (TextView) dialogs
                .findViewById(R.id.content);
		con.setText(content);

		return dialogs;
	}

	//********************************************************//

	private class getSettings extends AsyncTask<String, Void, Void> {

		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		String errFlag, message, notification_new_matches, notification_messages, notification_moment_likes,pic;
		HttpClient httpclient;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = mUltilities.GetProcessDialog(activity);
				// The dialog is only created and made non-cancelable here; onPostExecute dismisses
				// it only if isShowing() is true.
				dialog.setCancelable(false);

			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);

			}
		}

		@Override
		protected Void doInBackground(String... params) {

			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.get_setting_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", preferences.getString("facebookid","")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse res = httpclient.execute(httppost);
				String respo = EntityUtils.toString(res.getEntity());
				Log.w("Get Settings  ", "" + respo);

				JSONObject jobject = new JSONObject(respo);
                // A reply without "setting" throws JSONException, leaving all three fields null
                // and the switches as initDataList drew them.
                JSONObject obj = jobject.getJSONObject("setting");

                notification_new_matches = obj.getString("notification_new_matches");
                notification_messages = obj.getString("notification_messages");
                notification_moment_likes = obj.getString("notification_moment_likes");

				// errFlag is read only after the three settings, so a missing errFlag still leaves
				// them parsed.
				errFlag = jobject.getString("errFlag");


				if (errFlag.equals("0")) {

					message = jobject.getString("errMsg");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
                // Example: "1" draws on and stores true, and "0" draws off and stores false. A
                // null field throws NPE, which the empty catch swallows; if only
                // "notification_messages" is missing, new matches is updated and the other two
                // keep their earlier state.
                if (notification_new_matches.equals("1")) {
                    imgSwitchNewMatches.setImageResource(R.drawable.toggle_on);
                    preferences.edit().putBoolean("isNewMatches", true).commit();
                } else {
                    imgSwitchNewMatches.setImageResource(R.drawable.toggle_off);
                    preferences.edit().putBoolean("isNewMatches", false).commit();
                }

                if (notification_messages.equals("1")) {
                    imgSwitchMessage.setImageResource(R.drawable.toggle_on);
                    preferences.edit().putBoolean("isMessage", true).commit();
                } else {
                    imgSwitchMessage.setImageResource(R.drawable.toggle_off);
                    preferences.edit().putBoolean("isMessage", false).commit();
                }

                if (notification_moment_likes.equals("1")) {
                    imgSwitchMomentLike.setImageResource(R.drawable.toggle_on);
                    preferences.edit().putBoolean("isMomentLike", true).commit();
                } else {
                    imgSwitchMomentLike.setImageResource(R.drawable.toggle_off);
                    preferences.edit().putBoolean("isMomentLike", false).commit();
                }
			} catch (Exception e) {
			}

			if (!isResponseSuccess) {
				AlertDialogManager.errorMessage(activity, "Alert",
						"Request timeout");
			}

		}
	}

	/**
	 * Posts the facebookid and the stored toggles as "1"/"0" form fields to the update endpoint,
	 * then finishes the host activity whatever the reply.
	 */
	private class updateSettings extends AsyncTask<String, Void, Void> {

		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		String errFlag, message, notification_new_matches, notification_messages, notification_moment_likes,pic;
		HttpClient httpclient;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = mUltilities.GetProcessDialog(activity);
				dialog.setCancelable(false);
				dialog.show();

			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);

			}
		}

		@Override
		protected Void doInBackground(String... params) {

			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.update_setting_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", preferences.getString("facebookid","")));

			// A key that was never written counts as true and is sent as "1", matching how
			// initDataList draws it.
			if (preferences.getBoolean("isNewMatches", true))
				nameValuePairs.add(new BasicNameValuePair("notification_new_matches", "1"));
			else
				nameValuePairs.add(new BasicNameValuePair("notification_new_matches", "0"));

			if (preferences.getBoolean("isMessage", true))
				nameValuePairs.add(new BasicNameValuePair("notification_messages", "1"));
			else
				nameValuePairs.add(new BasicNameValuePair("notification_messages", "0"));

			if (preferences.getBoolean("isMessage", true))
				nameValuePairs.add(new BasicNameValuePair("notification_moment", "1"));
			else
				nameValuePairs.add(new BasicNameValuePair("notification_moment", "0"));

			if (preferences.getBoolean("isMomentLike", true))
				nameValuePairs.add(new BasicNameValuePair("notification_moment_likes", "1"));
			else
				nameValuePairs.add(new BasicNameValuePair("notification_moment_likes", "0"));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse res = httpclient.execute(httppost);
				String respo = EntityUtils.toString(res.getEntity());
				Log.w("Update Settings", respo);

				// The parsed errFlag and message only fill fields; nothing in onPostExecute
				// depends on them.
				JSONObject jobject = new JSONObject(respo);

				errFlag = jobject.getString("errFlag");
				if (errFlag.equals("0")) {

					message = jobject.getString("errMsg");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();

			} catch (Exception e) {
			}

			if (!isResponseSuccess) {
				AlertDialogManager.errorMessage(activity, "Alert",
						"Request timeout");
			}

			// Runs after the dialog is dismissed, whether the request succeeded, failed or threw.
			activity.finish();

		}
	}

	/**
	 * Shows a progress dialog for each page load in the settings WebView and keeps every link
	 * inside it.
	 */
	public class WebClient extends WebViewClient {

		private Ultilities mUltilities = new Ultilities();

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Each page start makes a new dialog in the shared mDialog; onPageFinished dismisses
			// whichever dialog mDialog holds at that moment.
			mDialog = mUltilities.GetProcessDialog(activity);
			mDialog.setMessage("Please wait..");
			mDialog.setCancelable(true);
			mDialog.show();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loads every link in this same WebView; returning true tells the WebView the app has
			// handled the URL, so no external browser opens.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			mDialog.dismiss();
			super.onPageFinished(view, url);
		}

	}

}
