/*
 * Posts a user's id with type "friends" to the moment endpoint on a background thread and
 * broadcasts the raw reply body. Each intent builds a fresh HTTP client and form, so no request
 * state carries over between intents; the httpclient field is simply replaced. Receivers listen
 * for the GET_FRIEND_MOMENT action and read the "response" extra.
 */
package com.welvelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.melletix.melletix.utility.Constant;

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

public class GetFriendMomentService extends IntentService {

	HttpClient httpclient;

	
	public GetFriendMomentService() {
		super("GetFriendMomentService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		String Fbid = intent.getStringExtra("Fbid");
		
		
		httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Constant.get_moment_url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("ent_user_fbid",Fbid));
		Log.e("moment fb", Fbid);
		nameValuePairs.add(new BasicNameValuePair("type","friends"));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		
			// Blocks this worker thread until the server replies; IntentService runs intents one
			// at a time, so requests never overlap.
			HttpResponse response = httpclient.execute(httppost);
			String respo = EntityUtils.toString(response.getEntity());

			Log.w("Get MOment", respo);
			Intent getFriendMomentIntent = new Intent("GET_FRIEND_MOMENT");
			getFriendMomentIntent.addCategory(Intent.CATEGORY_DEFAULT);
			getFriendMomentIntent.putExtra("response",respo);
			sendBroadcast(getFriendMomentIntent);
		} catch (UnsupportedEncodingException e1) {
			// On any of these failures the stack trace is printed and nothing is broadcast, so
			// receivers hear nothing for this intent.
			e1.printStackTrace();
	
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
	
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
	}	
}
