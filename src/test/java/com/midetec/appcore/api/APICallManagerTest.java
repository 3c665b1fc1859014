/*
 * Drives APICallManager.manager, a single static queue, against the backend at R.string.api_base,
 * and against a local HttpServer for the query test. Rec logs each answer by name and keeps
 * success bodies in responses, and Screen makes an ACSuperActivity the listener. Before each test,
 * emptyQueue stops all calls and clears the cache, so no call or reply from an earlier test
 * reaches this test's log. Each test waits for a count of answers before comparing the order of
 * the log.
 */
package com.midetec.appcore.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import com.melletix.Host;
import com.midetec.appcore.R;
import com.midetec.appcore.activities.ACSuperActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The queue against the stand-in backend (stubs/backend.py) at R.string.api_base. */
@RunWith(RobolectricTestRunner.class)
public class APICallManagerTest {
    /**
     * Nothing listens on port 1 of localhost, so a call with this base fails unless it is answered
     * without a request.
     */
    static final String FAILING = "http://localhost:1/";
    final List<String> log = new ArrayList<>();
    final Map<String, String> responses = new HashMap<>();

    /** Logs which call answered and how. */
    class Rec implements APIListener {
        final String name, base;
        /**
         * The default base is the api_base string resource.
         */
        Rec(String name) { this(name, RuntimeEnvironment.getApplication().getString(R.string.api_base)); }
        Rec(String name, String base) { this.name = name; this.base = base; }
        public void notifySuccess(String response) { log.add(name); responses.put(name, response); }
        public void notifyFail(String error) { log.add(name + " failed"); }
        public void notifyNoInternet() { log.add(name + " offline"); }
        public String getBaseURL() { return base; }
    }

    /** An activity as listener: its base URL is the api_base string of ACSuperActivity unless set. */
    public static class Screen extends ACSuperActivity {
        List<String> log;
        String base;
        @Override public void notifySuccess(String response) { log.add("screen"); }
        @Override public void notifyNoInternet() { log.add("screen offline"); }
        /**
         * With no base set, the activity's own getBaseURL is used.
         */
        @Override public String getBaseURL() { return base == null ? super.getBaseURL() : base; }
    }

    void await(int calls) throws Exception {
        assertTrue("answered: " + log, Host.await(() -> log.size() >= calls, 10000));
    }

    @Before
    public void emptyQueue() {
        APICallManager.manager.stopCalls();
        APICallManager.manager.clearCache();
    }

    @Test
    public void formParamsGoOutInOrderPriorityFirst() throws Exception {
        // A new fbid each run, so the backend sees a new user.
        String me = "ac" + System.nanoTime();
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.PNG"), big = new File(pic.getParent(), "big.jpg");
        // A file with a PNG signature and an upper-case extension, next to a 1 MiB (1 << 20 bytes)
        // file of zeros, both under the app's files directory.
        Files.write(pic.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        byte[] large = new byte[1 << 20];
        Files.write(big.toPath(), large);
        new APICallBuilder("login").addParam(new APIParam("ent_user_fbid", me))
                .addParam(new APIParam("ent_first_name", "Ann")).addParam(new APIParam("ent_age", 30)).post(new Rec("login"));
        new APICallBuilder("upload_image").addParam(new APIParam("ent_user_fbid", me))
                .addParam(new APIParam("file", pic, 0)).addParam(new APIParam("big", big, 1)).post(new Rec("upload"));
        // setPriority puts this call ahead of the upload that is still waiting. Login was already
        // sent, so the order is login, profile, upload.
        new APICallBuilder("get_profile").addParam(new APIParam("ent_user_fbid", me)).setPriority().post(new Rec("profile"));
        await(3);
        assertEquals(asList("login", "profile", "upload"), log);
        JSONObject profile = new JSONObject(responses.get("profile"));
        assertEquals("Ann 30", profile.getString("firstName") + " " + profile.getString("age"));
        // The URL named in the upload reply serves back exactly the bytes of pic.
        try (InputStream uploaded = new URL(new JSONObject(responses.get("upload")).getString("url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(pic.toPath()), uploaded.readAllBytes());
        }
        assertArrayEquals("resizing leaves the user's file as it was", large, Files.readAllBytes(big.toPath()));
    }

    @Test
    public void jsonBodyPutAndDeleteWithParamsReachTheBackend() throws Exception {
        APIParam me = new APIParam("ent_user_fbid", "acj" + System.nanoTime());
        // setBody sends the params as a JSON body, and the reply's age of "25" shows they arrived.
        new APICallBuilder("login").addParam(me).addParam(new APIParam("ent_age", 25)).setBody().post(new Rec("json"));
        new APICallBuilder("update_setting").addParam(me).addParam(new APIParam("notification_messages", 0)).put(new Rec("put"));
        new APICallBuilder("get_setting").addParam(me).post(new Rec("settings"));
        new APICallBuilder("delete_account").addParam(me).delete(new Rec("delete"));
        // Asked after delete_account, the profile reply carries errMsg "Unknown user" yet still
        // reaches notifySuccess, so it is logged as "gone", not "gone failed".
        new APICallBuilder("get_profile").addParam(me).post(new Rec("gone"));
        await(5);
        // Each call answers in the order it was queued.
        assertEquals(asList("json", "put", "settings", "delete", "gone"), log);
        assertEquals("25", new JSONObject(responses.get("json")).getString("age"));
        assertEquals("0", new JSONObject(responses.get("settings")).getJSONObject("setting").getString("notification_messages"));
        assertEquals("Account deleted", new JSONObject(responses.get("delete")).getString("errMsg"));
        assertEquals("Unknown user", new JSONObject(responses.get("gone")).getString("errMsg"));
    }

    @Test
    public void cachedGetIsAnsweredWithoutARequestUntilTheCacheIsCleared() throws Exception {
        new APICallBuilder("state").setCacheable().get(new Rec("first"));
        await(1);
        // Answered from the cache with the first reply, even though its base would fail.
        new APICallBuilder("state").setCacheable().get(new Rec("cached", FAILING));
        APICallManager.manager.clearCache();
        // After clearCache the request goes out to the failing base.
        new APICallBuilder("state").setCacheable().get(new Rec("after clear", FAILING));
        // An error status reaches notifyFail.
        new APICallBuilder("missing").setCacheable().get(new Rec("error status"));
        await(4);
        assertEquals(asList("first", "cached", "after clear failed", "error status failed"), log);
        assertEquals(responses.get("first"), responses.get("cached"));
        assertTrue(responses.get("first").contains("\"reports\""));
    }

    @Test
    public void getSendsItsParamsInTheQuery() throws Exception {
        // Port 0 lets the system choose a free port. The handler writes back the raw query, or
        // "null" when there is none.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", x -> {
            byte[] query = String.valueOf(x.getRequestURI().getRawQuery()).getBytes();
            x.sendResponseHeaders(200, query.length);
            x.getResponseBody().write(query);
            x.close();
        });
        echo.start();
        new APICallBuilder("find").addParam(new APIParam("name", "Ann B")).addParam(new APIParam("age", 30))
                .get(new Rec("get", "http://127.0.0.1:" + echo.getAddress().getPort() + "/"));
        await(1);
        echo.stop(0);
        // The params arrive in the order added, with the space encoded as %20.
        assertEquals("name=Ann%20B&age=30", responses.get("get"));
    }

    @Test
    public void stopCallsDropsAllButGuardedCallsAndGoesOnWithThose() throws Exception {
        new APICallBuilder("state").get(new Rec("running"));
        new APICallBuilder("state").setGuarded().get(new Rec("guarded"));
        new APICallBuilder("state").get(new Rec("queued"));
        // Drops "running" and "queued" without an answer, so only the guarded call and later ones
        // reach the log.
        APICallManager.manager.stopCalls();
        await(1);
        new APICallBuilder("state").get(new Rec("after stop"));
        await(2);
        assertEquals(asList("guarded", "after stop"), log);
    }

    @Test
    public void callWithNoTypeIsDroppedAndNoNetworkIsReported() throws Exception {
        // The activity's log is pointed at the test log, so its answers are counted too.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.log = log;
        new APICallBuilder("state").get(new Rec("running"));
        // A builder never sent with get or post has no type. It is dropped, and the screen's call
        // after it is still answered.
        APICallManager.manager.addCall(new APICallBuilder("state"));
        new APICallBuilder("state").get(screen);
        await(2);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call reports notifyNoInternet. Because the base also fails, a
        // request sent anyway could not succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.base = FAILING;
        new APICallBuilder("state").get(screen);
        await(3);
        assertEquals(asList("running", "screen", "screen offline"), log);
    }
}
