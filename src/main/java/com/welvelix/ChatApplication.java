/*
 * Keeps process-wide chat state in static lists: single chat messages and group chat entries.
 * onCreate gives the group list a fresh empty list at process start, and logout in ChoiceActivity
 * replaces both lists.
 */
package com.welvelix;

import android.app.Application;

import com.melletix.androidpushnotifications.ChatMessageList1;

import java.util.ArrayList;
import java.util.List;

public class ChatApplication extends Application {

    public static ArrayList<ChatMessageList1> singleChat = new ArrayList<ChatMessageList1>();
    public static List<String> groupChat = new ArrayList<String>();

    @Override
    public void onCreate() {

        super.onCreate();

        groupChat = new ArrayList<String>();

    }
}
