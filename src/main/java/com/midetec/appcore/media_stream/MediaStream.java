/*
 * Downloads one image off the main thread, scales it to fit the target view and shows it, or shows
 * an error resource when the load fails, then reports to its listener. doInBackground runs on a
 * worker thread and leaves the decoded drawable in a field. onPostExecute runs on the main thread,
 * reads that field and calls onFinishMediaStream after either outcome, which is how the manager
 * moves its queue forward.
 */
package com.midetec.appcore.media_stream;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class MediaStream extends AsyncTask<String, String, String> {

    private int errorRes;
    private ImageView imageView;
    private MediaStreamListener mediaStreamListener;
    private Drawable drawable;

    public MediaStream(ImageView imageView, MediaStreamListener mediaStreamListener, int errorRes) {
        this.errorRes = errorRes;
        this.imageView = imageView;
        this.mediaStreamListener = mediaStreamListener;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            // Only the first argument is used as the URL; any failure to open or read it returns
            // null, which onPostExecute treats as a failed load.
            Log.i("MediaStream", "CALL: Loading Image: " + strings[0]);
            try (InputStream is = new URL(strings[0]).openStream()) {
                this.drawable = Drawable.createFromStream(is, "src name");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The returned string only marks success as non-null; its content is never read.
        return "success";
    }

    @Override
    protected void onPostExecute(String s) {
        if (s != null) {
            // A stream that could not be decoded leaves drawable null, so resize throws
            // NullPointerException here and the error resource is shown instead.
            try {
                this.imageView.setImageDrawable(resize(this.drawable));
            } catch (NullPointerException e) {
                e.printStackTrace();
                placeErrorRes();
            }
        } else {
            placeErrorRes();
        }

        this.mediaStreamListener.onFinishMediaStream(this);
    }

    private void placeErrorRes() {
        // NO_RES (-1) means no fallback was given, so the view keeps whatever it already showed.
        if (errorRes != MediaRequest.NO_RES)
            this.imageView.setImageResource(errorRes);
    }

    private Drawable resize(Drawable image) {
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        int width = this.imageView.getWidth();
        int height = this.imageView.getHeight();
        int biggest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The bitmap's longer side is scaled to the view's longer side, keeping its shape; a view not
        // yet laid out keeps the bitmap's size.
        int biggerDimen = width * height == 0 ? (width > 0 ? width : (height > 0 ? height : biggest)) : width > height ? width : height;
        // Example: a 400x200 bitmap in a 100x50 view gives biggerDimen 100 and biggest 400, so
        // 400*100/400 by 200*100/400 = 100x50; Math.max(1, ...) keeps each side at least 1, since
        // createScaledBitmap rejects zero sizes.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * biggerDimen / biggest), Math.max(1, bitmap.getHeight() * biggerDimen / biggest), false);
        return new BitmapDrawable(this.imageView.getResources(), bitmapResized);
    }

}
