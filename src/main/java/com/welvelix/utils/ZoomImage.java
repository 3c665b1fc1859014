package com.welvelix.utils;

import android.app.Activity;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.melletix.R;

/**
 * Full-screen view of a chat picture; the picture's URL comes in the "imagepath" extra.
 */
public class ZoomImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        new AQuery(this).id(R.id.zoom_image).image(getIntent().getStringExtra("imagepath"));
    }
}
