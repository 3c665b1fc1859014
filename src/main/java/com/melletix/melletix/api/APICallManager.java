package com.melletix.melletix.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class APICallManager implements APICallFinishedListener
{
    ///////////////////////////////////////////////////////////////////
    // singleton pattern
    ///////////////////////////////////////////////////////////////////
    public static APICallManager manager = new APICallManager();

    private APICallBuilder currentCall;
    private ArrayList<APICallBuilder> calls = new ArrayList<>();
    private int validationID = new Random().nextInt();
    private Map<String, String> responseCache = new HashMap<>();

    /**
     * Priority calls go to the head of the queue, so of several priority calls the newest runs
     * first. Only one call runs at a time.
     */
    void addCall(APICallBuilder call)
    {
        if (call.isPriority())
            calls.add(0, call);
        else
            calls.add(call);

        if (currentCall == null)
        {
            startNextCall();
        }
    }

    // Event handler / listener functions
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFinishAPICall(APICallBuilder call)
    {
        Log.i("APICallManager", "CALL: Received: " + call);
        currentCall = null;
        // The check ensures startNextCall never runs on an empty list, since calls.get(0) would
        // then throw.
        if (calls.size() != 0 && calls.size() > 0)
            startNextCall();
    }

    /**
     * The purpose of the validation id function is to check if this response from a network call
     * is initialized from before a reset. If it is, the calls will fail so it just checks for that.
     * Then in the event of this call before a reset, the call won't do anything.
     * @param call = call called.
     * @return true if this is still the valid interface.
     */
    boolean isValidCall(APICallBuilder call)
    {
        return call.getValidationID() == validationID || call.isGuarded();
    }

    //////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////

    private void startNextCall()
    {
        APICallBuilder call = calls.get(0);
        calls.remove(0);
        try
        {
            if (call.isPriority())
                Log.e("APICallManager", "CALL: PriCall: " + call);
            else
                Log.i("APICallManager", "CALL: Calling: " + call);

            currentCall = call;
            // A cache hit finishes at once and recurses into the next call. A long run of cached
            // calls deepens the stack.
            if (currentCall.isCacheable() && responseCache.containsKey(currentCall.toString()))
            {
                currentCall.passCachedSuccess(responseCache.get(currentCall.toString()));
                onFinishAPICall(currentCall);
            }
            else
            {
                currentCall.send(validationID);
            }
        }
        catch (APICallBuilder.InvalidCallException e)
        {
            e.printStackTrace();
            onFinishAPICall(call);
        }
    }

    /**
     * <p>Call to remove all API Calls from the queue. Guarded calls are not cleared.</p>
     * */
    public void stopCalls()
    {
        Log.i("APICM","CALL: stopCalls()");
        Iterator<APICallBuilder> iterator = calls.iterator();
        while (iterator.hasNext())
            if (!iterator.next().isGuarded())
                iterator.remove();

        if (currentCall != null)
            if (!currentCall.isGuarded())
                currentCall = null;

        // A new random ID makes responses from calls already sent fail isValidCall, unless they
        // are guarded. The current call is dropped even while its request is still in flight.
        validationID = new Random().nextInt();
        if (currentCall == null && calls.size() > 0)
            startNextCall();
    }

    /**
     * Clears out the cache for cacheable calls.
     */
    public void clearCache()
    {
        responseCache.clear();
    }

    void addToResponseCache(String callURL, String response)
    {
        responseCache.put(callURL, response);
    }
}
