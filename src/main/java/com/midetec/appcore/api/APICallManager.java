/*
 * Runs API calls one at a time from a single shared queue. Calls join at the back, or at the front
 * if priority. When nothing is running, the head call is either answered from the response cache
 * or sent with the current validation ID. A finished call reports back through onFinishAPICall,
 * which starts the next. stopCalls drops unguarded calls and changes the ID, so late responses
 * fail isValidCall.
 */
package com.midetec.appcore.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class APICallManager implements APICallFinishedListener {
    public static APICallManager manager = new APICallManager();

    private ArrayList<APICallBuilder> calls = new ArrayList<>();
    private APICallBuilder currentCall = null;
    /**
     * Stamped on each call when it is sent; a call whose stamp no longer matches is ignored unless
     * guarded.
     */
    private int validationID = new Random().nextInt();
    /**
     * Keyed by the URL extension alone, so cacheable calls to one extension with different
     * parameters share an entry.
     */
    private Map<String, String> responseCache = new HashMap<>();

    void addCall(APICallBuilder call) {
        if(call.isPriority()) {
            calls.add(0, call);
        } else {
            calls.add(call);
        }
        // Starts a call only when idle; otherwise the new call waits for the running one to
        // finish.
        if(currentCall == null) {
            startNextCall();
        }
    }

    @Override
    public void onFinishAPICall(APICallBuilder c) {
        Log.i("APICallManager","CALL: Received: " + c);
        currentCall = null;
        if(calls.size() == 0) {
        } else {
            if(calls.size() > 0) {
                startNextCall();
            }

        }
    }

    boolean isValidCall(APICallBuilder call) {
        if(call.getValidationID() == validationID || call.isGuarded()) {
            return true;
        }
        return false;
    }

    /**
     * Expects a non-empty queue. A cache hit finishes the call at once, which recursively starts
     * the next, so a run of cached calls is served in one pass.
     */
    private void startNextCall() {
        APICallBuilder nextCall = calls.get(0);
        calls.remove(0);
        try {
            if(nextCall.isPriority()) {
                Log.e("APICallManager", "CALL: PriCall: " + nextCall);
            } else {
                Log.i("APICallManager", "CALL: Calling: " + nextCall);
            }
            currentCall = nextCall;
            if(currentCall.isCacheable() && responseCache.containsKey(currentCall.toString())) {
                currentCall.passCachedSuccess(responseCache.get(currentCall.toString()));
                onFinishAPICall(currentCall);
            } else {
                currentCall.send(validationID);
            }
        } catch (APICallBuilder.InvalidCallException e) {
            e.printStackTrace();
            onFinishAPICall(nextCall);
        }
    }

    public void stopCalls() {
        Log.i("APICM", "CALL: stopCalls()");
        Iterator<APICallBuilder> iterator = calls.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isGuarded()) {
                iterator.remove();
            }
        }

        if (currentCall != null) {
            if (!currentCall.isGuarded()) {
                // Clearing this lets the next call start at once, while the old request may
                // still finish and is then ignored.
                currentCall = null;
            }
        }
        // A new random ID invalidates every call already sent, since their stored ID no longer
        // matches.
        validationID = new Random().nextInt();
        // Starts the next remaining call, such as a queued guarded one, when nothing is running.
        if (currentCall == null && calls.size() > 0) {
            startNextCall();
        }

    }

    public void clearCache() {
        responseCache.clear();
    }

    void addToResponseCache(String url, String response) {
        responseCache.put(url, response);
    }
}
