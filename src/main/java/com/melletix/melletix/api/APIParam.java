/*
 * Holds one named request value (a string, an int or a file), with bodyType telling the builder
 * whether to send it as form text or as a file part.
 */
package com.melletix.melletix.api;

import java.io.File;

public class APIParam
{
    Object body;
    String tag;
    Class bodyType;
    /**
     * A limit in megabytes. Zero, the default for non-file params, turns the size check off.
     */
    int maxFileSize;

    public APIParam(String tag, String body)
    {
        bodyType = String.class;
        this.tag = tag;
        this.body = body;
    }

    public APIParam(String tag, int body)
    {
        bodyType = Integer.class;
        this.tag = tag;
        this.body = body;
    }

    public APIParam(String tag, File body, int maxFileSize)
    {
        bodyType = File.class;
        this.tag = tag;
        this.body = body;
        this.maxFileSize = maxFileSize;

    }
}
