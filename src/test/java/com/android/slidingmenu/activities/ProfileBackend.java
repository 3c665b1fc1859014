package com.android.slidingmenu.activities;

import android.preference.PreferenceManager;

import com.melletix.melletix.model.KeyValuePair;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helper: calls the stand-in backend through the app's Ultilities and signs users in on it. */
public class ProfileBackend {
    public static JSONObject post(String url, String... namesAndValues) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new KeyValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JSONObject(new Ultilities().makeHttpRequest(url, "POST", pairs));
    }

    /** A new user, signed in on the backend and stored as the app's own ("facebookid"). */
    public static String signIn(String... profile) throws Exception {
        String fbid = "9" + System.nanoTime();
        String[] form = new String[profile.length + 2];
        form[0] = "ent_user_fbid";
        form[1] = fbid;
        System.arraycopy(profile, 0, form, 2, profile.length);
        post(Constant.login_url, form);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("facebookid", fbid).commit();
        new SessionManager(RuntimeEnvironment.getApplication()).setFacebookId(fbid);
        return fbid;
    }
}
