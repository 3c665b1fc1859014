/*
 * Thin wrappers over Android Log that send each message at debug, error, warning, info or verbose
 * level under one shared tag.
 */
package com.welvelix.utils;

import android.util.Log;

public class LogUtils
{
	private static final String TAG = "Chat";
	
	public static void printLogD(String message)
	{
		Log.d(TAG, message);
	}
	
	public static void printLogE(String message)
	{
		Log.e(TAG, message);
	}
	
	public static void printLogW(String message)
	{
		Log.w(TAG, message);
	}
	
	public static void printLogI(String message)
	{
		Log.i(TAG, message);
	}
	
	@SuppressWarnings("unused")
	public static void printLogV(String message)
	{
		Log.v(TAG, message);
	}
}
