/*
 * Shows a list of PublicButtModule items as images in a RecyclerView grid and opens a detail
 * dialog when one is tapped. Each row's image URL is loaded through AQuery with one shared set of
 * cache and fade-in options. The dialog reuses the drawable already shown in the tapped row, so it
 * does not fetch the image again, and it adds the item's like and dislike counts. The adapter
 * reads the caller's list directly, so later changes to that list show only after the usual notify
 * call.
 */
package com.android.slidingmenu.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.slidingmenu.module.PublicButtModule;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.joooonho.SelectableRoundedImageView;
import com.melletix.R;
import com.melletix.melletix.utility.ConnectionDetector;

import java.util.ArrayList;

public class MyPublicButtAdapter extends RecyclerView.Adapter<MyPublicButtAdapter.ViewHolder> {
    /**
     * Kept by reference: item count and binding both read this list as it is at call time.
     */
    private ArrayList<PublicButtModule> mDataSet;
    Activity activity;
    private AQuery aQuery;
    private ConnectionDetector detector;
    private ImageOptions options;
    int errorFlag = 1;

    public MyPublicButtAdapter(Activity activity, ArrayList<PublicButtModule> myDataSet) {
        this.mDataSet = myDataSet;
        this.activity = activity;
        aQuery = new AQuery(activity);
        detector = new ConnectionDetector(activity);
        // Shared image options: cache on disk and in memory, and images fade in.
        options = new ImageOptions();
        options.fileCache = true;
        options.memCache = true;
        options.animation = AQuery.FADE_IN;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View v) {
            super(v);
            // The row layout must hold a view with id imageView, or binding fails on a null view.
            imageView = (ImageView) v.findViewById(R.id.imageView);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params resolve.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowlayout, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final PublicButtModule module = mDataSet.get(position);
        Log.e("MyPublicButtAdapter", "Position: " + position + " URL: " + module.image);
        // Loads the item's URL into the recycled row with the shared options, so a repeat visit
        // can come from memory or file cache; AQuery is also given the progressProfile id for its
        // loading indicator.
        aQuery.id(holder.imageView).image(module.image, options).progress(R.id.progressProfile);


        // The listener is replaced on every bind and captures this position's module, so a
        // recycled row never opens the dialog for the item it showed before.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable is read at tap time, so a tap before the load finishes shows
                // whatever the row currently holds.
                Drawable drawable = holder.imageView.getDrawable();
                openDialog(drawable, module);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    /**
     * Builds a cancelable dialog from my_public_butt_dailog and shows it; the views are looked up
     * on dialogView, so filling them after show() still works.
     */
    private void openDialog(Drawable drawable, PublicButtModule module) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.my_public_butt_dailog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog b = dialogBuilder.create();
        // create() must come first so the window exists; the transparent background leaves only
        // the layout's own shapes visible.
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        b.show();


        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnClose);
        SelectableRoundedImageView imageView = (SelectableRoundedImageView) dialogView.findViewById(R.id.imageView);
        TextView txtDislikeCount = (TextView) dialogView.findViewById(R.id.txtDislikeCount);
        TextView txtLikeCount = (TextView) dialogView.findViewById(R.id.txtLikeCount);


        imageView.setImageDrawable(drawable);
        // The counts are strings taken from the server response, so setText shows them exactly as
        // sent.
        txtLikeCount.setText(module.likeCount);
        txtDislikeCount.setText(module.disLikeCount);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses explicitly; because the dialog is cancelable, back or
                // an outside tap also closes it.
                b.dismiss();
            }
        });
    }


}
