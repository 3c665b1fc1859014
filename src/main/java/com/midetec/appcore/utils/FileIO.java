/*
 * Reads, writes and deletes text files under the app's private files directory, either at its root
 * or inside one subdirectory, and finds or creates such a subdirectory. Each path is built as
 * files dir, then the optional directory, then the filename. write and read report failure through
 * false or null rather than throwing; delete passes on File.delete's result.
 */
package com.midetec.appcore.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileIO {

    private Context context;

    public FileIO(Context context) {
        this.context = context;
    }

    public boolean write(String directory, String filename, String content) {

        // Find the location to save the file
        String path = context.getFilesDir() +  "/";
        // A null directory puts the file at the files directory root; a named subdirectory is not
        // created here, so if it is missing the open fails and false is returned.
        if (directory != null)
            path += directory + "/";

        path += filename;

        // try to write to the file
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            // Any existing file is overwritten; the text is encoded with the platform default
            // charset.
            outputStream.write(content.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean delete(String directory, String filename) {
        // Find the location of the file
        String path = context.getFilesDir() +  "/";
        if (directory != null)
            path += directory + "/";
        path += filename;

        File file = new File(path);
        // False when the file is missing or is a non-empty directory.
        return file.delete();
    }

        public String read(String directory, String filename) {
            String path = context.getFilesDir().getAbsolutePath() + "/";
            if (directory != null)
                path += directory + "/";
            path += filename;

            File file = new File(path);
            // A directory yields null, and a missing file throws FileNotFoundException, which also
            // ends in null.
            if (!file.isDirectory()) {
                try (InputStream inputStream = new FileInputStream(path)) {
                    InputStreamReader streamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    int c;
                    // Reads one char at a time until -1 marks end of stream.
                    while ((c = bufferedReader.read()) != -1)
                        stringBuilder.append((char) c);
                    return stringBuilder.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
    }

    /**
     * Returns the subdirectory with this exact name, creating it when no match is found; the
     * returned File is given back even when creation fails, with only a log entry.
     */
    public File getDir(String directory) {
        boolean found = false;
        File directoryFile = null;
        for (File dir : context.getFilesDir().listFiles()) {
            // compareTo == 0 is an exact, case-sensitive name match.
            if (dir.isDirectory() && dir.getName().compareTo(directory) == 0) {
                directoryFile = dir;
                found = true;
            }
        }

        if (!found) {
            directoryFile = new File(context.getFilesDir(), directory);
            // mkdir makes only one level, so a nested name fails when its parent is missing.
            if (!directoryFile.mkdir()) {
                Log.e("FileIO", "Failed to goTo directory.");
            }
        }

        return directoryFile;
    }
}
