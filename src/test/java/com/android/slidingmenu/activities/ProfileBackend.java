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
    /** Posts the form (name, value, ...) to the backend. */
    public static JSONObject post(String url, String... namesAndValues) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new KeyValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JSONObject(new Ultilities().makeHttpRequest(url, "POST", pairs));
    }

    /** A new backend user (first name, "" for none; more fields as name, value pairs); returns its fbid. */
    public static String user(String first, String... more) throws Exception {
        String fbid = "9" + System.nanoTime();
        String[] form = new String[4 + more.length];
        System.arraycopy(new String[] {"ent_user_fbid", fbid, "ent_first_name", first}, 0, form, 0, 4);
        System.arraycopy(more, 0, form, 4, more.length);
        post(Constant.login_url, form);
        return fbid;
    }

    /** Stores the user as the app's own ("facebookid"). */
    public static String signedInAs(String fbid) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("facebookid", fbid).commit();
        return fbid;
    }

    /** A new user, signed in on the backend and stored as the app's own, in the session too. */
    public static String signIn(String first, String... more) throws Exception {
        String fbid = signedInAs(user(first, more));
        new SessionManager(RuntimeEnvironment.getApplication()).setFacebookId(fbid);
        return fbid;
    }

    public static void rate(String from, String to, String action) throws Exception {
        post(Constant.inviteaction_url, "ent_user_fbid", from, "ent_invitee_fbid", to, "ent_user_action", action);
    }
}
