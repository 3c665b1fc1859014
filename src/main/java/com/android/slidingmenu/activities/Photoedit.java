package com.android.slidingmenu.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melletix.R;
import com.welvelix.service.ImageUploadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a moment: takes a photo ("photoKey" "1" in the private preferences "MyShredfile") or picks one
 * from the gallery (any other value), shows it, and on "Post moment" has ImageUploadService send it.
 * The service's "updatemoments" answer (errMsg) is shown and the screen closes.
 */
public class Photoedit extends Activity {

	/** The picture to send (EditProfileNew keeps its picked picture here too). */
	public static Bitmap saveimage;
	/** The PNG bytes of saveimage, as ImageUploadService last sent them. */
	public static byte[] imageBytes;

	private static final int CAMERA = 1, GALLERY = 2;
	private final File photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
	private ImageView imgPhoto;

	private final BroadcastReceiver uploaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(Photoedit.this, intent.getStringExtra("errMsg"), Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoedit);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Photoedit.this, ImageUploadService.class);
				intent.putExtra("fbId", PreferenceManager.getDefaultSharedPreferences(Photoedit.this)
						.getString("facebookid", ""));
				startService(intent);
			}
		});
		registerReceiver(uploaded, new IntentFilter("updatemoments"));
		if ("1".equals(getSharedPreferences("MyShredfile", MODE_PRIVATE).getString("photoKey", ""))) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, CAMERA);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		try {
			saveimage = decode(requestCode == CAMERA ? Uri.fromFile(photoFile) : data.getData());
			imgPhoto.setImageBitmap(saveimage);
		} catch (Exception e) {
			Toast.makeText(this, "Could not read the picture", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** Reads the picture, halved (a power of 2) while its short side stays at least 600 pixels. */
	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= 600) {
			o.inSampleSize *= 2;
		}
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
		in.close();
		if (bitmap == null) {
			throw new IOException("not a picture: " + uri);
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(uploaded);
		super.onDestroy();
	}
}
