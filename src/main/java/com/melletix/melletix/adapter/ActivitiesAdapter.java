/*
 * Renders a list of users who liked the current user's moments. Each row shows the user's name,
 * the fixed text "liked your moment", and two images queued through MediaStreamManager.
 */
package com.melletix.melletix.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.slidingmenu.utils.ActivitiesData;
import com.androidquery.AQuery;
import com.joooonho.SelectableRoundedImageView;
import com.melletix.R;
import com.midetec.appcore.media_stream.MediaStreamManager;

import java.util.ArrayList;

public class ActivitiesAdapter extends ArrayAdapter<ActivitiesData>
{
	public Drawable image_in_detailActivity;
	public static final int DIALOG_PROGRESS = 1;
	private ArrayList<ActivitiesData> data = new ArrayList<ActivitiesData>();
	Activity activity;

	public ActivitiesAdapter(Activity context, ArrayList<ActivitiesData> data)
	{
		super(context, R.layout.gellaryitem, data);
		// The same list is given to super and kept here, so getView indexes the list that getCount
		// measures.
		this.data = data;
		this.activity = context;
	}

	public ActivitiesData getItem(int position)
	{
		return super.getItem(position);
	}

	public int getCount()
	{

		return super.getCount();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused without inflating, and every view is refilled below so it never
		// shows stale data.
		if (convertView == null)
		{


			convertView = activity.getLayoutInflater().inflate(
					R.layout.momentactivitylistitem, null);
		}
		ImageView profileImage = (ImageView) convertView.findViewById(R.id.profileImage);
		SelectableRoundedImageView momentimg = (SelectableRoundedImageView)convertView.findViewById(R.id.gridimage);



		AQuery aq = new AQuery(convertView);

		// Each request targets the row's view, so a recycled view gets the URL for its new
		// position.
		MediaStreamManager.manager.addRequest(profileImage,data.get(position).getProfile_pic_url());





		TextView lblName = (TextView) convertView.findViewById(R.id.name);
		lblName.setText(data.get(position).getFirst_name());

		TextView lblDesc = (TextView) convertView.findViewById(R.id.message);
		lblDesc.setText("liked your moment");

		MediaStreamManager.manager.addRequest(momentimg,data.get(position).getMoment_img_url());



		return convertView;
	}
}
