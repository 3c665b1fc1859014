/*
 * Holds one named call parameter: a string, an int or a file. bodyType records which constructor
 * built it, so the call builder knows how to encode it.
 */
package com.midetec.appcore.api;

import java.io.File;

public class APIParam {
    Class bodyType;
    String tag;
    Object body;
    /**
     * Limit in megabytes, where zero or less means no limit; only the file constructor sets it.
     */
    int maxFileSize;

    public APIParam(String tag, String body) {
        bodyType = String.class;
        this.tag = tag;
        this.body = body;
    }

    public APIParam(String tag, int body) {
        bodyType = Integer.class;
        this.tag = tag;
        this.body = body;
    }

    public APIParam(String tag, File body, int maxFileSize) {
        bodyType = File.class;
        this.tag = tag;
        this.body = body;
        this.maxFileSize = maxFileSize;
    }
}
