/*
 * Reads the display metrics once, when the object is created.
 */
package com.melletix.melletix.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {
	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenSize(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * The width at construction time; it is not updated on rotation.
	 */
	public float getScreenWidthPixel() {
		return metrics.widthPixels;
	}
}
