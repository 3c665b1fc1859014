package com.melletix.melletix.utility;

import android.util.Log;

public class AppLog {
	/**
	 * Being a compile-time false constant, every logging call in this class does nothing.
	 */
	public final static boolean isDebug = false;

	public static final void Log(String tag, String message) {
		if(isDebug)
			Log.e(tag, message);
	}

	/**
	 * Logs only the exception message, not the stack trace.
	 */
	public static final void handleException(String tagName, Exception exp) {
		if(isDebug)
			Log.e(tagName, "------Exception------" + tagName + ": "+exp.getMessage());

	}//end of the method handleException


}//end of the class AppLog
