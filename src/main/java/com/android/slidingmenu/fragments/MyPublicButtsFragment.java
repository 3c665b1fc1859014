/*
 * Lists the current user's own items in a three-column grid. On view creation it shows a blocking
 * progress dialog and posts the stored "facebookid" as fid to Constant.MyProfileButtList through a
 * fresh Volley queue. Each entry of the response's "info" array becomes a PublicButtModule in
 * mDataSet, which a new MyPublicButtAdapter then displays. The no-data text appears when the list
 * is empty, when parsing fails, or when the request errors. A private AsyncTask also posts an fid
 * to Constant.publicButts through Ultilities and shows a toast for one error code.
 */
package com.android.slidingmenu.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.slidingmenu.adapters.MyPublicButtAdapter;
import com.android.slidingmenu.module.PublicButtModule;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.Ultilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPublicButtsFragment extends Fragment {
    RecyclerView recyclerView;

    private SharedPreferences preferences;
    /**
     * One list lives for the fragment's lifetime; each response clears and refills it, and each
     * new adapter is handed this same list.
     */
    private ArrayList<PublicButtModule> mDataSet = new ArrayList<>();
    MyPublicButtAdapter adapter;
    private Ultilities mUltilities;
    private Dialog mdialog;
    TextView txtNoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_public_butts, container, false);


        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        // Hidden until a result decides between the grid and the message.
        txtNoData.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.buttListView);
        // Declares that adapter changes do not resize the RecyclerView itself, which lets it skip
        // relayout of its own bounds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        /**
         * Fetch Data
         */
        getData();
        return view;
    }


    private void getData() {
        mUltilities = new Ultilities();
        mdialog = mUltilities.GetProcessDialog(getActivity());
        mdialog.setCancelable(false);
        mdialog.show();

        RequestQueue rq = Volley.newRequestQueue(getActivity());

        StringRequest publicButtsRequest = new StringRequest(Request.Method.POST,
                Constant.MyProfileButtList,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        rq.stop();
                        // When detached, the response is dropped without touching views or the
                        // dialog.
                        if (getActivity() == null) {
                            return;
                        }
                        try {


                            Log.d("MyPublicButtsFragment", "" + response);

                            // Cleared before parsing so entries from an earlier response are not
                            // kept alongside new ones.
                            mDataSet.clear();
                            JSONObject obj = new JSONObject(response);
                            JSONArray array = (JSONArray) obj.get("info");

                            // Each entry needs "buutid", "image", "like" and "dislike"; one
                            // missing key throws, skipping the adapter and going to the catch.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = (JSONObject) array.get(i);
                                PublicButtModule mPublicButtModule = new PublicButtModule();
                                mPublicButtModule.buttid = data.getString("buutid");
                                mPublicButtModule.image = data.getString("image");
                                mPublicButtModule.likeCount = data.getString("like");
                                mPublicButtModule.disLikeCount = data.getString("dislike");

                                mDataSet.add(mPublicButtModule);

                            }

                            // A valid but empty "info" array lands here and shows the no-data
                            // text.
                            if (mDataSet.size() <= 0) {
                                txtNoData.setVisibility(View.VISIBLE);
                            } else {
                                txtNoData.setVisibility(View.GONE);
                            }

                            // A fresh adapter is set on every response instead of notifying an old
                            // one; it shares mDataSet.
                            adapter = new MyPublicButtAdapter(getActivity(), mDataSet);
                            recyclerView.setAdapter(adapter);


                            mdialog.dismiss();


                        } catch (Exception e) {
                            // Any parse failure shows the no-data text, even if some entries were
                            // already added to the list.
                            txtNoData.setVisibility(View.VISIBLE);
                            e.printStackTrace();

                            mdialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MyPublicButtsFragment", error.toString());
                rq.stop();
                if (getActivity() == null) {
                    return;
                }
                // On a network or server error the dialog closes and the no-data text is shown.
                mdialog.dismiss();
                txtNoData.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Read from the default SharedPreferences; with no stored id the request is still
                // sent, with an empty fid.
                params.put("fid", preferences.getString("facebookid", ""));


                return params;
            }

        };
        rq.add(publicButtsRequest);


    }


    /**
     * Takes the fid as its first argument; calling it with no arguments throws inside the try, so
     * the result is null.
     */
    private class getPublicButt extends AsyncTask<String, Void, String> {
        private List<NameValuePair> getuserparameter;


        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            try {

                getuserparameter = new ArrayList<NameValuePair>();
                getuserparameter.add(new BasicNameValuePair("fid", strings[0]));
                Log.e("msg", strings[0]);
                Ultilities mUltilities = new Ultilities();
                // Blocking HTTP POST through Ultilities on the background thread, with fid as the
                // only form field.
                result = mUltilities.makeHttpRequest(
                        Constant.publicButts,
                        "POST", getuserparameter);
                Log.e("result", result);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            try {
                // A null or non-JSON result throws here and is only printed, so a failed call
                // shows the user nothing.
                JSONObject jObject = new JSONObject(message);
                String errNum = jObject.getString("errNum");
                // Only errNum "71" shows a centered toast; every other value passes silently.
                if (errNum.equalsIgnoreCase("71")) {
                    Toast toast = Toast.makeText(getActivity(), "Could not send message user is logged out", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();


                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            super.onPostExecute(message);
        }
    }
}
