/*
 * Base activity that gives subclasses instant activity switching and a default APIListener. The
 * success, fail and no-internet callbacks do nothing unless overridden, and the base URL comes
 * from the api_base string resource.
 */
package com.midetec.appcore.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.midetec.appcore.R;
import com.midetec.appcore.api.APIListener;

import org.json.JSONException;

public abstract class ACSuperActivity extends AppCompatActivity implements APIListener{
    public void goTo(Class aClass) {
        Intent intent = new Intent(this, aClass);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void notifySuccess(String response) throws JSONException {

    }

    @Override
    public void notifyFail(String error) {

    }

    @Override
    public void notifyNoInternet() {

    }

    @Override
    public String getBaseURL() { return getString(R.string.api_base); }
}
