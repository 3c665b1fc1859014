package com.melletix.melletix.model;

/**
 * The preference_url reply as JsonParser reads it; errFlag 0 means success.
 */
public class PreferenceModel {
    private int errFlag;

    public int getErrFlag() {
        return errFlag;
    }
}
