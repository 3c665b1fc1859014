package com.welvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Holds the preference keys and XMPP address suffixes, plus null-tolerant readers over one private
 * SharedPreferences file named PREFERENCES_BASE.
 */
public class Constants
{
	// user constants
	public static String PREFERENCE_USERNAME = "preferences_username";
	public static String PREFERENCE_PASSWORD = "preferences_password";
	
	// name of this preference file
	public static final String PREFERENCES_BASE = "chat";
	
	// login constants
	public static final String PREFERENCE_LOGGED_IN = "preferences_logged_in";
	
	// chat constants
	public static final String PREFERENCE_SETUP_SINGLE = "preferences_setup_single";
	public static final String PREFERENCE_SETUP_GROUP = "preferences_setup_group";
	public static final String PREFERENCE_SINGLE_FRIEND = "preferences_single_friend";
	public static final String PREFERENCE_GROUP_ROOMNAME = "preferences_group_roomname";
	
	// server constants
	public static final String SERVER = System.getProperty("melletix.server", "203.0.113.10");
	public static final String DOMAIN = SERVER;
	/**
	 * Appended to a bare user name to form a full address, e.g. "alice" becomes "alice@" followed
	 * by DOMAIN.
	 */
	public static final String SUFFIX_CHAT = "@" + DOMAIN;
	/**
	 * Group rooms sit on the "conference." subdomain of DOMAIN, so room addresses use this suffix
	 * instead of SUFFIX_CHAT.
	 */
	public static final String SUFFIX_CHAT_GROUP = "@conference." + DOMAIN;
	
	
	public static SharedPreferences getPrefs(Context context)
	{
		// Every helper below reads this same file, so keys must stay unique across login and chat
		// settings.
		return context != null ? context.getSharedPreferences(PREFERENCES_BASE, Context.MODE_PRIVATE) : null;
	}
	
	public static Editor getPrefEdit(Context context)
	{
		return context != null ? getPrefs(context).edit() : null;
	}
	
	public static boolean getBoolean(Context context, String key)
	{
		return context != null ? getPrefs(context).getBoolean(key, Boolean.FALSE) : Boolean.FALSE;
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue)
	{
		return context != null ? getPrefs(context).getBoolean(key, defaultValue) : defaultValue;
	}
	
	public static String getString(Context context, String key)
	{
		return context != null ? getPrefs(context).getString(key, null) : null;
	}
	
	public static String getString(Context context, String key, String defaultValue)
	{
		return context != null ? getPrefs(context).getString(key, defaultValue) : defaultValue;
	}
	
	/**
	 * A missing key and a null context both give -1, so stored values must avoid -1 if callers
	 * need to tell them apart.
	 */
	public static int getInt(Context context, String key)
	{
		return context != null ? getPrefs(context).getInt(key, -1) : -1;
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		return context != null ? getPrefs(context).getInt(key, defaultValue) : defaultValue;
	}
	
	/**
	 * Unlike the readers, a null context throws here. commit() writes synchronously, so avoid
	 * calling it on the UI thread. The password is not kept: any stored one is removed.
	 */
	public static void storeLoginCredentials(Context context, boolean loggedIn, String username, String password)
	{
		SharedPreferences prefs = getPrefs(context);
		Editor prefEdit = prefs.edit();
		prefEdit.putBoolean(PREFERENCE_LOGGED_IN, loggedIn);
		prefEdit.putString(PREFERENCE_USERNAME, username);
		prefEdit.remove(PREFERENCE_PASSWORD);
		prefEdit.commit();
	}
}
