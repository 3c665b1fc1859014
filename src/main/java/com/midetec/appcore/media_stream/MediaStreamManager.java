/*
 * Queues image loads and runs them one at a time, with only the head of the list loading. Each
 * request gets a spinner overlay placed over its view. addRequest starts a stream only when the
 * queue was empty; when that stream finishes, onFinishMediaStream removes the head's overlay,
 * drops it and starts the next request. clearRequests cancels the running stream and removes every
 * queued overlay; all of these calls touch views, so they run on the main thread.
 */
package com.midetec.appcore.media_stream;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MediaStreamManager implements MediaStreamListener {

    /**
     * Single shared instance, so every caller adds to the same queue.
     */
    public static MediaStreamManager manager = new MediaStreamManager();
    private ArrayList<MediaRequest> requests = new ArrayList<>();
    private MediaStream stream; /* The stream loading the first request */

    public void addRequest(ImageView iv, String url) {
        MediaRequest request = new MediaRequest(iv, url);
        addLoadView(request);
        requests.add(request);
        // A size of 1 means the queue was empty before this add and nothing is loading; otherwise
        // the running stream's finish reaches this request in turn.
        if (requests.size() == 1)
            startNextRequest();
    }

    public void addRequest(ImageView iv, String url, int errorRes) {
        MediaRequest request = new MediaRequest(iv, url);
        // Overrides the default NO_RES, so a failed load shows this resource.
        request.errorRes = (errorRes);
        addLoadView(request);
        requests.add(request);
        if (requests.size() == 1)
            startNextRequest();
    }

    @Override
    public void onFinishMediaStream(MediaStream mediaStream) {
        // A finish with an empty queue is ignored.
        if (requests.size() != 0) {
            // Index 0 is always the request whose stream just ended, because only the head is ever
            // started; its animator is ended before its overlay is removed.
            if (requests.get(0).loadingView != null) {
                if (requests.get(0).animator != null)
                    requests.get(0).animator.end();
                ((ViewGroup) requests.get(0).loadingView.getParent()).removeView(requests.get(0).loadingView);
            }
            requests.remove(0);
            if (requests.size() > 0)
                startNextRequest();
        }
    }

    /**
     * The overlay is added to the image view's parent, so that view must already be attached; the
     * rules stretch it from the parent's top-left to the image's bottom-right edge, which only
     * takes effect when that parent is a RelativeLayout.
     */
    private void addLoadView(MediaRequest request) {
        Context context = request.imageView.getContext();
        request.loadingView = new RelativeLayout(context);

        RelativeLayout.LayoutParams loadingP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        loadingP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        loadingP.addRule(RelativeLayout.ALIGN_BOTTOM, request.imageView.getId());
        loadingP.addRule(RelativeLayout.ALIGN_RIGHT, request.imageView.getId());
        request.loadingView.setLayoutParams(loadingP);

        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        request.loadingView.addView(progressBar);

        ((ViewGroup) request.imageView.getParent()).addView(request.loadingView);
    }

    /**
     * A new MediaStream is built for each request because an AsyncTask can be executed only once.
     */
    private void startNextRequest() {
        MediaRequest request = requests.get(0);
        stream = new MediaStream(request.imageView, this, request.errorRes);
        stream.execute(request.url);
    }

    public void clearRequests() {
        // The stream in flight is cancelled, so it neither finishes a later request nor sets its picture.
        if (stream != null)
            stream.cancel(false);
        // Overlays are removed for every queued request, including those not yet started.
        for (MediaRequest request : requests)
            ((ViewGroup) request.loadingView.getParent()).removeView(request.loadingView);
        requests.clear();
    }
}
