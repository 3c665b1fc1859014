package com.facebook;

import com.facebook.model.GraphUser;

/** Stand-in for the Facebook SDK's "me" request (see Session): answers with the signed-in account. */
public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Exception error);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * This stub calls back synchronously, whereas the SDK's executeAsync runs the request in the
     * background first.
     */
    public void executeAsync() {
        if (session.isOpened()) {
            callback.onCompleted(session.account, null);
        } else {
            callback.onCompleted(null, new IllegalStateException("session not open"));
        }
    }
}
