/*
 * Builds content URIs for app files, using this class's fully qualified name as the authority,
 * which must match the authority the provider is declared with.
 */
package com.midetec.appcore.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class SONFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.midetec.appcore.utils.SONFileProvider", file);
    }
}
