package com.melletix.melletix.api;

/**
 * Used to inform the CallManager that the current call has finished.
 */
interface APICallFinishedListener
{
    /**
     * <p>Use this by calling it on the instance of APICallManager. On finish,
     * APICall calls this to inform the APICallManager that the next call can continue.</p>
     *
     * @param call = APICall that has finished.
     */
    void onFinishAPICall(APICallBuilder call);
}
