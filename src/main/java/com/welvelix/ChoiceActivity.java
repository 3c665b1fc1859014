/*
 * Shows two buttons, one that reopens the last single chat and one that logs the user out. The
 * chat button reads the stored friend id, strips a fixed prefix and opens Chatactivity only while
 * the local database still lists that user as a match. Logout disconnects XMPP, ends the session,
 * clears the stored login and chat preferences, resets the static chat lists in ChatApplication
 * and returns to LoginNew.
 */
package com.welvelix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.slidingmenu.activities.Chatactivity;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.LoginNew;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;

import java.util.ArrayList;

/**
 * Class that'll show two choices:
 * 1. Individual chatting: the chat last opened (preferences_single_friend), while still a match
 * 2. Log out
 */



public class ChoiceActivity extends Activity {

    private Button singleChatButton;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choice);

        singleChatButton = (Button) findViewById(R.id.activity_choice_singlechat);
        logoutButton = (Button) findViewById(R.id.activity_choice_logout);

        singleChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the fixed prefix, the same one LoginActivity adds to the XMPP username,
                // leaves the bare id used for the database lookup; with no stored friend the
                // default gives an empty id.
                String friend = Constants.getString(ChoiceActivity.this, Constants.PREFERENCE_SINGLE_FRIEND, "").replace("tinderclone_", "");
                LikeMatcheddataForListview match = new DatabaseHandler(ChoiceActivity.this).getMatchedUserByFB_ID(friend);
                // With no match the tap does nothing and shows no message.
                if (match != null) {
                    // The chat screen gets the friend's id, name, image URL and flag from the
                    // matched database row.
                    startActivity(new Intent(ChoiceActivity.this, Chatactivity.class).putExtra("fbid", friend)
                            .putExtra("name", match.getUserName()).putExtra("imagePath", match.getImageUrl()).putExtra("flag", match.getFlag()));
                }

            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //On logout, end the XMPP connection, sign out and clear the stored flags.
                XmppService.disconnect();
                new SessionManager(ChoiceActivity.this).logoutUser();
                PreferenceManager.getDefaultSharedPreferences(ChoiceActivity.this).edit().remove("facebookid").commit();
                Constants.storeLoginCredentials(ChoiceActivity.this, false, null, null);

                // Fresh empty lists drop the previous user's chats for the whole process, since
                // the lists are static.
                ChatApplication.singleChat = null;
                ChatApplication.singleChat = new ArrayList<ChatMessageList1>();

                ChatApplication.groupChat = null;
                ChatApplication.groupChat = new ArrayList<String>();

                SharedPreferences prefs =  Constants.getPrefs(ChoiceActivity.this);
                SharedPreferences.Editor prefEdit = prefs.edit();
                // Setting a string to null through the editor removes that key, so the friend and
                // room names are gone along with both setup flags.
                prefEdit.putBoolean(Constants.PREFERENCE_SETUP_SINGLE, false);
                prefEdit.putBoolean(Constants.PREFERENCE_SETUP_GROUP, false);
                prefEdit.putString(Constants.PREFERENCE_SINGLE_FRIEND, null);
                prefEdit.putString(Constants.PREFERENCE_GROUP_ROOMNAME, null);
                // commit writes synchronously, so the cleared values are stored before the login
                // screen starts.
                prefEdit.commit();

                Toast.makeText(ChoiceActivity.this, "Successfully logged out", Toast.LENGTH_SHORT).show();

                startActivity(new Intent(ChoiceActivity.this, LoginNew.class));
                // Finishing keeps Back from returning to this screen after logout.
                ChoiceActivity.this.finish();
            }
        });

    }
}
