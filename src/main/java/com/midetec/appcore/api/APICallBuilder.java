package com.midetec.appcore.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************************************************
 * APICallBuilder provides a means of adding server calls to the APICallManager queue.
 *****************************************************************************************************************/
public class APICallBuilder {

    /********************
     * Call types
     *******************/
    final private int NONE = -1, GET = 0, POST = 1, PUT = 2, DELETE = 3;
    private int type = NONE;

    /********************
     * Call parameters
     *******************/
    private boolean    body          = false; /* Does the request contain body?                */
    private boolean    priority      = false; /* Should the request be placed at front of queue */
    /**
     * A guarded call survives stopCalls: it stays queued and its response is still delivered.
     */
    private boolean    guarded       = false; /* Ignores invalidations in APICallManager        */
    private boolean    cacheable     = false; /* Results will be cached                         */
    private ArrayList<APIParam> params = new ArrayList<>(); /* Call parameters                   */


    /********************
     * Server call
     *******************/
    private OkHttpClient client = new OkHttpClient(); /* Server call object */

    /********************
     * Server data
     *******************/
    private String urlExt; /* The URL extension for the specific call */
    private APIListener serverListener; /* The listener to notify server call started on */
    private int validationID; /* ID used to invalidate this object */

    /********************
     * JSon Mimetype
     *******************/
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /********************
     * FileType class
     *******************/
    private static class FileType {
        private String extension, fileType;
        FileType(String extension, String fileType) {
            this.extension = extension;
            this.fileType = fileType;
        }
    }

    /********************
     * Map of file types to extensions
     *******************/
    private static Map<String,String> fileTypes = new HashMap<>();

    /********************
     * Built in supported file types.
     *******************/
    private static final FileType [] fileTypesArray = {
            new FileType("jpg","image/jpg"),
            new FileType("png","image/png"),
    };

    /**
     * Creates a new API Call builder with the specified URL extension.
     * @param url extension of the url the call will be sent to
     */
    public APICallBuilder(String url) {
        urlExt = url;

        //Get file type mapping

        if (fileTypes.size() == 0) {
            // The static map is filled only the first time a builder is made; later builders reuse
            // it.
            for (FileType fileType: fileTypesArray) {
                fileTypes.put(fileType.extension,fileType.fileType);
            }
        }
    }

    /**
     * @return the URL extension of the call being made.
     */
    @Override
    public String toString() { return urlExt; }

    /**
     * Returns whether the call is priority.
     * @return whether the call is priority
     */
    boolean isPriority() { return priority; }

    /**
     * Returns whether the call is guarded
     * @return whether the call is guarded
     */
    boolean isGuarded() { return guarded; }

    /**
     * Returns whether the call's responses are cached.
     * @return whether the call's responses are cached.
     */
    boolean isCacheable() { return cacheable; }

    /**
     * Returns this call's validation ID.
     * @return this call's validation ID
     */
    int getValidationID() { return validationID; }

    /**
     * Adds a body to this call.
     * @return this object
     */
    public APICallBuilder setBody() {
        body = true;
        return this;
    }

    /**
     * Sets this call to be cacheable.
     * @return this object
     */
    public APICallBuilder setCacheable() {
        cacheable = true;
        return this;
    }

    /**
     * Adds priority to this call.
     * @return this object
     */
    public APICallBuilder setPriority() {
        priority = true;
        return this;
    }

    /**
     * Sets this call to ignore invalidations
     * @return this object
     */
    public APICallBuilder setGuarded() {
        guarded = true;
        return this;
    }

    /**
     * Adds a parameter to this call.
     * @param parameter the parameter to add
     * @return this object
     */
    public APICallBuilder addParam(APIParam parameter) {
        params.add(parameter);
        return this;
    }

    /**
     * Adds an entire parameter list to this call.
     * @param parameters the parameters to add
     * @return this object
     */
    public APICallBuilder setParams(ArrayList<APIParam> parameters) {
        // Replaces any parameters already added and keeps the caller's list itself.
        this.params = parameters;
        return this;
    }

    /**
     * Performs a GET call with the specified listener, adds it to the API Call Manager.
     * @param listener the listener to add
     */
    public void get(APIListener listener) {
        serverListener = listener;
        type = GET;
        // GET and DELETE always drop the body flag: GET's parameters go in the query string, DELETE's as
        // multipart form data.
        body = false;
        APICallManager.manager.addCall(this);
    }

    /**
     * Performs a POST call with the specified listener, adds it to the API Call Manager.
     * @param listener the listener to add
     */
    public void post(APIListener listener) {
        serverListener = listener;
        // Only GET keeps the cacheable flag; every other method clears it.
        cacheable = false;
        type = POST;
        APICallManager.manager.addCall(this);
    }

    /**
     * Performs a PUT call with the specified listener, adds it to the API Call Manager.
     * @param listener the listener to add
     */
    public void put(APIListener listener) {
        serverListener = listener;
        cacheable = false;
        type = PUT;
        body = true;
        APICallManager.manager.addCall(this);
    }

    /**
     * Performs a DELETE call to the server.
     * @param listener the listener to be notified
     */
    public void delete(APIListener listener) {
        serverListener = listener;
        cacheable = false;
        type = DELETE;
        body = false;
        APICallManager.manager.addCall(this);
    }

    /**
     * Actually calls the server with the API call information.
     * @param vID the validation ID of the call.
     * @throws InvalidCallException throws if caller doesn't have a valid call type.
     */
    void send(int vID) throws InvalidCallException {
        // The ID is stored before sending so handleResponse can check whether stopCalls ran
        // meanwhile.
        validationID = vID;
        if(type != NONE) {
            new ServerTask(type, body).execute();
        } else {
            throw new InvalidCallException("Invalid Call");
        }
    }


    /**
     * APICallBuilder exception object.
     */
    class InvalidCallException extends Exception {
        InvalidCallException(String error) {
            super(error);
        }
    }

    /**
     * Passes a successful cached response from APICallManager
     * @param cachedResponse the response from APICallManager
     */
    void passCachedSuccess(String cachedResponse) {
        try {
            serverListener.notifySuccess(cachedResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the server with the call type and whether the call specified has a body, returns a response.
     * @param type The type of call to be made
     * @param hasBody Whether the call has a body
     * @return the response to the call
     * @throws IOException
     * @throws JSONException
     */
    private String call(int type, boolean hasBody) throws IOException, JSONException {
        String url = serverListener.getBaseURL() + urlExt;
        Log.i("CALL", "CALL: URL: " + url);
        JSONObject jsonObject = new JSONObject();
        /*
         * Build base request
         */
        Request.Builder requestBuilder = new Request.Builder().url(url).addHeader("Accept", "application/json");
        // Stays null when there is no JSON body and no parameters, so a POST or PUT with neither
        // builds no request and the call reports failure.
        RequestBody requestBody = null; /* Define as null for no params option */
        Request request = null; /* Define as null for fail option */
        if (hasBody) {
            requestBuilder.addHeader("Content-Type", "application/json");
            for(APIParam p : params) {
                System.out.println("RESPONSE: P: " + p.tag + ":" + p.body);
                // With a JSON body, each parameter becomes one JSON field whatever its type.
                jsonObject.put(p.tag, p.body);
            }
            requestBody = RequestBody.create(JSON, jsonObject.toString());
        } else if (params.size() > 0) { /* If we have params */
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder(); //Define multipart body
            for (APIParam p : params) {
                if (p.bodyType == String.class) { /* If param of type string */
                    System.out.println("RESPONSE: PARAM: " + p.tag + ":" + p.body);
                    bodyBuilder.addFormDataPart(p.tag, p.body.toString());
                } else if (p.bodyType == File.class) { /* If param of type file */
                    if (((File) p.body).exists()) {
                        /* Make sure file is smaller than max size. */
                        if(!isSmallEnough(p)) {
                            /* Try to resize file if maxFileSize is > 0 and it isn't a video. */
                            p.body = makeSmaller((File) p.body);
                            // makeSmaller returns null when resizing throws, and the file is then
                            // left out of the request.
                            if(p.body == null) /* Don't add file if too large. */
                                continue;
                        }
                        File file = (File) p.body;
                        String[] filenameArray = file.getName().split("\\.");
                        // For "photo.jpg" or "photo.JPG" this gives "jpg" and the type "image/jpg"; names
                        // without a dot use the whole name as the extension. Other extensions send no type.
                        String extension = filenameArray[filenameArray.length - 1].toLowerCase(); /* Get extension */
                        String fType = fileTypes.get(extension); /* Get filetype from extension */
                        bodyBuilder.addFormDataPart(p.tag, file.getName(), RequestBody.create(fType == null ? null : MediaType.parse(fType), file));
                    }
                } else if (p.bodyType == Integer.class) {
                    bodyBuilder.addFormDataPart(p.tag, p.body.toString());
                }
            }
            /* Set our final request body. */
            requestBody = bodyBuilder.setType(MultipartBody.FORM).build();
        }
        /*
         * Populate request with proper call method
         */

        if (type == POST) { if (requestBody != null) { request = requestBuilder.post(requestBody).build(); } }
        else if (type == PUT) { if (requestBody != null) { request = requestBuilder.put(requestBody).build(); } }
        else if (type == GET) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (APIParam p : params) { query.addQueryParameter(p.tag, p.body.toString()); }
            request = requestBuilder.url(query.build()).build();
        }
        else if (type == DELETE) { request = requestBuilder.delete(requestBody).build(); }

        /* If we have a valid request */
        if (request != null) {
            // This runs on the AsyncTask background thread and blocks until the server replies.
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String responseStr = responseBody.string(); /*  Call to server */
                // An error status fails the call: its page is neither passed on as success nor cached.
                return response.isSuccessful() ? responseStr : null;
            }
        }
        return null;
    }

    /**
     * Handles the response from the server.
     * @param result the result of the call
     * @param url the URL of the call
     */
    private void handleResponse(String result, String url) {
        Log.i("HR", "result: " + result + " for " + url);
        //Check if the call is valid
        if (APICallManager.manager.isValidCall(this)) {
            // The next queued call starts before this listener is notified.
            APICallManager.manager.onFinishAPICall(this); /* Previous call finished, ping APICallManager for next call. */
            try {
                if (result == null && isOffline()) {
                    serverListener.notifyNoInternet();
                } else if (result == null) {
                    serverListener.notifyFail("result = null for " + url);
                } else {
                    // The cache key is the URL extension alone, so parameters are not part of the
                    // key.
                    if (cacheable) { APICallManager.manager.addToResponseCache(this.toString(), result); }
                    serverListener.notifySuccess(result); /* Successfully got JSON data from server. */
                }
            } catch (JSONException e) {
                serverListener.notifyFail("JSONException after success for " + url); /* Failed during parsing. */
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed call is put down to no internet when its listener is a Context (an activity) with no
     * connected network.
     */
    private boolean isOffline() {
        if (!(serverListener instanceof Context)) return false;
        NetworkInfo info = ((ConnectivityManager) ((Context) serverListener).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    private boolean isSmallEnough(APIParam p) {
        boolean isSmall = false;
        // Sizes are compared in megabytes: 3,145,728 bytes is 3.0. A maxFileSize of zero or less
        // means there is no limit.
        if (((File)p.body).length() / 1048576.0 < p.maxFileSize || !(p.maxFileSize > 0)) {
            isSmall = true;
        } else {
            // A too-large file tagged "video" is not resized; it is sent whole under the tag
            // "file".
            if (p.tag.compareTo("video") == 0) {
                p.tag = "file";
                isSmall = true;
            }
        }
        return isSmall;
    }

    private File makeSmaller(File oldFile) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first decode only reads the image size, without loading the pixels.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(oldFile);

            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            final int REQUIRED_SIZE=75;
            int scale = 1;
            // Halve while both sides stay at least 75: a 1200 by 800 image gets scale 8, which
            // gives 150 by 100.
            while(o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(oldFile);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // The resized JPEG goes to a new file in the temporary folder; the original is kept.
            File newFile = File.createTempFile("resized", ".jpg");

            FileOutputStream outputStream = new FileOutputStream(newFile);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            oldFile = newFile;
        } catch (Exception e) {
            oldFile = null;
        }
        return oldFile;
    }

    private class ServerTask extends AsyncTask<String, Void, String> {
        String ext;
        int type;
        boolean body;
        String url;
        ServerTask(int type, boolean body) {
            this.type = type;
            ext = urlExt;
            this.body = body;
            // The URL is built when the task is created and is used only in the log and failure
            // message.
            url = serverListener.getBaseURL() + ext;
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                s = call(type, body);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s, url);
        }
    }
}
