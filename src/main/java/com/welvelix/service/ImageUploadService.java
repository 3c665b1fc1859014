/*
 * Compresses the bitmap held in Photoedit's static saveimage field and sends it, with a fixed
 * message and the caller's fbId, as a multipart POST to the create-moment endpoint, then answers
 * with an updatemoments broadcast. Photoedit.saveimage must be set before the service starts, and
 * Photoedit.imageBytes is overwritten as a side effect, so other code reading it sees the latest
 * upload.
 */
package com.welvelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.slidingmenu.activities.Photoedit;
import com.melletix.melletix.utility.Constant;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Uploads the Photoedit image as a multipart post and broadcasts the server's "errMsg" on
 * "updatemoments" (an error message when the upload fails).
 */
public class ImageUploadService extends IntentService {

	private String errMsg;

	public ImageUploadService() {
		super("ImageUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String url = Constant.create_moment_url;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value 10 here; the output size
			// depends only on the bitmap.
			Photoedit.saveimage.compress(Bitmap.CompressFormat.PNG, 10, baos);
			Photoedit.imageBytes = baos.toByteArray();

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);

			System.out.println("Post: " + url);

			Random generator = new Random();
			int n = 10000;
			// nextInt(10000) yields 0 to 9999, giving part names such as Image-4821.jpg; two
			// uploads can draw the same number.
			n = generator.nextInt(n);
			String sname = "Image-" + n + ".jpg";

			ByteArrayBody bab = new ByteArrayBody(Photoedit.imageBytes, sname);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("file", bab);
			reqEntity.addPart("message", new StringBody("Hello"));
			reqEntity.addPart("ent_user_fbid", new StringBody(intent
					.getStringExtra("fbId")));
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse;

			StringBuilder s = new StringBuilder();
			// readLine strips line breaks and they are not re-added, so a multi-line reply is
			// joined into one string before JSON parsing.
			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}
			System.out.println("MomentResponse: " + s);

			JSONObject jsonObject = new JSONObject(s.toString());
			// Throws if the reply has no "errMsg"; the catch-all below then broadcasts an error.
			errMsg = jsonObject.getString("errMsg");

			Intent imgIntent = new Intent("updatemoments");
			imgIntent.putExtra("errMsg", errMsg);
			sendBroadcast(imgIntent);
		} catch (Exception e) {
			// Any exception, from compression through parsing, ends up here and is reported with a
			// fixed message in place of the server's.
			e.printStackTrace();
			Intent imgIntent = new Intent("updatemoments");
			imgIntent.putExtra("errMsg", "Some Error Occured Please try again.");
			sendBroadcast(imgIntent);
		}
	}

}
