package com.melletix.melletix.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.melletix.melletix.utility.ConnectionDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class APICallBuilder
{
    /**
     * Media type for JSON request bodies, built in call() when setBody or put is used.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    ///////////////////////////////////////////////////////////
    // private vars
    ///////////////////////////////////////////////////////////

    private final int NONE = -1;
    private final int GET = 0;
    private final int POST = 1;
    private final int PUT = 2;
    private final int DELETE = 3;
    private int type = NONE;
    private boolean body = false;
    private boolean priority = false;
    private boolean guarded = false;
    private boolean cacheable = false;
    private int validationID;

    private OkHttpClient client;

    private APIListener serverListener;
    private ArrayList<APIParam> params = new ArrayList<>();
    private String urlExt;

    boolean isPriority()
    {
        return priority;
    }

    boolean isGuarded()
    {
        return guarded;
    }

    boolean isCacheable()
    {
        return cacheable;
    }

    int getValidationID()
    {
        return validationID;
    }

    ///////////////////////////////////////////////////////////
    // private classes
    ///////////////////////////////////////////////////////////

    /**
     * Thrown by {@link #send(int)} to notify any listeners that this is an invalid call.
     * A call is invalid if no type was set (i.e. HTTP request type, GET, PUT, POST, etc.)
     */
    class InvalidCallException extends Exception
    {
        InvalidCallException(String message)
        {
            super(message);
        }
    }

    private static class FileType
    {
        private String extension;
        private String fileType;
        FileType(String extension, String fileType)
        {
            this.extension = extension;
            this.fileType = fileType;
        }
    }

    ///////////////////////////////////////////////////////////
    // private static vars
    ///////////////////////////////////////////////////////////

    /** Helps keep track of what media types are associated with what file types. */
    private static Map<String, String> fileTypes = new HashMap<>();

    /** Creating a map between a file type and the entry in {@link #fileTypes}. */
    private static final FileType fileTypesArray[] =
        {
            new FileType("jpg", "image/jpg"),
            new FileType("png", "image/png")
        };

    ///////////////////////////////////////////////////////////
    // constructors
    ///////////////////////////////////////////////////////////

    /**
     * Constructor for APICall.
     * @param url = api ext url. Typically, the base component of the url will be the same but the specific api
     *            function called will differ.
     */
    public APICallBuilder(String url)
    {
        client = new OkHttpClient();
        urlExt = url;
        // fileTypes is static and filled once by the first builder. Later builders skip this
        // because the map is no longer empty.
        if (fileTypes.size() == 0)
            for (FileType fileType : fileTypesArray)
                fileTypes.put(fileType.extension, fileType.fileType);
    }

    ///////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////

    public String toString()
    {
        return urlExt;
    }

    /**
     * Sets this API call to send its parameters as a JSON body instead of form data.
     * @return this APICall.
     */
    public APICallBuilder setBody()
    {
        body = true;
        return this;
    }

    /**
     * Call to ensure this request can be cached.
     * @return this APICall
     */
    public APICallBuilder setCacheable()
    {
        cacheable = true;
        return this;
    }

    /**
     * Call to make this request the next to be executed. Otherwise this will be used in a queue.
     * @return this APICall.
     */
    public APICallBuilder setPriority()
    {
        priority = true;
        return this;
    }

    /**
     * Called to ensure this API call will survive resets and remain active until they are finished.
     * @return this APICall.
     */
    public APICallBuilder setGuarded()
    {
        guarded = true;
        return this;
    }

    /**
     * Adds a single parameter to this API call.
     * @param parameter = parameter to add.
     * @return this APICall.
     */
    public APICallBuilder addParam(APIParam parameter)
    {
        params.add(parameter);
        return this;
    }

    /**
     * Replaces this parameter list with the other list.
     * @param parameters = list of parameters to pass to this call.
     * @return this APICall.
     */
    public APICallBuilder setParams(ArrayList<APIParam> parameters)
    {
        params = parameters;
        return this;
    }

    /**
     * Invokes a server GET with the follow-up listener.
     * @param listener = APIListener to notify of the result.
     */
    public void get(APIListener listener)
    {
        serverListener = listener;
        type = GET;
        // GET never sends a body, even after setBody. Params only go out as form data in call(),
        // and GET then builds its request without them.
        body = false;
        APICallManager.manager.addCall(this);
    }

    /**
     * Invokes a server post with the follow-up listener.
     * @param listener = APIListener to notify of the result.
     */
    public void post(APIListener listener)
    {
        serverListener = listener;
        // Only GET responses may be cached. POST, PUT and DELETE clear the flag even if
        // setCacheable was called.
        cacheable = false;
        type = POST;
        APICallManager.manager.addCall(this);
    }

    /**
     * Invokes a server put with the follow-up listener.
     * @param listener = APIListener to notify of the result.
     */
    public void put(APIListener listener)
    {
        serverListener = listener;
        cacheable = false;
        type = PUT;
        body = true;
        APICallManager.manager.addCall(this);
    }

    /**
     * Invokes a server delete with the follow-up listener.
     * @param listener = APIListener to notify of the result.
     */
    public void delete(APIListener listener)
    {
        serverListener = listener;
        cacheable = false;
        type = DELETE;
        body = false;
        APICallManager.manager.addCall(this);
    }

    ///////////////////////////////////////////////////////////
    // package methods
    ///////////////////////////////////////////////////////////

    /**
     * Initiates the API call if it is valid. The validation ID will be used to determine if this the response from
     * this call should be ignored in the event of a sudden reset.
     * @throws InvalidCallException = thrown if this is not a valid call. a valid call must have a type such as POST
     * or GET.
     */
    void send(int vID) throws InvalidCallException {
        // The manager's current ID is stored here. handleResponse compares it later to drop
        // responses that arrive after stopCalls.
        validationID = vID;
        if (type == NONE)
            throw new InvalidCallException("Invalid Call");
        else
        {
            new ServerTask(type, this.body).execute();
        }
    }

    void passCachedSuccess(String response)
    {
        try
        {
            serverListener.notifySuccess(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask background thread. Returns the raw response text, or null when no
     * request is built, the response has no body or its HTTP status is an error. Throws an
     * IOException when a file that is too large cannot be made smaller.
     */
    private String call(int type, boolean body) throws IOException, JSONException
    {
        String url = serverListener.getBaseURL() + urlExt;
        Log.i("CALL", "CALL: URL: " + url);
        JSONObject jsonBody = new JSONObject();

        Request request = null;

        Request.Builder requestBuilder = new Request.Builder()
            .url(url)
            .addHeader("Accept", "application/json");

        RequestBody requestBody = null;

        // A JSON body puts every param in one object keyed by tag. A File param goes in as the
        // File object itself and no upload is made, so files only travel in multipart form data.
        if (body) {
            requestBuilder.addHeader("Content-Type", "application/json");
            for (APIParam p : params)
            {
                System.out.println("RESPONSE: P: " + p.tag + ":" + p.body); //todo: remove this for production
                jsonBody.put(p.tag,p.body);
            }
            requestBody = RequestBody.create(JSON, jsonBody.toString());
        }
        else if (params.size() > 0)
        {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            for (APIParam p : params)
            {
                if (p.bodyType == String.class)
                {
                    System.out.println("RESPONSE: PARAM: " + p.tag + ":" + p.body);
                    bodyBuilder.addFormDataPart(p.tag, p.body.toString());
                }
                else if (p.bodyType == File.class)
                {
                    if (((File)p.body).exists())
                    {
                        // makeSmaller writes a smaller copy and returns null on any failure; the
                        // call then fails rather than going out without the file.
                        if (!this.isSmallEnough(p))
                            p.body = this.makeSmaller((File) p.body);
                        if (p.body == null)
                            throw new IOException("File not made smaller for " + p.tag);

                        if (p.body != null)
                        {
                            File file = (File) p.body;
                            String name = file.getName();
                            // The media type is looked up by the text after the last dot. An
                            // extension that is not in fileTypes, such as "jpeg" or uppercase
                            // "JPG", gives no media type, and the part goes without one.
                            String nameSplit[] = name.split("\\.");
                            String fileType = nameSplit[nameSplit.length - 1];
                            String mediaType = fileTypes.get(fileType);
                            bodyBuilder.addFormDataPart(p.tag, name, RequestBody.create(mediaType == null ? null : MediaType.parse(mediaType), file));
                        }
                    }
                }
                else if (p.bodyType == Integer.class)
                    bodyBuilder.addFormDataPart(p.tag, p.body.toString());
            }
            requestBody = bodyBuilder.setType(MultipartBody.FORM).build();
        }

        // Only GET, POST, PUT and DELETE are handled. Any other type value leaves request null.
        if (type == POST)
        {
            if (requestBody != null) // no point to making a request if no body
                request = requestBuilder.post(requestBody).build();
        }
        else if (type == PUT)
        {
            if (requestBody != null) {
                request = requestBuilder.put(requestBody).build();
            }
        }
        else if (type == GET)
        {
            request = requestBuilder.build();
        }
        else if (type == DELETE)
        {
            // DELETE sends the multipart body when there are params, and none when requestBody is
            // null.
            request = requestBuilder.delete(requestBody).build();
        }

        if (request != null)
        {
            Response response = client.newCall(request).execute();
            ResponseBody resBody = response.body();
            if (resBody != null)
            {
                String responseString = resBody.string();
                // An error status fails the call, so the error page is neither passed on nor cached.
                return response.isSuccessful() ? responseString : null;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread after the task ends. A response whose validation ID went stale in
     * stopCalls is dropped without notifying the listener. The manager is also not told the call
     * finished, which leaves the queue to any later addCall.
     */
    private void handleResponse(String result, String serverTaskUrl)
    {
        Log.i("HR", "result: " + result + " for " + serverTaskUrl);
        if (APICallManager.manager.isValidCall(this))
        {
            // Next call is started before the listener runs, so a call queued from inside
            // notifySuccess is added behind it.
            APICallManager.manager.onFinishAPICall(this);
            try
            {
                if (result == null && isOffline())
                {
                    serverListener.notifyNoInternet();
                }
                else if (result == null)
                {
                    serverListener.notifyFail("result = null for " + serverTaskUrl);
                }
                else
                {
                    if (cacheable)
                    {
                        // The cache key is urlExt only. The base URL and params are not part of
                        // it, so two cacheable calls to the same path share one entry.
                        APICallManager.manager.addToResponseCache(this.toString(), result);
                    }
                    serverListener.notifySuccess(result);
                }
            }
            catch (JSONException j)
            {
                serverListener.notifyFail("JSONException after success for " + serverTaskUrl);
                j.printStackTrace();
            }
        }
    }

    /**
     * A failed call is put down to no internet when its listener is a Context (an activity) with no
     * connected network.
     */
    private boolean isOffline()
    {
        return serverListener instanceof Context && !new ConnectionDetector((Context) serverListener).isConnectingToInternet();
    }

    /**
     * Size is measured in MiB, e.g. 3,145,728 bytes becomes 3.0. A maxFileSize of 0 or less means
     * no limit. A tag of "video" over the limit is renamed to "file" and sent uncompressed, so
     * this method has side effects.
     */
    private boolean isSmallEnough(APIParam p)
    {
        boolean smallEnough = true;
        double fileSize = ((File)p.body).length() / 1048576.0;
        if (fileSize >= p.maxFileSize && p.maxFileSize > 0)
        {
            if (p.tag.compareTo("video") == 0) //special case for videos
            {
                p.tag = "file";
            }
            else
            {
                smallEnough = false;
            }
        }
        return smallEnough;
    }

    /**
     * Decodes a power-of-two subsample and recompresses it as JPEG at quality 100 into a file of
     * the same name, prefixed "small_", in the temporary folder; the user's file is left as it is.
     * The copy keeps the extension even when it says png.
     */
    private File makeSmaller(File file)
    {
        try
        {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // inSampleSize does not matter here, since inJustDecodeBounds only reads outWidth and
            // outHeight.
            o.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            //find power-of-two scale, doubling while both edges stay at least 150px
            int scale = 1;
            // Example: with a 4000x3000 image, scale stops at 16 because 3000/16/2 = 93 but
            // 3000/32/2 = 46. The result is about 250x187.
            while(o.outWidth / scale / 2 >= 75 && o.outHeight / scale/ 2 >= 75)
                scale *= 2;

            //decode with scale
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(file);
            Bitmap newBmp = BitmapFactory.decodeStream(fis2, null, o2);
            fis2.close();

            //write the scaled image to its own file
            file = new File(System.getProperty("java.io.tmpdir"), "small_" + file.getName());
            if (!file.createNewFile())
            {
                Log.e("APICallBuilder", "File not created.");
            }
            FileOutputStream fos = new FileOutputStream(file);
            newBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        }
        catch (Exception e)
        {
            return null;
        }


        return file;
    }


    ///////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////

    /**
     * Used to simplify running API calls one after another while using only one permanent listener.
     */
    private class ServerTask extends AsyncTask<String, Void, String>
    {
        int type;
        boolean body;
        String ext = urlExt, url;
        ServerTask(int type, boolean body)
        {
            this.type = type;
            this.body = body;
            // The URL is fixed when the task is created and is used only in log and failure
            // messages. call() builds its own URL again from the listener.
            url = serverListener.getBaseURL() + ext; //used in log and failure messages
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String result = null;
            try
            {
                result = call(type, body);
            }
            catch (IOException | JSONException e)
            {
                Log.i("APICB", "exception");
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleResponse(result, url);
        }

    }
}
