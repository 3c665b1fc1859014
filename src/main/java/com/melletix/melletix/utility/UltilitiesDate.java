package com.melletix.melletix.utility;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Days and hours since a "yyyy-MM-dd HH:mm:ss" stamp, for an "active N-d H-Hour ago" label; both are
 * 0 for a stamp that can't be read.
 */
public class UltilitiesDate {
	private int days, hours;

	public UltilitiesDate(String stamp) {
		try {
			long hoursAgo = (System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stamp).getTime()) / DateUtils.HOUR_IN_MILLIS;
			days = (int) (hoursAgo / 24);
			hours = (int) (hoursAgo % 24);
		} catch (Exception e) {
			// an unreadable or missing stamp leaves 0 days and 0 hours
		}
	}

	public int getDays() {
		return days;
	}

	public int getHours() {
		return hours;
	}
}
