/*
 * Lets the user replace their profile picture by taking a camera photo or picking one from the
 * gallery, then uploads it. onCreate shows the layout, wires up the buttons through openDialog and
 * loads the currently saved image from the "imageOne" preference URL on a worker thread.
 * onActivityResult decodes the returned image at reduced size, corrects its rotation through
 * fixOrientation, which works on the bitmapCamera field, stores the result in Photoedit.saveimage
 * and, if isFirst is set, uploads it base64-encoded. A successful upload stores the returned URL
 * under "imageOne" and shows the new picture.
 */
package com.android.slidingmenu.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.melletix.R;
import com.melletix.melletix.model.KeyValuePair;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.HttpRequest;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.melletix.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class EditProfileNew extends AppCompatActivity implements View.OnClickListener{
    private Dialog mdialog;
    Bitmap bitmapCamera;
    Bitmap bitmapgallery;
    /**
     * Request codes used to tell the camera result apart from the gallery result in
     * onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int RESULT_LOAD_IMAGE = 101;
    private SharedPreferences preferences;
    private String sname;
    /**
     * Set when the camera or gallery is launched and cleared by the next successful result, so
     * each launch leads to at most one upload. A cancelled result leaves it set.
     */
    public static boolean isFirst=false;
    /**
     * Static so that the worker thread started in onCreate and the upload callbacks can reach the
     * view; openDialog assigns it.
     */
    public static SelectableRoundedImageView imageView;
    RelativeLayout take_pic_layout,upload_pic_layout;
    TextView btnClose;
    /**
     * Written on the upload thread from the errFlag value in the server's reply.
     */
    int errorFlag = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_img_pick_dialog);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // openDialog must run before the thread below posts its result, because it assigns
        // imageView.
        openDialog(null);
        // The saved image URL is fetched on a worker thread and shown once it arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If no URL is stored, an empty string is passed to Utility.getBitmapFromURL.
                final Bitmap bitmapimage = Utility.getBitmapFromURL(preferences.getString("imageOne", ""));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmapimage);
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        // Only R.id.closeButton is handled: the screen finishes with a slide-down exit animation.
        // Any other id is ignored.
        switch (v.getId()) {
            case R.id.closeButton :
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.bottom_down);break;
            default:break;
        }
    }

    private void openDialog(Bitmap bitmap) {
        // Looks up the views of the first_img_pick_dialog layout, which is used as this activity's
        // content view, and shows the given bitmap (null from onCreate).
        btnClose = (TextView)findViewById(R.id.btnClose);
        imageView = (SelectableRoundedImageView) findViewById(R.id.imageViewPro);
        upload_pic_layout = (RelativeLayout)findViewById(R.id.upload_pic_layout);
        take_pic_layout = (RelativeLayout)findViewById(R.id.take_pic_layout);
        imageView.setImageBitmap(bitmap);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        upload_pic_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system picker over external images; the chosen item's Uri comes back
                // in onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                isFirst=true;
            }
        });
        take_pic_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the camera app to write a full image to temp.jpg in external storage
                // instead of returning a thumbnail.
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                // An earlier shot is removed, so a camera that writes nothing is not answered with it.
                photo.delete();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                isFirst=true;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored, so no upload and no error
        // message occur.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                // The camera writes its image to temp.jpg in external storage; if it is absent,
                // decodeFile returns null and the error is shown.
                File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                try {
                    BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                    bitmapFatoryOptions.inSampleSize = 8;

                    // The camera file is decoded through Ultilities.decodeFile with 200 as its
                    // argument.
                    bitmapCamera = Ultilities.decodeFile(f, 200);
                    // Rotation is corrected before the bitmap is stored, because fixOrientation
                    // replaces bitmapCamera with the rotated copy.
                    fixOrientation(f.getPath());
                    Photoedit.saveimage = bitmapCamera;



                } catch (Exception e) {
                    e.printStackTrace();
                    // An earlier picture is not uploaded in place of one that failed to decode.
                    Photoedit.saveimage = null;
                }
                // Upload happens only for a result that follows a launch from this screen, and
                // only if a bitmap was produced.
                if (isFirst){
                    isFirst=false;
                    if ( Photoedit.saveimage != null ) {
                        String base64 = Utility.getBase64String(Photoedit.saveimage);
                        uploadImage(0, base64);
                    }else{

                        Toast.makeText(EditProfileNew.this,"Some Error Occured",Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (requestCode == RESULT_LOAD_IMAGE) {
                // The gallery returns a content Uri. The DATA column is queried to get a file path
                // that BitmapFactory and ExifInterface can read.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                BitmapFactory.Options o = new BitmapFactory.Options();
                // This first pass reads only the image's size into o.outWidth and o.outHeight,
                // without loading any pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, o);
                // The new size we want to scale to
                final int REQUIRED_SIZE = 200;
                // Find the correct scale value. It should be the power of 2.
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                // The scale doubles while both halved sides stay at least 200. For example,
                // 1600x1200 becomes 800x600 (scale 2), then 400x300 (scale 4); halving again would
                // give a height of 150, so the loop stops at scale 4. An image with either side
                // under 400 keeps scale 1.
                while (true) {
                    if (width_tmp / 2 < REQUIRED_SIZE
                            || height_tmp / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // BitmapFactory uses inSampleSize to skip pixels while decoding, so a scale of 4
                // gives a bitmap of about a quarter the width and height.
                o2.inSampleSize = scale;
                o2.inJustDecodeBounds = false;
                bitmapgallery = BitmapFactory.decodeFile(picturePath, o2);
                // The orientation fix turns bitmapCamera, so the gallery bitmap is passed through that field.
                bitmapCamera = bitmapgallery;
                fixOrientation(picturePath);
                // Copies back the possibly rotated bitmap before it is saved and uploaded.
                bitmapgallery = bitmapCamera;
                Photoedit.saveimage = bitmapgallery;



                if (isFirst) {
                    isFirst = false;
                    if (Photoedit.saveimage != null) {
                        String base64 = Utility.getBase64String(Photoedit.saveimage);
                        uploadImage(0, base64);
                    } else {

                        Toast.makeText(EditProfileNew.this, "Some Error Occured", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }
    /**
     * Maps the EXIF orientation to a rotation of bitmapCamera. When the EXIF value is NORMAL, a
     * landscape camera bitmap (not a gallery one) is still turned 90 degrees so the result is
     * portrait. Every failure is caught and leaves the bitmap unchanged.
     */
    public void fixOrientation(String photoPath) {
        // READ OUT THE IMAGE ORIENTATION
        int orientation = 0;

        try {
            ExifInterface imageFileExif = new ExifInterface(photoPath);
            orientation = imageFileExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // NORMALIZE ORIENTAION
            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270; break;
                case ExifInterface.ORIENTATION_NORMAL:
                    // For a gallery image, bitmapCamera and bitmapgallery are the same object, so
                    // this branch only ever turns camera bitmaps. For example, a 640x480 camera
                    // bitmap becomes 480x640.
                    if (bitmapCamera != bitmapgallery && bitmapCamera.getWidth() > bitmapCamera.getHeight()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmapCamera = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(), bitmapCamera.getHeight(), matrix,
                                true);

                    }
                    break;
                default:
                    break;
            }
            // Rotates only for the 90, 180 and 270 EXIF cases. Flipped or undefined orientations
            // leave the bitmap as it is.
            if (rotationAngle != 0) {
                bitmapCamera = rotateImage(bitmapCamera, rotationAngle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns a new filtered bitmap turned by degree around its origin, and leaves src untouched.
     * A 90-degree turn swaps the width and height.
     */
    public Bitmap rotateImage(Bitmap src, float degree)
    {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    /**
     * Posts the base64 image for the stored facebookid on a background thread. An errFlag of 0
     * means success. The progress dialog is closed after any response; a failed request or reply
     * also shows the error.
     */
    private void uploadImage(final int id , final String base64) {
        // Opens the progress dialog that the worker thread closes after both a reply and an
        // exception.
        Utility.showProcess(EditProfileNew.this, "Uploading Image..");
        AppLog.Log("FirstScreen", "Index ID::" + id + " AND base64" + base64);
        final HttpRequest httpRequest = new HttpRequest();
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends the stored facebookid, the index (always 0 from this screen) and the base64 image
        // as form fields.
        nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));
        nameValuePairs.add(new KeyValuePair("ent_index_id", "" + id));
        nameValuePairs.add(new KeyValuePair("ent_userimage", base64));
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The POST blocks, which is why it runs on uploadThread rather than on the UI
                    // thread.
                    String json = httpRequest.postData(Constant.upload_user_pic, nameValuePairs);
                    AppLog.Log("FirstScreen", "Upload image response:" + json);
                    JSONObject res = new JSONObject(json);
                    // A missing errFlag or a reply that is not JSON throws here, so it is handled
                    // by the catch block below.
                    errorFlag = res.getInt("errFlag");
                    if (errorFlag == 0) {
                        // the new picture is the user's own from now on (PreferenceActivity, the chats)
                        preferences.edit().putString("imageOne", res.getString("url")).commit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the uploaded bitmap and makes the close button visible
                                // only when both the view and the bitmap still exist.
                                if(imageView!=null && Photoedit.saveimage!=null) {
                                    imageView.setImageBitmap(Photoedit.saveimage);
                                    btnClose.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EditProfileNew.this,"Some Error Occured Please try again.",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    AppLog.Log("FirstScreen", "Answer json:" + json);
                    // Runs after both the success branch and the error branch, so the progress
                    // dialog closes once a reply has been parsed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.closeprocess(EditProfileNew.this);
                        }
                    });

                } catch (Exception e) {
                    // Any exception from the request or the parsing closes the dialog and shows
                    // the retry message on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.closeprocess(EditProfileNew.this);
                            Toast.makeText(EditProfileNew.this,"Some Error Occured Please try again.",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        uploadThread.start();
    }
}
