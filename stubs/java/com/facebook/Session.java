package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's sign-in session, a sign-in service that can't be had here. It signs in
 * the account that the system property facebook.account names, as "id,FirstName,LastName"; without it,
 * sign-in fails. The token is kept in a private preferences file, so a later start finds it cached
 * (CREATED_TOKEN_LOADED) until closeAndClearTokenInformation.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String CACHE = "com.facebook.stand_in";
    private static Session activeSession;

    private final SharedPreferences cache;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    GraphUser account;

    public Session(Context context) {
        cache = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        state = cache.contains("account") ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a session for the configured account and makes it the active one. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.addCallback(callback);
        String setting = System.getProperty("facebook.account", session.cache.getString("account", ""));
        final String[] parts = setting.split(",");
        if (parts.length < 3 || (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED)) {
            session.setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("no account to sign in"));
            return session;
        }
        session.account = new GraphUser() {
            public String getId() { return parts[0]; }
            public String getFirstName() { return parts[1]; }
            public String getLastName() { return parts[2]; }
        };
        session.cache.edit().putString("account", setting).commit();
        session.setState(SessionState.OPENED, null);
        return session;
    }

    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.getBoolean(CACHE)) {
            return null;
        }
        Session session = new Session(context);
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putBoolean(CACHE, true);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return isOpened() ? "stand-in-token-" + account.getId() : null;
    }

    public void closeAndClearTokenInformation() {
        cache.edit().clear().commit();
        setState(SessionState.CLOSED, null);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** The stand-in has no login screen of its own, so no result is ever for it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }
}
