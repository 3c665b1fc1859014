/*
 * Posts an invitation action (the user's fbId, the invitee's matchedFbId and a userAction) to a
 * caller-supplied URL and broadcasts the outcome on INVITE_SERVICE. The work happens in two
 * phases: the first obtains the response stream, the second reads it into text, and either phase
 * can clear the success flag. One broadcast follows both phases, carrying the flag under EXCEPTION
 * and the text under RESPONSE. The lifecycle overrides only delegate to IntentService and change
 * no behaviour.
 */
package com.welvelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InvitationService extends IntentService {

	public InvitationService() {
		super("InvitationService");
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		// Starts true; any caught exception in either phase sets it false, and it is never set
		// back.
		Boolean success = true;
		String fbId = intent.getStringExtra("fbId");
		String matchedFbId = intent.getStringExtra("matchedFbId");
		String userAction = intent.getStringExtra("userAction");
		String url = intent.getStringExtra("url");
		Log.e("url service", url);
		List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();
		namevaluepairs.add(new BasicNameValuePair("ent_user_fbid", fbId));
		namevaluepairs.add(new BasicNameValuePair("ent_invitee_fbid",
				matchedFbId));
		namevaluepairs
				.add(new BasicNameValuePair("ent_user_action", userAction));

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			success = false;
			Log.e("Buffer Er", "Error converting result " + e.toString());
		} catch (ClientProtocolException e) {
			success = false;
			e.printStackTrace();
			Log.e("Buffer Err", "Error converting result " + e.toString());
		} catch (IOException e) {
			success = false;
			Log.e("Buffer Erro", "Error converting result " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			success = false;
			Log.e("Buffer Error", "Error converting result " + e.toString());
			e.printStackTrace();
		}
		// If the first phase failed, is is still null, so wrapping it throws and the catch below
		// records failure; RESPONSE then goes out empty.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so the text keeps its line breaks and ends
				// with one, e.g. lines "a" and "b" become "a\nb\n".
				sb.append(line + "\n");
			}
			is.close();

		} catch (Exception e) {
			success = false;
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("INVITE_SERVICE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The value is true only when neither phase threw.
		broadcastIntent.putExtra("EXCEPTION", success);
		broadcastIntent.putExtra("RESPONSE", sb.toString());
		sendBroadcast(broadcastIntent);
	}

}
