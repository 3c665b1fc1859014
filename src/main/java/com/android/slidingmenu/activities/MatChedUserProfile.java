/*
 * Shows a matched user's profile. On create it checks connectivity, wires the views and starts a
 * background POST that loads the profile, then fills a swipeable image gallery with page dots and
 * sets the name, age, status, last-active time and description. After the profile arrives it asks
 * for location updates and turns the first fix into a distance label. The like/dislike buttons and
 * the report panel each send a background POST built from the stored own and matched Facebook ids,
 * and an accepted like or dislike closes the screen. A like/dislike prompt slides up after 8
 * seconds without interaction and swaps its halves every 3 seconds until the static
 * doNotShowPopUpAgain flag stops it.
 */
package com.android.slidingmenu.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.gson.Gson;
import com.melletix.R;
import com.melletix.melletix.pojo.GellaryData;
import com.melletix.melletix.pojo.InviteActionData;
import com.melletix.melletix.pojo.userProFileData;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.ExtendedGallery;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.melletix.utility.UltilitiesDate;
import com.midetec.appcore.media_stream.MediaStreamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

public class MatChedUserProfile extends Activity implements View.OnClickListener, LocationListener {
	private static final String TAG = "MatChedUserProfile";

	/**
	 * Static, so it is shared by every instance of this screen and stays set until the process
	 * ends. Once true, no later instance schedules the prompt.
	 */
	static Boolean doNotShowPopUpAgain = false;
	private static String mDebugTag = "MatChedUserProfile";
	private static boolean mDebugLog = true;
	private ExtendedGallery imageExtendedGallery;
	private ImageAdapterForGellary mAdapterForGellary;
	private ArrayList<GellaryData> imageList;
	private ProgressDialog mDialog;
	/**
	 * Filled by Ultilities in onCreate. Index 1 is used as the width and index 0 as the height of
	 * the centred layout params built there.
	 */
	private int[] imageHeightandWIdth;
	private userProFileData mUserProFileData;
	private RelativeLayout.LayoutParams layoutParams;

	Button img_report_menu;

	private LinearLayout image_count;
	/**
	 * One dot per gallery image, rebuilt each time the profile loads. count holds its length so
	 * the selection listener never indexes past it. Before the profile arrives count is 0 and only
	 * the selected position is coloured.
	 */
	private TextView[] page_text;
	private int count;
	private ImageView likeButton;
	private ImageView closePopUp;
	private ImageView dislikebutton11;
	private TextView viewMatchedProfiletextview;
	private TextView usernametextivew;
	private TextView ueragetextviw;
	private TextView distancetextview;
	private TextView activetimetextview;
	private TextView statusTextView;
	private TextView questionTextView;
	private TextView abouttextview;
	private TextView abouttextviewvalues;
	private RelativeLayout Aboutuseragelayout;
	private RelativeLayout popup_report;
	private Button likeButtonPopup;
	private Button dislikeButtonPopup;
	Button likeButton1;
	Button dislikeButton;
	private RelativeLayout likedislikelayout;
	private RelativeLayout likedislikebuttonlayout;
	private RelativeLayout likelayout1;
	private RelativeLayout dislikelayout1;
	ImageView backIcon;
	ImageView settingIcon;
	CheckBox doNotShowCheckBox;
	private RelativeLayout dislikelayout;
	private RelativeLayout PupupLayout;
	private RelativeLayout likelayout;
	/**
	 * Drives the prompt's like/dislike swap off the main thread. slideUpDown replaces it on each
	 * call, and every path that closes the prompt cancels it.
	 */
	Timer timer;
	Handler handler;
	Runnable slideRunnable;
	private TextView txt_report, txt_cancel;
	private SharedPreferences preferences;
	private TextView dontShowPopUp;

	/**
	 * Makes only the first location fix update the distance label. Later fixes are ignored for the
	 * life of this instance.
	 */
	private boolean gotMyLocation = false;

	private ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.matcheduserprofile);

		// When offline only a toast is shown and no views are looked up or wired. onResume and
		// onBackPressed therefore check their view fields for null first.
		cd = new ConnectionDetector(this);
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(MatChedUserProfile.this, "No Internet",
					Toast.LENGTH_SHORT).show();
		} else {

			preferences = PreferenceManager
					.getDefaultSharedPreferences(MatChedUserProfile.this);

			initLayoutResource();
			imageList = new ArrayList<GellaryData>();
			mAdapterForGellary = new ImageAdapterForGellary(
					MatChedUserProfile.this, imageList);
			imageExtendedGallery.setAdapter(mAdapterForGellary);
			// Extract Image Width and Height Dynamically
			Ultilities mUltilities = new Ultilities();
			imageHeightandWIdth = mUltilities
					.getImageHeightAndWidthForProfileGellary(MatChedUserProfile.this);
			// Opened from chat, the like/dislike bar is hidden and the static flag is set, so the
			// prompt is never scheduled here or on any later profile screen in this process.
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				if (mBundle.getBoolean(Constant.isFromChatScreen) == true) {
					likedislikelayout.setVisibility(View.GONE);
					doNotShowPopUpAgain = true;

				}
			}
			likeButton.setOnClickListener(MatChedUserProfile.this);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					imageHeightandWIdth[1], imageHeightandWIdth[0]);

			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			layoutParams = mUltilities
					.getRelativelayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams
					.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 5, 0, 0);

			layoutParams = mUltilities
					.getRelativelayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams
					.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 5, 0, 0);

			// Checked again with the application context. If offline at this point, getUserProfile
			// is skipped and a connection alert is shown instead.
			cd = new ConnectionDetector(getApplicationContext());
			if (cd.isConnectingToInternet()) {
				getUserProfile();
			} else {
				AlertDialogManager
						.internetConnetionErrorAlertDialog(MatChedUserProfile.this);
			}

			// Greys every dot, then lightens the one for the selected image. For example, with 3
			// images and pos 1, dots 0 and 2 are grey and dot 1 is light grey.
			imageExtendedGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							for (int i = 0; i < count; i++) {
								page_text[i].setTextColor(Color.GRAY);
							}
							page_text[pos].setTextColor(Color.LTGRAY);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			popup_report = (RelativeLayout) findViewById(R.id.popup_report);
			PupupLayout = (RelativeLayout) findViewById(R.id.PupupLayout);
			txt_cancel = (TextView) findViewById(R.id.txt_cancel);
			likelayout = (RelativeLayout) findViewById(R.id.likelayout);
			dislikelayout = (RelativeLayout) findViewById(R.id.dislikelayout);
			closePopUp = (ImageView) findViewById(R.id.closePopUp);
			dontShowPopUp = (TextView) findViewById(R.id.dontShowPopUp);
			likeButtonPopup = (Button) findViewById(R.id.likeButtonPopup);
			dislikeButtonPopup = (Button) findViewById(R.id.dislikeButtonPopup);
			likelayout1 = (RelativeLayout) findViewById(R.id.likelayout1);
			dislikelayout1 = (RelativeLayout) findViewById(R.id.dislikelayout1);
			doNotShowCheckBox = (CheckBox) findViewById(R.id.doNotShowCheckBox);
			settingIcon = (ImageView) findViewById(R.id.settingIcon);
			backIcon = (ImageView) findViewById(R.id.backIcon);
			likeButton1 = (Button) findViewById(R.id.likeButton1);
			img_report_menu = (Button) findViewById(R.id.img_report_menu);
			dislikeButton = (Button) findViewById(R.id.dislikeButton);
			dislikebutton11 = (ImageView) findViewById(R.id.dislikebutton11);

			settingIcon.setOnClickListener(this);
			backIcon.setOnClickListener(this);

			likeButtonPopup.setOnClickListener(this);

			dislikeButtonPopup.setOnClickListener(this);

			likeButton1.setOnClickListener(this);
			dislikeButton.setOnClickListener(this);
			dislikebutton11.setOnClickListener(this);
			img_report_menu.setOnClickListener(this);
			txt_report.setOnClickListener(this);
			txt_cancel.setOnClickListener(this);

			// The handler is created on the main thread, so slideRunnable and slideUpDown run
			// there. A null handler means onCreate took the offline path.
			handler = new Handler();
			slideRunnable = new Runnable() {
				@Override
				public void run() {
					slideUpDown();
				}
			};

			// With the flag clear, the prompt first appears 8 s after creation unless
			// onUserInteraction pushes it back.
			if (!doNotShowPopUpAgain)
				startHandler();
		}
	}

	/**
	 * Removes only pending posts of slideRunnable. A Timer that is already running is not touched.
	 */
	public void stopHandler() {
		handler.removeCallbacks(slideRunnable);
	}

	/**
	 * Every touch or key event resets the 8 s countdown, so the prompt appears only after 8 s with
	 * no interaction. It is skipped when offline (handler null) or when the prompt has been turned
	 * off.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (!doNotShowPopUpAgain && handler != null) {
			Log.e(TAG, "Handler started again");
			stopHandler();
			startHandler();
		}
	}

	/**
	 * Schedules a single run of slideUpDown. Nothing reposts it automatically, so it repeats only
	 * when onUserInteraction restarts it.
	 */
	public void startHandler() {
		handler.postDelayed(slideRunnable, 8000);
	}

	/**
	 * Toggles the prompt panel. Each call cancels the previous Timer and starts a new one that swaps
	 * the like and dislike halves every 3 s, first after 3 s. The popup buttons, the close icon,
	 * Back and onDestroy cancel the Timer held in this field.
	 */
	public void slideUpDown() {
		// The old Timer is cancelled before a new one is made, so at most one swap schedule runs
		// at a time.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				slideLikeDisLike();
			}
		}, TimeUnit.SECONDS.toMillis(3), TimeUnit.SECONDS.toMillis(3));

		// If the panel is hidden it slides up with the like half showing. If it is already
		// visible, it slides down instead. The new Timer keeps swapping halves in either case.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PupupLayout.getVisibility() == View.GONE) {
					// slide up
					Animation slide = AnimationUtils.loadAnimation(
							MatChedUserProfile.this, R.anim.bottom_up);
					PupupLayout.setVisibility(View.VISIBLE);
					PupupLayout.startAnimation(slide);

					likelayout.setVisibility(View.VISIBLE);
					dislikelayout.setVisibility(View.GONE);

				} else {
					// slide down
					Animation slide = AnimationUtils.loadAnimation(
							MatChedUserProfile.this, R.anim.bottom_down);
					PupupLayout.startAnimation(slide);
					PupupLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Called from the Timer thread, so all view changes go through runOnUiThread. The animation is
	 * loaded here and started inside the posted runnable.
	 */
	public void slideLikeDisLike() {
		final Animation slide = AnimationUtils.loadAnimation(this,
				R.anim.bottom_up);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Alternates the halves. When like is visible, dislike slides up with bottom_up
				// and like hides. Otherwise like returns with bottom_down and dislike hides.
				if (likelayout.getVisibility() == View.VISIBLE) {
					// slide up
					dislikelayout.setVisibility(View.VISIBLE);
					dislikelayout.startAnimation(slide);

					likelayout.setVisibility(View.GONE);
				} else {
					Animation slide1 = AnimationUtils.loadAnimation(
							MatChedUserProfile.this, R.anim.bottom_down);
					likelayout.setVisibility(View.VISIBLE);
					likelayout.startAnimation(slide1);
					dislikelayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Offline, onCreate set up no views, so there is nothing to wire.
		if (closePopUp == null)
			return;
		// Closing the prompt always stops the swap Timer. Only with the checkbox ticked does it
		// also set the static flag and drop the pending 8 s post, so the prompt can return after
		// the next idle period if the box is clear.
		closePopUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PupupLayout.setVisibility(View.GONE);
				timer.cancel();
				if (doNotShowCheckBox.isChecked()) {
					doNotShowPopUpAgain = true;
					stopHandler();
				}
			}
		});
	}

	// Initialize View Resource.
	private void initLayoutResource() {
		// Looks up the views that the profile task fills in. Must run before the gallery adapter
		// is set and before the profile task posts its UI update.
		viewMatchedProfiletextview = (TextView) findViewById(R.id.viewMatchedProfiletextview);
		likeButton = (ImageView) findViewById(R.id.likeButton);
		imageExtendedGallery = (ExtendedGallery) findViewById(R.id.imageExtendedGallery);
		image_count = (LinearLayout) findViewById(R.id.image_count);
		usernametextivew = (TextView) findViewById(R.id.usernametextivew);
		ueragetextviw = (TextView) findViewById(R.id.ueragetextviw);
		distancetextview = (TextView) findViewById(R.id.distancetextview);
		activetimetextview = (TextView) findViewById(R.id.activetimetextview);
		statusTextView = (TextView) findViewById(R.id.txtMatchedUserStatus);
		questionTextView = (TextView) findViewById(R.id.questiontextview);
		abouttextview = (TextView) findViewById(R.id.abouttextview);
		Aboutuseragelayout = (RelativeLayout) findViewById(R.id.Aboutuseragelayout);
		// Hidden until the profile turns out to have a non-empty description.
		Aboutuseragelayout.setVisibility(View.GONE);
		likedislikebuttonlayout = (RelativeLayout) findViewById(R.id.likedislikebuttonlayout);
		likedislikelayout = (RelativeLayout) findViewById(R.id.likedislikelayout);

		abouttextviewvalues = (TextView) findViewById(R.id.abouttextviewvalues);
		txt_report = (TextView) findViewById(R.id.txt_report);

		Typeface font1 = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaInseratLTStd-Roman.otf");
		Typeface font2 = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaLTStd-Light.otf");
		Typeface font3 = Typeface.createFromAsset(getAssets(),
				"fonts/avenirroman.otf");

		txt_report.setTypeface(font3);

	}

	/**
	 * Get User profile data from server.
	 */
	private void getUserProfile() {

		// Reads the matched user's Facebook id from the session. A null or empty id shows an alert
		// whose OK button closes this screen, and no request is sent.
		SessionManager mSessionManager = new SessionManager(
				MatChedUserProfile.this);
		String macheduserFacebookid = mSessionManager
				.getMatchedUserFacebookId();

		AppLog.Log(TAG, "Matched UserFacebook ID:" + macheduserFacebookid);

		String mDeviceToken = Ultilities.getDeviceId(MatChedUserProfile.this);

		if (macheduserFacebookid != null && macheduserFacebookid.length() > 0) {
			String[] userProfileInfo = { macheduserFacebookid };

			new BackGroundTaskForUserProfile().execute(userProfileInfo);
		} else {
			ErrorMessageMandetoryFiledMissing(
					getResources().getString(R.string.alert),
					getResources().getString(R.string.retriedmessage));
		}

	}

	/**
	 * Only the first call does any work. Location updates are requested only after the profile has
	 * loaded, so mUserProFileData is set by then.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		if (gotMyLocation == false) {
			gotMyLocation = true;
			SessionManager mSessionManager = new SessionManager(
					MatChedUserProfile.this);
			String DistanceUinit;
			boolean isMi = false;
			// Any stored unit other than exactly "Km" is treated as miles. The label reads
			// "<distance> Km away" or "<distance> Mi away", with the number taken from
			// mUserProFileData.getDistance.
			if (mSessionManager.getDistaceUnit().equals("Km")) {
				DistanceUinit = "Km";
			} else {
				DistanceUinit = "Mi";
				isMi = true;
			}

			distancetextview.setText(mUserProFileData.getDistance(isMi, loc)
					+ " " + DistanceUinit + " away");
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the prompt's timers and the location updates the profile asked for.
		if (handler != null)
			stopHandler();
		if (timer != null)
			timer.cancel();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(this);
	}

	/**
	 * Hands every activity result to the active Facebook Session so that a login flow started
	 * through it can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Stores the active Facebook Session in the saved state bundle along with the activity's own
	 * state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Each id is tested in its own if, not an else-if chain, and each branch handles one view. The
	 * plain likeButton and dislikebutton11 only close the screen and send nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.likeButton) {
			finish();

		}
		if (v.getId() == R.id.dislikebutton11) {
			finish();

		}

		// "1" sends a like and "2" a dislike. These are the only two action codes passed to
		// likeMatchedUser.
		if (v.getId() == R.id.likeButton1) {
			likeMatchedUser("1");

		}
		if (v.getId() == R.id.dislikeButton) {
			likeMatchedUser("2");
		}

		// Answering through the prompt sends the action, closes the prompt and turns it off for
		// the rest of the process, whatever the checkbox says.
		if (v.getId() == R.id.likeButtonPopup) {
			likeMatchedUser("1");
			PupupLayout.setVisibility(View.GONE);
			timer.cancel();
			doNotShowPopUpAgain = true;
			stopHandler();
		}
		// Opens the report panel only if it is hidden. The label uses the name text up to its
		// first comma, so "X," gives "Report X". The prompt halves are also reset to like.
		if (v.getId() == R.id.img_report_menu) {
			if (popup_report.getVisibility() == View.GONE) {
				Animation slide = AnimationUtils.loadAnimation(
						MatChedUserProfile.this, R.anim.bottom_up);

				txt_report.setText("Report "
						+ usernametextivew.getText().toString().split(",")[0]);

				popup_report.setVisibility(View.VISIBLE);
				popup_report.startAnimation(slide);

				likelayout.setVisibility(View.VISIBLE);
				dislikelayout.setVisibility(View.GONE);

			}
		}
		// The report is sent only when online. Otherwise a connection alert is shown and the panel
		// stays open.
		if (v.getId() == R.id.txt_report) {
			cd = new ConnectionDetector(getApplicationContext());
			if (cd.isConnectingToInternet()) {
				reportMatchedUser();
			} else {
				AlertDialogManager
						.internetConnetionErrorAlertDialog(MatChedUserProfile.this);
			}
		}
		if (v.getId() == R.id.txt_cancel) {
			if (popup_report.getVisibility() == View.VISIBLE) {
				Animation slide = AnimationUtils.loadAnimation(
						MatChedUserProfile.this, R.anim.bottom_down);
				popup_report.startAnimation(slide);
				popup_report.setVisibility(View.GONE);
			}
		}
		if (v.getId() == R.id.dislikeButtonPopup) {
			likeMatchedUser("2");
			PupupLayout.setVisibility(View.GONE);
			timer.cancel();
			doNotShowPopUpAgain = true;
			stopHandler();
		}
		// Both icons go through onBackPressed, so a visible prompt is closed first instead of
		// leaving the screen.
		if (v.getId() == R.id.settingIcon) {
			onBackPressed();
		}
		if (v.getId() == R.id.backIcon) {
			onBackPressed();
		}

	}

	/**
	 * Sends two parameters, in order: the own Facebook id from default preferences (or "" if
	 * absent) and the matched user's id from the session.
	 */
	private void reportMatchedUser() {

		SessionManager mSessionManager = new SessionManager(
				MatChedUserProfile.this);
		String fbtoken = mSessionManager.getUserToken();
		String mDeviceToken = Ultilities.getDeviceId(MatChedUserProfile.this);
		String MatchedUserFacebookId = mSessionManager
				.getMatchedUserFacebookId();

		String[] reportParameters = { preferences.getString("facebookid",
				""), MatchedUserFacebookId };

		new BackGroundTaskForReportAction()
				.execute(reportParameters);
	}

	/**
	 * Send invite response (LIKE/DISLIKE) to server
	 * 
	 * @param userAction
	 */
	private void likeMatchedUser(String userAction) {
		// The parameter order is own Facebook id (or "" if absent), matched user's id, then the
		// action code. The background task turns these into the POST body.
		SessionManager mSessionManager = new SessionManager(
				MatChedUserProfile.this);

		String fbtoken = mSessionManager.getUserToken();
		String mDeviceToken = Ultilities.getDeviceId(MatChedUserProfile.this);
		String MatchedUserFacebookId = mSessionManager
				.getMatchedUserFacebookId();

		String[] inviteresponseParameters = { preferences.getString("facebookid",
				""), MatchedUserFacebookId, userAction };

		new BackGroundTaskForInviteAction()
				.execute(inviteresponseParameters);
	}

	/**
	 * Posts a report of the matched user and shows the outcome in a dialog that is closed with its
	 * OK button.
	 */
	private class BackGroundTaskForReportAction extends
			AsyncTask<String, Void, Void> {
		/**
		 * The report reply is parsed like the like/dislike reply: success is shown only for flag 0,
		 * an error for any other reply or none.
		 */
		private List<NameValuePair> reportParamList;
		private Ultilities mUltilities;
		private String reportResponse;
		private InviteActionData mActionData;

		public BackGroundTaskForReportAction() {
			mUltilities = new Ultilities();
		}

		/**
		 * A failed request or unparsable reply is caught here and leaves mActionData null, which
		 * onPostExecute reports as a server error.
		 */
		@Override
		protected Void doInBackground(final String... reportParameters) {
			try {

				reportParamList = mUltilities
						.getReportActionParameter(reportParameters);

				reportResponse = mUltilities.makeHttpRequest(
						Constant.reportaction_url, "POST",
						reportParamList);

				Gson gson = new Gson();
				mActionData = gson.fromJson(reportResponse,
						InviteActionData.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The progress dialog is stored in the activity-wide mDialog field, replacing any dialog a
		 * previous task left there. The user can cancel it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = mUltilities.GetProcessDialog(MatChedUserProfile.this);
			mDialog.setMessage("Please wait..");
			mDialog.setCancelable(true);
			mDialog.show();
		}

		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			try {
				mDialog.dismiss();

				if (mActionData != null && mActionData.getErrFlag() == 0) {
					ErrorMessage("Success", "Report send successful!");
				} else {
					ErrorMessage("alrte",
							"sorry Server Error! Please try again after sometime!");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts a like or dislike. An accepted reply records success in the session and closes the
	 * screen.
	 */
	private class BackGroundTaskForInviteAction extends
			AsyncTask<String, Void, Void> {
		private List<NameValuePair> inviteactionparamlist;
		private Ultilities mUltilities;
		private InviteActionData mActionData;

		private String inviteActionResponse;

		public BackGroundTaskForInviteAction() {
			mUltilities = new Ultilities();
		}

		/**
		 * Any exception is only printed, which leaves mActionData null for onPostExecute.
		 */
		@Override
		protected Void doInBackground(final String... inviteaction) {
			try {
				inviteactionparamlist = mUltilities
						.getInviteActionParameter(inviteaction);

				inviteActionResponse = mUltilities.makeHttpRequest(
						Constant.inviteaction_url, "POST",
						inviteactionparamlist);

				Gson gson = new Gson();
				mActionData = gson.fromJson(inviteActionResponse,
						InviteActionData.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = mUltilities.GetProcessDialog(MatChedUserProfile.this);
			mDialog.setMessage("Please wait..");
			mDialog.setCancelable(true);
			mDialog.show();
		}

		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			try {
				// If the request failed, mActionData is null and the first check below throws. The
				// catch only prints it, so no dialog is shown and the screen stays open.
				mDialog.dismiss();

				// Error 29 with flag 0 means the action was accepted, and it is stored in the
				// session and the screen closes. Error 37 with flag 1 carries a message from the
				// server. Anything else gets a generic error. On an error the screen stays open.
				if (mActionData.getErrNum() == 29
						&& mActionData.getErrFlag() == 0) {
					SessionManager mSessionManager = new SessionManager(
							MatChedUserProfile.this);
					mSessionManager.isInviteActionSucess(true);

					finish();

				} else if (mActionData.getErrNum() == 37
						&& mActionData.getErrFlag() == 1) {

					ErrorMessage("alrte", mActionData.getErrMsg());
				} else {

					ErrorMessage("alrte",
							"sorry Server Error! Please try again after sometime!");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ImageAdaptar for show Image Gellary
	 * 
	 */
	private class ImageAdapterForGellary extends ArrayAdapter<GellaryData> {
		/**
		 * Shows one gallery image per GellaryData. Image loading is handed to MediaStreamManager
		 * with the item's URL.
		 */
		Activity mActivity;
		private LayoutInflater mInflater;
		private Ultilities mUltilities = new Ultilities();
		private int[] imageheightandWidth = mUltilities
				.getImageHeightAndWidthForGellary(MatChedUserProfile.this);

		public ImageAdapterForGellary(Activity context,
				List<GellaryData> objects) {
			super(context, R.layout.galleritem, objects);
			this.mActivity = context;
			mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return super.getCount();

		}

		@Override
		public GellaryData getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * Reuses convertView and its ViewHolder when given one, so the layout is inflated only for
		 * new views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.galleritem, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image view's id is set to the position, so a recycled view carries the id of the
			// item it currently shows.
			holder.imageview.setId(position);

			try {
				// A failure to queue the image is printed and the view is returned without a new
				// image.
				MediaStreamManager.manager.addRequest(holder.imageview,
						getItem(position).getImageUrl());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			ImageView imageview;
		}
	}

	/**
	 * Background Thread for Get User Profile
	 * 
	 */
	private class BackGroundTaskForUserProfile extends
			AsyncTask<String, Void, Void> {
		/**
		 * Loads the matched profile on a background thread, fills imageList there, then posts all
		 * view updates to the UI thread from doInBackground itself.
		 */
		Ultilities mUltilities = new Ultilities();
		private String getProfileResponse;
		private List<NameValuePair> userProfileNameValuePairList;
		private GellaryData mGellaryData;

		@Override
		protected Void doInBackground(String... getUserProfuleParameters) {

			try {
				userProfileNameValuePairList = mUltilities
						.getUserProfileParameter(getUserProfuleParameters);
				// The reply is logged and parsed into the activity-wide mUserProFileData. A parse
				// failure or null result jumps to the outer catch, which logs it, and no UI update
				// is posted.
				getProfileResponse = mUltilities.makeHttpRequest(
						Constant.getProfile_url, "POST",
						userProfileNameValuePairList);
				Log.w("BckTaskUserProResponse ", getProfileResponse);

				Gson gson = new Gson();
				mUserProFileData = gson.fromJson(getProfileResponse,
						userProFileData.class);

				Log.i("MATT", getProfileResponse);
				Log.i("MATT", "LatLng: " + mUserProFileData.getLatitude() + ", " + mUserProFileData.getLongitude());

				try {
					// Only non-blank URLs are added. An empty array adds one default image. A
					// non-empty array whose entries are all blank adds nothing.
					String[] galleryImages = mUserProFileData.getImages();

					for (int i = 0; i < galleryImages.length; i++) {

						if (!galleryImages[i].trim().isEmpty()) {
							mGellaryData = new GellaryData();
							Log.e("ImageIf Path:", galleryImages[i]);
							mGellaryData.setImageUrl(galleryImages[i]);
							imageList.add(mGellaryData);
						}

						Log.e("ImageFor Path:", galleryImages[i]);
					}

					if (galleryImages.length <= 0) {
						mGellaryData = new GellaryData();
						Log.e("ImageEmpty Path:", Constant.defaultImageUrl);
						mGellaryData.setImageUrl(Constant.defaultImageUrl);
						imageList.add(mGellaryData);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// If images are missing (null) or reading them throws, a single default image
					// is shown instead.
					mGellaryData = new GellaryData();
					Log.e("ImageCatch Path:", Constant.defaultImageUrl);
					mGellaryData.setImageUrl(Constant.defaultImageUrl);
					imageList.add(mGellaryData);
				}

				// Runs after imageList is complete. It dismisses the dialog, builds the dots,
				// refreshes the adapter and sets the text fields.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (mDialog != null)
							mDialog.dismiss();

						// Slider paging indicators
						page_text = new TextView[imageList.size()];
						// Keeping count equal to the dot array length stops the gallery's
						// selection listener from indexing past it.
						count = imageList.size();
						image_count.removeAllViews();
						for (int j = 0; j < imageList.size(); j++) {
							page_text[j] = new TextView(MatChedUserProfile.this);
							page_text[j].setText(".");
							page_text[j].setTextSize(45);
							page_text[j].setTypeface(null, Typeface.BOLD);
							page_text[j].setTextColor(Color.GRAY);
							image_count.addView(page_text[j]);
						}

						mAdapterForGellary.notifyDataSetChanged();
						// A null or empty status clears the label.
						if (mUserProFileData.getStatus() != null
								&& !mUserProFileData.getStatus().equals("")) {
							statusTextView.setText(mUserProFileData.getStatus());

						} else {
							statusTextView.setText("");
						}
						ueragetextviw.setText("" + mUserProFileData.getAge());
						// The name keeps a trailing comma. The report label splits on that comma
						// to get the name back.
						usernametextivew.setText(mUserProFileData
								.getFirstName() + ",");
						viewMatchedProfiletextview.setText(""
								+ mUserProFileData.getFirstName());

						// Location Manager Get the Current Location
						final LocationManager mLocationManager = (LocationManager) MatChedUserProfile.this
								.getSystemService(Context.LOCATION_SERVICE);
						// Only with fine or coarse location permission: updates every 5 s or 10 m,
						// from GPS with fine permission, else from the network provider.
						boolean fine = ActivityCompat.checkSelfPermission(MatChedUserProfile.this,
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						if (fine
								|| ActivityCompat.checkSelfPermission(MatChedUserProfile.this,
										Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							mLocationManager.requestLocationUpdates(fine ? LocationManager.GPS_PROVIDER
									: LocationManager.NETWORK_PROVIDER, 5000, 10,
									MatChedUserProfile.this);
						}

						// Days and hours come from UltilitiesDate. For example, 2 days and 5 hours
						// gives "active 2-d  5-Hour ago", with two spaces after "-d".
						String lastActive = mUserProFileData.getLastActive();
						Ultilities mUltilities = new Ultilities();
						UltilitiesDate mUltilitiesDate = new UltilitiesDate(lastActive);
						int days = mUltilitiesDate.getDays();
						int hours = mUltilitiesDate.getHours();
						activetimetextview.setText("active " + days + "-d "
								+ " " + hours + "-Hour ago");
						// The About block is shown only for a non-null, non-empty description,
						// titled with the first name.
						if (mUserProFileData.getPersDesc() != null
								&& mUserProFileData.getPersDesc().length() > 0) {
							Aboutuseragelayout.setVisibility(View.VISIBLE);

							abouttextview.setText("About  "
									+ mUserProFileData.getFirstName());
							abouttextviewvalues.setText(""
									+ mUserProFileData.getPersDesc());
						} else {
							Aboutuseragelayout.setVisibility(View.GONE);
						}

					}

				});

			} catch (Exception e) {
				// Covers request, parse and logging failures. If any of these happen, the screen
				// stays with its initial empty views.
				AppLog.Log(TAG,
						"BackGroundTaskForUserProfile   doInBackground Exception"
								+ e);
			}
			return null;
		}

		/**
		 * Dismisses the dialog again so the failure path, where no UI runnable was posted, also
		 * clears it.
		 */
		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			try {
				if (mDialog != null) {
					mDialog.dismiss();
				}

			} catch (Exception e) {
				AppLog.Log(
						TAG,
						"BackGroundTaskForUserProfile   onPostExecute Exception  "
								+ e);
			}

		}

		/**
		 * Unlike the action tasks, this dialog cannot be cancelled, so the screen is blocked until
		 * the profile call ends.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = mUltilities.GetProcessDialog(MatChedUserProfile.this);
			mDialog.setMessage("Please Wait..");
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	/**
	 * ShowError or Success Message Using Alert Dialog
	 * 
	 * @param title
	 * @param message
	 */
	private void ErrorMessage(String title, String message) {
		// Not cancelable, so only the OK button closes it. The screen stays open afterwards.
		AlertDialog.Builder builder = new AlertDialog.Builder(MatChedUserProfile.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				getResources().getString(R.string.okbuttontext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * The same alert as ErrorMessage, except that OK also closes the screen. It is used when there
	 * is no matched id to load.
	 */
	private void ErrorMessageMandetoryFiledMissing(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MatChedUserProfile.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				getResources().getString(R.string.okbuttontext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * A first Back press closes a visible prompt instead of leaving. Only with the checkbox ticked
	 * does that also turn the prompt off for the process. When offline PupupLayout is null and
	 * Back behaves normally.
	 */
	@Override
	public void onBackPressed() {

		if (PupupLayout != null && PupupLayout.getVisibility() == View.VISIBLE) {
			PupupLayout.setVisibility(View.GONE);
			timer.cancel();
			if (doNotShowCheckBox.isChecked()) {
				doNotShowPopUpAgain = true;
				stopHandler();
			}
		} else {
			super.onBackPressed();
		}
	}
}
