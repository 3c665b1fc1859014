/*
 * Logs the user into the chat server over XMPP, first creating the account when the server's
 * user-service REST API reports it missing. onCreate copies the bundled database if needed, builds
 * the XMPP username from a stored id, hides the form behind a spinner and starts the existence
 * check. The HTTP callbacks run on OkHttp worker threads and end either in XmppService.xmppLogin
 * or in a sticky LoginEvent(false). While resumed, the activity receives LoginEvent on the main
 * thread and either moves to BaseActivity or shows an error toast.
 */
package com.welvelix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.slidingmenu.BaseActivity;
import com.melletix.R;
import com.melletix.melletix.utility.FileUtils;
import com.welvelix.event.LoginEvent;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;
import com.welvelix.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends Activity {


    private EditText password;
    private EditText username;
    private Button register;
    private Button submit;
    private SharedPreferences preferences;
    private ProgressBar progressBar;
    public String TAG = "LoginActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so the database file is in place before anything below
        // reads it.
        loadDB();
        // Both branches below hide the form and start the server check, so this flag changes only
        // what is logged.
        boolean loggedIn = Constants.getBoolean(this, Constants.PREFERENCE_LOGGED_IN, false);

        setContentView(R.layout.chat_login);

        LogUtils.printLogW("logged in " + loggedIn);

        username = (EditText) findViewById(R.id.activity_login_username);
        password = (EditText) findViewById(R.id.activity_login_password);
        submit = (Button) findViewById(R.id.activity_login_submit);
        register = (Button) findViewById(R.id.activity_login_register);
        progressBar = (ProgressBar) findViewById(R.id.activity_login_progress);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // These are static fields on Constants, shared with other classes; with no stored id the
        // username is the bare prefix.
        Constants.PREFERENCE_USERNAME = "tinderclone_"+preferences.getString("facebookid","");
        // The same fixed password is sent both when creating the account and when logging in.
        Constants.PREFERENCE_PASSWORD = "YOUR_XMPP_PASSWORD";

        Log.i("ALEX: LA", "isLoggedIn? " + loggedIn);

        if (loggedIn) {
            Log.e(TAG,"Preference login true");
            username.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            register.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            checkIfUserExistsOnXMPP();
        }
        else {
            username.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            register.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            checkIfUserExistsOnXMPP();
        }


    }



    public void checkIfUserExistsOnXMPP(){
        // Clears any earlier sticky result so an old LoginEvent is not delivered on the next
        // resume.
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        OkHttpClient client = new OkHttpClient();

        // GET on the user-service resource for this username, sent to port 9090 with a fixed
        // authorization header.
        Request request = new Request.Builder()
                .url("http://" + Constants.SERVER + ":9090/plugins/userService/users/"+Constants.PREFERENCE_USERNAME)
                .get()
                .addHeader("authorization", "YOUR_AUTH_SECRET")
                .addHeader("cache-control", "no-cache")
                .build();

        // enqueue is asynchronous and its callbacks run off the main thread, so results reach the
        // screen only through EventBus.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.i("ALEX: LA", "response failed");
                e.printStackTrace();
                EventBus.getDefault().postSticky(new LoginEvent(false));
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                Log.i("ALEX: LA", "response received");

                Log.d(TAG,"response status "+response.code());

                String xml = response.body().string();

                Log.d(TAG,"response xml string "+xml);

                // Three outcomes: 200 with a user element means the account exists and login
                // follows; 404 whose body names UserNotFoundException means it is created first;
                // any other reply posts a failure. The body checks are case-insensitive because
                // both sides are lowercased.
                String errorString="UserNotFoundException";
                if (response.code()==200 && xml.toLowerCase().contains("<user>") && xml.toLowerCase().contains("</user>"))
                {
                   Log.d(TAG,"user exists");
                    loginToXMPP();
                }
                else if (response.code()==404 && xml.toLowerCase().contains(errorString.toLowerCase()))
                {

                    Log.d(TAG,"user does not exists");
                    registerOnXMPP();
                }
                else
                {
                    // Covers other status codes and bodies, such as 200 without a user element.
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                }


            }
        });
    }


    public void loginToXMPP(){
        Log.e(TAG,"XMPP user exists so login");

        // Called from the OkHttp callback thread in both paths that reach it.
        XmppService.xmppLogin(this,Constants.PREFERENCE_USERNAME,Constants.PREFERENCE_PASSWORD);

    }

    public void registerOnXMPP(){
        Log.e(TAG,"XMPP user does not exists so Register");

        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/xml");
        // The body is a user element holding the same username and fixed password that loginToXMPP
        // later uses.
        RequestBody body = RequestBody.create(mediaType, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<user>\n    <username>"+ Constants.PREFERENCE_USERNAME+"</username>\n    <password>"+Constants.PREFERENCE_PASSWORD+"</password>\n</user>");
        Request request = new Request.Builder()
                .url("http://" + Constants.SERVER + ":9090/plugins/userService/users")
                .post(body)
                .addHeader("authorization", "YOUR_AUTH_SECRET")
                .addHeader("content-type", "application/xml")
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                EventBus.getDefault().postSticky(new LoginEvent(false));
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // The failure is posted before the throw, so the screen gets its event whatever
                // becomes of the exception.
                if (!response.isSuccessful()) {
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                    throw new IOException("Unexpected code " + response);
                }

                Log.d(TAG,"response status "+response.code());

                String xml = response.body().string();

                Log.d(TAG,"response xml string "+xml);

                // Only 201 Created leads to login; any other 2xx status posts a failure.
                if (response.code()==201)
                {
                    Log.d(TAG,"user exists");
                   loginToXMPP();
                }
                else
                {

                    Log.d(TAG,"user not created and status code "+response.code());
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                }



            }
        });

    }


    /**
     * Copies the bundled voting.db from the assets db folder into the app's database path. When
     * the database folder is missing it is created and the file copied once for each entry in
     * assets/db, each pass opening the same voting.db asset; otherwise the copy happens only when
     * the file does not exist. Any exception is only logged, and the success line is logged even
     * when nothing was copied.
     */
    void loadDB() {
        try {
            File outFldr = getDatabasePath("voting.db").getParentFile();
            if (!outFldr.exists()) {
                outFldr.mkdirs();
                for (String s : getAssets().list("db")) {
                    InputStream in = getAssets().open("db" + File.separator + "voting.db");
                    File outFile = getDatabasePath("voting.db");
                    FileUtils.copyFile(in, new FileOutputStream(outFile));

                }
            } else {
                for (String s : getAssets().list("db")) {
                    InputStream in = getAssets().open("db" + File.separator + "voting.db");
                    File outFile = getDatabasePath("voting.db");
                    if (!outFile.exists()) {
                        FileUtils.copyFile(in, new FileOutputStream(outFile));
                    }
                }
            }
            Log.i("Save", "DB File Saved Successfully.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerSticky hands over any pending sticky LoginEvent at once, so a result that
        // arrived while the activity was paused is still handled.
        EventBus.getDefault().registerSticky(this);

        // When isFirst is set, every resume goes straight on to the next screen without waiting
        // for a login result.
        if(preferences.getBoolean("isFirst",false)){
            moveToChoiceScreen();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events are received only while the activity
        // is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        // Removing the sticky event means each result is handled once and not delivered again on a
        // later resume.
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        if (event.success) {
            Intent in = new Intent();
            // Announces the login to any receiver listening for this action, with the text in the
            // Message extra.
            in.setAction("com.welvelix.new.message");
            in.putExtra("Message", "Logged in successfully");
            sendBroadcast(in);
            loginSuccess();
        } else {
            Toast.makeText(this, "Incorrect username/password or server problem", Toast.LENGTH_LONG).show();
        }
    }

    private void loginSuccess() {
        // The stored credentials come from the username and password fields, which this class
        // hides and never fills.
        boolean loggedIn = Constants.getBoolean(this, Constants.PREFERENCE_LOGGED_IN);
        if (!loggedIn) {
            Constants.storeLoginCredentials(this, true,username.getText().toString(), password.getText().toString());
        }
        moveToChoiceScreen();
    }

    private void moveToChoiceScreen() {
        // Stops a second start when both the isFirst path in onResume and a login event reach this
        // method.
        if(isFinishing()) {
            return;
        }
        // Both branches open BaseActivity and finish; only the one taken when isFirst is false
        // adds the slide-in transition.
        if(!preferences.getBoolean("isFirst",false)) {
            Intent intent = new Intent(this, BaseActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, R.anim.no_anim);
            finish();
        } else {
            startActivity(new Intent(LoginActivity.this, BaseActivity.class));
            finish();
        }
    }
}
