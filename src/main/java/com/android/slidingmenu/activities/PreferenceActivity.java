/*
 * Shows the user's profile screen: a small circular profile picture and a blurred cover image,
 * both fetched from the URL stored under "imageOne" in the default shared preferences, plus rows
 * that open other screens or share the app. onCreate binds the views through initDataList before
 * starting either image download, because both loaders write into those views. Each download runs
 * on its own worker thread and hands its bitmap back through runOnUiThread. A connectivity check
 * gates the start-up and the share action.
 */
package com.android.slidingmenu.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.facebook.Session;
import com.facebook.SessionState;
import com.melletix.R;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.ScalingUtilities;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.melletix.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PreferenceActivity extends Activity implements View.OnClickListener
{
	private SharedPreferences preferences;
	private static final String TAG = "SettingActivity";
	RelativeLayout btnDiscovery;
	private AQuery aQuery;
	RelativeLayout btnSharing;
	RelativeLayout btnQuestion, btnQuestion1;
	private ImageOptions options;
	private ConnectionDetector cd;
	SessionManager mSessionManager;
	/**
	 * Static, so its value outlives this instance and is visible to any class in the process; set
	 * to true on every onCreate.
	 */
	public static boolean settingsChanged = false;
	private ImageView profileImage, coverImage;
	private Button btnRight;
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferenceactivity);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		settingsChanged = true;
		// Relax the thread policy via reflection so network calls may run on the UI thread
		try
		{
			Class<?> strictModeClass = Class.forName("android.os.StrictMode");

			Class<?> strictModeThreadPolicyClass = Class
					.forName("android.os.StrictMode$ThreadPolicy");

			Object laxPolicy = strictModeThreadPolicyClass.getField("LAX").get(
					null);

			Method method_setThreadPolicy = strictModeClass.getMethod(
					"setThreadPolicy", strictModeThreadPolicyClass);

			method_setThreadPolicy.invoke(null, laxPolicy);
		}
		catch (Exception e)
		{
		}

		cd = new ConnectionDetector(PreferenceActivity.this);
		// finish() only schedules the close, so the rest of onCreate still runs and the views
		// below are still bound.
		if (!cd.isConnectingToInternet())
		{
			Toast.makeText(PreferenceActivity.this, "No Internet", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		initDataList();
		// Must follow initDataList, which assigns profileImage; before that the field is null.
		setProfilePick(profileImage);
		if (cd.isConnectingToInternet())
		{
			loadImage();	
		}
		
		profileImage.setOnClickListener(new View.OnClickListener()
		
		{
			
			@Override
			public void onClick(View v) 
			{
				
				Intent mIntent = new Intent(PreferenceActivity.this,EditProfileNew.class);
				startActivity(mIntent);
				
			}

		});

	}

	@SuppressWarnings("deprecation")
	private void loadImage()
	{
	 
		// Fetches the same "imageOne" image as setProfilePick, but keeps it full size and blurs it
		// for the cover.
		Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
	      
					Bitmap bmImg = null;
					try
					{
						URL myFileUrl = null ;
						try
						{
							// If the URL cannot be parsed, myFileUrl stays null and the connect
							// step below throws; the outer catch handles that, leaving bmImg null.
							myFileUrl = new URL(preferences.getString("imageOne", ""));
							Log.w("Path", myFileUrl.getPath());
						}
						catch (MalformedURLException e1)
						{
							
							e1.printStackTrace();
						}
						
						try
						{
							HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							Log.i("I'm Connected", "Download");
							// decodeStream can also return null when the response is not a
							// decodable image, which the check below handles.
							bmImg = BitmapFactory.decodeStream(is);	
							is.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e("Image Download.", "Image is not download. beacause of image is not found or null");
					}

					// Nothing to blur when the image could not be loaded
					if (bmImg == null)
					{
						return;
					}
		      		      
					Matrix matrix = new Matrix();
					// With an identity matrix and the full width and height, this yields a bitmap
					// of the same size for the blur result to be copied into.
					Bitmap blurred = Bitmap.createBitmap(bmImg, 0, 0,bmImg.getWidth(), bmImg.getHeight(), matrix, true);
					
					RenderScript rs = RenderScript.create(PreferenceActivity.this);
					// U8_4 below matches four 8-bit channels per pixel; the output allocation
					// reuses the input's type so the two have the same dimensions.
					Allocation input = Allocation.createFromBitmap(rs, blurred, Allocation.MipmapControl.MIPMAP_NONE,Allocation.USAGE_SCRIPT);
					Allocation output = Allocation.createTyped(rs, input.getType());
					ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
					
					// The intrinsic accepts radii greater than 0 and up to 25; 8 gives a moderate
					// blur.
					script.setRadius(8f);
					script.setInput(input);
					script.forEach(output);
					// Writes the blurred pixels back over the copy, then destroy releases the
					// RenderScript context, so this context and its allocations must not be used
					// after it.
					output.copyTo(blurred);
					rs.destroy();
					// Views may be touched only from the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							coverImage.setImageBitmap(blurred);
						}
					});
					
				}
			};

		// The download and blur run on a worker thread; the cover is set back on the UI thread.
		new Thread(task).start();

	}

	private void setProfilePick(final ImageView userProfilImage)
	{
		final Ultilities mUltilities = new Ultilities();

		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The download runs off the UI thread; only scaling and display are posted back.
				final Bitmap bitmapimage = Utility.getBitmapFromURL(preferences.getString("imageOne", ""));
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						ScalingUtilities mScalingUtilities = new ScalingUtilities();
						// When the download fails nothing is changed, and the view keeps whatever
						// image the layout gave it.
						if (bitmapimage != null)
						{
							// Crops to an 80 by 80 square, so a 400 by 200 source keeps its centre
							// area rather than being squashed.
							Bitmap cropedBitmap = mScalingUtilities.createScaledBitmap(bitmapimage, 80, 80, ScalingUtilities.ScalingLogic.CROP);

							// Each source bitmap is recycled only after the next one has been
							// derived from it; recycling earlier would leave the next step nothing
							// to read.
							bitmapimage.recycle();

							Bitmap mBitmap = mUltilities.getCircleBitmap(cropedBitmap, 1);

							cropedBitmap.recycle();

							userProfilImage.setImageBitmap(mBitmap);
						}
					}
				});

			}
		});

		thread.start();
	}

	/**
	 * Initialize.
	 */
	private void initDataList()
	{
		// Image options ask for file and memory caching with a fade-in.
		aQuery = new AQuery(PreferenceActivity.this);
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.animation = AQuery.FADE_IN;
		preferences = PreferenceManager.getDefaultSharedPreferences(PreferenceActivity.this);
		Typeface.createFromAsset(getAssets(), "fonts/HelveticaLTStd-Light.otf");
		Typeface.createFromAsset(getAssets(), "fonts/HelveticaInseratLTStd-Roman.otf");
		// This activity is the click listener for the header button and the four rows; onClick
		// tells them apart by view id.
		btnRight = (Button) findViewById(R.id.button_right_menu);
		btnRight.setOnClickListener(this);
		profileImage= (ImageView)findViewById(R.id.profileImage);
		coverImage= (ImageView)findViewById(R.id.coverImage);
		btnDiscovery = (RelativeLayout) findViewById(R.id.layoutDiscovery);
		btnQuestion = (RelativeLayout) findViewById(R.id.layoutQuestion);
		btnSharing = (RelativeLayout) findViewById(R.id.layoutShare);
		btnQuestion1 = (RelativeLayout) findViewById(R.id.layoutQuestion1);
		btnDiscovery.setOnClickListener(this);
		btnQuestion.setOnClickListener(this);
		btnSharing.setOnClickListener(this);
		btnQuestion1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closing the screen returns to whatever activity started it.
		if (v.getId() == R.id.button_right_menu) 
		{
			finish();
		} 
		else if (v.getId() == R.id.layoutDiscovery)
		{
				Intent intent = new Intent(PreferenceActivity.this,SettingsActivity.class);
				startActivity(intent);

		} 
		else if (v.getId() == R.id.layoutQuestion) {

			Intent intent = new Intent(PreferenceActivity.this,AppSettingsActivity.class);
				startActivity(intent);

		}  else if (v.getId() == R.id.layoutShare)
		{
			// Connectivity is rechecked at the moment of the tap, because it may have changed
			// since onCreate.
			if (!cd.isConnectingToInternet())
			{
				Toast.makeText(PreferenceActivity.this, "No Internet", Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(
										Intent.EXTRA_TEXT,
										"I am using Flinge App ! Why don't you try it out...\n"
												+ "Install Flinge now !\n"
												+ "https://play.google.com/store/apps/details?id=com.flinge");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Flinge App !");
				// The rfc822 type steers the chooser towards mail apps; the text and subject are
				// prefilled.
				sendIntent.setType("message/rfc822");
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
										new String[]
										{ "" });
				startActivity(Intent.createChooser(sendIntent, "Send mail using..."));
			}
		} 
	}

	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{

		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Runs each time the activity becomes visible again, but only warns and, unlike onCreate,
		// does not close the screen.
		if (!cd.isConnectingToInternet())
		{
			Toast.makeText(PreferenceActivity.this, "No Internet", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
}
