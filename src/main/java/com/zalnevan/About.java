package com.zalnevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.melletix.R;

/**
 * The About page of Chatactivity: the peer's picture, name, age and status, all taken from the
 * arguments Chatactivity sets (name, imagePath, age, status, ...).
 */
public class About extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Bundle args = getArguments();
        String age = args.getString("age");
        ((TextView) view.findViewById(R.id.about_name)).setText(args.getString("name")
                + (age == null || age.isEmpty() ? "" : ", " + age));
        ((TextView) view.findViewById(R.id.about_status)).setText(args.getString("status"));
        new AQuery(view).id(R.id.about_image).image(args.getString("imagePath"));
        return view;
    }
}
