/*
 * Shows a one-to-one chat with a single contact, whose name, picture, id and mode flag come from
 * the launching Intent, and lets the user send text or photos, delete messages, unmatch, block or
 * report. Messages live in the shared list ChatApplication.singleChat, which is loaded from
 * DBHelper under the prefixed contact id and reloaded when a "new_message" local broadcast
 * arrives; every change rebuilds AwesomeAdapter over that list. Each outgoing message is first
 * saved to the database and appended to the list, then sent through XmppService when getRoster
 * reports the contact, or posted through PushMessage otherwise. Photos from the camera or gallery
 * are uploaded by ImageUploadTask, and the returned URL is sent the same way. Unmatch and block
 * run as background HTTP posts that share the mdialog progress dialog.
 */
package com.welvelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.slidingmenu.BaseActivity;
import com.androidquery.AQuery;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.DBHelper;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.event.RefreshSingleChatEvent;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;
import com.welvelix.utils.LogUtils;
import com.welvelix.utils.ZoomImage;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSingleActivity extends Activity implements View.OnClickListener {
    /**
     * The user's own id, read from the default preferences in onCreate. It is sent as the sender
     * id by ImageUploadTask, unmatchUser and blockUser. Because it is static, every instance
     * shares it.
     */
    static String Fbid;
    private static String TAG = "Single ChatActivity";
    private ArrayList<ChatMessageList1> listChatData = new ArrayList<>();
    /**
     * These values are filled from the Intent extras in onCreate. They are static so the adapter
     * and background tasks can read the contact currently open, which also means a second instance
     * overwrites them.
     */
    public static String name = "", imagePath = "", fbid = "", flag = "";
    /**
     * Set to true in onCreate, onResume and onPause, and set to false only in onStop, so it stays
     * true while the activity is merely paused.
     */
    public static boolean isInChatActivity = false;
    private TextView senderName;
    private ImageView senderimage, senderimage1;
    EditText message;
    Button send;
    private AwesomeAdapter messageAdapter;
    ListView listView;
    private SharedPreferences preferences;
    private AQuery aQuery;
    private AQuery aQa;
    RelativeLayout laySenderDash;
    TextView txtMatched;
    Button button_menu, button_selectall, button_delete, button_menuright;
    LinearLayout layMore;
    RelativeLayout LayUnmatch, LayReport, LayClear, LayTakePhoto, LayGallery, layCancel, layoutBlock;
    TextView txtUnmatch, txtReport, txtBlock;
    ArrayAdapter<String> adapter;
    private String sessiosntoken;
    private String userFacebookid,sname;
    private Dialog mdialog;
    /**
     * Selection mode for deleting messages. LayClear turns it on and button_delete turns it off.
     * While it is true, the adapter shows a check image on every row.
     */
    Boolean isMsgDelete = false;
    /**
     * saveimage is the bitmap ImageUploadTask compresses. Both photo paths assign it just before
     * starting the task.
     */
    Bitmap bitmapgallery, bitmapCamera, saveimage;
    byte[] imageBytes;

    /**
     * Created at field initialisation with this activity as the context, so it exists before
     * onCreate runs.
     */
    DBHelper db = new DBHelper(this);

    /**
     * Reloads the whole conversation from the database and rebuilds the list. It is registered
     * only between onResume and onPause, so broadcasts sent while the activity is paused are not
     * received.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatApplication.singleChat = db.getmessages("tinderclone_"+fbid);
            refereshListView();
        }
    };

    /**
     * Reads the contact from the Intent, loads its history, wires every view to this activity's
     * onClick, records the open chat in preferences, and sets up sending and the text watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_single);
        isInChatActivity = true;
        Log.d(TAG, "inside chat single activity");
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        imagePath = intent.getStringExtra("imagePath");
        fbid = intent.getStringExtra("fbid");
        flag = intent.getStringExtra("flag");
        // Defaulting the flag means the later flag.trim() calls in this method, the adapter and
        // onClick never run on null.
        if (flag == null)
            flag = "3";

        // History is keyed by the prefixed contact id. Sending uses the same key for the database
        // row and for the XMPP address.
        ChatApplication.singleChat = db.getmessages("tinderclone_"+fbid);
        laySenderDash = (RelativeLayout) findViewById(R.id.laySenderDashboard);
        txtMatched = (TextView) findViewById(R.id.txtMatched);
        ChatApplication.singleChat = db.getmessages("tinderclone_"+fbid);
        laySenderDash = (RelativeLayout) findViewById(R.id.laySenderDashboard);
        txtMatched = (TextView) findViewById(R.id.txtMatched);
        // The "matched" banner appears only for an empty conversation. The send handler hides it
        // on the first message.
        if (ChatApplication.singleChat.size() <= 0) {
            laySenderDash.setVisibility(View.VISIBLE);
        } else {
            laySenderDash.setVisibility(View.GONE);
        }
        message = (EditText) findViewById(R.id.activity_chat_single_message);
        send = (Button) findViewById(R.id.activity_chat_single_send);

        // When the flag is "4", the input row is hidden, the right-hand menu cannot open (see
        // onClick), and contact rows show a placeholder avatar first.
        if (flag.trim().equalsIgnoreCase("4")) {
            message.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
        }
        SessionManager mSessionManager = new SessionManager(this);
        userFacebookid = mSessionManager.getFacebookId();

        sessiosntoken = mSessionManager.getUserToken();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        aQuery = new AQuery(this);
        // Fbid comes from the default preferences. userFacebookid comes from SessionManager
        // instead.
        Fbid = preferences.getString("facebookid", "");
        button_menuright = (Button) findViewById(R.id.button_menuright);
        button_menuright.setOnClickListener(this);
        button_menu = (Button) findViewById(R.id.button_menu);
        button_menu.setOnClickListener(this);
        button_selectall = (Button) findViewById(R.id.button_selectall);
        button_selectall.setOnClickListener(this);
        button_delete = (Button) findViewById(R.id.button_delete);
        button_delete.setOnClickListener(this);

        txtUnmatch = (TextView) findViewById(R.id.textViewUnmatch);
        txtReport = (TextView) findViewById(R.id.textViewReport);
        txtBlock = (TextView) findViewById(R.id.textViewBlock);

        layMore = (LinearLayout) findViewById(R.id.layMore);
        layMore.setVisibility(View.GONE);
        LayUnmatch = (RelativeLayout) findViewById(R.id.LayUnmatch);
        LayUnmatch.setOnClickListener(this);
        layoutBlock = (RelativeLayout) findViewById(R.id.LayBlock);
        layoutBlock.setOnClickListener(this);
        LayReport = (RelativeLayout) findViewById(R.id.LayReport);
        LayReport.setOnClickListener(this);
        LayClear = (RelativeLayout) findViewById(R.id.LayClear);

        LayClear.setOnClickListener(this);
        LayTakePhoto = (RelativeLayout) findViewById(R.id.LayTakePhoto);
        LayTakePhoto.setOnClickListener(this);
        LayGallery = (RelativeLayout) findViewById(R.id.LayGallery);
        LayGallery.setOnClickListener(this);
        layCancel = (RelativeLayout) findViewById(R.id.LayCancel);
        layCancel.setOnClickListener(this);

        senderName = (TextView) findViewById(R.id.senderName);
        senderName.setText(name);
        txtMatched.setText("You matched with " + name + "\nJust Now");
        aQuery.id(R.id.senderimage).image(imagePath);
        aQuery.id(R.id.senderimage1).image(imagePath);
        txtUnmatch.setText("Unmatch " + name);
        txtReport.setText("Report " + name);
        listView = (ListView) findViewById(R.id.activity_chat_single_listview);
        refereshListView();

        // Stores a marker that a single chat is set up, together with the prefixed id of this
        // contact. The marker is read back right after being written.
        SharedPreferences prefs = Constants.getPrefs(this);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putBoolean(Constants.PREFERENCE_SETUP_SINGLE, true);
        prefEdit.putString(Constants.PREFERENCE_SINGLE_FRIEND, "tinderclone_"+fbid);
        prefEdit.commit();
        boolean setupSingle = Constants.getBoolean(this, Constants.PREFERENCE_SETUP_SINGLE, false);
        LogUtils.printLogW("SETUP SINGLE " + setupSingle);
        if (setupSingle) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            message.setVisibility(View.INVISIBLE);
            send.setVisibility(View.INVISIBLE);
        }

        // Send starts disabled. The TextWatcher below enables it only while the field holds at
        // least one character.
        send.setEnabled(false);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field cannot reach this point because the button is disabled for it.
                // Text made only of whitespace is still sent as is.
                String sendMessage = message.getText().toString();
                laySenderDash.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Log.w("Msg To", "tinderclone_"+fbid);

                String messageText = sendMessage;

                ChatMessageList1 chatmsg = new ChatMessageList1();
                chatmsg.setFbid("tinderclone_"+fbid);
                chatmsg.setStatus(1);
                chatmsg.setStrSender(true);
                chatmsg.setStrMessage(messageText);
                chatmsg.setMsg_status("0");
                // Unix time in seconds, so two sends in the same second differ only by the UUID
                // part of the id.
                Long tsLong = System.currentTimeMillis() / 1000;

                String uniqueId = UUID.randomUUID().toString();
                String timestamp = tsLong.toString();
                // Message id is own id, seconds and a random UUID joined by '-'. For example, own
                // id "123" at 1000 seconds gives "123-1000-<uuid>". The same id goes into the
                // database row, the list entry and the XMPP payload.
                String xmppNewMessageID = preferences.getString("facebookid", "") + "-" + timestamp + "-" + uniqueId;
                chatmsg.setId(xmppNewMessageID);

                // The message is saved locally before any network call, so it stays in the history
                // even if sending later fails. The list receives a separate object marked as sent
                // by the user and not selected for deletion.
                db.addMsgData(chatmsg);
                ChatApplication.singleChat.add(new ChatMessageList1(xmppNewMessageID,messageText,true,new Date().toString(), false));
                refereshListView();

                // Send over XMPP when the contact is in the roster, otherwise fall back to a push message
                if (XmppService.getRoster("tinderclone_"+fbid)) {
                    // The payload is a JSON string with msgId, msg and msgType. The recipient
                    // address is the prefixed id followed by "@" and Constants.DOMAIN.
                    JSONObject objMsg = null;
                    try {
                        objMsg = new JSONObject();
                        objMsg.put("msgId", xmppNewMessageID);
                        objMsg.put("msg", messageText);
                        objMsg.put("msgType", "1");
                        Log.d("jsonMsgObj", "msg object: " + objMsg);
                        XmppService.sendMessage(ChatSingleActivity.this, "tinderclone_"+fbid+"@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, objMsg.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clearing the field fires afterTextChanged, which disables the send button
                    // again.
                    message.setText("");

                } else {
                    message.setText("");
                    Log.e("online", "false");
                    Log.e("fbid", fbid);

                    // PushMessage reads these four values by position: sender id, contact id
                    // without the prefix, text and message type.
                    String[] params = new String[]{preferences.getString("facebookid", ""),
                            fbid, messageText, "1"};
                    new PushMessage().execute(params);
                }
            }
        });

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state follows the field length after every edit, including the
                // programmatic clear after sending.
                if (message.getText().toString().length() > 0) {
                    send.setEnabled(true);
                } else {
                    send.setEnabled(false);
                }
            }
        });


        refereshListView();

    }

    /**
     * Starts BaseActivity without calling super or finish(), so this activity stays on the back
     * stack underneath it.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(ChatSingleActivity.this,BaseActivity.class);
        startActivity(i);
    }


    /**
     * A new adapter is built over ChatApplication.singleChat on each call. The adapter keeps a
     * reference to the list object, so whenever that field is reassigned (as in button_delete),
     * this method must run again or the view will keep showing the old list.
     */
    private void refereshListView() {
        messageAdapter = null;
        messageAdapter = new AwesomeAdapter(this, ChatApplication.singleChat);
        listView.setAdapter(messageAdapter);
    }

    /**
     * Renders each message as either a right-aligned bubble with the user's avatar or a
     * left-aligned bubble with the contact's avatar. A bubble shows text, or an image when the
     * text carries the image marker. In delete mode it also shows a per-row check image.
     */
    public class AwesomeAdapter extends BaseAdapter {
        private ArrayList<ChatMessageList1> mMessages = new ArrayList<ChatMessageList1>();
        private Context mContext;

        /**
         * Stores the caller's list by reference. Changes to the isDelete flags made here are
         * therefore seen by onClick through ChatApplication.singleChat.
         */
        public AwesomeAdapter(Context context, ArrayList<ChatMessageList1> singleChat) {
            mContext = context;
            mMessages = singleChat;
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.w("Count", "" + mMessages.size());


            ViewHolder holder;
            // View-holder pattern: child views are looked up once per inflated row and reused
            // through the tag when the ListView recycles a row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_list, parent, false);

                holder.message = (TextView) convertView.findViewById(R.id.message_text);
                holder.userImageview = (ImageView) convertView.findViewById(R.id.userImageview);
                holder.message1 = (TextView) convertView.findViewById(R.id.message_text1);
                holder.userImageview1 = (ImageView) convertView.findViewById(R.id.userImageview1);
                holder.llChat1 = (LinearLayout) convertView.findViewById(R.id.llChat1);
                holder.llChat2 = (LinearLayout) convertView.findViewById(R.id.llChat2);
                holder.messageimageview = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.messageimageview1 = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
                holder.llChatMain = (RelativeLayout) convertView.findViewById(R.id.llChatManin);
                holder.llChatChild = (RelativeLayout) convertView.findViewById(R.id.llChatChild);
                holder.llChatChild1 = (RelativeLayout) convertView.findViewById(R.id.llChatChild1);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // aQa is a single field that is rebound to the current row on every getView call. Each
            // image load below therefore targets views in this row.
            aQa = new AQuery(convertView);

            // Visibility depends only on the mode. The checked or unchecked image depends on the
            // message's own isDelete flag, so the state survives recycling and rebuilds.
            if (isMsgDelete) {
                holder.imgCheck.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheck.setVisibility(View.GONE);
            }
            if (mMessages.get(position).getIsDelete()) {
                holder.imgCheck.setImageResource(R.drawable.ic_check);
            } else {
                holder.imgCheck.setImageResource(R.drawable.ic_uncheck);
            }
            final ViewHolder finalHolder = holder;
            // Flips the flag on the message object itself and updates the image in place without
            // rebuilding the list. button_delete later removes the flagged messages.
            holder.imgCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMessages.get(position).getIsDelete()) {
                        mMessages.get(position).setIsDelete(false);
                        finalHolder.imgCheck.setImageResource(R.drawable.ic_uncheck);
                    } else {
                        mMessages.get(position).setIsDelete(true);
                        finalHolder.imgCheck.setImageResource(R.drawable.ic_check);
                    }
                }
            });
            // Both image taps pass the message text before the first '#' to ZoomImage unchanged,
            // including any marker prefix.
            holder.messageimageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent zoomImage = new Intent(ChatSingleActivity.this, ZoomImage.class);
                    zoomImage.putExtra("imagepath", mMessages.get(position).getStrMessage().split("#")[0]);
                    startActivity(zoomImage);
                }
            });
            holder.messageimageview1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent zoomImage = new Intent(ChatSingleActivity.this, ZoomImage.class);
                    zoomImage.putExtra("imagepath", mMessages.get(position).getStrMessage().split("#")[0]);
                    startActivity(zoomImage);
                }
            });
            // Only the text before the first '#' is shown. If that part starts with the image
            // marker, the marker is stripped and the rest is loaded as an image. For example, the
            // marker followed by "a.jpg" loads "a.jpg"; any other text is shown as is.
            if (mMessages.get(position).getStrSender()) {
                String strMessage = mMessages.get(position).getStrMessage().split("#")[0];
                if(strMessage.startsWith("TindercloneImage_")) {
                    aQa.id(holder.messageimageview).image(strMessage.substring("TindercloneImage_".length()));
                    holder.messageimageview.setVisibility(View.VISIBLE);
                    holder.message.setVisibility(View.GONE);
                } else {
                    holder.messageimageview.setVisibility(View.GONE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(strMessage);
                }
                // Messages sent by the user are aligned right and use the avatar URL stored under
                // "imageOne" in the default preferences.
                holder.llChatMain.setGravity(Gravity.RIGHT);
                holder.llChatChild1.setVisibility(View.GONE);
                holder.llChatChild.setVisibility(View.VISIBLE);

                holder.userImageview1.setVisibility(View.GONE);
                holder.userImageview.setVisibility(View.VISIBLE);
                aQa.id(holder.userImageview).image(preferences.getString("imageOne", ""));
            } else {
                String strMessage = mMessages.get(position).getStrMessage().split("#")[0];
                if(strMessage.startsWith("TindercloneImage_")) {
                    aQa.id(holder.messageimageview1).image(strMessage.substring("TindercloneImage_".length()));
                    holder.messageimageview1.setVisibility(View.VISIBLE);
                    holder.message1.setVisibility(View.GONE);
                } else {
                    holder.messageimageview1.setVisibility(View.GONE);
                    holder.message1.setText(strMessage);
                    holder.message1.setVisibility(View.VISIBLE);
                }

                // The contact's messages are aligned left, and the mirrored set of child views is
                // used.
                holder.llChatMain.setGravity(Gravity.LEFT);
                holder.llChatChild.setVisibility(View.GONE);
                holder.llChatChild1.setVisibility(View.VISIBLE);

                holder.userImageview1.setVisibility(View.VISIBLE);
                holder.userImageview.setVisibility(View.GONE);
                // The placeholder is set first. AQuery then loads imagePath into the same view,
                // which replaces the placeholder once the load succeeds.
                if (flag.trim().equalsIgnoreCase("4")) {
                    holder.userImageview1.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
                }

                aQa.id(holder.userImageview1).image(imagePath);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView message, message1;
            ImageView userImageview, userImageview1;
            TextView chatTime, chatTime1, chatedate, chatedate1;
            LinearLayout llChat1, llChat2;
            ImageView messageimageview, messageimageview1, imgCheck;
            RelativeLayout llChatMain, llChatChild, llChatChild1;

        }
    }

    /**
     * Registration here must pair with unregistration in onPause. The list is rebuilt from the
     * in-memory list as it stands, without reloading from the database.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        refereshListView();

        isInChatActivity = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("new_message"));
    }

    /**
     * Unregisters both the event bus and the broadcast receiver, so neither can update this list
     * while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        isInChatActivity = true;
    }

    /**
     * Marks the chat as not shown once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isInChatActivity = false;
    }

    /**
     * Called by the greenrobot EventBus on the main thread for each RefreshSingleChatEvent posted
     * while the activity is registered. It only rebuilds the adapter and does not reread the
     * database.
     */
    public void onEventMainThread(RefreshSingleChatEvent refreshSingleChatEvent) {
        refereshListView();
    }

    /**
     * Dispatches on the view id for the header buttons, the more-options menu rows and the
     * delete-mode buttons.
     */
    @Override
    public void onClick(View v) {

        // Toggles the options menu. With the flag set to "4", the menu can be closed but never
        // opened.
        if (v.getId() == R.id.button_menuright) {
            if (layMore.getVisibility() == View.VISIBLE) {
                layMore.setVisibility(View.GONE);
            } else {
                if (!flag.trim().equalsIgnoreCase("4")) {
                    layMore.setVisibility(View.VISIBLE);
                }
            }
        } else if (v.getId() == R.id.LayClear) {

            // Enters delete mode: the header buttons switch to select-all and delete, and the
            // rebuild makes every row show its check image.
            layMore.setVisibility(View.GONE);
            isMsgDelete = true;
            button_menu.setVisibility(View.GONE);
            button_menuright.setVisibility(View.GONE);
            button_selectall.setVisibility(View.VISIBLE);
            button_delete.setVisibility(View.VISIBLE);
            refereshListView();
        } else if (v.getId() == R.id.button_menu) {
            finish();
        } else if (v.getId() == R.id.LayCancel) {
            layMore.setVisibility(View.GONE);
        } else if (v.getId() == R.id.LayUnmatch) {
            layMore.setVisibility(View.GONE);
            new unmatchUser().execute();
        } else if (v.getId() == R.id.LayReport) {
            layMore.setVisibility(View.GONE);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"report@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Tinderclone");
            startActivity(Intent.createChooser(emailIntent, ""));
        } else if (v.getId() == R.id.LayTakePhoto) {
            layMore.setVisibility(View.GONE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.LayGallery) {
            layMore.setVisibility(View.GONE);
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 2);
        } else if (v.getId() == R.id.button_selectall) {
            // Marks every message for deletion. This handler never clears any marks.
            for (int i = 0; i < ChatApplication.singleChat.size(); i++) {
                ChatApplication.singleChat.get(i).setIsDelete(true);
            }
            refereshListView();
        } else if (v.getId() == R.id.button_delete) {
            // Leaves delete mode first. Unmarked messages are copied to a new list, and marked
            // ones are removed from the database by their message id. The shared list is then
            // replaced, and the adapter is rebuilt because it still pointed at the old list.
            isMsgDelete = false;
            button_menu.setVisibility(View.VISIBLE);
            button_menuright.setVisibility(View.VISIBLE);
            button_selectall.setVisibility(View.GONE);
            button_delete.setVisibility(View.GONE);
            ArrayList<ChatMessageList1> singleChatTemp = new ArrayList<>();
            for (int i = 0; i < ChatApplication.singleChat.size(); i++) {
                if (!ChatApplication.singleChat.get(i).getIsDelete()) {
                    singleChatTemp.add(ChatApplication.singleChat.get(i));
                } else {
                    db.deleteMessages("" + ChatApplication.singleChat.get(i).getId());
                }
            }
            ChatApplication.singleChat.clear();
            ChatApplication.singleChat = singleChatTemp;
            refereshListView();
        } else if (v.getId() == R.id.LayBlock) {
            // The toast appears immediately. The server's own message is shown later by
            // blockUser.onPostExecute.
            new blockUser().execute();
            Toast.makeText(getApplicationContext(), "Block tapped", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks are ignored. Only request codes 1 and 2 are handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Scans the external storage root for temp.jpg. If no entry matches, f remains the
                // directory itself.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    // Any failure while decoding or rotating returns before the upload, so no
                    // message is sent.
                    bitmapCamera = Ultilities.decodeFile(f, 200);
                    fixOrientation();
                    saveimage = bitmapCamera;

                } catch (Exception e) {

                    e.printStackTrace();
                    return;
                }
                new ImageUploadTask(ChatSingleActivity.this).execute();
            } else if (requestCode == 2) {

                // Resolves the gallery URI to a file path through the DATA column. picturePath is
                // null when the column is missing or the cursor is empty.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = columnIndex >= 0 && c.getCount() > 0 ? c.getString(columnIndex) : null;
                c.close();
                bitmapgallery = BitmapFactory.decodeFile(picturePath);

                saveimage = bitmapgallery;
                new ImageUploadTask(ChatSingleActivity.this).execute();
            }
        }
    }

    /**
     * Compresses saveimage, uploads it as a multipart POST together with the user's id, and reads
     * a JSON reply. On success, onPostExecute stores and sends the returned URL as a chat message,
     * using the same path as a text message.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        String sResponse = "";
        Boolean a;
        Context context;
        Dialog dialog;
        String errFlag , imageUrl = "";
        private Ultilities mUltilities = new Ultilities();

        public ImageUploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity-wide mdialog field and dismissed in
            // onPostExecute. Starting another task that uses mdialog in the meantime replaces the
            // reference.
            mdialog = mUltilities.GetProcessDialog(ChatSingleActivity.this);
            mdialog.setCancelable(false);
            mdialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                String url = Constant.upload_image_url;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value of 10.
                saveimage.compress(Bitmap.CompressFormat.PNG, 10, baos);
                imageBytes = baos.toByteArray();
                /* Create ByteArrayBody with bytes and other params */
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(url);
                System.out.println("Post: " + url);
                // The part name is "Image-" plus a random number from 0 to 9999 plus ".jpg". For
                // example, a draw of 42 gives "Image-42.jpg". Two uploads can therefore get the
                // same name.
                Random generator = new Random();
                int n = 10000;
                n = generator.nextInt(n);
                sname = "Image-" + n + ".jpg";
                ByteArrayBody bab = new ByteArrayBody(imageBytes, sname);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("file", bab);
                reqEntity.addPart("ent_user_fbid", new StringBody(Fbid));
                postRequest.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder responseBody = new StringBuilder();
                while ((sResponse = reader.readLine()) != null) {
                    responseBody = responseBody.append(sResponse);
                }
                System.out.println("Response: " + responseBody);
                JSONObject jsonObject = new JSONObject(responseBody.toString());
                // imageUrl is set only when errFlag is 0. Any exception or non-zero flag leaves it
                // empty, and onPostExecute then sends nothing.
                if (jsonObject.getInt("errFlag") == 0) {
                    imageUrl = jsonObject.getString("url");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the field sResponse, which is still empty. The loop variable of the same
            // name is local to the try block, so onPostExecute relies on imageUrl instead of this
            // value.
            return sResponse;
        }

        @Override
        protected void onPostExecute(String sResponse) {

            Log.w("", "onPost");
            // With no URL, the only effect is dismissing the dialog below.
            if(!imageUrl.equals("")) {

                // The uploaded URL becomes the message text and receives an id built the same way
                // as in the send handler.
                String messageText = imageUrl;

                ChatMessageList1 chatmsg = new ChatMessageList1();
                chatmsg.setFbid("tinderclone_"+fbid);
                chatmsg.setStatus(1);
                chatmsg.setStrMessage(messageText);
                chatmsg.setMsg_status("0");
                Long tsLong = System.currentTimeMillis() / 1000;

                String uniqueId = UUID.randomUUID().toString();
                String timestamp = tsLong.toString();
                String xmppNewMessageID = preferences.getString("facebookid", "") + "-" + timestamp + "-" + uniqueId;
                chatmsg.setId(xmppNewMessageID);

                db.addMsgData(chatmsg);

                ChatApplication.singleChat.add(new ChatMessageList1(xmppNewMessageID, messageText, true, new Date().toString(), false));

                // Routing matches a typed message: XMPP when the roster contains the contact, the
                // push endpoint otherwise.
                if (XmppService.getRoster("tinderclone_"+fbid)) {
                    JSONObject objMsg = null;
                    try {
                        objMsg = new JSONObject();
                        objMsg.put("msgId", xmppNewMessageID);
                        objMsg.put("msg", messageText);
                        objMsg.put("msgType", "1");
                        Log.d("jsonMsgObj", "msg object: " + objMsg);
                        XmppService.sendMessage(ChatSingleActivity.this, "tinderclone_"+fbid+"@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, objMsg.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String[] params = new String[]{preferences.getString("facebookid", ""),
                            fbid, messageText, "1"};
                    new PushMessage().execute(params);
                }
            refereshListView();
            }
            // Runs whether or not the upload succeeded, so the non-cancelable dialog always
            // closes.
            mdialog.dismiss();
        }

    }

    /**
     * Rotates a landscape camera bitmap 90 degrees clockwise into portrait. For example, 400x300
     * becomes 300x400. Square and portrait bitmaps are left unchanged.
     */
    public void fixOrientation() {
        if (bitmapCamera.getWidth() > bitmapCamera.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmapCamera = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(), bitmapCamera.getHeight(),
                    matrix, true);
        }
    }

    /**
     * Posts a message to Constant.PUSH_MESSAGE as form fields. It is used when the contact is not
     * in the XMPP roster. The four string parameters are read by position.
     */
    private class PushMessage extends AsyncTask<String, Void, String> {

        private List<NameValuePair> getuserparameter;

        @Override
        protected String doInBackground(String... senderdetail) {

            getuserparameter = new ArrayList<NameValuePair>();

            getuserparameter.add(new BasicNameValuePair("ent_user_fbid",
                    senderdetail[0]));

            getuserparameter.add(new BasicNameValuePair(
                    "ent_user_recever_fbid", senderdetail[1]));

            getuserparameter.add(new BasicNameValuePair("ent_message",
                    senderdetail[2]));

            getuserparameter.add(new BasicNameValuePair("ent_msg_type",
                    senderdetail[3]));
            Log.e("msg", senderdetail[3]);

            Ultilities mUltilities = new Ultilities();
            String result = mUltilities.makeHttpRequest(Constant.PUSH_MESSAGE,
                    "POST", getuserparameter);
            Log.e("result", result);
            return result;
        }

        /**
         * Parses the reply and shows a centered toast when errNum is "71". Other values are
         * ignored, and any parse failure is only printed.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject sendPush = new JSONObject(result);
                String errNum = sendPush.getString("errNum");
                if (errNum.equalsIgnoreCase("71")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Could not send message user is logged out", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }
    /**
     * Asks the server to unmatch the open contact. When errFlag is "0", it also deletes that
     * contact's local data through DatabaseHandler and DBHelper, passing the id without the
     * prefix. The server's errMsg is then shown in a toast.
     */
    private class unmatchUser extends AsyncTask<String, Void, Void> {
        private Ultilities mUltilities = new Ultilities();
        HttpClient httpclient;
        String errFlag;
        String message;
        private boolean isResponseSuccess = true;
        @Override
        protected void onPreExecute() {
            // The progress dialog goes into the shared mdialog field. Failures while showing it
            // are logged and do not stop the request.
            super.onPreExecute();
            try {
                mdialog = mUltilities.GetProcessDialog(ChatSingleActivity.this);
                mdialog.setCancelable(false);
                mdialog.show();
            } catch (Exception e) {
                AppLog.handleException("UnmatchUser   onPreExecute  Exception ", e);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constant.unmatchUser_url);
            // The initial capacity of 1 is only a hint; the list grows to hold all three pairs.
            List<NameValuePair> nameValuePairs =  new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("ent_user_fbid",Fbid));
            nameValuePairs.add(new BasicNameValuePair("ent_unmatch_user_fbid",fbid));
            nameValuePairs.add(new BasicNameValuePair("ent_submit","Submit"));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String respo = EntityUtils.toString(response.getEntity());
                Log.w("UnmatchUser",respo);

                JSONObject object = new JSONObject(respo);
                errFlag = object.getString("errFlag");
                // Local deletion happens in the background thread and only when the server reports
                // errFlag "0". Any other flag only sets the message text.
                if (errFlag.equals("0")) {
                    message = object.getString("errMsg");
                    // Delete local data of the unmatched user
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    db.DeleteUnmatchedUserData(fbid);
                    DBHelper dbHelper = new DBHelper(getApplicationContext());
                    dbHelper.deleteMessages(fbid);
                } else if (errFlag.equals("1")) {
                    message = object.getString("errMsg");
                }
            }catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                Toast.makeText(ChatSingleActivity.this, message, Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
            }catch (Exception e){
            }
            if (!isResponseSuccess) {
                AlertDialogManager.errorMessage(ChatSingleActivity.this, "Alert", "Request timeout");
            }
        }
    }

    /**
     * Asks the server to block the open contact, sending ent_flag "4". It shows the server's
     * errMsg in a toast but changes no local data.
     */
    private class blockUser extends AsyncTask<String, Void, Void> {
        private Ultilities mUltilities = new Ultilities();
        HttpClient httpclient;
        String errFlag;
        String message;
        private boolean isResponseSuccess = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mdialog = mUltilities.GetProcessDialog(ChatSingleActivity.this);
                mdialog.setCancelable(false);
                mdialog.show();
            } catch (Exception e) {
                AppLog.handleException("UnmatchUser   onPreExecute  Exception ", e);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // This follows the same request pattern as unmatchUser, differing only in the
            // endpoint, field names and the extra flag.
            httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constant.blockUser_url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
            nameValuePairs.add(new BasicNameValuePair("ent_user_block_fbid", fbid));
            nameValuePairs.add(new BasicNameValuePair("ent_flag", "4"));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String respo = EntityUtils.toString(response.getEntity());
                Log.w("UnmatchUser", respo);

                JSONObject object = new JSONObject(respo);
                errFlag = object.getString("errFlag");
                // For both errFlag "0" and "1", only the server's errMsg is kept for the toast.
                if (errFlag.equals("0")) {
                    message = object.getString("errMsg");
                } else if (errFlag.equals("1")) {
                    message = object.getString("errMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                Toast.makeText(ChatSingleActivity.this, message, Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
            } catch (Exception e) {
            }
            if (!isResponseSuccess) {
                AlertDialogManager.errorMessage(ChatSingleActivity.this, "Alert", "Request timeout");
            }
        }
    }

}
