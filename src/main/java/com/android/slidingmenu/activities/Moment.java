/*
 * Shows the user's moments as a grid of images and their moment activity as a list, each fetched
 * by a background POST that sends the id read from default preferences in onCreate. Tapping a grid
 * cell or list row copies its image, expiry time, like count and like state into a detail panel,
 * and puts the moment id on lblLike's tag and the like state on imgMoment's tag. The like, delete
 * and save actions then read those tags or that image. The background tasks share one progress
 * dialog field: each shows it in onPreExecute and dismisses it in onPostExecute, and the like and
 * delete tasks reload the grid when they finish. Back presses close the more-options panel first,
 * then the detail panel, before leaving the activity.
 */
package com.android.slidingmenu.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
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
import android.widget.Toast;

import com.android.slidingmenu.utils.ActivitiesData;
import com.android.slidingmenu.utils.Momentdata;
import com.androidquery.AQuery;
import com.melletix.R;
import com.melletix.melletix.adapter.ActivitiesAdapter;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.Ultilities;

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

/**
 * Handles every click in the screen through onClick, matching each view by its resource id except
 * cameralayout, which is matched by reference.
 */
public class Moment extends ActionBarActivity implements View.OnClickListener {

	TextView txtActivity, txtMoment;

	Button btnMenu;
	GridView gridview;
	/**
	 * Backing list for ImageAdapter. getMoment replaces it as a whole on the UI thread, and grid
	 * clicks index it by position, so it must be the list the current adapter was built from.
	 */
	public ArrayList<Momentdata> Momentdatalists = new ArrayList<Momentdata>();
	/**
	 * Replaced by getMomentActivity while it parses, then handed to ActivitiesAdapter in
	 * onPostExecute. List-row clicks index it by position.
	 */
	public ArrayList<ActivitiesData> arrMomentActivity = new ArrayList<ActivitiesData>();
	RelativeLayout layImage, layTime, layLike, layMore, layLikes,
			LayMoreOption, LayCancel, LayDeleteMoment, LaySave;
	ImageView imgMoment, imgLike, imgBack;
	TextView lblTime, lblLike;
	/**
	 * Read once in onCreate, with "" when the key is absent. Each request sends it as
	 * ent_user_fbid, and likedByMe compares like entries against it.
	 */
	String Fbid;

	TextView lblTimes, lblExpires;
	ListView lstActivities;
	/**
	 * Set when layMore is tapped and cleared in onBackPressed, so the next back press closes only
	 * the more-options panel.
	 */
	private boolean layMoreOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment);

		// relax the thread policy so the network calls are allowed on the main thread
		try {
			Class<?> strictModeClass = Class.forName("android.os.StrictMode");
			Class<?> threadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy");
			Object laxPolicy = threadPolicyClass.getField("LAX").get(null);
			Method setThreadPolicy = strictModeClass.getMethod("setThreadPolicy", threadPolicyClass);
			setThreadPolicy.invoke(null, laxPolicy);
		} catch (Exception e) {
		}
		preferences = PreferenceManager
				.getDefaultSharedPreferences(Moment.this);
		editor = preferences.edit();
		// The stored id is logged under tag "fbid" and kept for every request this screen makes.
		Fbid = preferences.getString("facebookid", "");
		Log.v("fbid", Fbid);
		// Kept in a separate private preferences file. The take-photo and choose-photo options
		// write "1" or "2" under the photo key before starting Photoedit.
		photopreferences = getSharedPreferences(PREF_NAME_SHARED,
				MODE_PRIVATE);
		txtActivity = (TextView) findViewById(R.id.txtActivity);
		txtMoment = (TextView) findViewById(R.id.txtMoment);
		txtActivity.setOnClickListener(this);
		txtMoment.setOnClickListener(this);

		btnMenu = (Button) findViewById(R.id.button_menu);
		btnMenu.setOnClickListener(this);

		layImage = (RelativeLayout) findViewById(R.id.gridImage);
		// The detail panel stays hidden until an item in the grid or the list is tapped.
		layImage.setVisibility(View.GONE);

		layTime = (RelativeLayout) findViewById(R.id.layTime);
		layLike = (RelativeLayout) findViewById(R.id.layLike);
		layMore = (RelativeLayout) findViewById(R.id.layMore);

		imgLike = (ImageView) findViewById(R.id.imageView4);
		LayMoreOption = (RelativeLayout) findViewById(R.id.LayMoreOption);
		LayMoreOption.setVisibility(View.GONE);

		LayCancel = (RelativeLayout) findViewById(R.id.LayCancel);
		LayDeleteMoment = (RelativeLayout) findViewById(R.id.LayDeleteMoment);
		LaySave = (RelativeLayout) findViewById(R.id.LaySave);
		LayCancel.setOnClickListener(this);
		LayDeleteMoment.setOnClickListener(this);
		LaySave.setOnClickListener(this);

		layTime.setOnClickListener(this);
		layLike.setOnClickListener(this);
		layMore.setOnClickListener(this);

		lblTime = (TextView) findViewById(R.id.lblTime);
		lblLike = (TextView) findViewById(R.id.lblLike);

		imgMoment = (ImageView) findViewById(R.id.imgMoment);

		layLikes = (RelativeLayout) findViewById(R.id.layLikes);
		layLikes.setVisibility(View.GONE);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		lblTimes = (TextView) findViewById(R.id.lblTimes);
		lblExpires = (TextView) findViewById(R.id.lblExpires);
		lstActivities=(ListView)findViewById(R.id.lstActivities);
		// Reuses the drawable already loaded into the tapped row's gridimage view instead of
		// loading the URL again, so the panel shows whatever that row currently displays.
		lstActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

		public void onItemClick(AdapterView<?> parent, View view,
			int position, long id){
			ImageView img=(ImageView)view.findViewById(R.id.gridimage);
			imgMoment.setImageDrawable(img.getDrawable());
			// Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" stamp are "HH:mm". For example, a
			// time part of 14:30:05 gives "14:30".
			lblTime.setText(arrMomentActivity.get(position).getMoment_expiration_time().substring(11,16));
			// The moment id is stored as the tag on lblLike. addLike and deleteMoment read it back
			// as the target of their requests.
			lblLike.setTag(arrMomentActivity.get(position).getMoment_id());
			// The "1" or "0" string produced by likedByMe. addLike reads it to choose between
			// liking and unliking.
			imgMoment.setTag(arrMomentActivity.get(position).getIsLike());
			lblLike.setText(arrMomentActivity.get(position).getMoment_total_like());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String strDate = arrMomentActivity.get(position).getMoment_expiration_time();
			try {
				// The stamp's weekday and the first five characters of its time part, "HH:mm". A
				// parse failure is only printed and does not stop the panel from opening.
				lblExpires.setText("Expires at "+new SimpleDateFormat("EEE ").format(format.parse(strDate))+strDate.split(" ")[1].substring(0,5));
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			lblTimes.setText(arrMomentActivity.get(position).getMoment_expiration_time().substring(11,16));
			// Opening the panel sets isOpen, so the next back press closes the panel instead of
			// the activity.
			layImage.setVisibility(View.VISIBLE);
			isOpen=true;
		}
		});

		
		
		// Panel for choosing a photo source. It stays hidden until cameralayout is tapped.
		LayOption = (RelativeLayout) findViewById(R.id.LayOption);
		LayOptionCancel = (RelativeLayout) findViewById(R.id.LayOptionCancel);
		LayTakePhoto = (RelativeLayout) findViewById(R.id.LayTakePhoto);
		LayChoosePhoto = (RelativeLayout) findViewById(R.id.LayChoosePhoto);

		LayOptionCancel.setOnClickListener(this);
		LayTakePhoto.setOnClickListener(this);
		LayChoosePhoto.setOnClickListener(this);
		LayOption.setVisibility(View.GONE);

		gridview = (GridView) findViewById(R.id.gridview);

		// Same detail-panel fill as the list click, but taken from the moments list and with the
		// like button tinted from the item's state.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

		public void onItemClick(AdapterView<?> parent, View view,
			int position, long id){
			ImageView img=(ImageView)view.findViewById(R.id.gridimage);
			imgMoment.setImageDrawable(img.getDrawable());
			imgMoment.setTag(Momentdatalists.get(position).getIsLike());
			// "HH:mm" of a "yyyy-MM-dd HH:mm:ss" stamp. This throws if expire_at is shorter than
			// 16 characters.
			String time = Momentdatalists.get(position).getExpire_at().substring(11,
							16);
			lblTime.setText(time);
			lblLike.setTag(Momentdatalists.get(position).getMoment_id());
			lblLike.setText(Momentdatalists.get(position).getTotalLike());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String strDate = Momentdatalists.get(position).getCreated_date();
			try {
			    format.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			// isLike is always "1" or "0" here, because getMoment sets it from likedByMe for each
			// item it loads.
			if(Momentdatalists.get(position).getIsLike().equals("1")){
				imgLike.setImageResource(R.drawable.circle_red);
			}else{
				imgLike.setImageResource(R.drawable.circle_black);
			}
			lblTimes.setText(time);
			// Unlike the list path, this path puts only "HH:mm" in lblExpires, with no weekday.
			lblExpires.setText(time);
			layImage.setVisibility(View.VISIBLE);
			isOpen=true;
		}
		});

		// The check only warns. Loading still starts in onResume whether or not a connection is
		// found.
		cd = new ConnectionDetector(Moment.this);
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(Moment.this, "No Internet", Toast.LENGTH_SHORT).show();
		}
		cameralayout = (LinearLayout) findViewById(R.id.cameralayout);

		
		
		

		try {

			// onClick has no id case for this view, so it is matched by comparing the view
			// reference.
			cameralayout.setOnClickListener(this);
		} catch (Exception e) {
			AppLog.handleException("oncreate   Exception  ", e);
		}

	}

	/**
	 * Each resume selects the moments tab and reloads the grid, so coming back from Photoedit
	 * shows fresh data.
	 */
	@Override
	public void onResume() {
		

		try {
			gridview.setVisibility(View.VISIBLE);
			lstActivities.setVisibility(View.GONE);
			txtActivity.setBackgroundColor(getResources().getColor(R.color.grey));
			// 0xffee2121 is an opaque ARGB red marking the selected tab. The other tab is set to
			// the grey resource.
			txtMoment.setBackgroundColor(0xffee2121);   
			new getMoment().execute();
		} catch (Exception e) {

			AppLog.handleException("oncreate   Exception  ", e);

		}
		super.onResume();
	}

	/**
	 * True while the detail panel is open. onBackPressed reads it to close the panel before
	 * finishing.
	 */
	Boolean isOpen = false;

	/**
	 * Back is handled in three levels: it closes the more-options panel, else the detail panel and
	 * its option panels together, else it leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (layMoreOpen) {
			LayMoreOption.setVisibility(View.GONE);
			layMoreOpen = false;

		} else {
			if (isOpen && !layMoreOpen) {
				LayOption.setVisibility(View.GONE);
				LayMoreOption.setVisibility(View.GONE);
				layImage.setVisibility(View.GONE);
				isOpen = false;
			} else {
				// The activity is finished explicitly before the default back handling runs.
				finish();
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_menu) {
			finish();
		} else if (v.getId() == R.id.txtActivity) {
			lstActivities.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			txtActivity.setBackgroundColor(0xffee2121);
			txtMoment.setBackgroundColor(getResources().getColor(R.color.grey));
			new getMomentActivity().execute();
		} else if (v.getId() == R.id.txtMoment) {
			lstActivities.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			txtActivity.setBackgroundColor(getResources().getColor(R.color.grey));
			txtMoment.setBackgroundColor(0xffee2121); 
			new getMoment().execute();
		} else if (v.getId() == R.id.layTime) {
			// Opens the likes panel. imgBack hides it again.
			layLikes.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.layLike) {
			// Likes or unlikes the moment last opened in the detail panel, using the tags set by
			// the grid or list click.
			new addLike().execute();
		} else if (v.getId() == R.id.layMore) {
			LayMoreOption.setVisibility(View.VISIBLE);
			layMoreOpen = true;
		} else if (v.getId() == R.id.LayCancel) {
			LayMoreOption.setVisibility(View.GONE);
		} else if (v.getId() == R.id.LayDeleteMoment) {
			// Deletes the moment whose id is on lblLike's tag.
			new deleteMoment().execute();
		} else if (v.getId() == R.id.LaySave) {
			save();
		} else if (v.getId() == R.id.imgBack) {
			layLikes.setVisibility(View.GONE);
		}else if (v==cameralayout) {
			LayOption.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.LayOptionCancel) {
			LayOption.setVisibility(View.GONE);
		} else if (v.getId() == R.id.LayTakePhoto) {
			LayOption.setVisibility(View.GONE);

			Intent intent = new Intent(Moment.this, Photoedit.class);
			// commit() writes synchronously, so the source choice, "1" for take photo, is stored
			// before the new activity starts.
			photopreferences.edit().putString(photo, "1").commit();

			startActivity(intent);

		} else if (v.getId() == R.id.LayChoosePhoto) {
			LayOption.setVisibility(View.GONE);
			Intent intent = new Intent(Moment.this, Photoedit.class);
			// "2" marks choosing an existing photo, as opposed to "1" for taking one.
			photopreferences.edit().putString(photo, "2").commit();
			startActivity(intent);
		}
	}

	/**
	 * Reads Momentdatalists live through the outer activity, and uses each item's position as its
	 * id.
	 */
	public class ImageAdapter extends BaseAdapter implements ListAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return Momentdatalists.size();
		}

		public Object getItem(int position) {
			return Momentdatalists.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// inflate a new grid cell for each moment referenced by the Adapter

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.momentgriditem, null);
			
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView like = (TextView) view.findViewById(R.id.like);
			AQuery aq = new AQuery(view);
			aq.progress(R.id.progressBar1).id(R.id.gridimage).image(Momentdatalists.get(position).getMoment_img_url());
			// Shows the "HH:mm" part of expire_at, and throws if that string is shorter than 16
			// characters.
			time.setText(Momentdatalists.get(position)
					.getExpire_at().substring(11, 16));
			like.setText(Momentdatalists.get(position)
					.getTotalLike());
			return view;
		}

	}

	private SharedPreferences preferences;
	private SharedPreferences photopreferences;
	/**
	 * Name of the private preferences file behind photopreferences.
	 */
	private static final String PREF_NAME_SHARED = "MyShredfile";
	/**
	 * Key under which the photo source choice "1" or "2" is stored.
	 */
	public static final String photo = "photoKey";

	LinearLayout cameralayout;
	static ArrayList<String> arryList1;
	static String momentImage;
	static String totalPrice;

	/**
	 * Holds the dialog of the most recently started task. Each task's onPostExecute dismisses
	 * whatever this field holds at that moment.
	 */
	private Dialog mdialog;
	private ConnectionDetector cd;
	private SharedPreferences.Editor editor;

	/**
	 * Writes the image currently in imgMoment to a "Camera Roll" folder under external storage,
	 * creating the folder if needed.
	 */
	public void save() {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Camera Roll");
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		// nextInt(10000) returns 0 to 9999. For example, 42 gives "Image-42.jpg".
		n = generator.nextInt(n);
		String fname = "Image-" + n + ".jpg";
		File file = new File(myDir, fname);
		// A file already using the same random name is removed first, so a repeated number
		// replaces the earlier image.
		if (file.exists())
			file.delete();
		try {
			// Creates the file empty. The second stream below writes the image into it.
			FileOutputStream out = new FileOutputStream(file);
			out.close();
		
			
			// The drawing cache is a bitmap of the view as it is drawn on screen, not the source
			// image at full size.
			imgMoment.setDrawingCacheEnabled(true);
			Bitmap bitmap = imgMoment.getDrawingCache();
		
			try {
			    if (!file.exists()) {
			        file.createNewFile();
			    }
			    FileOutputStream ostream = new FileOutputStream(file);
			    try {
			        bitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream);
			    } finally {
			        ostream.close();
			    }
			    // The toast and the panel closing happen only after the write succeeds. Failures
			    // are only printed.
			    Toast.makeText(Moment.this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
			    LayMoreOption.setVisibility(View.GONE);
			} catch (Exception e) {
			    e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	RelativeLayout LayOption, LayOptionCancel, LayTakePhoto, LayChoosePhoto;

	

	/**
	 * Non-cancelable dialog, so only picking an item closes it. Items are matched by their label
	 * text, and "cancel" finishes the whole activity.
	 */
	private void selectOption() {
		final CharSequence[] options = { "Save To Camera Roll",
				"Delete This Moment", "cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(Moment.this);
		builder.setCancelable(false);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (options[item].equals("Save To Camera Roll")) {
					save();
				} else if (options[item].equals("Delete This Moment")) {
					new deleteMoment().execute();
				} else if (options[item].equals("cancel")) {

					finish();
				}
			}
		});
		builder.show();
	}
	/**
	 * Posts the user id to the activities URL and builds one ActivitiesData for each entry in the
	 * "activities" array.
	 */
	private class getMomentActivity extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;

		String message, errFlag;
		String pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		protected Void doInBackground(String... urls) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					Constant.get_moment_activities_url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());

				JSONObject object = new JSONObject(respo);
				
				JSONArray arr = object.getJSONArray("activities");
				// The field is replaced before the items are parsed. If parsing stops partway, the
				// list shows the entries read so far.
				arrMomentActivity= new ArrayList<ActivitiesData>();
				for(int i=0;i<arr.length();i++){
					JSONObject objJson = arr.getJSONObject(i);
					ActivitiesData obj = new ActivitiesData();
					obj.fb_id=objJson.getString("fb_id");
					obj.first_name=objJson.getString("first_name");
					obj.last_name=objJson.getString("last_name");
					obj.profile_pic_url=objJson.getString("profile_pic_url");
					obj.created_date=objJson.getString("created_date");
					obj.activity_type=objJson.getString("activity_type");
					obj.moment_id=objJson.getString("moment_id");
					obj.moment_img_url=objJson.getString("moment_img_url");
					JSONObject objMoment = objJson.getJSONObject("moment");
					// Expiry and likes come from the nested "moment" object, not from the activity
					// entry itself.
					obj.moment_expiration_time=objMoment.getString("expire_at");
					JSONArray arrLikes = objMoment.getJSONArray("likes");
					// The like count is stored as a string. For example, three like entries give
					// "3".
					obj.moment_total_like=""+arrLikes.length();
					obj.isLike=likedByMe(arrLikes);
					arrMomentActivity.add(obj);
				}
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

		/**
		 * Exceptions while setting the adapter or dismissing the dialog are caught and ignored.
		 */
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
				lstActivities.setAdapter(new ActivitiesAdapter(
						Moment.this, arrMomentActivity));
				mdialog.dismiss();
			} catch (Exception e) {
			}
			
			

			if (!isResponseSuccess) {

				AlertDialogManager.errorMessage(Moment.this, "Alert",
						"Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(Moment.this);
				mdialog.setCancelable(false);
				mdialog.show();
			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}
		}

	}

	/**
	 * "1" if any of the moment's likes carries the current user's fb_id, else "0". Duplicate likes
	 * from the same user still give "1".
	 */
	private String likedByMe(JSONArray likes) throws JSONException {
		for(int j=0;j<likes.length();j++){
			// Compares the like's fb_id with the stored id as exact strings. A like entry without
			// fb_id throws, which ends the caller's parsing loop.
			if(likes.getJSONObject(j).getString("fb_id").equals(Fbid)){
				return "1";
			}
		}
		return "0";
	}
	
	/**
	 * Parses into a local list, so the grid's list changes only in onPostExecute. If the request
	 * fails before that list is created, the previous moments stay.
	 */
	private class getMoment extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;

		String message, errFlag;
		String pic;
		ArrayList<Momentdata> loaded;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		protected Void doInBackground(String... urls) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					Constant.get_moments_url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			// type "all" is sent together with the user id on every grid load.
			nameValuePairs.add(new BasicNameValuePair("type", "all"));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());

				Log.w("Get MOment",respo);
				JSONObject object = new JSONObject(respo);
				JSONArray arr = object.getJSONArray("moments");
				loaded= new ArrayList<Momentdata>();
				for(int i=0;i<arr.length();i++){
					JSONObject objJson = arr.getJSONObject(i);
					Momentdata obj = new Momentdata();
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
					obj.message=objJson.getString("message");
					JSONArray arrs = objJson.getJSONArray("likes");
					// The like count is the length of the likes array, stored as a string.
					obj.totalLike=""+arrs.length();
					obj.isLike=likedByMe(arrs);
					pic=obj.moment_img_url;
					loaded.add(obj);
					Log.v("arraylistsImage", pic);
				}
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

		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
			
				// The list built in doInBackground replaces the grid's list here, on the UI thread,
				// and a new adapter is set each time.
				if (loaded != null)
					Momentdatalists = loaded;
				// A new adapter is set even when nothing was loaded, so the grid redraws from
				// whichever list is current.
				gridview.setAdapter(new ImageAdapter(Moment.this));
				mdialog.dismiss();
			} catch (Exception e) {
			}
			
			

			if (!isResponseSuccess) {

				AlertDialogManager.errorMessage(Moment.this, "Alert",
						"Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(Moment.this);
				mdialog.setCancelable(false);
				mdialog.show();
			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}
		}

	}

	/**
	 * Toggles the like on the opened moment, using the moment id from lblLike's tag and the
	 * current state from imgMoment's tag.
	 */
	private class addLike extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;

		String message, errFlag;
		String pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		@Override
		protected Void doInBackground(String... urls) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					Constant.like_moment_url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("moment_id", lblLike
					.getTag().toString()));
			// A tag of "0" means not liked yet, so like_flag "1" is sent to like. Any other tag
			// sends "0" to unlike. Opening a grid or list item sets it.
			if (imgMoment.getTag().equals("0")) {
				nameValuePairs.add(new BasicNameValuePair("like_flag", "1"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("like_flag", "0"));
			}
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());

				Log.w("Get MOment",respo);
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

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// The dismiss is outside the try, unlike in the other tasks.
			mdialog.dismiss();
			// errFlag stays null when the request failed
			if ("0".equals(errFlag)) {
				// The tag still holds the state from before the request. A "0" means the moment
				// was unliked and is now liked, so the button turns red.
				if (imgMoment.getTag().equals("0")) {
					imgLike.setImageResource(R.drawable.circle_red);
				} else {
					imgLike.setImageResource(R.drawable.circle_black);
				}
				// Closes the panels and reloads the grid so the counts and like tags reflect the
				// change.
				layImage.setVisibility(View.GONE);
				LayMoreOption.setVisibility(View.GONE);
				new getMoment().execute();
			}
			try {
				// message is set only when errFlag is "0". The try keeps a failure to show the
				// toast from escaping.
				Toast.makeText(Moment.this,message, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			if (!isResponseSuccess) {

				AlertDialogManager.errorMessage(Moment.this, "Alert",
						"Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(Moment.this);
				mdialog.setCancelable(false);
				mdialog.show();
			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}
		}

	}

	/**
	 * Posts the user id and the opened moment's id to the delete URL.
	 */
	private class deleteMoment extends AsyncTask<String, Void, Void> {
		HttpClient httpclient;

		String message, errFlag;
		String pic;
		private Ultilities mUltilities = new Ultilities();
		private boolean isResponseSuccess = true;

		protected Void doInBackground(String... urls) {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					Constant.delete_moment_url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
			nameValuePairs.add(new BasicNameValuePair("moment_id", lblLike
					.getTag().toString()));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				String respo = EntityUtils.toString(response.getEntity());

				Log.w("Get MOment",respo);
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

		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
				// Runs whatever errFlag was returned: it closes the panels and reloads the grid.
				// Any exception skips the remaining steps.
				Toast.makeText(Moment.this,message, Toast.LENGTH_SHORT).show();
				mdialog.dismiss();
				layImage.setVisibility(View.GONE);
				LayMoreOption.setVisibility(View.GONE);
				new getMoment().execute();
			} catch (Exception e) {
			}
			
			

			if (!isResponseSuccess) {

				AlertDialogManager.errorMessage(Moment.this, "Alert",
						"Request timeout");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mdialog = mUltilities.GetProcessDialog(Moment.this);
				mdialog.setCancelable(false);
				mdialog.show();
			} catch (Exception e) {
				AppLog.handleException(
						"BackgroundTaskForFindLikeMatched   onPreExecute  Exception ",
						e);
			}
		}

	}

}
