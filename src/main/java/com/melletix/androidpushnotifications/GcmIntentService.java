package com.melletix.androidpushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melletix.R;
import com.melletix.melletix.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Unused here; each notification is posted under a random id from getRandomNumber instead.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Only its length (10) matters; it bounds the random notification id.
	 */
	public static String _CHAR = "0123456789";

	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GCM_SENDER_ID_PLACEHOLDER");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG,"push log onHandleIntent......"+intent);
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Messages with empty extras are dropped silently.
		if (!extras.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

				sendNotification(
						"Send error: " + extras.toString(), extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

				sendNotification(
						"Deleted messages on server: " + extras.toString(), extras);

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				Log.i(TAG,"push log Completed work @ "+ SystemClock.elapsedRealtime());

				// Post notification of received message.
				String strMessage = null;
				// Always true at this point because extras was dereferenced above.
				if (extras != null) {

					strMessage = extras.getString("payload");
				}
				sendNotification(strMessage,extras);
				Log.i(TAG, "push log Received: " + extras.toString());
			}
		}
		// Releases the wake lock that GcmBroadcastReceiver took for this intent.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg,Bundle bundle) {
		Log.i(TAG,"push log sendNotification  msg "+msg);

		// Set by GcmBroadcastReceiver from the local database; if it is null, the URL constructor
		// throws a MalformedURLException, an IOException, and the bitmap stays null.
		String url = bundle.getString("imageurl");
		Bitmap bmImg = getBitmapFromURL(url);
				Intent notificationIntent = new Intent(this, SplashActivity.class);

				String name = bundle.getString("sname");
				String fbid = bundle.getString("sfid");
				String profpic = bundle.getString("sprof_pic");
				
				String flag = bundle.getString("like_flag");

				notificationIntent.putExtra("name", name);
				notificationIntent.putExtra("imagePath", profpic);
				notificationIntent.putExtra("fbid", fbid);
				notificationIntent.putExtra("flag", flag);

				
				bundle.putString("check_for_push",
						"2");

				notificationIntent.putExtra("PUSH_MESSAGE_BUNDLE",
						bundle);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Created once the intent is complete; a random request code per notification keeps
				// each notification's PendingIntent, so an older one opens its own sender.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(),
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				String NOTIFICATION_TITTEL = getString(R.string.app_name);
				String NOTIFICATION_CONTENT = "Subject Message for Notification";
				NotificationManager notificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification mNotification;
		
				// Throws if the bundle has no "action"; the receiver only forwards intents whose
				// action is "1", "2" or "3".
				if(bundle.getString("action").equalsIgnoreCase("1"))
				{
					msg ="you have message from "+bundle.getString("sname");
				}
				if(bundle.getString("action").equalsIgnoreCase("2"))
				{
					msg =bundle.getString("sname")+" has liked your Moment";
				}
				// Before Lollipop the compat builder shows the same msg.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					mNotification = new NotificationCompat.Builder(this)

							// Set Notification Title
							.setContentTitle(NOTIFICATION_TITTEL)
							// Set Notification Content Message
							.setContentText(msg)
							// Set Ticker Message
							.setTicker("Notification!")
							// Set Notification When
							.setWhen(System.currentTimeMillis())
							// Set PendingIntent Into Notification
							.setContentIntent(pendingIntent)

							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
							// Set Auto Cancel
							.setAutoCancel(true)

							.setSmallIcon(R.mipmap.ic_launcher)

							.build();

				} else {

					mNotification = new Notification.Builder(this)
							// Set Notification Title
							.setContentTitle(NOTIFICATION_TITTEL)
							// Set Notification Content Message
							.setContentText(msg)
							.setSmallIcon(R.drawable.new_ic_icon)
							.setColor(getResources().getColor(R.color.red))
							// Set PendingIntent Into Notification
							.setContentIntent(pendingIntent)

							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)

							// Set Auto Cancel
							.setAutoCancel(true).build();

				}

				// Send Notification
				notificationManager.notify(getRandomNumber(), mNotification);


	}

	/**
	 * Runs on the IntentService worker thread, so the blocking network read is allowed; it returns
	 * null on any I/O failure.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		Bitmap myBitmap = null;
		try {

			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);

		} catch (IOException e) {
			e.printStackTrace();

		}
		return myBitmap;
	}

	private int getRandomNumber() {

		Random r = new Random();
		int number = r.nextInt(_CHAR.length());

		// Maps 1..9 to 0..8 and leaves 0 as 0, so 0 is twice as likely as any other value.
		if ((number - 1) != -1)
			number = number - 1;

		return number;
	}
}
