/*
 * Posts a user id and a moment type to a URL supplied by the caller and broadcasts the raw reply
 * on GET_MOMENT_FILTER under GET_MOMENT_RESPONSE. The url, fbid and type all come from the intent
 * extras, so the same service serves any moment query that takes these two form fields. Parsing of
 * the reply happens only after the broadcast.
 */
package com.welvelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.slidingmenu.utils.Momentdata;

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

public class GetMomentService extends IntentService {

	private HttpClient httpclient;

	private ArrayList<Momentdata> Momentdatalists;

	public GetMomentService() {
		super("GetMomentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Extras are read by exact key: "fbid", "url" and "type", all lower case.
		String fbId = intent.getStringExtra("fbid");
		String url = intent.getStringExtra("url");
		String type = intent.getStringExtra("type");

		httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();
		namevaluepairs.add(new BasicNameValuePair("ent_user_fbid", fbId));
		namevaluepairs.add(new BasicNameValuePair("type", type));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(namevaluepairs));

			HttpResponse response = httpclient.execute(httppost);
			String str_response = EntityUtils.toString(response.getEntity());

			Log.w("Get MOment", str_response);
			Intent broadcastIntent = new Intent("GET_MOMENT_FILTER");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("GET_MOMENT_RESPONSE", str_response);
			// The broadcast is sent before the JSON parse, so a reply that is not valid JSON still
			// reaches receivers; the JSONException is only printed.
			sendBroadcast(broadcastIntent);

			JSONObject jsonObject = new JSONObject(str_response);
			jsonObject.getJSONArray("moments");

		} catch (JSONException e) {
			// A failure before the broadcast line, such as a network error, sends no broadcast at
			// all.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

		} catch (ClientProtocolException e1) {
			e1.printStackTrace();

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
