/*
 * Turns an incoming push broadcast into local updates and, for some actions, a notification shown
 * by GcmIntentService. onReceive reads the push extras, looks up the sender's image URL in the
 * local database and attaches it to the intent, then branches on the "action" extra. Action "1"
 * records the message, sends two broadcasts and forwards the intent if message notifications are
 * enabled. Action "2" forwards the intent only if moment-like notifications are enabled. Action
 * "3" always forwards it and starts GetMatchedUserService. Any other action does only the lookup.
 */
package com.melletix.androidpushnotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.service.GetMatchedUserService;
import com.welvelix.utils.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	Context con;
	private String strMessageType, strMessageID;
	private SharedPreferences preferences;
	private String userFacebookid;

	private static String mDebugTag = "GcmBroadcastReceiver";
	private static boolean mDebugLog = true;
	private static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast overwrites these fields, so they hold only the latest call's values.
		this.con = context;

		preferences = PreferenceManager.getDefaultSharedPreferences(con);

		SessionManager session = new SessionManager(
				context);
		boolean bFlagForCurrent = session.isFirstScreen();

		userFacebookid = preferences.getString("facebookid", "");
		Log.i("","push log sendNotification bFlagForCurrent........."+bFlagForCurrent);
		Bundle extras = intent.getExtras();
		AppLog.Log("TAG", "Extras:" + extras);

		String message = extras.getString("payload");
		String action = extras.getString("action");
		strMessageType = extras.getString("mt");
		strMessageID = extras.getString("mid");
		extras.getString("sname");
		String strDateTime = extras.getString("dt");
		String strFacebookId = extras.getString("sfid");

		DatabaseHandler dc = new DatabaseHandler(
				con);
		// Attaching the URL to the received intent itself means the service gets it in the same
		// extras that it reads later.
		String imageurl = dc.getMatchedUserUrlByFB_ID(strFacebookId);
		intent.putExtra("imageurl", imageurl);
		Log.i("","GcmBroadcastReceiver  action...... "+action);
		// A missing action becomes "5", which matches no branch below, and this keeps the string
		// comparisons off null.
		if (action == null) {
			action = "5";
		}

		if (action.equalsIgnoreCase("1")) {

			// SHOW NOTIFICATION FOR NEW MESSAGE

			Constants.PREFERENCE_USERNAME = "tinderclone_"
					+ preferences.getString("facebookid", "");
			// These static fields are shared app-wide and are rewritten only when a new message
			// arrives.
			Constants.PREFERENCE_PASSWORD = "YOUR_XMPP_PASSWORD";

			DatabaseHandler db = new DatabaseHandler(
					context);

			ChatMessageList1 chatmsg = new ChatMessageList1();
			chatmsg.setFbid("tinderclone_" + strFacebookId);
			chatmsg.setStatus(0);
			chatmsg.setStrMessage(message);
			chatmsg.setMsg_status("0");
			// The raw "dt" value is parsed with this pattern and reformatted. For example, 14:05
			// on a Tuesday becomes "Tue 02:05 PM" in an English locale.
			DateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			DateFormat outputformat = new SimpleDateFormat("EEE hh:mm a");
			// This runs before parsing, so the database gets the raw time even if parsing fails.
			db.updateNewUserMessage(strFacebookId, strDateTime);

			Intent newMessageIntent = new Intent();
			newMessageIntent.setAction("newmessage");
			con.sendBroadcast(newMessageIntent);

			try {
				// On a ParseException, chatmsg is left without a display time and the receiver
				// continues.
				Date date = df.parse(strDateTime);
				String output = outputformat.format(date);
				chatmsg.setStrDateTime(output);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Intent localMessageIntent = new Intent("new_message");
			// You can also include some extra data.
			localMessageIntent.putExtra("message", "This is my message!");
			// The local broadcast stays inside the app process, unlike the global "newmessage"
			// broadcast above.
			LocalBroadcastManager.getInstance(context).sendBroadcast(localMessageIntent);

			// SHOW NOTIFICATION TIL AS A USER
			if (preferences.getBoolean("isMessage", true) == true) {
				// "isMessage" defaults to true, so a user who never changed the setting still gets
				// the notification.
				ComponentName comp = new ComponentName(context.getPackageName(),
						GcmIntentService.class.getName());

				// setComponent changes and returns the same intent, so the service sees every
				// original extra plus "imageurl". The wake lock lasts until the service calls
				// completeWakefulIntent.
				startWakefulService(context, (intent.setComponent(comp)));

				setResultCode(Activity.RESULT_OK);
			}

		}
		if (action.equalsIgnoreCase("2")) {

			// SHOW NOTIFICATION FOR MOMENT LIKE

			if (preferences.getBoolean("isMomentLike", true) == true) {
				ComponentName comp = new ComponentName(context.getPackageName(),
						GcmIntentService.class.getName());

				startWakefulService(context, (intent.setComponent(comp)));

				setResultCode(Activity.RESULT_OK);
			}

		}
		// This check is case-sensitive, unlike the other two, though a digit is unaffected.
		if (action.equals("3")) {

			// SHOW NOTIFICATION FOR NEW MATCH (shown regardless of the setting)

			preferences.getBoolean("isNewMatches", true);
			ComponentName comp = new ComponentName(context.getPackageName(),
					GcmIntentService.class.getName());

			startWakefulService(context, (intent.setComponent(comp)));

			setResultCode(Activity.RESULT_OK);

			preferences = PreferenceManager
					.getDefaultSharedPreferences(this.con);

			// The matched-user service gets the stored user id as a one-element "params" array.
			// The call is not wakeful.
			String[] params = new String[1];
			params[0] = preferences.getString("facebookid", "");

			// Refresh the matched users list
			Intent i = new Intent(con, GetMatchedUserService.class);
			i.putExtra("params", params);
			con.startService(i);
		}

	}

}
