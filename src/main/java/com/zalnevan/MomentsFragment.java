/*
 * Shows the user's own moments as an image grid and their moment activities as a list, with a
 * full-size detail overlay for a tapped item that offers like, delete and save to external
 * storage. The grid is filled by broadcast: onResume registers GetMomentsReceiver and starts
 * GetMomentService with type "mine", and the receiver parses the JSON reply into Momentdatalists
 * and sets a new ImageAdapter. The activity list is fetched by the getMomentActivity task on a
 * background thread into arrMomentActivity. Tapping a row or cell copies the item's moment id onto
 * lblLike's tag and its "1"/"0" like flag onto imgMoment's tag. addLike and deleteMoment read
 * those tags, then ask the service again so the grid redraws. Messages for the user go out as
 * broadcasts with action "com.welvelix.new.message".
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Photoedit;
import com.android.slidingmenu.utils.ActivitiesData;
import com.android.slidingmenu.utils.Momentdata;
import com.joooonho.SelectableRoundedImageView;
import com.melletix.R;
import com.melletix.melletix.adapter.ActivitiesAdapter;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.Ultilities;
import com.midetec.appcore.media_stream.MediaStreamManager;
import com.welvelix.service.GetMomentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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

public class MomentsFragment extends Fragment implements View.OnClickListener {
	ImageView imgMoment,imgLike;
	ListView lstActivities;
	RelativeLayout layImage, layTime, layLike, layMore,layLikes;
	TextView txtActivity, txtMoment,lblTime,lblLike,lblExpires,lblTimes;
	ImageView imgBack;
	Button btnMenu;
	GridView gridview;
	LinearLayout cameralayout;
	/**
	 * Moments of the grid, in adapter order. ImageAdapter and the grid click listener index this
	 * field by position. GetMomentsReceiver and getMoment replace it with a new list rather than
	 * clearing it.
	 */
	public ArrayList<Momentdata> Momentdatalists = new ArrayList<Momentdata>();
	/**
	 * Activities behind lstActivities, indexed by the list click position. getMomentActivity
	 * assigns it on its background thread, and onPostExecute then hands it to a new
	 * ActivitiesAdapter.
	 */
	public ArrayList<ActivitiesData> arrMomentActivity = new ArrayList<ActivitiesData>();
	private BroadcastReceiver receiver,momentsReceiver;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	RelativeLayout LayMoreOption,LayCancel,LayDeleteMoment,LaySave;
	Boolean isOpen = false;
	private ConnectionDetector cd;
	private boolean layMoreOpen;
	private SharedPreferences preferences,photopreferences;
	private SharedPreferences.Editor editor;
	String Fbid;
	/**
	 * Progress dialog shared by all four tasks. Each task's onPreExecute overwrites it with a new
	 * one.
	 */
	private Dialog mdialog;
	
	RelativeLayout  LayTakePhoto, LayChoosePhoto, LayOptionCancel, LayOption;
	static String totalPrice;
	static ArrayList<String> arryList1;
	static String momentImage;
	/**
	 * Key in the MyShredfile preferences. onClick writes "1" under it for take photo or "2" for
	 * choose photo, just before starting Photoedit.
	 */
	public static final String photo = "photoKey";


	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MomentsFragment.
	 */
	public static MomentsFragment newInstance(String param1, String param2) {
		MomentsFragment fragment = new MomentsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them, for
	 * example after a configuration change.
	 */
	public MomentsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Name of the private preferences file behind photopreferences.
	 */
	private static final String PREF_NAME_SHARED = "MyShredfile";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_moments, container, false);
		// Relax the thread policy so network calls can run on the main thread
		try {
			// Every lookup and the invoke go through reflection. Any exception along the way is
			// swallowed by the empty catch, and the current policy then stays as it was.
			Class<?> strictModeClass = Class.forName("android.os.StrictMode");
			Class<?> strictModeThreadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy");
			Object laxPolicy = strictModeThreadPolicyClass.getField("LAX").get(null);
			Method method_setThreadPolicy = strictModeClass.getMethod("setThreadPolicy", strictModeThreadPolicyClass);
			method_setThreadPolicy.invoke(null, laxPolicy);
		} catch (Exception e) {
		}

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();
		// Read once here for the task requests. refreshGridView reads it again each time the
		// fragment resumes.
		Fbid = preferences.getString("facebookid", "");
		Log.v("fbid", Fbid);
		photopreferences = getActivity().getSharedPreferences(PREF_NAME_SHARED, Context.MODE_PRIVATE);
		txtActivity = (TextView) view.findViewById(R.id.txtActivity);
		txtMoment = (TextView) view.findViewById(R.id.txtMoment);
		
		txtActivity.setOnClickListener(this);
		txtMoment.setOnClickListener(this);
		
		layImage = (RelativeLayout) view.findViewById(R.id.gridImage);
		// The detail overlay stays hidden until a list row or grid cell is tapped.
		layImage.setVisibility(View.GONE);
		layTime=(RelativeLayout)view.findViewById(R.id.layTime);
		layLike=(RelativeLayout)view.findViewById(R.id.layLike);
		layMore=(RelativeLayout)view.findViewById(R.id.layMore);
		imgLike=(ImageView)view.findViewById(R.id.imageView4);
		LayMoreOption=(RelativeLayout)view.findViewById(R.id.LayMoreOption);
		LayMoreOption.setVisibility(View.GONE);
		LayCancel=(RelativeLayout)view.findViewById(R.id.LayCancel);
		LayDeleteMoment=(RelativeLayout)view.findViewById(R.id.LayDeleteMoment);
		LaySave=(RelativeLayout)view.findViewById(R.id.LaySave);
		LayCancel.setOnClickListener(this);
		LayDeleteMoment.setOnClickListener(this);
		LaySave.setOnClickListener(this);
		layTime.setOnClickListener(this);
		layLike.setOnClickListener(this);
		layMore.setOnClickListener(this);
		
		lblTime=(TextView)view.findViewById(R.id.lblTime);
		lblLike=(TextView)view.findViewById(R.id.lblLike);
		imgMoment=(ImageView)view.findViewById(R.id.imgMoment);
		layLikes=(RelativeLayout)view.findViewById(R.id.layLikes);
		layLikes.setVisibility(View.GONE);
		imgBack=(ImageView)view.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		lblTimes=(TextView)view.findViewById(R.id.lblTimes);
		lblExpires=(TextView)view.findViewById(R.id.lblExpires);
		
		lstActivities = (ListView) view.findViewById(R.id.lstActivities);
		// arg2 is the tapped position in arrMomentActivity, and arg1 is the row view whose image
		// is reused.
		lstActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				BaseActivity.onBackHideMomentDetail = true;
				layMore.setVisibility(View.VISIBLE);
				// Full-size parameters with zero margins make the overlay cover its whole parent.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				lp.setMargins(0, 0, 0, 0);
				layImage.setLayoutParams(lp);
				ImageView img = (ImageView) arg1.findViewById(R.id.gridimage);
				// Copies the drawable the row already shows, so the overlay needs no new image
				// load. The row layout must contain a view with id gridimage.
				imgMoment.setImageDrawable(img.getDrawable());
				// Takes characters 11 to 15 of "yyyy-MM-dd HH:mm:ss". For example, "2000-01-01
				// 14:05:30" gives "14:05". A shorter string throws here.
				lblTime.setText(arrMomentActivity.get(arg2).getMoment_expiration_time().substring(11, 16));
				// The moment id on lblLike is what addLike and deleteMoment send. A row or cell must
				// be tapped before either task runs, or getTag() is null.
				lblLike.setTag(arrMomentActivity.get(arg2).getMoment_id());
				// "1" or "0" from likedByMe. addLike reads this tag to decide whether to send a
				// like or an unlike.
				imgMoment.setTag(arrMomentActivity.get(arg2).getIsLike());
				lblLike.setText(arrMomentActivity.get(arg2).getMoment_total_like());
				SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strDate = arrMomentActivity.get(arg2).getMoment_expiration_time();
				// A badly formed string is only logged. For example, "2000-01-01 14:05:30" gives
				// "Expires at Sat 14:05".
				try {
					lblExpires.setText("Expires at "+new SimpleDateFormat("EEE ").format(dfDate.parse(strDate))+strDate.split(" ")[1].substring(0, 5));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				lblTimes.setText(arrMomentActivity.get(arg2).getMoment_expiration_time().substring(11, 16));
				layImage.setVisibility(View.VISIBLE);
				isOpen = true;
			}

		});
		//----cmerar option ----//
		LayOption = (RelativeLayout) view.findViewById(R.id.LayOption);
		LayOptionCancel = (RelativeLayout) view
				.findViewById(R.id.LayOptionCancel);
		LayTakePhoto = (RelativeLayout) view.findViewById(R.id.LayTakePhoto);
		LayChoosePhoto = (RelativeLayout) view
				.findViewById(R.id.LayChoosePhoto);
		LayOptionCancel.setOnClickListener(this);
		LayTakePhoto.setOnClickListener(this);
		LayChoosePhoto.setOnClickListener(this);
		LayOption.setVisibility(View.GONE);

		gridview = (GridView) view.findViewById(R.id.gridview);
		// arg2 indexes Momentdatalists in the same order that ImageAdapter draws the cells.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				layMore.setVisibility(View.VISIBLE);
				BaseActivity.onBackHideMomentDetail = true;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				lp.setMargins(0, 0, 0, 0);
				layImage.setLayoutParams(lp);
				ImageView img = (ImageView) arg1.findViewById(R.id.gridimage);
				imgMoment.setImageDrawable(img.getDrawable());
				// The like flag that addLike reads back from imgMoment's tag.
				imgMoment.setTag(Momentdatalists.get(arg2).getIsLike());
				// "HH:mm" of "yyyy-MM-dd HH:mm:ss". This throws if the string is shorter than 16.
				String time=Momentdatalists.get(arg2).getExpire_at().substring(11, 16);
				lblTime.setText(time);
				Log.v("momentclickurl", Momentdatalists.get(arg2).getMoment_img_url());
				// Moment id read later by addLike and deleteMoment.
				lblLike.setTag(Momentdatalists.get(arg2).getMoment_id());
				lblLike.setText(Momentdatalists.get(arg2).getTotalLike());
				SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// created_date is parsed only so that a badly formed value gets logged. The parsed
				// date is not kept.
				String strDate = Momentdatalists.get(arg2).getCreated_date();
				try {
					dfDate.parse(strDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// "1" means the current user already liked this moment, which shows as a red
				// circle. Any other value shows a black one.
				if(Momentdatalists.get(arg2).getIsLike().equals("1")){
					imgLike.setImageResource(R.drawable.circle_red);
				}else{
					imgLike.setImageResource(R.drawable.circle_black);
				}
				// For a grid item, the same HH:mm text fills lblTime, lblTimes and lblExpires.
				lblTimes.setText(time);
				lblExpires.setText(time);
				layImage.setVisibility(View.VISIBLE);
				isOpen = true;
			}

		});
		// Without a connection the code only broadcasts a "No Internet" message. Loading still
		// goes ahead in onResume.
		cd=new ConnectionDetector(getActivity());
		if(!cd.isConnectingToInternet()){
			Intent messageIntent = new Intent();
			messageIntent.setAction("com.welvelix.new.message");
			messageIntent.putExtra("Message","No Internet");
			getActivity().sendBroadcast(messageIntent);
		}
		this.cameralayout = (LinearLayout) view
				.findViewById(R.id.cameralayout);
		try {
			// A failure to attach the listener is logged, and onCreateView still returns the view.
			cameralayout.setOnClickListener(this);
		} catch (Exception ex) {
			AppLog.handleException("oncreate   Exception  ", ex);
		}
		
		// The grid fills when the service answers through GetMomentsReceiver; onResume registers it
		// and asks, also each time the user comes back (after posting a moment, say).
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onResume() {
		// The receiver gets only broadcasts with action GET_MOMENT_FILTER and the default
		// category.
		IntentFilter filter = new IntentFilter("GET_MOMENT_FILTER");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A new receiver is made on each resume. onStop unregisters whichever one the field holds
		// last.
		receiver = new GetMomentsReceiver();
		getActivity().registerReceiver(receiver,filter);
		// The service is asked only after the receiver is registered, so its reply can be caught.
		refreshGridView();
		super.onResume();
	}

	/**
	 * Re-reads the user id from default preferences and starts GetMomentService for this user's
	 * own moments. The reply arrives through GetMomentsReceiver.
	 */
	public void refreshGridView() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Fbid = preferences.getString("facebookid", "");

		Intent returnIntent = new Intent(getActivity(), GetMomentService.class);
		returnIntent.putExtra("fbid",Fbid);
		returnIntent.putExtra("url",Constant.get_moments_url);
		returnIntent.putExtra("type","mine");
		getActivity().startService(returnIntent);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_menu) {
			getActivity().finish();
		} else if(v.getId()==R.id.txtActivity){
			lstActivities.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			txtActivity.setBackgroundColor(0xffee6c49);
			txtMoment.setBackgroundColor(0xffc0c0c0);
			// A new task on each tap, because an AsyncTask can run only once.
			new getMomentActivity().execute();
		}else if(v.getId()==R.id.txtMoment){
			lstActivities.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			txtActivity.setBackgroundColor(0xffc0c0c0);
			txtMoment.setBackgroundColor(0xffee6c49);
			// The same service request as refreshGridView, but it reuses the cached Fbid instead
			// of re-reading preferences.
			Intent returnIntent = new Intent(getActivity(), GetMomentService.class);
			returnIntent.putExtra("fbid",Fbid);
			returnIntent.putExtra("url",Constant.get_moments_url);
			returnIntent.putExtra("type","mine");
			getActivity().startService(returnIntent);
		}else if(v.getId()==R.id.layTime){
			// layTime opens the likes panel, and imgBack closes it.
			layLikes.setVisibility(View.VISIBLE);
		}else if(v.getId()==R.id.layLike){
			// Needs the tags that a row or cell tap sets on lblLike and imgMoment.
			new addLike().execute();
		}else if(v.getId()==R.id.layMore){
			LayMoreOption.setVisibility(View.VISIBLE);
			layMoreOpen = true;
		
		}
		else if(v.getId()==R.id.LayCancel){
			// Hides only the options panel. The overlay itself stays open.
			LayMoreOption.setVisibility(View.GONE);
		}
		else if(v.getId()==R.id.LayDeleteMoment){
			new deleteMoment().execute();
		}
		else if(v.getId()==R.id.LaySave){
			save();
		}
		else if(v.getId()==R.id.imgBack){
			layLikes.setVisibility(View.GONE);
		}else if (v == cameralayout) {
			LayOption.setVisibility(View.VISIBLE);

		}
		else if (v.getId() == R.id.LayOptionCancel) {
			LayOption.setVisibility(View.GONE);
		}
		else if (v.getId() == R.id.LayTakePhoto) {
			LayOption.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), Photoedit.class);
			// commit() writes synchronously, so the choice is stored before Photoedit starts.
			photopreferences.edit().putString(photo, "1").commit();
			startActivity(intent);

		} else if (v.getId() == R.id.LayChoosePhoto) {
			LayOption.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), Photoedit.class);
			photopreferences.edit().putString(photo, "2").commit();
			startActivity(intent);
		}
	}
	/**
	 * Writes the bitmap currently shown in imgMoment into a "Camera Roll" folder on external
	 * storage. Success is broadcast only after the write finishes.
	 */
	public void save(){
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root+"/Camera Roll");
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		// nextInt(10000) yields 0 to 9999, so the name is, say, "Image-42.jpg". A name drawn twice
		// replaces the earlier file.
		n = generator.nextInt(n);
		String fname = "Image-"+ n +".jpg";
		File file = new File (myDir, fname);
		if (file.exists ()) file.delete (); 
		try { 
			// Opening and closing the stream leaves an empty file. The second stream below writes
			// the real contents.
			FileOutputStream out = new FileOutputStream(file);
			out.close();
			imgMoment.setDrawingCacheEnabled(true);
			 // getDrawingCache can return null when the view has not been drawn. compress then
			 // throws, the catch prints the trace, and no success message is sent.
			 Bitmap bitmap = imgMoment.getDrawingCache();
			if (!file.exists()) {
	            file.createNewFile();
	        }
	        FileOutputStream ostream = new FileOutputStream(file);
	        try {
	        	// With PNG the quality argument of 10 is ignored, since PNG is lossless.
	        	bitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream);
	        } finally {
	        	ostream.close();
	        }
	        Intent messageIntent = new Intent();
			messageIntent.setAction("com.welvelix.new.message");
			messageIntent.putExtra("Message","Image Save Successfully");
			getActivity().sendBroadcast(messageIntent);
			// Closes the options panel only when the save succeeded.
			LayMoreOption.setVisibility(View.GONE);
		} 

		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dialog form of the same three options as LayMoreOption. It cannot be dismissed without a
	 * choice, and "cancel" finishes the whole activity.
	 */
	private void selectOption() {
		final CharSequence[] options = { "Save To Camera Roll", "Delete This Moment",
		"cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Save To Camera Roll")) {
					save();
				} else if (options[item].equals("Delete This Moment")) {
					new deleteMoment().execute();
				} else if (options[item].equals("cancel")) {
					getActivity().finish();
				}
			}
		});
		builder.show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Hides the overlay, its more button and its options panel in one call.
	 */
	public void hideMomentDetails() {
		layImage.setVisibility(View.GONE);
		layMore.setVisibility(View.GONE);
		LayMoreOption.setVisibility(View.GONE);
	}
	/**
	 * "1" if any of the moment's likes carries the current user's id, else "0". Duplicate likes
	 * still give "1".
	 */
	private String likedByMe(JSONArray likes) throws JSONException {
		// Compares each like's fb_id with Fbid. A like object without fb_id throws JSONException,
		// which ends the caller's whole parse.
		for (int j = 0; j < likes.length(); j++) {
			if (likes.getJSONObject(j).getString("fb_id").equals(Fbid))
				return "1";
		}
		return "0";
	}

	/**
	 * Parses each GET_MOMENT_FILTER reply into a fresh Momentdatalists and rebinds the grid.
	 */
	class GetMomentsReceiver extends BroadcastReceiver{
		String message,errFlag,pic;
		String str_moment_response = null;
		public GetMomentsReceiver() {
		}


		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Raw JSON of the service reply, expected to hold "moments", "errFlag" and, when
			// errFlag is "0", "errMsg".
			str_moment_response=intent.getStringExtra("GET_MOMENT_RESPONSE");

			// The list is replaced before parsing. A JSONException partway through skips
			// setAdapter, so the grid keeps its old adapter while this field holds only the
			// moments parsed so far.
			Momentdatalists = new ArrayList<Momentdata>();

			try {
				JSONObject jObj = new JSONObject(str_moment_response);

				JSONArray arr = jObj.getJSONArray("moments");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject objJson = arr.getJSONObject(i);

					Momentdata obj = new Momentdata();
					obj.fb_id = objJson.getString("fb_id");
					obj.first_name = objJson.getString("first_name");
					obj.last_name = objJson.getString("last_name");
					obj.profile_pic_url = objJson.getString("profile_pic_url");
					obj.moment_id = objJson.getString("moment_id");
					obj.moment_img_url = objJson.getString("moment_img_url");
					obj.created_date = objJson.getString("created_date");
					obj.system_created_datetime = objJson
							.getString("system_created_datetime");
					obj.elapsed_time = objJson.getString("elapsed_time");
					obj.moment_expiration_time = objJson
							.getString("moment_expiration_time");
					obj.expire_at = objJson.getString("expire_at");
					obj.message = objJson.getString("message");
					JSONArray arrs = objJson.getJSONArray("likes");
					// Like count as text. For example, a likes array of 3 entries gives "3".
					obj.totalLike = ""+arrs.length();
					obj.isLike = likedByMe(arrs);

					pic = obj.moment_img_url;

					Momentdatalists.add(obj);

					Log.v("arraylistsImage", pic);
				}
				// Read after the moments, so a missing errFlag throws only after every moment has
				// been parsed, and the adapter is then not set.
				errFlag = jObj.getString("errFlag");
				if (errFlag.equals("0")) {
					message = jObj.getString("errMsg");
				}

				// A new adapter for each reply makes the grid redraw from the new list.
				gridview.setAdapter(new ImageAdapter(getActivity()));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onStop() {
		// Balances the registration made in the most recent onResume.
		getActivity().unregisterReceiver(receiver);
		super.onStop();
	}
	/**
	 * Binds Momentdatalists to grid cells. It reads the field on each call rather than holding a
	 * copy.
	 */
	public class ImageAdapter extends BaseAdapter implements ListAdapter {
		private Context context;

		public ImageAdapter(Context localContext) {
			context = localContext;

		}

		public int getCount() {
			return Momentdatalists.size();
		}

		public Object getItem(int position) {
			return Momentdatalists.get(position);
		}

		public long getItemId(int position) {
			// Position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflates a cell only when no recycled view is given. Otherwise it reuses the
			// ViewHolder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.momentgriditem, null);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				holder.like=(TextView)convertView.findViewById(R.id.like);
				holder.moment_image = (SelectableRoundedImageView) convertView.findViewById(R.id.gridimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A fresh image request for each bind. A recycled cell therefore gets the URL of its
			// new position.
			MediaStreamManager.manager.addRequest(holder.moment_image,Momentdatalists.get(position).getMoment_img_url());

			// The same "HH:mm" as the detail view.
			String time = Momentdatalists.get(position).getExpire_at().substring(11, 16);
			holder.time.setText(time);
			holder.like.setText(Momentdatalists.get(position).getTotalLike());
			return convertView;

		}

		class ViewHolder {
			TextView time,like;
			SelectableRoundedImageView moment_image;
		}

	}
	/**
	 * Posts the user id and the moment id shown in the overlay. Afterwards it broadcasts the
	 * server message, closes the overlay and asks the service for the grid again.
	 */
	private class deleteMoment extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String message,errFlag,pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Constant.delete_moment_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			// The tag is read on the background thread and throws if no item was tapped yet.
			nameValuePairs.add(new BasicNameValuePair("moment_id", lblLike.getTag().toString()));
			

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("Get MOment", respo);
				JSONObject jObj = new JSONObject(respo);
				errFlag = jObj.getString("errFlag");
				// message is set only when errFlag is "0". Otherwise it stays null and the
				// broadcast carries a null Message.
				if(errFlag.equals("0")){
					message = jObj.getString("errMsg");
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any exception here, such as getActivity() returning null after the fragment
			// detaches, is swallowed, and the grid is then not refreshed.
			try {
				
				Intent intentmessage = new Intent();
				intentmessage.setAction("com.welvelix.new.message");
				intentmessage.putExtra("Message", message);
				getActivity().sendBroadcast(intentmessage);
				layImage.setVisibility(View.GONE);
				LayMoreOption.setVisibility(View.GONE);
				Intent returnIntent = new Intent(getActivity(), GetMomentService.class);
				returnIntent.putExtra("fbid",Fbid);
				returnIntent.putExtra("url",Constant.get_moments_url);
				returnIntent.putExtra("type","mine");
				getActivity().startService(returnIntent);
			
				
			} catch (Exception ex) {
				
			}
			if (!isResponseSuccess) {
				AlertDialogManager.errorMessage(getActivity(), "Alert", "Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Creates the progress dialog and stores it in the shared mdialog. A failure is
				// only logged.
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception ex) {
				AppLog.handleException("BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",ex);
			}
		}
	}
	/**
	 * Toggles the current user's like on the moment in the overlay. On errFlag "0" it updates the
	 * like icon and reloads the grid.
	 */
	private class addLike extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String message,errFlag,pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Constant.like_moment_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("moment_id", lblLike.getTag().toString()));
			// The tag holds the flag from before the tap. For example, "0" (not liked) sends
			// like_flag "1" to like, and "1" sends "0" to unlike.
			if(imgMoment.getTag().equals("0")){
				nameValuePairs.add(new BasicNameValuePair("like_flag", "1"));
			}
			else{
				nameValuePairs.add(new BasicNameValuePair("like_flag", "0"));
			}

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("Get MOment", respo);
				JSONObject jObj = new JSONObject(respo);
				errFlag = jObj.getString("errFlag");
				if(errFlag.equals("0")){
					message = jObj.getString("errMsg");
				}
				
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs only when the server answered with errFlag "0". A network or parse failure
			// leaves errFlag null and skips this block.
			if ("0".equals(errFlag)) {
				// The tag still holds the old flag, so "0" means the moment was just liked and
				// turns red.
				if(imgMoment.getTag().equals("0")){
					imgLike.setImageResource(R.drawable.circle_red);
				}else{
					imgLike.setImageResource(R.drawable.circle_black);
				}
				// Closes the overlay. The reloaded grid then brings the new counts and flags.
				layImage.setVisibility(View.GONE);
				LayMoreOption.setVisibility(View.GONE);
			
				Intent returnIntent = new Intent(getActivity(), GetMomentService.class);
				returnIntent.putExtra("fbid",Fbid);
				returnIntent.putExtra("url",Constant.get_moments_url);
				returnIntent.putExtra("type","mine");
				getActivity().startService(returnIntent);
			}
			
			if (!isResponseSuccess) {
				AlertDialogManager.errorMessage(getActivity(), "Alert", "Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception ex) {
				AppLog.handleException("BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",ex);
			}
		}
	}
	/**
	 * Loads the user's moment activities and shows them in lstActivities.
	 */
	private class getMomentActivity extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String message,errFlag,pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Constant.get_moment_activities_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				JSONObject jObj = new JSONObject(respo);
				JSONArray arr = jObj.getJSONArray("activities");
				// Replaced only after the response is parsed as JSON with an "activities" array.
				// Earlier failures keep the old list.
				arrMomentActivity = new ArrayList<ActivitiesData>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject objJson = arr.getJSONObject(i);

					ActivitiesData obj = new ActivitiesData();
					obj.fb_id = objJson.getString("fb_id");
					obj.first_name = objJson.getString("first_name");
					obj.last_name = objJson.getString("last_name");
					obj.profile_pic_url = objJson.getString("profile_pic_url");
					obj.created_date = objJson.getString("created_date");
					obj.activity_type = objJson.getString("activity_type");
					obj.moment_id = objJson.getString("moment_id");
					obj.moment_img_url = objJson.getString("moment_img_url");
					// Each activity nests its moment. The expiry time and the likes come from that
					// nested object, not from the activity itself.
					JSONObject objMoment = objJson.getJSONObject("moment");
					obj.moment_expiration_time = objMoment.getString("expire_at");
					JSONArray arrLikes = objMoment.getJSONArray("likes");
					obj.moment_total_like = ""+arrLikes.length();
					// Same "1"/"0" rule as the grid. The list click listener copies it onto
					// imgMoment's tag.
					obj.isLike = likedByMe(arrLikes);
					
					
					arrMomentActivity.add(obj);
				}
				errFlag = jObj.getString("errFlag");
				if(errFlag.equals("0")){
					message = jObj.getString("errMsg");
				}
			
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A failed adapter set, for example after the fragment detaches, is swallowed.
				lstActivities.setAdapter(new ActivitiesAdapter(getActivity(),
						arrMomentActivity));
			} catch (Exception ex) {
				
			}
			if (!isResponseSuccess) {
				AlertDialogManager.errorMessage(getActivity(), "Alert", "Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception ex) {
				AppLog.handleException("BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",ex);
			}
		}
	}
	/**
	 * Fetches moments with type "all" by a direct POST into Momentdatalists. Unlike
	 * GetMomentsReceiver, its onPostExecute sets no adapter, so the grid shows the new list only
	 * when its adapter next reads the field.
	 */
	private class getMoment extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;
		String message,errFlag,pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;
		@Override
		protected Void doInBackground(String... params) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Constant.get_moments_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("type", "all"));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());
				Log.w("Get MOment", respo);
				JSONObject jObj = new JSONObject(respo);

				JSONArray arr = jObj.getJSONArray("moments");
				// Replaced on the background thread while ImageAdapter may read the same field on
				// the main thread.
				Momentdatalists = new ArrayList<Momentdata>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject objJson = arr.getJSONObject(i);

					Momentdata obj = new Momentdata();
					obj.fb_id = objJson.getString("fb_id");
					obj.first_name = objJson.getString("first_name");
					obj.last_name = objJson.getString("last_name");
					obj.profile_pic_url = objJson.getString("profile_pic_url");
					obj.moment_id = objJson.getString("moment_id");
					obj.moment_img_url = objJson.getString("moment_img_url");
					obj.created_date = objJson.getString("created_date");
					obj.system_created_datetime = objJson
							.getString("system_created_datetime");
					obj.elapsed_time = objJson.getString("elapsed_time");
					obj.moment_expiration_time = objJson
							.getString("moment_expiration_time");
					obj.expire_at = objJson.getString("expire_at");
					obj.message = objJson.getString("message");
					JSONArray arrs = objJson.getJSONArray("likes");
					obj.totalLike = ""+arrs.length();
					obj.isLike = likedByMe(arrs);

					pic = obj.moment_img_url;

					Momentdatalists.add(obj);

					Log.v("arraylistsImage", pic);
				}
				errFlag = jObj.getString("errFlag");
				if(errFlag.equals("0")){
					message = jObj.getString("errMsg");
				}
			
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (!isResponseSuccess) {
				AlertDialogManager.errorMessage(getActivity(), "Alert", "Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(getActivity());
				mdialog.setCancelable(false);
			} catch (Exception ex) {
				AppLog.handleException("BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",ex);
			}
		}
	}
	
	
}
