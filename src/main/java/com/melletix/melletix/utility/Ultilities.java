package com.melletix.melletix.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.melletix.melletix.model.KeyValuePair;

public class Ultilities {

	/**
	 * A wait dialog with a default message, not shown yet: the caller shows it.
	 */
	public ProgressDialog GetProcessDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait..");
		return dialog;
	}

	/**
	 * Calls the url with the pairs as an urlencoded UTF-8 form ("POST") or as the query string
	 * (any other method) and returns the response body, or null when the call fails.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				response = httpClient.execute(httpPost);
			} else {
				response = httpClient.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			AppLog.handleException("Ultilities makeHttpRequest " + url, e);
			return null;
		}
	}

	private List<NameValuePair> pairs(String[] names, String[] values) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < names.length; i++) {
			list.add(new KeyValuePair(names[i], values[i]));
		}
		return list;
	}

	/** {profile's fbid}: the user whose profile is asked for. */
	public List<NameValuePair> getUserProfileParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid" }, params);
	}

	/** {own fbid, reported fbid}. */
	public List<NameValuePair> getReportActionParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid", "ent_reported_fbid" }, params);
	}

	/** {own fbid, matched fbid, action "1" like / "2" dislike}. */
	public List<NameValuePair> getInviteActionParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid", "ent_invitee_fbid", "ent_user_action" }, params);
	}

	/** {own fbid}. */
	public List<NameValuePair> getUserLikedParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid" }, params);
	}

	/** {own fbid}. */
	public List<NameValuePair> getDeleteUserAccountParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid" }, params);
	}

	/**
	 * Decodes the image file subsampled by a power of two, so that the smaller side stays at
	 * least requiredSize (or the image's own size); null when the file cannot be read.
	 */
	public static Bitmap decodeFile(File file, int requiredSize) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null, bounds);
			int width = bounds.outWidth, height = bounds.outHeight, scale = 1;
			while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(file), null, options);
		} catch (IOException e) {
			AppLog.handleException("Ultilities decodeFile", e);
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A square of the given share of the screen width, as {height, width} in pixels.
	 */
	private int[] squareOfScreenWidth(Activity activity, float share) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int side = (int) (metrics.widthPixels * share);
		return new int[] { side, side };
	}

	public int[] getImageHeightAndWidthForProfileGellary(Activity activity) {
		return squareOfScreenWidth(activity, 1f);
	}

	public int[] getImageHeightAndWidthForGellary(Activity activity) {
		return squareOfScreenWidth(activity, 1f);
	}

	public int[] getImageHeightAndWidthForMatchedUser(Activity activity) {
		return squareOfScreenWidth(activity, 0.9f);
	}

	public int[] getImageHeightAndWidthForAlubumListview(Activity activity) {
		return squareOfScreenWidth(activity, 0.2f);
	}

	public RelativeLayout.LayoutParams getRelativelayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * The centre square of the bitmap cut to a circle on a transparent ground. The int argument
	 * has no effect.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap, int pixels) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * The folder of that name on the external storage, created if missing.
	 */
	public File createAppDirectoy(String name) {
		File directory = new File(Environment.getExternalStorageDirectory(), name);
		directory.mkdirs();
		return directory;
	}

	/**
	 * The file of that name in the folder; both are created if missing.
	 */
	public File createFileInSideDirectory(File directory, String name) throws IOException {
		directory.mkdirs();
		File file = new File(directory, name);
		file.createNewFile();
		return file;
	}
}
