package com.melletix.melletix.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session, kept in its own preferences file (apart from the default preferences that
 * hold "facebookid" and the settings): the signed-in user's Facebook id and token, the matched
 * user the profile screen shows and the image indexes of that choice, the distance unit ("Km",
 * else miles) and the invite and first-screen flags.
 */
public class SessionManager {
	private static final String PREF_NAME = "MelletixSession";
	private static final String KEY_FACEBOOK_ID = "facebookId";
	private static final String KEY_USER_TOKEN = "userToken";
	private static final String KEY_MATCHED_USER_FACEBOOK_ID = "matchedUserFacebookId";
	private static final String KEY_IMAGE_INDEX_LIKE_DISLIKE = "imageIndexForLikeDislike";
	private static final String KEY_LAST_DOWNLOAD_IMAGE_INDEX = "lastDownloadImageIndex";
	private static final String KEY_DISTANCE_UNIT = "distanceUnit";
	private static final String KEY_INVITE_ACTION_SUCCESS = "inviteActionSuccess";
	private static final String KEY_FIRST_SCREEN = "isFirstScreen";

	private SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void setFacebookId(String facebookId) {
		pref.edit().putString(KEY_FACEBOOK_ID, facebookId).commit();
	}

	public String getFacebookId() {
		return pref.getString(KEY_FACEBOOK_ID, "");
	}

	public void setUserToken(String token) {
		pref.edit().putString(KEY_USER_TOKEN, token).commit();
	}

	public String getUserToken() {
		return pref.getString(KEY_USER_TOKEN, "");
	}

	public void setMatchedUserFacebookId(String facebookId) {
		pref.edit().putString(KEY_MATCHED_USER_FACEBOOK_ID, facebookId).commit();
	}

	public String getMatchedUserFacebookId() {
		return pref.getString(KEY_MATCHED_USER_FACEBOOK_ID, "");
	}

	public void setImageIndexForLikeDislike(int index) {
		pref.edit().putInt(KEY_IMAGE_INDEX_LIKE_DISLIKE, index).commit();
	}

	public void setLastDownloadImageIndex(int index) {
		pref.edit().putInt(KEY_LAST_DOWNLOAD_IMAGE_INDEX, index).commit();
	}

	public void setDistaceUnit(String unit) {
		pref.edit().putString(KEY_DISTANCE_UNIT, unit).commit();
	}

	public String getDistaceUnit() {
		return pref.getString(KEY_DISTANCE_UNIT, "Km");
	}

	/**
	 * Stores whether the last like/dislike was accepted by the server.
	 */
	public void isInviteActionSucess(boolean success) {
		pref.edit().putBoolean(KEY_INVITE_ACTION_SUCCESS, success).commit();
	}

	public boolean isFirstScreen() {
		return pref.getBoolean(KEY_FIRST_SCREEN, false);
	}

	/**
	 * Clears the whole session; the caller then opens the login screen.
	 */
	public void logoutUser() {
		pref.edit().clear().commit();
	}
}
