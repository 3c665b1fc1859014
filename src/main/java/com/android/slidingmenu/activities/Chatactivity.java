/*
 * Shows a one-to-one chat screen for a single contact. onCreate copies the contact's details from
 * the launching Intent into static fields and builds a two-page ViewPager: page 0 is a
 * Chatsinglefragment and page 1 an About fragment, both filled from those statics. The toolbar
 * Menu is kept in a static field so the static helpers can show or hide the delete and settings
 * items, and moving to the About page hides settings. New messages arrive as a
 * RefreshSingleChatEvent over EventBus or as a local "new_message" broadcast; each finds the
 * message fragment by its pager tag and tells it to refresh.
 */
package com.android.slidingmenu.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.slidingmenu.fragments.Chatsinglefragment;
import com.android.slidingmenu.tabview.TwoTabBarView;
import com.androidquery.AQuery;
import com.zalnevan.About;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.utility.Constant;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.ChatApplication;
import com.welvelix.event.RefreshSingleChatEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Chatactivity extends AppCompatActivity   {
    static String Fbid;
    Toolbar toolbar;
    Button button_delete,button_menu,button_menuright,button_selectall;
    Bitmap bitmapCamera;
    Bitmap bitmapgallery;
    private Dialog mdialog;
    private AQuery aQa;
    private SharedPreferences preferences;
    private String sessiosntoken;
    private String userFacebookid;
    private String sname;
    Bitmap saveimage;
    byte[] imageBytes;
    EditText message;
    private int PAGE_COUNT = 2;
    private ViewPager mViewPager;
    private TwoTabBarView mTwoTabBarView;
    private MainScreenPagerAdapter mMainScreenPagerAdapter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private static String TAG = "Single ChatActivity";
    private ImageView senderimage;
    private ImageView senderimage1;
    private TextView senderName;
    /**
     * These public statics hold the current contact's details. onCreate writes them from the
     * Intent, and the pager adapter reads them whenever it builds a page, so a second instance of
     * this screen overwrites the first one's values.
     */
    public static String name = "";
    public static String imagePath = "";
    public static String fbid = "";
    public static String flag = "";
    public static String age = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String status = "";
    public static String sex = "";
    /**
     * Set to true in onCreate and onResume, and false in onPause, onStop and onDestroy, so it is
     * true only while this screen is resumed.
     */
    public static boolean isInChatActivity = false;
    /**
     * Stays null until onCreateOptionsMenu runs; the static show/hide helpers catch the resulting
     * exception if they are called earlier.
     */
    public static Menu menu;

    ArrayAdapter<String> adapter;
    ListView listView;
    RelativeLayout LayUnmatch,LayTakePhoto,LayReport,LayGallery,layCancel,layoutBlock,LayClear,laySenderDash;
    TextView txtMatched,txtUnmatch,txtBlock,txtReport;
    private ArrayList<ChatMessageList1> listChatData = new ArrayList<ChatMessageList1>();
    Boolean isMsgDelete=false;
    /**
     * Created with this activity as its Context during field initialisation; the broadcast
     * receiver uses it to reload messages.
     */
    DatabaseHandler db = new DatabaseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatactivity);
        // Registers onEventMainThread for RefreshSingleChatEvent; the matching unregister happens
        // in onDestroy.
        EventBus.getDefault().register(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setPagerListener uses mViewPager, which setUpCustomTabs assigns, so these two calls must
        // stay in this order.
        setUpCustomTabs();
        setPagerListener();
        isInChatActivity = true;
        Intent intent = getIntent();
        // A missing extra gives null, and that null is then passed on to the fragments.
        name = intent.getStringExtra("name");
        aQa = new AQuery(this);
        imagePath = intent.getStringExtra("imagePath");
        fbid = intent.getStringExtra("fbid");
        flag = intent.getStringExtra("flag");
        age = intent.getStringExtra("age");
        status= intent.getStringExtra("status");
        latitude = intent.getStringExtra("latitude");
        longitude= intent.getStringExtra("longitude");
        Log.d("loc", "latitude chat activity " + latitude);
        Log.d("loc", "longitude chat activity " + longitude);
        sex = intent.getStringExtra("sex");
        Log.d("sex","sex chat activity "+sex);
        final AQuery gridimag = aQa.id(R.id.imgusr);
        // Loads the contact's picture into the imgusr view through AQuery, using the URL after
        // Constant.checkHttpsString has processed it.
        gridimag.image(Constant.checkHttpsString(imagePath));
        TextView txtusername = (TextView) findViewById(R.id.txtsendername);
        txtusername.setText(name);
        lin_chat_icon=(LinearLayout)findViewById(R.id.lin_chat_icon);
        // Tapping the chat icon area closes this screen and returns to the previous one.
        lin_chat_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    LinearLayout lin_chat_icon;

    private void setUpCustomTabs() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.twotab_customview, null);
        // The tab bar is looked up inside the toolbar, so the activity layout must place
        // customTabBar within R.id.toolbar.
        mTwoTabBarView = (TwoTabBarView) toolbar.findViewById(R.id.customTabBar);
        mTwoTabBarView.setStripHeight(5);
        mTwoTabBarView.setStripColor(getResources().getColor(R.color.StripeBar));
        mMainScreenPagerAdapter = new MainScreenPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mMainScreenPagerAdapter);
        // Binds the tab bar to the pager so that it can draw page icons and follow swipes, which
        // are also forwarded by setPagerListener.
        mTwoTabBarView.setViewPager(mViewPager);
    }

    // Tag under which FragmentPagerAdapter stores its fragments
    private static String makeFragmentName(int viewId, int index) {
        // For example, viewId R.id.pager and index 0 give "android:switcher:" plus the pager id
        // plus ":0", which is the tag used to look up the message fragment.
        return "android:switcher:" + viewId + ":" + index;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chatactivity, menu);
        // The delete action starts hidden; showItem makes it visible and hideItem hides it again
        // after a delete.
        menu.findItem(R.id.action_delete).setVisible(false);
        // Stored statically so that hideItem, showItem, hideSettingItem and showSettingItem can
        // reach the menu without an activity instance.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings action is passed to the message fragment's moreSelected, and the click is
        // consumed by returning true.
        if (id == R.id.action_settings) {
            String msgtag = makeFragmentName(R.id.pager, 0);
            FragmentManager fm = getSupportFragmentManager();
            Chatsinglefragment chatfrag = (Chatsinglefragment) fm.findFragmentByTag(msgtag);
            chatfrag.moreSelected();
            return true;
        }
        // The delete action tells the message fragment to delete its messages and then hides
        // itself. It does not return true, so the click also reaches super.onOptionsItemSelected.
        if (id == R.id.action_delete) {
            String msgtag = makeFragmentName(R.id.pager, 0);
            FragmentManager fm = getSupportFragmentManager();
            Chatsinglefragment chatfrag = (Chatsinglefragment) fm.findFragmentByTag(msgtag);
            chatfrag.deleteMessages();
            hideItem();
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Each of the four helpers below changes the visibility of one menu item and catches any
     * exception, including the one thrown while menu is still null.
     */
    public static void hideItem() {
        try {
            menu.findItem(R.id.action_delete).setVisible(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public static void showItem() {
        try {
            menu.findItem(R.id.action_delete).setVisible(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public static void hideSettingItem() {
        try {
            menu.findItem(R.id.action_settings).setVisible(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public static void showSettingItem() {
        try {
            menu.findItem(R.id.action_settings).setVisible(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Supplies the two chat pages and their tab icons and titles. Fragments are created only when
     * the pager asks for a page, using the static contact fields as they are at that moment.
     */
    public class MainScreenPagerAdapter extends FragmentPagerAdapter implements TwoTabBarView.IconTabProvider {
        /**
         * getPageIconResId indexes this array by position, so positions 0 and 1 give the grey
         * icons and positions 2 and 3 the orange ones.
         */
        private int[] tab_icons = {
                R.drawable.msggrey1,
                R.drawable.aboutgrey1,
                R.drawable.msgorange1,
                R.drawable.aboutorange1,
        };

        public MainScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    // The message page receives only the name, the processed image path, fbid and
                    // flag.
                    Chatsinglefragment chatsinglefragment = new Chatsinglefragment();
                    Bundle chatbundle = new Bundle();
                    chatbundle.putString("name", name);
                    chatbundle.putString("imagePath",Constant.checkHttpsString(imagePath));
                    chatbundle.putString("fbid", fbid);
                    chatbundle.putString("flag", flag);
                    chatsinglefragment.setArguments(chatbundle);
                    return chatsinglefragment;
                case 1:
                    // The About page also receives the age, status and location strings. Sex is
                    // read in onCreate but is passed to neither page.
                    About about = new About();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("imagePath",Constant.checkHttpsString(imagePath));
                    bundle.putString("fbid", fbid);
                    bundle.putString("flag", flag);
                    bundle.putString("age", age);
                    bundle.putString("status", status);
                    bundle.putString("latitude",latitude);
                    bundle.putString("longitude",longitude);
                    about.setArguments(bundle);
                    return about;
            }

            // getCount is fixed at 2, so the pager never requests a position other than 0 or 1.
            return null;
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public int getPageIconResId(int position) {
            return tab_icons[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Messages";

                case 1:
                    return "About";
            }
            return null;
        }
    }

    private void setPagerListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTwoTabBarView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // While swiping, position is the index of the left-hand page. The settings item
                // therefore stays visible throughout a drag away from the message page and hides
                // once the About page is reached.
                if (position==0){
                    showSettingItem();
                }else if (position==1){
                    hideSettingItem();
                }
            }

            @Override
            public void onPageSelected(final int position) {
                Log.i(TAG, "Page: " + position);
                mTwoTabBarView.onPageSelected(position);
                // The same rule is applied when a page is selected, so the menu is correct even
                // after a selection made without a scroll callback.
                if (position==0){
                    showSettingItem();
                }else if (position==1){
                    hideSettingItem();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mTwoTabBarView.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is added here and removed in onPause, so "new_message" broadcasts are
        // handled only while the screen is resumed.
        isInChatActivity = true;
        // The receiver is registered on every resume and unregistered on every pause, so it is
        // registered once while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("new_message"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInChatActivity = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInChatActivity = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static fbid held by Chatsinglefragment when this screen is destroyed.
        Chatsinglefragment.fbid = null;
        // Matches the register call in onCreate so that EventBus releases this activity.
        EventBus.getDefault().unregister(this);
        isInChatActivity = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    /**
     * EventBus calls this on the main thread for each RefreshSingleChatEvent. It finds the page-0
     * fragment by its tag and refreshes its messages.
     */
    public void onEventMainThread(RefreshSingleChatEvent refreshSingleChatEvent) {
        String msgtag = makeFragmentName(R.id.pager, 0);
        FragmentManager fm = getSupportFragmentManager();
        Chatsinglefragment chatfrag = (Chatsinglefragment) fm.findFragmentByTag(msgtag);
        chatfrag.refreshMessages();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");
            // Reloads the stored messages for this contact into ChatApplication.singleChat before
            // the refresh. For example, fbid "42" reads the key "tinderclone_42".
            ChatApplication.singleChat = db.getmessages( "tinderclone_"+fbid );
            String msgtag = makeFragmentName(R.id.pager, 0);
            FragmentManager fm = getSupportFragmentManager();
            Chatsinglefragment chatfrag = (Chatsinglefragment) fm.findFragmentByTag(msgtag);
            // The fragment is found by its pager tag because FragmentPagerAdapter does not keep
            // references to the pages it creates.
            chatfrag.refreshMessages();
        }
    };
}
