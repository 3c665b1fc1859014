package com.melletix.melletix.utility;

/**
 * Days and hours of an "active N-d H-Hour ago" label. Nothing sets them, so both stay 0.
 */
public class UltilitiesDate {
	private int days, hours;

	public int getDays() {
		return days;
	}

	public int getHours() {
		return hours;
	}
}
