/*
 * Shows a one-to-one chat with a single matched user. It loads that conversation from the local
 * database into the shared ChatApplication.singleChat list and draws it through the inner
 * AwesomeAdapter. Typed text goes to mHandler, which stores the message, adds it to the shared
 * list and sends it over XmppService; when the peer is not in the roster it also posts a push
 * request. Camera or gallery photos are decoded in onActivityResult and uploaded by
 * ImageUploadTask, and the returned URL is then sent like a text message. A "more" panel leads to
 * clear, unmatch, report, block and photo actions, each backed by an AsyncTask that shares the
 * mdialog progress dialog, while the static name, imagePath, fbid and flag fields identify the
 * peer for every step.
 */
package com.android.slidingmenu.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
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

import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.tabview.TabBarView;
import com.androidquery.AQuery;
import com.joooonho.SelectableRoundedImageView;
import com.pkmmte.view.CircularImageView;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.utility.AlertDialogManager;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;
import com.melletix.melletix.utility.Ultilities;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.ChatApplication;
import com.welvelix.event.RefreshSingleChatEvent;
import com.welvelix.service.GetMatchedUserService;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;
import com.welvelix.utils.LogUtils;
import com.welvelix.utils.ZoomImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches every button and panel row wired in onCreateView. The peer is held in
 * static fields, so every instance of this fragment reads whichever peer was loaded last.
 */
public class Chatsinglefragment extends Fragment implements View.OnClickListener {

    /**
     * Id of the signed-in user, read from the "facebookid" preference in onCreateView. The
     * unmatch, block and upload requests send it as the acting user, so those tasks must not run
     * before onCreateView.
     */
    static String Fbid;
    private static AsyncTask unMatchTask;
    private static String TAG = "Single ChatActivity";
    private int PAGE_COUNT = 3;
    /**
     * sendMessage holds the trimmed text captured by the send button just before mHandler is
     * triggered, because the input box is cleared before the handler reads it. sname holds the
     * random file name given to the most recent upload.
     */
    private String sendMessage = "", sname;
    private ArrayList<ChatMessageList1> listChatData = new ArrayList<ChatMessageList1>();
    private AwesomeAdapter messageAdapter;
    /**
     * Peer identity copied from the host intent in onCreate and read by the adapter, the tasks and
     * the XMPP addressing. A flag value of "4" hides the input row, keeps the more panel closed
     * and shows a placeholder avatar for the peer.
     */
    public static String name = "", imagePath = "", fbid = "", flag = "";
    private TextView senderName;
    private ImageView senderimage, senderimage1;
    private ViewPager mViewPager;
    /**
     * Set true in onCreateView, onStart and onResume, and false in onPause and onStop, so it
     * follows whether this chat is in the foreground. It is public and static, so any class can
     * read it without a reference to the fragment.
     */
    public static boolean isInChatActivity = false;
    ArrayAdapter<String> adapter;
    Button button_delete, button_selectall, button_menu, button_menuright;
    EditText message;
    Button send;
    DatabaseHandler db;
    ListView listView;
    /**
     * Selection mode for deleting messages. While true, the adapter shows a check box on every
     * row. The LayClear row turns it on and deleteMessages turns it off.
     */
    Boolean isMsgDelete = false;
    TextView txtMatched;
    RelativeLayout laySenderDash;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * aQuery loads the peer avatar in the header. aQa is replaced on every getView call so that it
     * is bound to the row being drawn.
     */
    private AQuery aQuery, aQa;
    private SharedPreferences preferences;

    //More section
    LinearLayout layMore;
    RelativeLayout LayUnmatch, layoutBlock, LayReport, LayClear, LayTakePhoto, LayGallery, layCancel;
    TextView txtUnmatch, txtReport, txtBlock;

    private String sessiosntoken, userFacebookid;
    /**
     * Holds only the most recently shown progress dialog. Each task's onPreExecute overwrites it
     * and its onPostExecute dismisses whatever the field holds at that moment.
     */
    private Dialog mdialog;

    private TabBarView mTabBarView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database handler must exist before onCreateView, which reads the conversation from
        // it straight away.
        db = new DatabaseHandler(getActivity());

        // The arguments bundle only decides whether to read; the values come from the host
        // activity's intent extras. Without arguments, the static fields keep whatever an earlier
        // instance stored, which on a first load is the empty string.
        if (getArguments() != null) {
            Bundle b = getActivity().getIntent().getExtras();
            name = b.getString("name");
            imagePath = b.getString("imagePath");
            fbid = b.getString("fbid");
            flag = b.getString("flag");
        }
        Log.d(TAG, "inside chat fragment activity");


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatsinglefragment, container, false);
        isInChatActivity = true;
        // Loads the stored conversation under the key "tinderclone_" plus the peer id, so fbid
        // "123" reads "tinderclone_123". The adapter, the delete logic and the send path all work
        // on this same static list.
        ChatApplication.singleChat = db.getmessages("tinderclone_" + fbid);

        laySenderDash = view.findViewById(R.id.laySenderDashboard);
        txtMatched = view.findViewById(R.id.txtMatched);

        // With no stored messages the "You matched with" banner is shown; a single stored message
        // hides it. Sending text or a photo hides it as well.
        if (ChatApplication.singleChat.size() <= 0) {
            laySenderDash.setVisibility(View.VISIBLE);
        } else {
            laySenderDash.setVisibility(View.GONE);
        }
        message = (EditText) view.findViewById(R.id.activity_chat_single_message);
        if (message.getText().toString() == "") {
        }
        send = (Button) view.findViewById(R.id.activity_chat_single_send);

        // For flag "4" the input box and send button are removed. Together with the check in
        // onClick and moreSelected, this leaves the chat read-only.
        if (flag.trim().equalsIgnoreCase("4")) {
            message.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
        }
        SessionManager mSessionManager = new SessionManager(getActivity());
        userFacebookid = mSessionManager.getFacebookId();
        sessiosntoken = mSessionManager.getUserToken();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        aQuery = new AQuery(getActivity());
        // Two sources of the user's id are used: userFacebookid comes from SessionManager, while
        // Fbid comes from the default preferences. The network tasks send Fbid.
        Fbid = preferences.getString("facebookid", "");

        button_selectall = (Button) view.findViewById(R.id.button_selectall);
        button_selectall.setOnClickListener(this);
        button_delete = (Button) view.findViewById(R.id.button_delete);
        button_delete.setOnClickListener(this);
        //More

        txtUnmatch = (TextView) view.findViewById(R.id.textViewUnmatch);
        txtReport = (TextView) view.findViewById(R.id.textViewReport);
        txtBlock = (TextView) view.findViewById(R.id.textViewBlock);


        layMore = (LinearLayout) view.findViewById(R.id.layMore);
        layMore.setVisibility(View.GONE);
        LayUnmatch = (RelativeLayout) view.findViewById(R.id.LayUnmatch);
        LayUnmatch.setOnClickListener(this);
        layoutBlock = view.findViewById(R.id.LayBlock);
        // The block row is hidden but still wired to onClick, so its branch only runs if the row
        // is made visible again.
        layoutBlock.setVisibility(View.GONE);
        layoutBlock.setOnClickListener(this);
        LayReport = (RelativeLayout) view.findViewById(R.id.LayReport);
        LayReport.setOnClickListener(this);
        LayClear = (RelativeLayout) view.findViewById(R.id.LayClear);
        LayClear.setOnClickListener(this);
        LayTakePhoto = (RelativeLayout) view.findViewById(R.id.LayTakePhoto);
        LayTakePhoto.setOnClickListener(this);
        LayGallery = (RelativeLayout) view.findViewById(R.id.LayGallery);
        LayGallery.setOnClickListener(this);
        layCancel = (RelativeLayout) view.findViewById(R.id.LayCancel);
        layCancel.setOnClickListener(this);

        txtMatched.setText("You matched with " + name);
        CircularImageView imguser = view.findViewById(R.id.senderimage1);
        // The peer image path goes through Constant.checkHttpsString before it is loaded. The
        // adapter does the same for the peer avatar on received rows.
        aQuery.id(imguser).image(Constant.checkHttpsString(imagePath));

        Log.e("userimg1", Constant.checkHttpsString(imagePath));


        txtUnmatch.setText("Unmatch " + name);

        txtReport.setText("Report " + name);

        listView = (ListView) view.findViewById(R.id.activity_chat_single_listview);
        // The list is built here and again just before returning. Each call creates a new adapter
        // over the same shared list and marks the peer's stored messages as read.
        refereshListView();

        //Setup single chat friend for XmppService
        SharedPreferences prefs = Constants.getPrefs(getActivity());
        // Stores the active peer under "preferences_single_friend" with "preferences_setup_single"
        // set to true. commit writes synchronously, so both values are saved before the flag is
        // read back below.
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putBoolean(Constants.PREFERENCE_SETUP_SINGLE, true);
        prefEdit.putString(Constants.PREFERENCE_SINGLE_FRIEND, "tinderclone_" + fbid);
        prefEdit.commit();

        //Hide Listview if Setup is FALSE
        boolean setupSingle = Constants.getBoolean(getActivity(), Constants.PREFERENCE_SETUP_SINGLE, false);
        LogUtils.printLogW("SETUP SINGLE " + setupSingle);
        // If the flag reads false, the list, input box and send button are all hidden together, so
        // no partial chat screen is shown.
        if (setupSingle) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            message.setVisibility(View.INVISIBLE);
            send.setVisibility(View.INVISIBLE);
        }

        // Send starts disabled; the TextWatcher below enables it as soon as the box holds any
        // character.
        send.setEnabled(false);

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage = message.getText().toString().trim();
                // Text is trimmed before the check, so input of only spaces enables the button but
                // lands here. For example, "   " becomes "" and only a "com.welvelix.new.message"
                // broadcast saying the message is empty is sent; nothing is stored.
                if (sendMessage.length() == 0) {

                    Intent intent = new Intent();
                    intent.setAction("com.welvelix.new.message");
                    intent.putExtra("Message", "Message is empty");
                    getActivity().sendBroadcast(intent);

                } else {
                    // The box is cleared before the handler runs, and the text was already copied
                    // into sendMessage. Clearing fires afterTextChanged, which disables send again
                    // until new text is typed.
                    message.setText("");
                    mHandler.sendEmptyMessage(2);
                }
            }
        });


        message.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The length check uses the untrimmed text, so any character, including a space,
                // enables send.
                if (message.getText().toString().length() > 0) {

                    send.setEnabled(true);

                } else {


                    send.setEnabled(false);
                }
            }
        });

        refereshListView();
        return view;
    }


    /**
     * Public entry point that hides the match banner and redraws the list, for callers that know a
     * message has arrived.
     */
    public void refreshMessages() {
        laySenderDash.setVisibility(View.GONE);
        refereshListView();
    }

    /**
     * Every refresh builds a new adapter over the current ChatApplication.singleChat reference.
     * This is how deleteMessages, which puts a new list in that field, gets shown. It ends by
     * marking the peer's stored messages as read.
     */
    private void refereshListView() {
        messageAdapter = null;
        messageAdapter = new AwesomeAdapter(getActivity(), ChatApplication.singleChat);
        messageAdapter.notifyDataSetChanged();
        listView.setAdapter(messageAdapter);
        refreshDB();
    }

    /**
     * Sets msg_status to "1" for every stored message under the peer's "tinderclone_" key. It runs
     * on each refresh, so opening or redrawing the chat counts its messages as read.
     */
    private void refreshDB() {
        ContentValues cv = new ContentValues();
        cv.put("msg_status", "1");
        db.updateMessageStatus(cv, "tinderclone_" + fbid);
    }

    @Override
    public void onResume() {
        super.onResume();
        isInChatActivity = true;
        refereshListView();
    }

    @Override
    public void onStart() {
        super.onStart();
        isInChatActivity = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInChatActivity = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isInChatActivity = false;
    }

    /**
     * Gives 12-hour time with an AM/PM marker, such as "03:07 PM". Callers put a three-letter day
     * in front with no separator, which gives "Mon03:07 PM".
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        String formattedDate = format.format(new Date());
        System.out.println(formattedDate);
        return formattedDate;
    }

    /**
     * Rebuilds the list from the shared conversation each time a RefreshSingleChatEvent is
     * delivered to this method.
     */
    public void onEventMainThread(RefreshSingleChatEvent refreshSingleChatEvent) {
        refereshListView();
    }

    @Override
    public void onClick(View v) {
        // Toggles the more panel the same way moreSelected does. This if stands apart from the
        // else-if chain below, so both checks run on every click.
        if (v.getId() == R.id.button_menuright) {
            {
                if (layMore.getVisibility() == View.VISIBLE) {
                    layMore.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                } else if (!flag.trim().equalsIgnoreCase("4")) {
                    layMore.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }
            }

        }

        // Clear does not delete anything by itself. It switches the rows into check-box mode, asks
        // Chatactivity to show its item, and redraws. The checked rows are removed later, when
        // deleteMessages is called.
        if (v.getId() == R.id.LayClear) {
            {

                listView.setAdapter(null);
                layMore.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                isMsgDelete = true;
                Chatactivity.showItem();
                refereshListView();


            }

        } else if (v.getId() == R.id.LayCancel) {

            {

                layMore.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);

            }

        } else if (v.getId() == R.id.LayUnmatch) {

            {

                layMore.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                // Closes the panel first, then starts the unmatch request, which finishes the
                // activity when the server accepts it.
                new unmatchUser().execute();

            }

        } else if (v.getId() == R.id.LayReport) {

            {

                layMore.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                reportMatchedUser();

            }

        } else if (v.getId() == R.id.LayTakePhoto) {

            {

                layMore.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);

                // The camera writes its full image to temp.jpg in the external storage root.
                // Request code 1 sends the result to the camera branch of onActivityResult.
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, 1);

            }

        } else if (v.getId() == R.id.LayGallery) {

            {

                layMore.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);

                // Request code 2 sends the chosen gallery item to the gallery branch of
                // onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2);

            }

        } else if (v.getId() == R.id.button_selectall) {

            {

                // Marks every message in the shared list for deletion. The refresh redraws the
                // rows, so check boxes shown in selection mode appear ticked.
                for (int i = 0; i < ChatApplication.singleChat.size(); i++) {
                    ChatApplication.singleChat.get(i).setIsDelete(true);
                }
                refereshListView();

            }

        } else if (v.getId() != R.id.button_delete && v.getId() == R.id.LayBlock) {

            {

                new blockUser().execute();
                Toast.makeText(getActivity(), "Block tapped", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Reports this chat's peer. The parameters are passed in the order own "facebookid"
     * preference first, then the peer's id, and go to getReportActionParameter.
     */
    private void reportMatchedUser() {

        String[] params = {preferences.getString("facebookid", ""), fbid};

        new BackGroundTaskForReportAction().execute(params);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled camera or gallery pick
        // uploads nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {

                laySenderDash.setVisibility(View.GONE);
                // Scans the storage root for temp.jpg. If no file of that name is found, f stays
                // as the directory itself and is passed on to the decoder.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    // Decodes through Ultilities.decodeFile with 300 as its size argument, then
                    // rotates landscape results. If either step throws, nothing is uploaded, so an
                    // earlier photo still held in saveimage is not sent in its place.
                    bitmapCamera = Ultilities.decodeFile(f, 300);
                    fixOrientation();
                    saveimage = bitmapCamera;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                new ImageUploadTask(getActivity()).execute();
            } else if (requestCode == 2) {
                Uri contentURI = data.getData();
                String imagePath = getRealPathFromURI(contentURI);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory rounds a sample size down to a power of two, so 3 acts as 2. For
                // example, a 3000x2000 photo decodes to 1500x1000.
                options.inSampleSize = 3;

                saveimage = BitmapFactory.decodeFile(imagePath, options);

                new ImageUploadTask(getActivity()).execute();
            }
        }
    }

    /**
     * Turns a content URI into a file path using the DATA column of the first row. If the resolver
     * returns no cursor, no row or no DATA column, the URI's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = idx >= 0 && cursor.getCount() > 0 ? cursor.getString(idx) : contentURI.getPath();
            cursor.close();
        }
        return result;
    }

    /**
     * Rotates by 90 degrees whenever the bitmap is wider than it is tall. For example, a 400x300
     * capture becomes 300x400. Square and portrait images are left as they are, and no EXIF data
     * is read.
     */
    public void fixOrientation() {
        if (bitmapCamera.getWidth() > bitmapCamera.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmapCamera = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(), bitmapCamera.getHeight(), matrix, true);
        }

    }

    /**
     * Public toggle for the more panel, matching the button_menuright branch. It hides the send
     * button while the panel is open and never opens the panel for flag "4".
     */
    public void moreSelected() {
        if (layMore.getVisibility() == View.VISIBLE) {
            layMore.setVisibility(View.GONE);
            send.setVisibility(View.VISIBLE);
        } else if (!flag.trim().equalsIgnoreCase("4")) {
            layMore.setVisibility(View.VISIBLE);
            send.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps every unmarked message and deletes each marked one from the database by its id. For
     * example, five messages with two checked lead to two database deletes and a new list of
     * three. The static field is then pointed at the new list, so the refresh must follow to give
     * the adapter that list.
     */
    public void deleteMessages() {
        isMsgDelete = false;
        ArrayList<ChatMessageList1> singleChatTemp = new ArrayList<ChatMessageList1>();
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
    }

    /**
     * Works directly on the list passed to it rather than on a copy. Additions and changes to
     * isDelete in ChatApplication.singleChat therefore show on the next redraw.
     */
    public class AwesomeAdapter extends BaseAdapter {
        private Context mContext;

        private ArrayList<ChatMessageList1> mMessages = new ArrayList<ChatMessageList1>();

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
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.w("Count", "" + mMessages.size());
            final ViewHolder holder;
            // Row views are reused, and the holder is stored in the view's tag. Every branch below
            // therefore resets visibility on both the sent and the received side, because a
            // recycled row may still show the other layout.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_list, parent, false);
                holder.message = (TextView) convertView.findViewById(R.id.message_text);
                holder.userImageview = (ImageView) convertView.findViewById(R.id.userImageview);
                holder.chatedate = (TextView) convertView.findViewById(R.id.chatedate);
                holder.chatTime = (TextView) convertView.findViewById(R.id.chatTime);

                holder.message1 = (TextView) convertView.findViewById(R.id.message_text1);
                holder.userImageview1 = (ImageView) convertView.findViewById(R.id.userImageview1);
                holder.chatedate1 = (TextView) convertView.findViewById(R.id.chatedate1);
                holder.chatTime1 = (TextView) convertView.findViewById(R.id.chatTime1);

                holder.llChat1 = (LinearLayout) convertView.findViewById(R.id.llChat1);
                holder.llChat2 = (LinearLayout) convertView.findViewById(R.id.llChat2);
                holder.messageimageview = (SelectableRoundedImageView) convertView.findViewById(R.id.imageView1);
                holder.messageimageview1 = (SelectableRoundedImageView) convertView.findViewById(R.id.imageView2);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
                holder.llChatMain = (RelativeLayout) convertView.findViewById(R.id.llChatManin);
                holder.llChatChild = (RelativeLayout) convertView.findViewById(R.id.llChatChild);
                holder.llChatChild1 = (RelativeLayout) convertView.findViewById(R.id.llChatChild1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            aQa = new AQuery(convertView);
            // Check boxes are shown only in selection mode, while the ticked or unticked image
            // always follows the item's own isDelete flag.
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
            // Toggles isDelete on the list item and swaps the image in place without a full
            // refresh. The listener is set again on every bind, so a recycled row always points at
            // its current position.
            holder.imgCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMessages.get(position).getIsDelete()) {
                        mMessages.get(position).setIsDelete(false);
                        holder.imgCheck.setImageResource(R.drawable.ic_uncheck);
                    } else {
                        mMessages.get(position).setIsDelete(true);
                        holder.imgCheck.setImageResource(R.drawable.ic_check);
                    }
                }
            });


            holder.messageimageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ZoomImage.class);
                    // Messages may carry extra text after a "#". Only the part before the first
                    // "#" is treated as the image URL, so "url#x" opens "url".
                    intent.putExtra("imagepath", mMessages.get(position).getStrMessage().split("#")[0]);
                    startActivity(intent);
                }
            });

            holder.messageimageview1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ZoomImage.class);
                    intent.putExtra("imagepath", mMessages.get(position).getStrMessage().split("#")[0]);
                    startActivity(intent);
                }
            });
            // Messages flagged as sent by this user are aligned right with the user's own avatar;
            // all others are aligned left with the peer's avatar. Content that contains the
            // server's upload path is shown as an image, and anything else as text.
            if (mMessages.get(position).getStrSender()) {
                String strMessage = mMessages.get(position).getStrMessage().split("#")[0];
                Log.d("messageFragment", "m2: 123" + strMessage);
                if (strMessage.contains("http://" + Constants.SERVER + "/datingPro/")) {
                    Log.d("Yes", "yes1");
                    aQa.id(holder.messageimageview).image(strMessage);
                    holder.messageimageview.setVisibility(View.VISIBLE);
                    holder.message.setVisibility(View.GONE);

                } else {
                    holder.messageimageview.setVisibility(View.GONE);
                    holder.message.setVisibility(View.VISIBLE);
                    // The text and the date are HTML-escaped before being joined with a small-font
                    // line. Input such as "a<b" then shows literally instead of being read as
                    // markup.
                    holder.message.setText(Html.fromHtml(TextUtils.htmlEncode(strMessage) + "<br><small>" + TextUtils.htmlEncode(String.valueOf(mMessages.get(position).getStrDateTime()))));
                }
                // Marks only the in-memory item as read; the database status is changed by
                // refreshDB.
                mMessages.get(position).setMsg_status("1");
                holder.llChatMain.setGravity(Gravity.RIGHT);
                holder.llChatChild1.setVisibility(View.GONE);
                holder.llChatChild.setVisibility(View.VISIBLE);
                holder.userImageview1.setVisibility(View.GONE);
                holder.userImageview.setVisibility(View.VISIBLE);
                // An empty or blank "imageOne" preference falls back to Constant.defaultImageUrl
                // for the user's own avatar.
                if (preferences.getString("imageOne", "").trim().isEmpty()) {
                    aQa.id(holder.userImageview).image(Constant.defaultImageUrl);
                } else {
                    aQa.id(holder.userImageview).image(Constant.checkHttpsString(preferences.getString("imageOne", "")));
                }
            } else {
                String strMessage = mMessages.get(position).getStrMessage().split("#")[0];
                Log.d("messageFragment", "m1: " + strMessage);
                if (strMessage.contains("http://" + Constants.SERVER + "/datingPro/")) {
                    Log.d("Yes", "yes2");
                    aQa.id(holder.messageimageview1).image(strMessage);
                    holder.messageimageview1.setVisibility(View.VISIBLE);
                    holder.message1.setVisibility(View.GONE);
                } else {
                    holder.messageimageview1.setVisibility(View.GONE);
                    holder.message1.setText(Html.fromHtml(TextUtils.htmlEncode(strMessage) + "<br><small>" + TextUtils.htmlEncode(String.valueOf(mMessages.get(position).getStrDateTime()))));
                    holder.message1.setVisibility(View.VISIBLE);
                }
                holder.llChatMain.setGravity(Gravity.LEFT);
                holder.llChatChild.setVisibility(View.GONE);
                holder.llChatChild1.setVisibility(View.VISIBLE);
                holder.userImageview1.setVisibility(View.VISIBLE);
                holder.userImageview.setVisibility(View.GONE);
                if (flag.trim().equalsIgnoreCase("4")) {

                    // For flag "4" the peer's image is replaced with the bundled no_photo
                    // drawable, whatever imagePath holds.
                    holder.userImageview1.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
                } else {
                    aQa.id(holder.userImageview1).image(Constant.checkHttpsString(imagePath));
                }
            }

            return convertView;
        }

        /**
         * Holds the views of both the sent and the received halves of one row, so getView can
         * switch between them without looking views up again.
         */
        private class ViewHolder {
            TextView message, chatedate, chatTime;
            TextView message1, chatedate1, chatTime1;
            LinearLayout llChat1, llChat2;

            ImageView userImageview, userImageview1, imgCheck;
            SelectableRoundedImageView messageimageview, messageimageview1;
            RelativeLayout llChatMain, llChatChild, llChatChild1;
        }
    }

    /**
     * Expects its parameters in the order sender id, receiver id, message text, message type, and
     * posts them to Constant.PUSH_MESSAGE.
     */
    private class PushMessage extends AsyncTask<String, Void, String> {

        private List<NameValuePair> getuserparameter;

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {


                getuserparameter = new ArrayList<NameValuePair>();
                getuserparameter.add(new BasicNameValuePair("ent_user_fbid", params[0]));
                getuserparameter.add(new BasicNameValuePair("ent_user_recever_fbid", params[1]));
                getuserparameter.add(new BasicNameValuePair("ent_message", params[2]));
                getuserparameter.add(new BasicNameValuePair("ent_msg_type", params[3]));
                Log.e("msg", params[3]);

                Ultilities mUltilities = new Ultilities();
                result = mUltilities.makeHttpRequest(Constant.PUSH_MESSAGE, "POST", getuserparameter);
                Log.e("result", result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the request throws, result stays null. The JSON parse in onPostExecute then
            // throws into its catch, and no toast is shown.
            return result;
        }

        protected void onPostExecute(String result) {


            try {
                JSONObject mJsonObject = new JSONObject(result);
                String pushError = mJsonObject.getString("errNum");
                // Only errNum "71" produces feedback, a centered toast saying the peer is logged
                // out. Every other response is silent.
                if (pushError.equalsIgnoreCase("71")) {
                    Toast toast = Toast.makeText(getActivity(), "Could not send message user is logged out", Toast.LENGTH_LONG);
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
     * Posts the unmatch request for the current peer and, once the server accepts it, clears that
     * peer's local data. Its onPostExecute then finishes the host activity.
     */
    private class unmatchUser extends AsyncTask<String, Void, Void> {

        private Ultilities mUltilities = new Ultilities();
        String message, errFlag;
        private boolean isResponseSuccess = true;
        HttpClient httpclient;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                mdialog = mUltilities.GetProcessDialog(getActivity());
                // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
                // it.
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

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("ent_user_fbid", Fbid));
            nameValuePairs.add(new BasicNameValuePair("ent_unmatch_user_fbid", fbid));
            nameValuePairs.add(new BasicNameValuePair("ent_submit", "submit"));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String respo = EntityUtils.toString(response.getEntity());
                Log.w("UnmatchUser1", respo);
                JSONObject object = new JSONObject(respo);
                // Both errFlag values read errMsg into message. Any other flag, or a failure
                // before this point, leaves message null for the toast.
                errFlag = object.getString("errFlag");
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
            // A request that failed or an answer without errFlag brings up the timeout alert.
            isResponseSuccess = errFlag != null;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The order is toast, dismiss, then, only when the server answered errFlag "0",
            // delete local data, tell the peer and finish. Everything sits in one try with an
            // empty catch, so a failure at any step silently skips the steps after it. The local
            // deletes use the bare fbid, not the "tinderclone_" key.
            super.onPostExecute(result);
            try {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
                if ("0".equals(errFlag)) {
                    DatabaseHandler db = new DatabaseHandler(getActivity());
                    db.DeleteUnmatchedUserData(fbid);
                    db.deleteMessages(fbid);


                    try {

                        JSONObject objMsg = new JSONObject();
                        objMsg.put("msgId", "foo");
                        objMsg.put("msg", "Unmatched by Friend");
                        objMsg.put("msgType", "5");
                        String msg = objMsg.toString();
                        Log.d("jsonMsgObj", "msg object: " + objMsg);

                        // The XMPP address is "tinderclone_" plus the peer id, then "@" and the
                        // server's domain. For example, fbid "123" gives "tinderclone_123@"
                        // followed by that domain. A msgType of "5" carries the unmatch notice.
                        XmppService.sendMessage(getActivity(), "tinderclone_" + fbid + "@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();
                }

            } catch (Exception e) {

            }

            if (!isResponseSuccess) {
                AlertDialogManager.errorMessage(getActivity(), "Alert", "Request timeout");
            }
        }
    }

    /**
     * Posts a block request for the current peer with ent_flag "4". Once the server accepts it, it
     * starts GetMatchedUserService with the user's own id and finishes the activity.
     */
    private class blockUser extends AsyncTask<String, Void, Void> {

        private Ultilities mUltilities = new Ultilities();
        String message, errFlag;
        private boolean isResponseSuccess = true;
        HttpClient httpclient;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                mdialog = mUltilities.GetProcessDialog(getActivity());
                mdialog.setCancelable(false);
                mdialog.show();
            } catch (Exception e) {
                AppLog.handleException("UnmatchUser   onPreExecute  Exception ", e);
            }
        }

        @Override
        protected Void doInBackground(String... params) {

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
            // A request that failed or an answer without errFlag brings up the timeout alert.
            isResponseSuccess = errFlag != null;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
                // finish is called here and again at the end of onPostExecute, both only when the
                // server answered errFlag "0". The code between relies on getActivity still
                // returning the host after the first call.
                if ("0".equals(errFlag)) {
                    getActivity().finish();
                }
            } catch (Exception e) {

            }

            if (!isResponseSuccess) {
                AlertDialogManager.errorMessage(getActivity(), "Alert", "Request timeout");
            }

            if ("0".equals(errFlag)) {
                String[] params = {preferences.getString("facebookid", "")};
                Intent mIntent = new Intent(getActivity(), GetMatchedUserService.class);
                mIntent.putExtra("params", params);
                getActivity().startService(mIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Uploads the bitmap held in saveimage and, on success, sends the returned URL as a chat
     * message through the same paths as typed text.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        private Ultilities mUltilities = new Ultilities();

        String sResponse = "";
        String imageUrl = "", errMsg = "", errFlag;
        Context context;

        public ImageUploadTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            mdialog = mUltilities.GetProcessDialog(getActivity());
            mdialog.setCancelable(false);
            mdialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = Constant.upload_image_url;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded as PNG, which is lossless, so the quality value of 10 has
                // no effect. The bytes are kept in imageBytes.
                saveimage.compress(Bitmap.CompressFormat.PNG, 10, baos);
                imageBytes = baos.toByteArray();
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(url);
                System.out.println("Post: " + url);
                Random generator = new Random();
                int n = 10000;
                n = generator.nextInt(n);
                // The file name is "Image-" plus a random number from 0 to 9999, such as
                // "Image-42.jpg". The extension is jpg even though the bytes are PNG.
                sname = "Image-" + n + ".jpg";
                ByteArrayBody bab = new ByteArrayBody(imageBytes, sname);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("file", bab);
                reqEntity.addPart("ent_user_fbid", new StringBody(Fbid));
                postRequest.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder responseBuilder = new StringBuilder();
                while ((sResponse = reader.readLine()) != null) {
                    responseBuilder = responseBuilder.append(sResponse);
                }
                System.out.println("Response: " + responseBuilder);
                JSONObject jsonObject = new JSONObject(responseBuilder.toString());
                // A URL is kept only when errFlag is 0. errMsg is read either way and shown as a
                // toast after the upload.
                if (jsonObject.getInt("errFlag") == 0) {
                    imageUrl = jsonObject.getString("url");
                }
                errMsg = jsonObject.getString("errMsg");
            } catch (Exception e) {
                e.printStackTrace();
                mdialog.dismiss();
            }
            // This returns the field sResponse, which stays empty. The line reader's variable of
            // the same name only exists inside the try block.
            return sResponse;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            Log.w("", "onPost");
            // Without a returned URL, no message is stored or sent; the dialog is still dismissed
            // and errMsg is still shown.
            if (!imageUrl.equals("")) {
                String messageText = imageUrl;
                ChatMessageList1 chatmsg = new ChatMessageList1();
                chatmsg.setFbid("tinderclone_" + fbid);
                chatmsg.setStatus(1);
                chatmsg.setStrMessage(messageText);
                // The stored photo message gets msg_status "0", no sender flag and the id of its
                // list item. The in-memory copy added below is marked as sent by this user.
                chatmsg.setMsg_status("0");
                SimpleDateFormat sdf = new SimpleDateFormat("EEE");
                Date d = new Date();
                String dayOfTheWeek = sdf.format(d);
                chatmsg.setStrDateTime(dayOfTheWeek + getTime());

                Long tsLong = System.currentTimeMillis() / 1000;
                UUID uniqueKey = UUID.randomUUID();
                String uKey = uniqueKey.toString();
                String timestamp = tsLong.toString();

                // The message id has the form own id, a dash, epoch seconds, a dash, then a random
                // UUID. The UUID keeps two sends in the same second apart.
                String xmppNewMessageID = preferences.getString("facebookid", "") + "-" + timestamp + "-" + uKey;
                chatmsg.setId(xmppNewMessageID);
                db.addMsgData(chatmsg);
                ChatApplication.singleChat.add(new ChatMessageList1(xmppNewMessageID, messageText, true, dayOfTheWeek + getTime(), false));
                // Both branches send the URL over XMPP with msgType "1". When the peer is not in
                // the roster, a push request is queued as well.
                if (XmppService.getRoster("tinderclone_" + fbid)) {
                    try {

                        JSONObject objMsg = new JSONObject();
                        objMsg.put("msgId", xmppNewMessageID);
                        objMsg.put("msg", messageText);
                        objMsg.put("msgType", "1");
                        String msg = objMsg.toString();
                        Log.d("jsonMsgObj", "msg object: " + objMsg);

                        XmppService.sendMessage(getActivity(), "tinderclone_" + fbid + "@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String[] params = {preferences.getString("facebookid", ""), fbid, messageText, "1"};
                    new PushMessage().execute(params);
                    try {

                        JSONObject objMsg = new JSONObject();
                        objMsg.put("msgId", xmppNewMessageID);
                        objMsg.put("msg", messageText);
                        objMsg.put("msgType", "1");
                        String msg = objMsg.toString();
                        Log.d("jsonMsgObj", "msg object: " + objMsg);

                        XmppService.sendMessage(getActivity(), "tinderclone_" + fbid + "@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                refereshListView();
            }
            // Runs on success and failure alike, so the server's errMsg is shown even after a good
            // upload.
            mdialog.dismiss();
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a report for the matched user. The response is not read, so the thank-you toast
     * appears whenever the task completes.
     */
    private class BackGroundTaskForReportAction extends AsyncTask<String, Void, Void> {

        private Ultilities mUltilities = new Ultilities();

        private List<NameValuePair> inviteactionparamlist;

        String inviteActionResponse;


        @Override
        protected Void doInBackground(String... params) {

            try {

                inviteactionparamlist = mUltilities.getReportActionParameter(params);
                inviteActionResponse = mUltilities.makeHttpRequest(Constant.reportaction_url, "POST", inviteactionparamlist);
            } catch (Exception e) {

                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();


            mdialog = mUltilities.GetProcessDialog(getActivity());
            // Unlike the other tasks, this dialog can be cancelled by the user.
            mdialog.setCancelable(true);
            mdialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                mdialog.dismiss();
                Toast.makeText(getActivity(), "User Reported. Thanks for letting us know.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles only what == 2, which the send button posts after copying the text into sendMessage.
     * Any other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message handlerMsg) {
            if (handlerMsg.what == 2) {
                // Uses a 24-hour "yyyy-MM-dd HH:mm:ss" stamp for the peer's record, unlike the
                // 12-hour day-and-time text used for the message itself.
                java.text.SimpleDateFormat sdfDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = new Date();
                String strDate = sdfDate.format(now);
                db.updateNewUserMessage(fbid, strDate);
                laySenderDash.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Log.w("Msg To", "tinderclone_" + fbid);
                String messageText = sendMessage;
                ChatMessageList1 chatmsg = new ChatMessageList1();
                chatmsg.setFbid("tinderclone_" + fbid);
                chatmsg.setStatus(1);
                chatmsg.setStrSender(true);
                chatmsg.setMsg_status("1");
                SimpleDateFormat sdf = new SimpleDateFormat("EEE");
                Date d = new Date();
                String dayOfTheWeek = sdf.format(d);
                chatmsg.setStrDateTime(dayOfTheWeek + getTime());
                Long tsLong = System.currentTimeMillis() / 1000;
                UUID uniqueKey = UUID.randomUUID();
                String uKey = uniqueKey.toString();
                String timestamp = tsLong.toString();
                chatmsg.setStrMessage(messageText);
                String xmppNewMessageID = preferences.getString("facebookid", "") + "-" + timestamp + "-" + uKey;
                chatmsg.setId(xmppNewMessageID);
                // The typed message is stored with the sender flag set, msg_status "1" and the
                // composite id built above.
                db.addMsgData(chatmsg);
                ChatApplication.singleChat.add(new ChatMessageList1(xmppNewMessageID, messageText, true, dayOfTheWeek + getTime(), false));
                refereshListView();

                // As with photos, XMPP is used in both branches, and a peer missing from the
                // roster also triggers a push request with message type "1".
                if (XmppService.getRoster("tinderclone_" + fbid)) {
                    try {

                        JSONObject objMsg = new JSONObject();
                        objMsg.put("msgId", xmppNewMessageID);
                        objMsg.put("msg", messageText);
                        objMsg.put("msgType", "1");
                        String msg = objMsg.toString();
                        Log.d("jsonMsgObj", "msg object: " + objMsg);

                        XmppService.sendMessage(getActivity(), "tinderclone_" + fbid + "@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("online", "false");
                    Log.e("fbid", fbid);
                    String[] params = {preferences.getString("facebookid", ""), fbid, messageText, "1"};
                    new PushMessage().execute(params);
                    try {

                        JSONObject objMsg = new JSONObject();
                        objMsg.put("msgId", xmppNewMessageID);
                        objMsg.put("msg", messageText);
                        objMsg.put("msgType", "1");
                        String msg = objMsg.toString();
                        Log.d("jsonMsgObj", "msg object: " + objMsg);

                        XmppService.sendMessage(getActivity(), "tinderclone_" + fbid + "@" + Constants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat, msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };
    /**
     * saveimage is the bitmap ImageUploadTask compresses; it is set by the camera or gallery
     * branch of onActivityResult. imageBytes holds the PNG bytes of the last upload, and
     * bitmapCamera holds the camera decode that fixOrientation may rotate.
     */
    Bitmap saveimage;
    byte[] imageBytes;
    Bitmap bitmapCamera, bitmapgallery;

}
