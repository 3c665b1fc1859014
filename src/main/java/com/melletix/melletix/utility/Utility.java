package com.melletix.melletix.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Utility {
	private static ProgressDialog progressDialog;

	/**
	 * Downloads and decodes the image, or returns null when the URL is empty or the download
	 * fails.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			AppLog.handleException("Utility getBitmapFromURL", e);
			return null;
		}
	}

	/**
	 * The bitmap as PNG, Base64-encoded on one line.
	 */
	public static String getBase64String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Shows a modal progress dialog with the message until closeprocess is called.
	 */
	public static void showProcess(Context context, String message) {
		closeprocess(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeprocess(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Downloads the image and saves it as a JPEG into the file; a failed download throws.
	 */
	public static void addBitmapToSdCardFromURL(String url, File file) throws Exception {
		Bitmap bitmap = getBitmapFromURL(url);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
