package com.melletix.melletix.utility;

import com.google.gson.Gson;
import com.melletix.melletix.model.PreferenceModel;

public class JsonParser {

	/**
	 * Gson yields null for a null or empty response.
	 */
	public static PreferenceModel parsePreferenceResponse(String response) {
		return new Gson().fromJson(response, PreferenceModel.class);
	}
}
