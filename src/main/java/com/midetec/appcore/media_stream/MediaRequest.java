/*
 * Holds one queued image load: the target view, its URL, an optional error drawable resource, and
 * the spinner overlay and animator shown while it loads.
 */
package com.midetec.appcore.media_stream;

import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class MediaRequest {

    public static final int NO_RES = -1;

    int errorRes = NO_RES;
    String url;
    ImageView imageView;
    RelativeLayout loadingView;
    ValueAnimator animator;

    MediaRequest(ImageView iv, String url) {
        this.url = url;
        this.imageView = iv;
    }
}
