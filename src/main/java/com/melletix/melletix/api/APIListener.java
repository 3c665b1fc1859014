package com.melletix.melletix.api;

import org.json.JSONException;

/**
 * Listens for network call updates.
 */
public interface APIListener
{
    /**
     * @return the API path.
     */
    String getBaseURL();

    /**
     * Called when the network call fails.
     *
     * @param message = failure message.
     */
    void notifyFail(String message);

    /**
     * Network call has finished with this result. Could be JSONArray or JSONObject
     *
     * @param result = result as JSONArray or JSONObject.
     * @throws JSONException = exception that result was neither JSONArray or JSONObject.
     */
    void notifySuccess(String result) throws JSONException;

    /**
     * Exception when an API call fails and it is likely that the user's internet connection is poor or nonexistent.
     */
    void notifyNoInternet();
}
