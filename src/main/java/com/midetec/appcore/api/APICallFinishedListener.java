/*
 * Lets a finished call report back so the next queued call can start.
 */
package com.midetec.appcore.api;

interface APICallFinishedListener {
    void onFinishAPICall(APICallBuilder call);
}
