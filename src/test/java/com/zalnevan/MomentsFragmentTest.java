/*
 * Robolectric tests, with native graphics so bitmaps really encode, of MomentsFragment talking to
 * the ProfileBackend test server. Public static helpers post a moment over multipart HTTP, read a
 * moment's expire_at stamp, and drive Photoedit with a camera or gallery answer. Before each test
 * a fresh user signs in and the fragment is hosted in a bare FragmentActivity whose grid starts
 * empty. The tests then post moments and check the grid, the detail panel, the activity list, like
 * and unlike, delete and save, and the gallery flow started from BaseActivity's side menu.
 */
package com.zalnevan;

import static com.android.slidingmenu.activities.ProfileBackend.post;
import static com.android.slidingmenu.activities.ProfileBackend.signedInAs;
import static com.android.slidingmenu.activities.ProfileBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Photoedit;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user's fbid, set again before each test and used as owner of posted moments.
     */
    private String me;
    private MomentsFragment fragment;

    // ---- backend set-up shared with MomentTest ----

    public static byte[] png(int color) {
        // An 80x60 bitmap of one colour; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String postMoment(String fbid) throws Exception {
        // The form fields the create-moment endpoint reads: owner, the caption "Hello", and a blue
        // PNG as file.
        RequestBody moment = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("ent_user_fbid", fbid).addFormDataPart("message", "Hello")
                .addFormDataPart("file", "m.png", RequestBody.create(MediaType.parse("image/png"), png(Color.BLUE))).build();
        // The response body is parsed as JSON and its moment_id returned; if the key is absent,
        // getString throws JSONException.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(Constant.create_moment_url).post(moment).build())
                .execute().body().string()).getString("moment_id");
    }

    /** The expire_at stamp the backend gives the user's newest own moment. */
    public static String expireAt(String fbid) throws Exception {
        // The first entry of the "mine" list is taken; with no moments, getJSONObject(0) throws
        // JSONException.
        return post(Constant.get_moments_url, "ent_user_fbid", fbid, "type", "mine")
                .getJSONArray("moments").getJSONObject(0).getString("expire_at");
    }

    /** Starts Photoedit as the app asked. */
    public static Photoedit photoedit(Intent started) {
        // Robolectric has no MediaStore to turn EXTRA_OUTPUT's file Uri into a content Uri, as Android does
        // for apps that target less than 30.
        app().getApplicationInfo().targetSdkVersion = 30;
        // answer() then reads the camera or gallery request that Photoedit queued while starting.
        return Robolectric.buildActivity(Photoedit.class, started).setup().get();
    }

    /** Answers the camera (no data: the picture is in EXTRA_OUTPUT) or the gallery (a file Uri) for Photoedit. */
    public static void answer(Photoedit photoedit, boolean camera) throws Exception {
        // The action check fails early if Photoedit asked for the other source than the test
        // answers.
        Intent asked = shadowOf(photoedit).getNextStartedActivityForResult().intent;
        assertEquals(camera ? android.provider.MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
        // For the camera, the file named by EXTRA_OUTPUT; for the gallery, a fixed picked.png in
        // the cache dir.
        Uri picture = camera ? (Uri) asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)
                : Uri.fromFile(new File(app().getCacheDir(), "picked.png"));
        // A green PNG is written to that path, which tells it apart from the blue one postMoment
        // uploads.
        try (OutputStream out = new FileOutputStream(picture.getPath())) {
            out.write(png(Color.GREEN));
        }
        // The camera result carries no data Intent, like a capture written to EXTRA_OUTPUT; the
        // gallery result carries the file Uri.
        shadowOf(photoedit).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- the screen ----

    @Before
    public void showMoments() throws Exception {
        me = signedInAs(user("Mia"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MomentsFragment();
        // commitNow attaches the fragment synchronously, so getView() works right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The first load completes asynchronously with an empty grid, so every test starts from
        // zero moments.
        assertTrue(Host.await(() -> gridShows(0), 10000));
    }

    private GridView grid() {
        return (GridView) fragment.getView().findViewById(R.id.gridview);
    }

    private boolean gridShows(int moments) {
        // A null adapter means the first load hasn't finished, which counts as not showing.
        return grid().getAdapter() != null && grid().getAdapter().getCount() == moments;
    }

    private void tap(int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void click(AdapterView<?> list, int position) {
        // Builds the row view itself and passes position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void openFirstMoment() {
        click(grid(), 0);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.gridImage).getVisibility());
    }

    @Test
    public void gridAndDetailShowMyMomentsWithTheirExpiryTimeAndLikes() throws Exception {
        postMoment(me);
        // Another user's moment must stay out of the grid, so it ends with exactly one.
        postMoment(user("Other"));
        tap(R.id.txtMoment);
        assertTrue(Host.await(() -> gridShows(1), 10000));
        // Characters 11 to 16 of a "yyyy-MM-dd HH:mm:ss" stamp are HH:mm; a time part of 18:45:00
        // gives "18:45".
        String time = fragment.Momentdatalists.get(0).getExpire_at().substring(11, 16);
        View cell = grid().getAdapter().getView(0, null, grid());
        assertEquals(time, ((TextView) cell.findViewById(R.id.time)).getText().toString());
        assertEquals("0", ((TextView) cell.findViewById(R.id.like)).getText().toString());
        openFirstMoment();
        assertEquals(time, text(R.id.lblTime));
        assertEquals(time, text(R.id.lblTimes));
        assertEquals("0", text(R.id.lblLike));
        // Tapping the time row reveals the likes panel.
        tap(R.id.layTime);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layLikes).getVisibility());
        fragment.hideMomentDetails();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.gridImage).getVisibility());
    }

    @Test
    public void activityListShowsWhoLikedMyMomentsAndOpensOneToLike() throws Exception {
        String moment = postMoment(me);
        String leo = user("Leo");
        // Leo likes the moment directly on the server with like_flag 1, so the activity list gets
        // one entry.
        post(Constant.like_moment_url, "ent_user_fbid", leo, "moment_id", moment, "like_flag", "1");
        tap(R.id.txtActivity);
        ListView list = (ListView) fragment.getView().findViewById(R.id.lstActivities);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Leo", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("liked your moment", ((TextView) row.findViewById(R.id.message)).getText().toString());
        click(list, 0);
        // Opening the entry shows the moment with Leo's like counted.
        assertEquals("1", text(R.id.lblLike));
        String stamp = expireAt(me);
        // The expected text is "Expires at ", the day abbreviation with its trailing space, then
        // HH:mm, for example "Expires at Fri 18:45", in the default locale.
        assertEquals("Expires at " + new SimpleDateFormat("EEE ").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp))
                + stamp.substring(11, 16), text(R.id.lblExpires));
        tap(R.id.layLike);
        // Liking as me adds a second like on the server; it is polled because the request is
        // asynchronous.
        assertTrue(Host.await(() -> post(Constant.get_moments_url, "ent_user_fbid", me, "type", "mine")
                .getJSONArray("moments").getJSONObject(0).getJSONArray("likes").length() == 2, 10000));
    }

    @Test
    public void likeThenUnlike() throws Exception {
        postMoment(me);
        tap(R.id.txtMoment);
        assertTrue(Host.await(() -> gridShows(1), 10000));
        // The first pass likes (isLike and total "1") and the second unlikes ("0"); the detail is
        // reopened each time.
        for (String liked : new String[] {"1", "0"}) {
            openFirstMoment();
            tap(R.id.layLike);
            assertTrue(Host.await(() -> liked.equals(fragment.Momentdatalists.get(0).getIsLike()), 10000));
            assertEquals(liked, fragment.Momentdatalists.get(0).getTotalLike());
        }
    }

    @Test
    public void deleteRemovesTheMoment() throws Exception {
        postMoment(me);
        tap(R.id.txtMoment);
        assertTrue(Host.await(() -> gridShows(1), 10000));
        openFirstMoment();
        tap(R.id.layMore);
        // Delete sits in the more-options panel that layMore opens.
        tap(R.id.LayDeleteMoment);
        assertTrue(Host.await(() -> gridShows(0), 10000));
        // Among the broadcasts with action com.welvelix.new.message, reduce keeps the last one;
        // get() throws if there is none.
        assertEquals("Moment deleted", shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.welvelix.new.message".equals(i.getAction())).reduce((a, b) -> b).get().getStringExtra("Message"));
    }

    @Test
    public void saveWritesThePictureToTheCameraRoll() throws Exception {
        postMoment(me);
        tap(R.id.txtMoment);
        assertTrue(Host.await(() -> gridShows(1), 10000));
        openFirstMoment();
        tap(R.id.layMore);
        // Runs 100 ms of the main looper's delayed work before Save is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(R.id.LaySave);
        // Saved pictures go to the Camera Roll folder on external storage; listFiles gives null if
        // the folder was never made, so the length check would throw.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Camera Roll").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // Saving also hides the options panel.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.LayMoreOption).getVisibility());
    }

    /** Posting goes through Photoedit; back on the main screen the grid shows the new moment. */
    @Test
    public void momentFromTheGalleryShowsInTheGridOnReturn() throws Exception {
        BaseActivity base = (BaseActivity) Host.run(new Intent(app, BaseActivity.class), BaseActivity.class, 10000);
        // The position of "Moments" in side_menu, used as both position and id for the click;
        // indexOf gives -1 if it is absent.
        int moments = Arrays.asList(app.getResources().getStringArray(R.array.side_menu)).indexOf("Moments");
        ((ListView) base.findViewById(R.id.side_menu)).performItemClick(null, moments, moments);
        Host.idle();
        // This fragment is BaseActivity's, and it replaces the one from showMoments, so the
        // helpers now act on it.
        fragment = (MomentsFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(Host.await(() -> gridShows(0), 10000));
        tap(R.id.cameralayout);
        tap(R.id.LayChoosePhoto);
        app.getApplicationInfo().targetSdkVersion = 30; // see photoedit()
        Photoedit photoedit = (Photoedit) Host.run(shadowOf(app).getNextStartedActivity(), Photoedit.class, 10000);
        answer(photoedit, false);
        photoedit.findViewById(R.id.btnPost).performClick();
        assertTrue(Host.await(() -> gridShows(1), 10000));
        // Posting also destroys Photoedit; the grid reload on return is what shows the moment.
        assertTrue(photoedit.isDestroyed());
        assertEquals("Moment created", ShadowToast.getTextOfLatestToast());
    }
}
