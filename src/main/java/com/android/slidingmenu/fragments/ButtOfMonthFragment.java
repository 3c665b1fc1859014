/*
 * Shows one featured user: a name, a round profile image, and a button that opens that user's
 * profile. On view creation it shows a blocking progress dialog and posts an empty request to
 * Constant.ButtOfTheMonth through a fresh Volley queue. The first entry of the response's "info"
 * array fills the name and image and sets fid. The button reads fid and only works once a response
 * has set it. Before starting MatChedUserProfile, it stores fid and two fixed indexes in
 * SessionManager and marks the launch as coming from the chat screen.
 */
package com.android.slidingmenu.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.slidingmenu.activities.MatChedUserProfile;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.melletix.R;
import com.melletix.melletix.utility.ConnectionDetector;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ButtOfMonthFragment extends Fragment {


    CircleImageView buttImage;
    TextView buttUserName;
    Button btnViewProfile;
    /**
     * Null until a response supplies it; the button click checks this before doing anything.
     */
    String fid;
    private AQuery aQuery;
    private ConnectionDetector detector;
    int errorFlag = 1;
    private ImageOptions options;
    private Dialog mdialog;
    private Ultilities mUltilities;

    /**
     * Both indexes stay at 1 and are copied into the session on each profile launch.
     */
    int numberOfImageDownload = 1;
    int selectedImageIndex = 1;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_butt_of_month, container, false);
        buttUserName = (TextView) view.findViewById(R.id.buttUserName);
        buttImage = (CircleImageView) view.findViewById(R.id.buttImage);
        btnViewProfile = (Button) view.findViewById(R.id.btnViewProfile);

        aQuery = new AQuery(getActivity());
        detector = new ConnectionDetector(getActivity());
        options = new ImageOptions();
        options.fileCache = true;
        options.memCache = true;
        options.animation = AQuery.FADE_IN;

        // The request starts before the listener is attached. fid stays null until the response
        // arrives; until then, or when the response names no user, tapping does nothing.
        getButtData();

        btnViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fid == null) {
                    return;
                }
                // The user id and both indexes are written to the session before the activity
                // starts, and the intent carries isFromChatScreen as true.
                SessionManager mSessionManager = new SessionManager(getActivity());
                mSessionManager.setMatchedUserFacebookId(fid);
                mSessionManager.setImageIndexForLikeDislike(selectedImageIndex);
                mSessionManager.setLastDownloadImageIndex(numberOfImageDownload);
                Intent mIntent = new Intent(getActivity(), MatChedUserProfile.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(Constant.isFromChatScreen, true);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });

        return view;
    }


    private void getButtData() {
        mUltilities = new Ultilities();
        // A non-cancelable progress dialog blocks input until the request succeeds or fails. Every
        // path below must dismiss it, unless the fragment has already left its activity.
        mdialog = mUltilities.GetProcessDialog(getActivity());
        mdialog.setCancelable(false);
        mdialog.show();

        // Each call makes its own queue, and both callbacks stop it once the single request has
        // finished.
        RequestQueue rq = Volley.newRequestQueue(getActivity());

        StringRequest buttOfMonthRequest = new StringRequest(Request.Method.POST,
                Constant.ButtOfTheMonth,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The queue is stopped first; the early return then leaves the views and
                        // dialog untouched when the fragment is no longer attached.
                        rq.stop();
                        if (getActivity() == null) {
                            return;
                        }
                        try {


                            Log.d("ButtOfMonthFragment", "" + response);


                            JSONObject obj = new JSONObject(response);
                            // A missing or non-array "info" throws, and so does an empty array at
                            // get(0); the catch then only dismisses the dialog, so the name stays
                            // blank and fid stays null.
                            JSONArray array = (JSONArray) obj.get("info");

                            JSONObject data = (JSONObject) array.get(0);
                            String fname = data.getString("fname");
                            String lname = data.getString("lname");
                            String imageUrl = data.getString("image");
                            // fid is set before the later reads, so if "buutid" or "likes" is
                            // missing, the button still works even though the name is never shown.
                            fid = data.getString("fid");
                            String buutid = data.getString("buutid");
                            String likes = data.getString("likes");

                            // org.json gives the text "null" for a JSON null, so it is blanked
                            // here; for example fname "Ann" with a null lname becomes "Ann " with
                            // a trailing space.
                            if (fname.equals("null")) {
                                fname = "";
                            }
                            if (lname.equals("null")) {
                                lname = "";
                            }


                            String name = fname + " " + lname;


                            buttUserName.setText(name);
                            // The dialog closes once the name is set; the image then loads
                            // asynchronously without blocking.
                            mdialog.dismiss();
                            aQuery.id(buttImage).image(imageUrl, options).progress(R.id.progressProfile);

                        } catch (Exception e) {
                            e.printStackTrace();

                            mdialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error is logged; if the fragment is still attached, the dialog is
                // dismissed and the screen stays empty.
                Log.d("ButtOfMonthFragment", error.toString());
                rq.stop();
                if (getActivity() == null) {
                    return;
                }

                mdialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST body is empty; the endpoint receives no parameters.
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }

        };
        rq.add(buttOfMonthRequest);


    }








}
