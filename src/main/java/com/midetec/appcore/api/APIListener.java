/*
 * Receives a call's outcome and supplies the base URL that the call's extension is appended to.
 */
package com.midetec.appcore.api;

import org.json.JSONException;

public interface APIListener {
    void notifySuccess(String response) throws JSONException;
    void notifyFail(String error);
    void notifyNoInternet();
    String getBaseURL();
}
