/*
 * Shows the user's chat matches as a searchable list and a swipeable stack of friends' moments,
 * and sends the like, unmatch and block requests behind them. onCreateView starts the services
 * that fetch matches and friend moments, and onResume registers the broadcast receivers that carry
 * their results back. Match results are written to DatabaseHandler and then read back into
 * MatchedDataAdapter, so the list always shows the stored copy. Moment results become paired card
 * views that addView builds, one in swipeviewlayout and one in layImage, and each touch gesture or
 * action button starts an AsyncTask that posts to the server. Many handlers pass the current
 * moment and user through shared fields such as momentid, machedUserFaceBookid and
 * isLikeorDislike, so each must be set before its task is created or run.
 */
package com.android.slidingmenu.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.activities.Moment;
import com.android.slidingmenu.activities.Photoedit;
import com.android.slidingmenu.tabview.CustomViewPager;
import com.android.slidingmenu.utils.Momentdata;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melletix.R;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;
import com.melletix.melletix.pojo.LikedMatcheData;
import com.melletix.melletix.pojo.Likes;
import com.melletix.melletix.pojo.MatchesData;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.ScreenSize;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.melletix.utility.Utility;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.service.GetFriendMomentService;
import com.welvelix.service.GetMatchedUserService;
import com.welvelix.service.XmppService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the views that onCreateView passes `this` to, and onClick tells
 * them apart by reference or by view id; onDrag handles drops onto the moment stack.
 */
public class MessageFragment extends Fragment implements OnClickListener, View.OnDragListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Offset between the raw touch point and the card's layout margins, taken on ACTION_DOWN so
	 * that ACTION_MOVE can keep the card at the same spot under the finger.
	 */
	private int _xDelta;
	private int _yDelta;
	private static final String PREF_NAME_SHARED = "MyShredfile";
	private String mParam1;
	private String mParam2;
	/**
	 * Raw coordinates of the last ACTION_DOWN on any card; static, so every instance of the
	 * fragment shares them.
	 */
	static int xd;
	static int yd;
	/**
	 * Key in the "MyShredfile" preferences under which onClick records which photo option was
	 * chosen before Photoedit starts.
	 */
	public static final String photo="photoKey";
	private static final String TAG = "Layout1 Fragment";
	private OnFragmentInteractionListener mListener;
	private RelativeLayout swipeviewlayout;
	Button button_menu, button_right_menu;
	private ArrayList<LikeMatcheddataForListview> arryList;
	private ArrayList<MatchesData> MachedataList;
	private int[] imageHeightAndWidht;
	private MatchedDataAdapter adapter;
	private ListView matcheslistview;
	private TextView messagetextview;
	private Dialog mdialog;
	private EditText etSerchFriend;
	private RelativeLayout no_data;
	DatabaseHandler db;
	TextView txt_no_msg;
	private ConnectionDetector cd;
	LinearLayout cameralayout;
	private BroadcastReceiver receiver;
	private BroadcastReceiver newMatchedReceiver;
	

	private SharedPreferences photopreferences;
	private SelectableRoundedImageView imageView;
	private SharedPreferences preferences;
	private BroadcastReceiver friendMomentReceiver;
	public ArrayList<Momentdata> Momentdatalists = new ArrayList<Momentdata>();
	private String[] params;
	/**
	 * Raw touch position of the latest event; ACTION_MOVE compares x_cord with screenCenter to
	 * decide rotation and the swipe result.
	 */
	private int x_cord, y_cord;
	/**
	 * Like flag that addLike copies when it is constructed: 1 after a right swipe, 0 after a left
	 * swipe. Static, so it is shared across instances.
	 */
	private static int isLikeorDislike = 0;
	private SharedPreferences.Editor editor;
	String Fbid;
	/**
	 * Set to true when the full card stack (layImage) is opened from the thumbnail or from the
	 * more-options icon.
	 */
	Boolean isOpen = false;
	RelativeLayout layImage, LayOption, LayOptionCancel, LayChoosePhoto, LayTakePhoto;
	ImageView imgMoment;
	Button keep_swiping;
	private Momentdata matchesData;
	/**
	 * Id of the user the current action is for; the addView loop leaves it at the last moment, and
	 * swipe, block and unmatch handlers overwrite it before starting a task that reads it.
	 */
	private String machedUserFaceBookid;
	private int imageindex = 0;
	private int[] matchUserHeightAndWidth;
	/**
	 * Screen width in pixels and its half, set in onCreateView; the swipe thresholds in addView
	 * are fractions of screenCenter.
	 */
	private int windowwidth, screenCenter;
	/**
	 * Outcome of the drag in progress: 2 means no decision (snap back), 1 means like (far right),
	 * 0 means dislike (far left). Reset to 2 on every ACTION_DOWN.
	 */
	private int Likes = 0;
	int match;
	private int MatchCount;
	private int selectedMatchUserPosition;
	String momentid;
	private float alphaValue = 0;
	/**
	 * Static screen name written by other code; onCreateView matches it, ignoring case and
	 * whitespace, against "Message" or "Favourite" to pick the empty-list text.
	 */
	public static String str_PreScreen = "";
	GridView gridview;
	RelativeLayout LayUnmatch,LayChat;
	RelativeLayout LayCancel;
	RelativeLayout LayMoreOption;
	ImageView imageViewMore;
	RelativeLayout searchLayout;
	private HashMap<String, String> lastMessage;
	RelativeLayout LayLikeAndMessage;
	TextView textViewUnmatch, textViewBlock, textViewCountMoments;
	RelativeLayout layFriendMoment;
	String friendFbid;
	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MessageFragment.
	 */
	public static MessageFragment newInstance(String param1, String param2) {
		// Packs both strings into the arguments Bundle so that onCreate can read them back,
		// including after the framework recreates the fragment.
		MessageFragment fragment = new MessageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MessageFragment() {
	}

	/**
	 * Receives "GET_LIKE_MATCHED_DATA" broadcasts and passes the intent to DisplayContentTask,
	 * which parses it, downloads images and stores the rows away from the main thread.
	 */
	class GetLikeMatchedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
			DisplayContentTask mTask = new DisplayContentTask(intent);
			mTask.execute();
		}
	}

	/**
	 * Receives "GET_FRIEND_MOMENT" broadcasts, turns the "moments" array into Momentdata objects,
	 * and builds the swipe cards from them.
	 */
	class GetFriendMomentReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
			String response=intent.getStringExtra("response");
			try
			{
				Log.e(TAG, "response "+response);
				JSONObject object=new JSONObject(response);
				JSONArray arr=object.getJSONArray("moments");
				// The list is replaced rather than appended to, so the cards built next reflect
				// only this response; a JSONException part way through leaves the moments parsed
				// so far.
				Momentdatalists = new ArrayList<Momentdata>();
				int len=arr.length();
				for(int i=0;i<arr.length();i++)
				{
					JSONObject objJson=arr.getJSONObject(i);
					Momentdata obj=new Momentdata();
					obj.fb_id=objJson.getString("fb_id");
					obj.first_name=objJson.getString("first_name");
					obj.last_name=objJson.getString("last_name");
					obj.profile_pic_url=objJson.getString("profile_pic_url");
					obj.moment_id=objJson.getString("moment_id");
					obj.moment_img_url=objJson.getString("moment_img_url");
					obj.created_date=objJson.getString("created_date");
					obj.system_created_datetime=objJson.getString("system_created_datetime");
					obj.elapsed_time=objJson.getString("elapsed_time");
					obj.moment_expiration_time=objJson.getString("moment_expiration_time");
					obj.expire_at=objJson.getString("expire_at");
					obj.message =objJson.getString("message");
					JSONArray arrs=objJson.getJSONArray("likes");
					// Only the number of entries in "likes" is kept, stored as a string; for
					// example, three likes gives totalLike "3".
					int totallike=arrs.length();
					obj.totalLike=""+totallike;
					String pic = obj.moment_img_url;
					Momentdatalists.add(obj);
					Log.v("arraylistsImage",pic);
				}
				// errFlag is read after the loop, so if it is missing the JSONException is thrown
				// once the list is already built, and the cards below are still added.
				String errFlag=object.getString("errFlag");
				if(errFlag.equals("0"))
				{
					String msg=object.getString("errMsg");
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			int arraylistssize =  Momentdatalists.size();
			try
			{
				// An empty list leaves swipeviewlayout as it was; any exception while building
				// cards is swallowed by the empty catch.
				if(Momentdatalists.size()>0)
				{
					swipeviewlayout.setVisibility(View.VISIBLE);
					// addView appends new card views and does not remove earlier ones, so each
					// broadcast adds a full set to whatever is already in the layouts.
					addView(Momentdatalists);
				}
			}
			catch (Exception e) {
				
			}
			Log.d("ffdf", response);
		}
	}
	/**
	 * Receives "GET_NEW_MATCHED_USER" and starts GetMatchedUserService again with the stored
	 * "facebookid", the same request that findLikedMatched sends.
	 */
	class GetNewMatchedReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
			try
			{
				preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String[] params = { 
						preferences.getString("facebookid", ""),

				};
				Intent getMatches = new Intent(getActivity(),GetMatchedUserService.class);
				getMatches.putExtra("params", params);
				getActivity().startService(getMatches);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Filters whichever adapter is current. mHandler and DisplayContentTask replace the adapter on
	 * each reload, and a new adapter starts unfiltered even if the search box still holds text.
	 */
	public void searchFilter(String Text) {
		adapter.getFilter().filter(Text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Kept for the lifetime of the fragment; LayChat, the card chat button and addFriendLike
		// use it to look up a matched user's flag.
		db = new DatabaseHandler(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		BaseActivity.hideSearch = false;
		Log.d("MessageFrag", "oncreateview");
		final FragmentActivity faActivity = super.getActivity();
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_message, container, false);
		// Must run before preferences.edit() below, because findLikedMatched is what assigns the
		// preferences field.
		findLikedMatched();
		editor = preferences.edit();
		Fbid = preferences.getString("facebookid", "");
		// Asks for friends' moments for this user; the result comes back through the
		// "GET_FRIEND_MOMENT" receiver, which onResume registers.
		Intent getFriendMomentIntent = new Intent(getActivity(), GetFriendMomentService.class);
		getFriendMomentIntent.putExtra("Fbid", Fbid);
		getActivity().startService(getFriendMomentIntent);
		photopreferences=faActivity.getSharedPreferences(PREF_NAME_SHARED, Context.MODE_PRIVATE);
		// this code for work Thread on main thread
		try {
			// Looks up StrictMode and its LAX ThreadPolicy by name and installs it through
			// reflection; any failure in the lookup or the call ends in the empty catch and the
			// current policy stays in place.
			Class<?> strictModeClass = Class.forName("android.os.StrictMode");
			Class<?> strictModeThreadPolicyClass = Class
					.forName("android.os.StrictMode$ThreadPolicy");
			java.lang.reflect.Field laxField = strictModeThreadPolicyClass
					.getField("LAX");
			Object laxPolicy = laxField.get(null);

			Method method_setThreadPolicy = strictModeClass.getMethod(
					"setThreadPolicy", strictModeThreadPolicyClass);
			method_setThreadPolicy.invoke(null, laxPolicy);
		} catch (Exception e) {
		}
		swipeviewlayout = (RelativeLayout) relativeLayout.findViewById(R.id.swipeviewlayout);
		Ultilities maUltilities = new Ultilities();
		matchUserHeightAndWidth = maUltilities.getImageHeightAndWidthForMatchedUser(faActivity);
		ScreenSize screenSize = new ScreenSize(faActivity);
		windowwidth = (int) screenSize.getScreenWidthPixel();
		// For example, a width of 1080 px gives screenCenter 540, which the swipe thresholds in
		// addView use.
		screenCenter = windowwidth / 2;
		cameralayout = (LinearLayout) relativeLayout.findViewById(R.id.cameralayout);
		cameralayout.setOnClickListener(this);
		button_right_menu = (Button) relativeLayout.findViewById(R.id.button_right_menu);
		button_right_menu.setOnClickListener(this);
		textViewBlock = (TextView) relativeLayout.findViewById(R.id.textViewBlock);
		textViewUnmatch = (TextView) relativeLayout.findViewById(R.id.textViewUnmatch);
		txt_no_msg = (TextView) relativeLayout.findViewById(R.id.txt_no_msg);
		no_data = (RelativeLayout) relativeLayout.findViewById(R.id.no_data);
		LayOption = (RelativeLayout) relativeLayout.findViewById(R.id.LayOption);
		LayOptionCancel = (RelativeLayout) relativeLayout.findViewById(R.id.LayOptionCancel);
		LayTakePhoto = (RelativeLayout) relativeLayout.findViewById(R.id.LayTakePhoto);
		LayChoosePhoto = (RelativeLayout) relativeLayout.findViewById(R.id.LayChoosePhoto);

		LayOptionCancel.setOnClickListener(this);
		LayTakePhoto.setOnClickListener(this);
		LayChoosePhoto.setOnClickListener(this);
		LayOption.setVisibility(View.GONE);
		searchLayout = (RelativeLayout) relativeLayout.findViewById(R.id.searchLayout);
		layImage = (RelativeLayout) relativeLayout.findViewById(R.id.gridImage);
		layImage.setVisibility(View.GONE);
		imgMoment = (ImageView) relativeLayout.findViewById(R.id.imgMoment);
		keep_swiping = (Button) relativeLayout.findViewById(R.id.keep_swiping);
		gridview = (GridView) relativeLayout.findViewById(R.id.gridview);
		etSerchFriend = (EditText) relativeLayout.findViewById(R.id.etSerchFriend);
		keep_swiping.setOnClickListener(this);

		// Only these two values change the empty-state text; any other value keeps the text from
		// the layout.
		if(str_PreScreen.trim().equalsIgnoreCase("Message"))
		{
			txt_no_msg.setText("There are no messages to display");
		}
		else if (str_PreScreen.trim().equalsIgnoreCase("Favourite")) {
			txt_no_msg.setText("There are no favorites to display");
		}

		// Tapping the thumbnail stack opens the full card stack; BaseActivity.onBackHideMoment is
		// set to true here and back to false in addView once the last moment is swiped away.
		swipeviewlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOpen = true;
				BaseActivity.onBackHideMoment = true;
				layImage.setVisibility(View.VISIBLE);
			}
		});

		LayChat = (RelativeLayout) relativeLayout.findViewById(R.id.LayChat);
		LayChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cards there is no list entry to read, so the tap is ignored instead of
				// indexing at -1.
				if (swipeviewlayout.getChildCount() == 0) {
					return;
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("friendfacebookid", machedUserFaceBookid);
				Log.v("fbbbb", machedUserFaceBookid);
				// The entry at index childCount - 1 is treated as the user on top, which holds
				// only while Momentdatalists and the children of swipeviewlayout stay the same
				// length.
				String name = Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFirst_name();
				Log.d("name", name);
				Intent i = new Intent(faActivity, Chatactivity.class);
				i.putExtra("name", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFirst_name());
				i.putExtra("imagePath", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getProfile_pic_url());
				i.putExtra("fbid", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id());
				i.putExtra("flag", db.getMatchedUserByFB_ID(Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id()).getFlag());
				i.putExtras(mBundle);
				startActivity(i);
			}
		});

		LayCancel = (RelativeLayout) relativeLayout.findViewById(R.id.LayCancel);
		LayCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayMoreOption.setVisibility(View.GONE);
			}
		});

		LayUnmatch = (RelativeLayout) relativeLayout.findViewById(R.id.LayUnmatch);
		LayUnmatch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target id is written to the shared field before the task starts, because
				// unmatchUser reads machedUserFaceBookid in doInBackground.
				if (swipeviewlayout.getChildCount() > 0) {
					machedUserFaceBookid = Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id();
					new unmatchUser().execute();
				}
			}
		});

		LayLikeAndMessage = (RelativeLayout) relativeLayout.findViewById(R.id.LayLikeAndMessage);
		LayLikeAndMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (swipeviewlayout.getChildCount() > 0) {
					// addFriendLike reads momentid on its worker thread, so the id is set before
					// execute.
					momentid = Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getMoment_id();
					new addFriendLike().execute();
				}
			}
		});

		LayMoreOption = (RelativeLayout) relativeLayout.findViewById(R.id.LayMoreOption);
		LayMoreOption.setVisibility(View.GONE);
		imageViewMore = (ImageView) relativeLayout.findViewById(R.id.imageViewMore);
		imageViewMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayMoreOption.setVisibility(View.VISIBLE);
				layImage.setVisibility(View.VISIBLE);
				isOpen = true;
			}
		});


		matcheslistview = (ListView) relativeLayout.findViewById(R.id.menu_right_ListView);
		Ultilities mUltilities = new Ultilities();
		int[] imageHeigthAndWidth = mUltilities.getImageHeightAndWidthForAlubumListview(faActivity);
		// Keeps rows loaded before the view was recreated; only a null list is replaced with an
		// empty one.
		if (arryList == null) {
			arryList = new ArrayList<LikeMatcheddataForListview>();
		}
		// The adapter constructor also switches between matcheslistview and no_data depending on
		// whether the list is empty.
		adapter = new MatchedDataAdapter(faActivity, arryList, imageHeigthAndWidth);
		matcheslistview.setAdapter(adapter);
		matcheslistview.setOnItemClickListener(new OnItemClickListener() {
			// Opens Chatactivity for the tapped row; the position comes from the adapter, so
			// during a search it indexes the filtered list.
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				LikeMatcheddataForListview matcheddataForListview = (LikeMatcheddataForListview) parent
						.getItemAtPosition(position);
				selectedMatchUserPosition = position;
				final String faceboolid = matcheddataForListview.getFacebookid();
				Log.d(TAG, "fbid: " + matcheddataForListview.getFacebookid());
				Log.d(TAG, "age: " + matcheddataForListview.getAge());
				Bundle mBundle = new Bundle();
				Log.d("onlick", matcheddataForListview.getUserName());
				mBundle.putString("friendfacebookid", faceboolid);
				mBundle.putString("check_for_push", "1");
				Log.d(TAG, "age1: " + matcheddataForListview.getAge());
				Intent mIntent = new Intent(faActivity, Chatactivity.class);
				mIntent.putExtra("name", matcheddataForListview.getUserName());
				mIntent.putExtra("imagePath", matcheddataForListview.getImageUrl());
				mIntent.putExtra("fbid", matcheddataForListview.getFacebookid());
				mIntent.putExtra("flag", matcheddataForListview.getFlag());
				mIntent.putExtra("age", matcheddataForListview.getAge());
				mIntent.putExtra("status",matcheddataForListview.getStatus());
				mIntent.putExtra("latitude", matcheddataForListview.getLatitude());
				mIntent.putExtra("longitude", matcheddataForListview.getLongitude());
				mIntent.putExtra("sex", matcheddataForListview.getSex());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		etSerchFriend.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Filters on every keystroke; an empty string matches every name and so brings
				// back the whole list.
				searchFilter(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return relativeLayout;
	}

	/**
	 * Resolves both paths canonically and requires the target to lie strictly inside dir. For
	 * example, dir /a/b with name "x.jpg" gives /a/b/x.jpg, which starts with "/a/b/" and returns
	 * true; "../c.jpg" resolves to /a/c.jpg and returns false.
	 */
	private boolean isInsideDirectory(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	private Date getCurrentDate() {
		Date date = new Date();

		return date;

	}

	/**
	 * Returns null for a null value; otherwise parses with the given pattern.
	 */
	private Date getSavedDate(String value, String format) {

		Date dateStr = null;

		if (value == null) {

			dateStr = null;

		} else {

			ParsePosition pos = new ParsePosition(0);

			SimpleDateFormat simpledateformat = new SimpleDateFormat(format);

			// The ParsePosition overload returns null instead of throwing when the text does not
			// match the format, so callers test for null.
			dateStr = simpledateformat.parse(value, pos);

		}

		return dateStr;
	}

	String loadData() {

		// Reads the activity's own preferences file (getPreferences), not the default shared
		// preferences used for "facebookid".
		SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);

		String expiry = sp.getString("expiry", "");
		Log.d(TAG, "Loaded data: expiry = " + expiry);

		return expiry;

	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try
		{
			// Undoes the four registrations made in onResume; all four share one try block, so an
			// exception from one call skips those after it.
			getActivity().unregisterReceiver(receiver);
			getActivity().unregisterReceiver(friendMomentReceiver);
			getActivity().unregisterReceiver(newMatchedReceiver);
			getActivity().unregisterReceiver(newMessageReceiver);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the match rows from the database each time the fragment comes to the front.
		mHandler.sendEmptyMessage(2);
		IntentFilter filter = new IntentFilter("GET_LIKE_MATCHED_DATA");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A new receiver object is created on each resume, so onPause always unregisters the
		// instance registered most recently.
		receiver = new GetLikeMatchedReceiver();
		getActivity().registerReceiver(receiver, filter);

		IntentFilter matchedfilter = new IntentFilter("GET_NEW_MATCHED_USER");
		matchedfilter.addCategory(Intent.CATEGORY_DEFAULT);
		newMatchedReceiver = new GetNewMatchedReceiver();
		getActivity().registerReceiver(newMatchedReceiver, matchedfilter);


		IntentFilter getFriendMomentFilter = new IntentFilter("GET_FRIEND_MOMENT");
		getFriendMomentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		friendMomentReceiver = new GetFriendMomentReceiver();
		getActivity().registerReceiver(friendMomentReceiver, getFriendMomentFilter);
		// newMessageReceiver is a field created once, unlike the other three receivers, so the
		// same object is registered again on each resume.
		getActivity().registerReceiver(newMessageReceiver, new IntentFilter("newmessage"));
		Bitmap mBitmap = null;

		if (mBitmap != null) {
			try {
				if (!mBitmap.isRecycled()) {
					((BitmapDrawable) imageView.getDrawable()).getBitmap()
							.recycle();
				}
			} catch (NullPointerException e) {
			}
		}
	}


	/** A message arrived (XmppService, a chat push): the rows reload, as on resume. */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Runs on the thread that created the fragment, so it can touch views; message 2 rebuilds the
	 * list from the database.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				DatabaseHandler db = new DatabaseHandler(getActivity());
				// The rows are reloaded only once onCreateView has created an adapter; before that
				// the current arryList is kept.
				if(adapter != null)
				{
					arryList = db.getUserFindMatch();
				}
				if(arryList == null)
				{
					arryList = new ArrayList<LikeMatcheddataForListview>();
				}
				Ultilities mUltilities = new Ultilities();
				imageHeightAndWidht = mUltilities
						.getImageHeightAndWidthForAlubumListview(getActivity());
				// A new adapter is built instead of updating the old one, which also resets any
				// search filter and reruns the empty-state check.
				adapter = new MatchedDataAdapter(getActivity(), arryList,
						imageHeightAndWidht);
				adapter.notifyDataSetChanged();
				matcheslistview.setAdapter(adapter);
			}
			if (msg.what == 3) {
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}







	/**
	 * Parses a match response, downloads each profile picture, and replaces the stored match list;
	 * onPostExecute then shows the stored rows.
	 */
	class DisplayContentTask extends AsyncTask<Void, Void, Void> {

		private LikedMatcheData matcheData;
		private Ultilities mUltilities = new Ultilities();
		DatabaseHandler mDatabaseHandler = new DatabaseHandler(getActivity());
		private LikeMatcheddataForListview matcheddataForListview;
		
		private String likedmatchedata;
		private ArrayList<Likes> likesList;
		private boolean isResponseSuccess = true;
		private List<NameValuePair> getuserparameter;
		ArrayList<LikeMatcheddataForListview> tempArray = new ArrayList<LikeMatcheddataForListview>();
		Intent intent;
		int match1;

		DisplayContentTask(Intent intent) {
			this.intent = intent;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched onPreExecute  ")	;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// Images go to a match-user folder under the app directory; both names come from
				// string resources.
				File appDirectory = mUltilities.createAppDirectoy(getResources().getString(R.string.appdirectory));
				AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched   doInBackground appDirectory "	+ appDirectory);
				File _picDir = new File(appDirectory, getResources()
						.getString(R.string.imagedirematchuserdirectory));
				AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched doInBackground ");
				likedmatchedata = intent.getStringExtra("GET_MATCHED_RESPONSE");
				AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched doInBackground   likedmatchedata "	+ likedmatchedata);

				Gson gson = new Gson();
				// A null or malformed extra makes Gson fail or return null, and the exception
				// lands in the outer catch before the stored list is touched.
				matcheData = gson.fromJson(likedmatchedata,	LikedMatcheData.class);
				AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched doInBackground   matcheData "	+ matcheData);
				DatabaseHandler mDatabaseHandler1 = new DatabaseHandler(getActivity());
				// The stored list is cleared before errFlag is checked, so errFlag 1, or any later
				// exception, leaves the database with no matches.
				mDatabaseHandler1.deleteMatchedlist();

				if (matcheData.getErrFlag() == 0) 
				{
					likesList = matcheData.getLikes();
					AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched doInBackground   likesList " + likesList);
					if (tempArray!= null) {
						tempArray.clear();
					}
					AppLog.Log(TAG, "BackgroundTaskForFindLikeMatched doInBackground   likesList sized "+ likesList.size());
					Log.v("Matches", ""+likesList.size());
					match1 = likesList.size();
					for (int i = 0; i < likesList.size(); i++) {
						Log.d("likelist", likesList.toString());
						matcheddataForListview = new LikeMatcheddataForListview();
						String userName = likesList.get(i).getfName();
						String facebookid = likesList.get(i).getFbId();
						String picturl = likesList.get(i).getpPic();
						int falg = likesList.get(i).getFlag();
						String latd = likesList.get(i).getLadt();
						String status = likesList.get(i).getStatus();
						String latitude = likesList.get(i).getLatitude();
						String longitude = likesList.get(i).getLongitude();
						String age = likesList.get(i).getAge();
						try
						{
							String sex = likesList.get(i).getSex();
							matcheddataForListview.setSex(sex);
							Log.e("Sex", sex);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						matcheddataForListview.setFacebookid(facebookid);
						matcheddataForListview.setUserName(userName);
						matcheddataForListview.setImageUrl(picturl);
						matcheddataForListview.setFlag(falg + "");
						matcheddataForListview.setladt(latd);
						matcheddataForListview.setAge(age);
						Log.d(TAG, "age from broadcast: "+ matcheddataForListview.getAge());
						matcheddataForListview.setStatus(status);
						matcheddataForListview.setLatitude(latitude);
						matcheddataForListview.setLongitude(longitude);
						// The file name is the user name followed by the id; isInsideDirectory
						// rejects a name that would resolve outside _picDir, and that row then
						// gets no file path.
						String imageName = userName + facebookid + ".jpg";
						if (isInsideDirectory(_picDir, imageName))
						{
							File imageFile = mUltilities.createFileInSideDirectory(_picDir, imageName);
							// Spaces in the picture URL are encoded as %20 before the download;
							// for example, "a b.jpg" becomes "a%20b.jpg".
							Utility.addBitmapToSdCardFromURL(likesList.get(i).getpPic().replaceAll(" ", "%20"),imageFile);
							matcheddataForListview.setFilePath(imageFile.getAbsolutePath());
						}

						// The signed-in user's own id is left out, so a response that includes it
						// does not produce a self-match row.
						if (!preferences.getString("facebookid", "").equals(facebookid))
						{
							tempArray.add(matcheddataForListview);
						}
					}

					DatabaseHandler mDatabaseHandler = new DatabaseHandler(getActivity());
					String userFacebookid = preferences.getString("facebookid","");
					// Rows are stored under the signed-in user's id; onPostExecute reads them back
					// through getUserFindMatch.
					mDatabaseHandler.insertMatchList(tempArray,userFacebookid);
				} 
				else if (matcheData.getErrFlag() == 1) 
				{
					// errFlag 1 drops any collected rows; since the table was already emptied
					// above, the list shows no matches.
					if (tempArray != null) 
					{
						tempArray.clear();
					}
				}
			} 
			catch (Exception e) 
			{
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched doInBackground Exception ", e);
				isResponseSuccess = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try
			{
				// The progress dialog is shown and dismissed within this one call on the main
				// thread, around the database reload.
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
				mdialog.show();
			}
			catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}

			DatabaseHandler db = new DatabaseHandler(getActivity());
			if(arryList!= null)
			{
				arryList.clear();
			}
			// The in-memory list is always rebuilt from the database, not from tempArray.
			arryList = db.getUserFindMatch();
			
			if(arryList == null)
			{
				arryList = new ArrayList<LikeMatcheddataForListview>();
			}
			adapter = null;
			Ultilities mUltilities = new Ultilities();
			imageHeightAndWidht = mUltilities
					.getImageHeightAndWidthForAlubumListview(getActivity());
			adapter = new MatchedDataAdapter(getActivity(), 
					arryList,imageHeightAndWidht);
			adapter.notifyDataSetChanged();
			matcheslistview.setAdapter(adapter);
			if (mdialog != null) 
			{ 
				mdialog.dismiss();
			}
		}
	}

	/**
	 * Lists the stored matches with presence, picture and last-message preview, and filters them
	 * by name.
	 */
	private class MatchedDataAdapter extends BaseAdapter implements Filterable {
		ArrayList<LikeMatcheddataForListview> mObjects;
		ArrayList<LikeMatcheddataForListview> mainObjects;
		private Activity mActivity;
		private LayoutInflater mInflater;
		private SessionManager sessionManager;
		private AQuery aQuery;
		Context context;
		DatabaseHandler db;

		public MatchedDataAdapter(Activity context,
								  ArrayList<LikeMatcheddataForListview> objects, int[] imageHeigthAndWidth) {
			mObjects = objects;
			// Both fields start as the same list; filtering swaps only mObjects, so mainObjects
			// keeps the full set to search against.
			mainObjects = objects;

			// Shows the no-data panel instead of the list when the list is empty.
			if (objects.size() > 0) {
				matcheslistview.setVisibility(View.VISIBLE);
				no_data.setVisibility(View.GONE);
			} else if (objects.size() <= 0) {
				matcheslistview.setVisibility(View.GONE);
				no_data.setVisibility(View.VISIBLE);
			}
			mActivity = context;
			try {
				mInflater = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			aQuery = new AQuery(context);
			db = new DatabaseHandler(context);
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public LikeMatcheddataForListview getItem(int position) {
			return mObjects.get(position);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Views are inflated once and their child views cached in a ViewHolder tag; a recycled
			// convertView reuses them.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.matchedlistviewitem,
						null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.userimage);
				holder.textview = (TextView) convertView
						.findViewById(R.id.userName);
				holder.lastMasage = (TextView) convertView
						.findViewById(R.id.lastmessage);
				holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textview.setText(getItem(position).getUserName());
			
			// Offline is set first so that a recycled row never keeps an earlier row's online
			// icon.
			holder.imgStatus.setImageResource(R.drawable.status_offline);

			Log.d("log", arryList.toString());
			// Presence is looked up in the XMPP roster under a fixed prefix followed by the user's
			// id.
			if (XmppService.getRoster("tinderclone_"
					+ getItem(position).getFacebookid())) 
			{
				Log.d("isOnline", "true");
				holder.imgStatus.setImageResource(R.drawable.status_online);
			} 
			else 
			{
				holder.imgStatus.setImageResource(R.drawable.status_offline);
				Log.d("isOnline", "false");
			}
			// Rows whose flag is "4" get the built-in no_photo image instead of loading a URL.
			if(getItem(position).getFlag().trim().equalsIgnoreCase("4"))
			{
				holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
			}
			else
			{
				aQuery.id(holder.imageview).image(Constant.checkHttpsString(getItem(position).getImageUrl()));
			}
			try 
			{
				final String fbid = getItem(position).getFacebookid();
				preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// Every bound row rewrites the shared "isUnread" preference, so the stored value
				// reflects the row bound most recently.
				preferences.edit().putBoolean("isUnread", false).commit();
				lastMessage = db.getlastmessage("tinderclone_" + fbid);
				String lastMsg = lastMessage.get("lastMsg");
				String msg_status = lastMessage.get("msg_status");
				String s = lastMessage.get("status");
				// With no chat history the preview shows the match date: a stored value in the
				// form yyyy-MM-dd HH:mm:ss is reformatted as "dd MMM" after "Matched on ".
				if (lastMsg == null) 
				{
					String date = db.getMatchedUserDateByFB_ID(fbid);
					SimpleDateFormat dmyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dateFormate = dmyFormat.parse(date);

					SimpleDateFormat format = new SimpleDateFormat("dd MMM");
					String formattedDate = format.format(dateFormate);
					lastMsg = "Matched on " + formattedDate;
					holder.lastMasage.setTextColor(getResources().getColor(
							R.color.grey));
					holder.lastMasage.setText(lastMsg);
					preferences.edit().putBoolean("isUnread", false).commit();
				} 
				else 
				{
					// A msg_status of "0" marks the last message as unread: orange text and
					// isUnread true; any other status is grey.
					if (msg_status.equalsIgnoreCase("0")) 
					{
						holder.lastMasage.setTextColor(getResources().getColor(R.color.orange));
						preferences.edit().putBoolean("isUnread", true).commit();
					} 
					else 
					{
						holder.lastMasage.setTextColor(getResources().getColor(R.color.grey));
						preferences.edit().putBoolean("isUnread", false).commit();
					}
					// A message containing the server's image path is shown as the word "Image"
					// instead of the URL.
					if(lastMsg.contains("http://" + com.welvelix.utils.Constants.SERVER + "/datingPro/"))
					{
						holder.lastMasage.setText("Image");
					}
					else
					{
						holder.lastMasage.setText(lastMsg);
					}
				}
			} catch (Exception e) {
				AppLog.handleException(
						"Layout1 Fragment getView  Exception ", e);
			}
			return convertView;
		}

		MyFilter mfilter;

		/**
		 * Created lazily and reused, so repeated calls return the same filter object.
		 */
		@Override
		public Filter getFilter() {
			if (mfilter == null) {
				mfilter = new MyFilter();
			}
			return mfilter;
		}

		class MyFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<LikeMatcheddataForListview> filterList = new ArrayList<LikeMatcheddataForListview>();
				// Matches are case-insensitive substring checks on the user name; for example,
				// "an" matches "Dana" and "ANNA".
				for (int i = 0; i < mainObjects.size(); i++) {
					if (mainObjects.get(i).getUserName().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {
						filterList.add(mainObjects.get(i));
					}
				}
				results.count = filterList.size();
				results.values = filterList;
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// Only the shown list changes; mainObjects is untouched, so a shorter query can
				// widen the results again.
				mObjects = (ArrayList<LikeMatcheddataForListview>) results.values;
				notifyDataSetChanged();
			}
		}

		class ViewHolder {
			ImageView imageview;
			TextView textview;
			TextView lastMasage;
			ImageView imgStatus;
		}
	}
	/**
	 * Builds two views per moment, a thumbnail in swipeviewlayout and a full card with actions in
	 * layImage, and attaches the swipe handling. The loop sizes by the parameter but reads the
	 * field by index, so the two must have at least the same length.
	 */
	private void addView(final ArrayList<Momentdata> Momentdatalists) {
		MatchCount = Momentdatalists.size();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LayoutInflater inflateGridListview = getActivity().getLayoutInflater();
		for (int i = 0; i < Momentdatalists.size(); i++) {
			final int position = i;
			// Captured as final so each card's listeners act on their own moment, unlike the
			// shared fields below, which end up holding the last moment.
			final Momentdata card = this.Momentdatalists.get(i);
			final RelativeLayout myRelView = (RelativeLayout) inflater.inflate(R.layout.momentfriendgriditem,null);
			matchesData = this.Momentdatalists.get(i);
			machedUserFaceBookid = this.Momentdatalists.get(i).getFb_id();
			momentid = this.Momentdatalists.get(i).getMoment_id();
			myRelView.setTag(i);
			imageView = (SelectableRoundedImageView) myRelView.findViewById(R.id.iv_user_image_user_matches);
			TextView textViewFriendMoment = (TextView) myRelView.findViewById(R.id.textViewFriendMoment);
			// Labels each thumbnail with its position, starting at 1.
			textViewFriendMoment.setText((i+1)+ " Moments");
			TextView textViewMomentTime = (TextView) myRelView.findViewById(R.id.textViewMomentTime);
			// Characters 11 to 15; for a value like yyyy-MM-dd HH:mm:ss this is the HH:mm part. A
			// string shorter than 16 characters throws.
			String simpletime = matchesData.created_date.substring(11, 16);
			textViewMomentTime.setText("" + matchesData.created_date.substring(11, 16));
			AQuery aQuery = new AQuery(myRelView);
			aQuery.id(R.id.iv_user_image_user_matches).image(Constant.checkHttpsString(
					this.Momentdatalists.get(i).getMoment_img_url()));

			// *********************************Second Moment View******************************************//

			final RelativeLayout myRelView1 = (RelativeLayout) inflateGridListview.inflate(R.layout.momentfriendgriditem_1, null);
			// The tag holds the index into the list as it was when the card was built.
			myRelView1.setTag(i);
			TextView txtName = (TextView) myRelView1.findViewById(R.id.name);
			txtName.setText(this.Momentdatalists.get(i).getFirst_name());
			TextView txtTime = (TextView) myRelView1.findViewById(R.id.time);
			txtTime.setText(this.Momentdatalists.get(i).getCreated_date());
			AQuery aQuery1 = new AQuery(myRelView1);
			aQuery1.id(R.id.iv_user_image_user_matches).image(Constant.checkHttpsString(
					this.Momentdatalists.get(i).getMoment_img_url()));
			aQuery1.id(R.id.profileImage).image(Constant.checkHttpsString(this.Momentdatalists.get(i).getProfile_pic_url()));
			RelativeLayout layMessage = (RelativeLayout) myRelView1.findViewById(R.id.LayChat);



			layMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle mBundle = new Bundle();
					mBundle.putString("friendfacebookid", machedUserFaceBookid);
					Log.v("fbbbb", machedUserFaceBookid);
					mBundle.putString("check_for_push", "1");
					// The chat opens when no expiry date is stored or it doesn't parse, and also
					// when the saved date is today or later; a saved date in the past does
					// nothing.
					if (getSavedDate(loadData(), "yyyy-MM-dd") != null
							&& getCurrentDate() != null) {
						// Date.compareTo returns 0 or 1 when the saved date is equal to or after
						// now; since now includes the time of day, an expiry date of today
						// compares as before now.
						if (getSavedDate(loadData(), "yyyy-MM-dd").compareTo(getCurrentDate()) == 0
								|| getSavedDate(loadData(), "yyyy-MM-dd").compareTo(getCurrentDate()) == 1) {
							Intent i = new Intent(getActivity(),Chatactivity.class);
							i.putExtra("name", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFirst_name());
							i.putExtra("imagePath", Constant.checkHttpsString(Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getProfile_pic_url()));
							i.putExtra("fbid", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id());
							String flag = db.getMatchedUserByFB_ID(Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id()).getFlag();
							i.putExtra("flag", flag);
							i.putExtras(mBundle);
							startActivity(i);
						} 
					} 
					else 
					{
						Intent i = new Intent(getActivity(),
								Chatactivity.class);
						i.putExtra("name", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFirst_name());
						i.putExtra("imagePath",Constant.checkHttpsString(Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getProfile_pic_url()));
						i.putExtra("fbid", Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id());
						String flag = db.getMatchedUserByFB_ID(Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id()).getFlag();
						i.putExtra("flag", flag);
						i.putExtras(mBundle);
						startActivity(i);
					}
				}
			});

			final RelativeLayout layMore = (RelativeLayout) myRelView1.findViewById(R.id.LayMoreOption);
			final ImageView imgMore = (ImageView) myRelView1.findViewById(R.id.imageViewMore);
			imgMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layMore.setVisibility(View.VISIBLE);
				}
			});

			final RelativeLayout btnLikeMessage = (RelativeLayout) myRelView1.findViewById(R.id.LayLikeAndMessage);
			final RelativeLayout btnBlock = (RelativeLayout) myRelView1.findViewById(R.id.LayBlock);
			final RelativeLayout btnUnmatch = (RelativeLayout) myRelView1.findViewById(R.id.LayUnmatch);
			final RelativeLayout btnReport = (RelativeLayout) myRelView1.findViewById(R.id.LayReport);
			RelativeLayout btnCancel = (RelativeLayout) myRelView1.findViewById(R.id.LayCancel);

			// Uses the card's own moment id, so the like goes to this card even though the shared
			// momentid field was last set by the loop.
			btnLikeMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					momentid = card.getMoment_id();
					new addFriendLike().execute();
				}
			});

			btnBlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					machedUserFaceBookid = card.getFb_id();
					new blockUser().execute();
				}
			});

			btnUnmatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					machedUserFaceBookid = card.getFb_id();
					new unmatchUser().execute();
				}
			});

			btnReport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@report.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, "Tinderclone");
					startActivity(Intent.createChooser(intent, ""));
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layMore.setVisibility(View.GONE);
				}
			});
			// A "Liked" label drawn over the card; ACTION_MOVE makes it opaque past the like
			// threshold and hides it otherwise.
			final Button imageLike = new Button(getActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 50);
			imageLike.setLayoutParams(lp);
			imageLike.setText("Liked");
			imageLike.setTextColor(Color.GREEN);
			imageLike.setBackgroundColor(Color.TRANSPARENT);
			imageLike.setX(20);
			imageLike.setY(80);
			imageLike.setAlpha(alphaValue);
			myRelView1.addView(imageLike);
			// Drags the full card under the finger, rotates it around screen centre, and on
			// release snaps it back or removes it as a like or a dislike.
			myRelView1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					x_cord = (int) event.getRawX();
					y_cord = (int) event.getRawY();
					final int X = (int) event.getRawX();
					final int Y = (int) event.getRawY();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							xd = X;
							yd = Y;
							// Each new touch starts undecided, so a tap without a drag snaps the
							// card back.
							Likes = 2;
							RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) myRelView1.getLayoutParams();
							// Records the finger's offset from the card's margins so that the card
							// keeps the same offset while it moves.
							_xDelta = X - lParams.leftMargin;
							_yDelta = Y - lParams.topMargin;
							CustomViewPager.isPagingEnabled = true;
							break;
						case MotionEvent.ACTION_UP:
							CustomViewPager.isPagingEnabled = true;
							x_cord = (int) event.getRawX();
							y_cord = (int) event.getRawY();
							Log.e("X Point", x_cord + " , Y " + y_cord);

							// No decision: the card returns to its starting position and angle.
							if (Likes == 2) {
								myRelView1.setX(0);
								myRelView1.setY(0);
								myRelView1.setRotation(0);
							}
							if (Likes == 0) {
								Log.e("Event Status", "Nothing");
								myRelView1.setX(0);
								myRelView1.setY(0);
								myRelView1.setRotation(0);
								matchesData = card;
								machedUserFaceBookid = matchesData.getFb_id();
								// A dislike removes both views of this moment and its list entry,
								// so the list stays the same length as the view stacks.
								swipeviewlayout.removeView(myRelView);
								layImage.removeView(myRelView1);
								Momentdatalists.remove(card);
								// Set before addLike is constructed, because addLike copies the
								// flag into likeFlag when it is created.
								isLikeorDislike = 0;
								AppLog.Log(TAG, "Event Status" + "   machedUserFaceBookid  " + machedUserFaceBookid);
								new addLike("" + matchesData.getMoment_id()).execute();
								// Makes the second card from the top visible again, since
								// addView's final loop shows only the top two.
								if (layImage.getChildCount() >= 1) {
									if (layImage.getChildCount() >= 2) {
										layImage.getChildAt(layImage.getChildCount() - 2).setVisibility(View.VISIBLE);
									}
								}
							} else if (Likes == 1) // like
							{
								matchesData = card;
								machedUserFaceBookid = matchesData.getFb_id();
								AppLog.Log(TAG, "Event Status" + "   machedUserFaceBookid  " + machedUserFaceBookid);
								isLikeorDislike = 1;
								new addLike("" + matchesData.getMoment_id()).execute();
								try {
									// Built before the card is removed, so childCount - 1 still
									// points at the entry paired with the top thumbnail.
									params = new String[]{
											Fbid,
											Momentdatalists.get(
													swipeviewlayout.getChildCount() - 1).getFb_id(),
											"Moment like",
											"2", };
									Log.e("moment like",Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id());
									new PushMomentLike().execute(params);

								} catch (Exception e) {
									e.printStackTrace();
								}
								swipeviewlayout.removeView(myRelView);
								layImage.removeView(myRelView1);
								Momentdatalists.remove(card);

								if (layImage.getChildCount() >= 1) {
									if (layImage.getChildCount() >= 2) {
										layImage.getChildAt(layImage.getChildCount() - 2).setVisibility(View.VISIBLE);
									}
								}
							}
							// Once the last moment is gone both stacks are hidden and
							// BaseActivity.onBackHideMoment is cleared.
							if (Momentdatalists.size() <= 0) {
								BaseActivity.onBackHideMoment = false;
								swipeviewlayout.setVisibility(View.GONE);
								layImage.setVisibility(View.GONE);
							}
							break;

						case MotionEvent.ACTION_POINTER_DOWN:
							break;

						case MotionEvent.ACTION_POINTER_UP:
							break;

						case MotionEvent.ACTION_MOVE:
							// Stops the view pager while a card is dragged, so the horizontal drag
							// moves the card instead of changing pages.
							CustomViewPager.isPagingEnabled = false;
							x_cord = (int) event.getRawX();
							y_cord = (int) event.getRawY();
							myRelView1.setX(X - _xDelta);
							myRelView1.setY(Y - _yDelta);

							// Example with screenCenter 540: past 675 the label shows, past 945
							// the result is a like, and between 540 and 675 it stays undecided.
							// Rotation is (x - 540) * π/32 degrees, so x = 700 gives about 15.7
							// degrees.
							if (x_cord >= screenCenter) {
								myRelView1.setRotation((float) ((x_cord - screenCenter) * (Math.PI / 32)));
								if (x_cord > (screenCenter + (screenCenter / 4))) {
									imageLike.setAlpha(1);
									if (x_cord > (windowwidth - (screenCenter / 4))) {
										Likes = 1;
									} else {
										Likes = 2;
									}
								} else {
									Likes = 2;
									imageLike.setAlpha(0);
								}
							} else {
								// Left of centre the card tilts the other way; below 135 (a
								// quarter of 540) the result is a dislike, and from 135 up it is
								// undecided.
								myRelView1.setRotation((float) ((x_cord - screenCenter) * (Math.PI / 32)));
								if (x_cord < (screenCenter / 2)) {
									if (x_cord < (screenCenter / 4)) {
										Likes = 0;
									} else {
										Likes = 2;
									}
								} else {
									Likes = 2;
								}
								imageLike.setAlpha(0);
							}
							break;
					}
					imageindex = imageindex + 1;
					if (imageindex == MatchCount) {
					}
					return true;
				}
			});
			myRelView.setGravity(Gravity.CENTER);
			// Cards are added in list order, so the last moment ends up as the top child in both
			// layouts.
			swipeviewlayout.addView(myRelView);
			myRelView1.setGravity(Gravity.CENTER);
			layImage.addView(myRelView1);
		}
		if(Momentdatalists.size() > 0)
		{
			swipeviewlayout.setVisibility(View.VISIBLE);
		}
		// Only the top two cards stay visible. For example, with five moments, indexes 0–2 are
		// invisible and 3 and 4 are shown.
		for (int i = 0; i < Momentdatalists.size(); i++) 
		{
			if (Momentdatalists.size() - i > 2) 
			{
				layImage.getChildAt(i).setVisibility(View.INVISIBLE);
			} 
			else 
			{
				layImage.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * On a drop, adds the dragged view carried in the drag's local state to swipeviewlayout,
	 * centred both ways; every event returns true so the listener keeps getting the drag.
	 */
	@Override
	public boolean onDrag(View layoutview, DragEvent dragevent) {
		int action = dragevent.getAction();
		switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;

			case DragEvent.ACTION_DRAG_ENTERED:
				break;

			case DragEvent.ACTION_DRAG_EXITED:
				break;

			case DragEvent.ACTION_DROP:
				View view = (View) dragevent.getLocalState();
				ViewGroup owner = (ViewGroup) view.getParent();

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				swipeviewlayout.addView(view, lp);
				view.setVisibility(View.VISIBLE);
				break;

			case DragEvent.ACTION_DRAG_ENDED:

			default:
				break;
		}
		return true;
	}

	/**
	 * Hides only the full card stack; the thumbnails in swipeviewlayout stay as they are.
	 */
	public void hideSwipeLayout() {
		layImage.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		// The first three branches compare view references, and the rest compare view ids.
		if (v == button_menu) {
			super.getActivity().finish();
		} else if (v == button_right_menu) {
			Intent i = new Intent(getActivity(), Moment.class);
			startActivity(i);
		}
		else if (v == cameralayout) {
			LayOption.setVisibility(View.VISIBLE);
		}
		else if (v.getId() == R.id.LayOptionCancel) {
			LayOption.setVisibility(View.GONE);
		}
		else if (v.getId() == R.id.LayTakePhoto) {
			LayOption.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), Photoedit.class);
			// "1" is stored for take-photo and "2" for choose-photo under photoKey before
			// Photoedit starts.
			photopreferences.edit().putString(photo, "1").commit();
			startActivity(intent);
		}
		else if (v.getId() == R.id.LayChoosePhoto) {
			LayOption.setVisibility(View.GONE);
			Intent intent1 = new Intent(getActivity(), Photoedit.class);
			photopreferences.edit().putString(photo, "2").commit();
			startActivity(intent1);
		}
		else if (v.getId() == R.id.keep_swiping) {
			// Replaces whatever is in R.id.container with a new FindMatches fragment, without
			// adding the change to the back stack.
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment = new FindMatches();
			fragmentTransaction.replace(R.id.container, fragment);
			fragmentTransaction.commit();
		}
	}


	/**
	 * Also assigns the preferences field, which onCreateView, the adapter and DisplayContentTask
	 * read afterwards.
	 */
	private void findLikedMatched() {
		AppLog.Log(TAG, "findLikedMatched");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		String[] params = { preferences.getString("facebookid", ""), };
		Intent intent = new Intent(getActivity(),GetMatchedUserService.class);
		intent.putExtra("params", params);
		getActivity().startService(intent);
	}

	/**
	 * Posts a like (like_flag "1") for the shared momentid and, if the server answers errFlag "0",
	 * opens a chat with the top card's user.
	 */
	private class addFriendLike extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String errFlag, message, pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.like_moment_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			// Both ids are read from fields on the worker thread, so they are whatever they hold
			// when doInBackground runs.
			nameValuePairs.add(new BasicNameValuePair("moment_id", momentid));
			nameValuePairs.add(new BasicNameValuePair("like_flag", "1"));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("Like Friend", respo);
				JSONObject object = new JSONObject(respo);
				errFlag = object.getString("errFlag");
				if (errFlag.equals("0")) {
					message = object.getString("errMsg");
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
				Intent intent = new Intent();
				// The server's errMsg is broadcast under "com.welvelix.new.message"; message stays
				// null unless errFlag was "0".
				intent.setAction("com.welvelix.new.message");
				intent.putExtra("Message", message);
				getActivity().sendBroadcast(intent);
				// A failed request leaves errFlag null; the resulting exception lands in the empty
				// catch, so no chat opens.
				if (errFlag.equals("0")) {
					Intent i = new Intent(getActivity(),
							Chatactivity.class);
					i.putExtra(
							"name",
							Momentdatalists.get(
									swipeviewlayout.getChildCount() - 1)
									.getFirst_name());
					i.putExtra(
							"imagePath",
							Momentdatalists.get(
									swipeviewlayout.getChildCount() - 1)
									.getProfile_pic_url());
					i.putExtra("fbid", Momentdatalists
							.get(swipeviewlayout.getChildCount() - 1)
							.getFb_id());
					String flag = db.getMatchedUserByFB_ID(Momentdatalists.get(swipeviewlayout.getChildCount() - 1).getFb_id()).getFlag();
					i.putExtra("flag", flag);
					startActivity(i);
					LayMoreOption.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			if(!isResponseSuccess)
			{
				AlertDialogManager.errorMessage(getActivity(), "Alert","Request timeout");
			}
		}
	}

	/**
	 * Posts an unmatch for machedUserFaceBookid and then asks for the match list again, so the
	 * removed user drops out of the stored rows.
	 */
	private class unmatchUser extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String errFlag, message;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception e) {
				AppLog.handleException(
						"UnmatchUser   onPreExecute  Exception ", e);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.unmatchUser_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("ent_unmatch_user_fbid", machedUserFaceBookid));
			nameValuePairs.add(new BasicNameValuePair("ent_submit", "Submit"));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("UnmatchUser", respo);
				JSONObject object = new JSONObject(respo);
				errFlag = object.getString("errFlag");
				if (errFlag.equals("0")) {
					message = object.getString("errMsg");
				} else if (errFlag.equals("1")) {
					message = object.getString("errMsg");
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
				if (errFlag.equals("0")) {
					LayMoreOption.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			if(!isResponseSuccess)
			{
				AlertDialogManager.errorMessage(getActivity(), "Alert","Request timeout");
			}
			// Runs whatever errFlag the server returned, so the list is refreshed even after a
			// failed unmatch.
			findLikedMatched();
		}
	}

	/**
	 * Posts a block for machedUserFaceBookid with ent_flag "4" and broadcasts the server's errMsg.
	 */
	private class blockUser extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String errFlag, message;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception e) {
				AppLog.handleException(
						"UnmatchUser   onPreExecute  Exception ", e);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.blockUser_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("ent_user_block_fbid", machedUserFaceBookid));
			nameValuePairs.add(new BasicNameValuePair("ent_flag", "4"));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("UnmatchUser", respo);
				JSONObject object = new JSONObject(respo);
				errFlag = object.getString("errFlag");
				if (errFlag.equals("0")) {
					message = object.getString("errMsg");
				} else if (errFlag.equals("1")) {
					message = object.getString("errMsg");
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
				Intent intent = new Intent();
				intent.setAction("com.welvelix.new.message");
				intent.putExtra("Message", message);
				getActivity().sendBroadcast(intent);
				if (errFlag.equals("0")) {
					LayMoreOption.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			if(!isResponseSuccess)
			{
				AlertDialogManager.errorMessage(getActivity(), "Alert","Request timeout");
			}
		}
	}
	/**
	 * Posts a like or dislike for one moment; the moment id is passed in and the flag is copied
	 * from isLikeorDislike at construction.
	 */
	private class addLike extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String errFlag, message, pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		String momentId;
		/**
		 * The flag is read when the task is constructed, not when it runs, so a later swipe cannot
		 * change it.
		 */
		String likeFlag = isLikeorDislike + "";

		public addLike(String momentId) {
			this.momentId = momentId;
		}

		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.like_moment_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("moment_id", momentId));
			nameValuePairs.add(new BasicNameValuePair("like_flag", likeFlag));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("Get MOment", respo);
				JSONObject object = new JSONObject(respo);
				errFlag = object.getString("errFlag");
				message = object.getString("errMsg");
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
			if(!isResponseSuccess)
			{
				AlertDialogManager.errorMessage(getActivity(), "Alert","Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}
		}

	}
	/**
	 * Sends a push message through Ultilities.makeHttpRequest; the caller passes the sender id,
	 * the receiver id, the message text and the message type, in that order.
	 */
	private class PushMomentLike extends AsyncTask<String, Void, Void> {
		private List<NameValuePair> getuserparameter;

		@Override
		protected Void doInBackground(String... param) {
			getuserparameter = new ArrayList<NameValuePair>();
			getuserparameter.add(new BasicNameValuePair("ent_user_fbid",param[0]));
			getuserparameter.add(new BasicNameValuePair("ent_user_recever_fbid", param[1]));
			getuserparameter.add(new BasicNameValuePair("ent_message", param[2]));
			getuserparameter.add(new BasicNameValuePair("ent_msg_type", param[3]));

			Log.e("msg", param[3]);
			Ultilities mUltilities = new Ultilities();
			String result = mUltilities.makeHttpRequest(Constant.PUSH_MESSAGE,"POST", getuserparameter);
			Log.e("result", result);
			return null;
		}
	}

	/**
	 * Callback for an activity that wants the Uri passed to onButtonPressed; mListener is cleared
	 * in onDetach.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
