package com.melletix.melletix.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.melletix.Host;
import com.melletix.melletix.utility.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The second copy of the queue (the appcore copy is tested in com.midetec.appcore.api): form and JSON
 * params, PUT and DELETE, order with priority first, a call with no type, a cached GET, stopCalls, a
 * failing URL with and without network.
 */
@RunWith(RobolectricTestRunner.class)
public class APICallManagerTest {
    static final List<String> log = new ArrayList<>();
    static final Map<String, String> responses = new HashMap<>();

    static class Rec implements APIListener {
        final String name, base;
        Rec(String name) { this(name, Constant.login_url.replace("login", "")); }
        Rec(String name, String base) { this.name = name; this.base = base; }
        public String getBaseURL() { return base; }
        public void notifyFail(String message) { log.add(name + " failed"); }
        public void notifySuccess(String result) { log.add(name); responses.put(name, result); }
        public void notifyNoInternet() { log.add(name + " offline"); }
    }

    /** An activity whose calls fail. */
    public static class Screen extends Activity implements APIListener {
        public String getBaseURL() { return "http://localhost:1/"; }
        public void notifyFail(String message) { log.add("screen failed"); }
        public void notifySuccess(String result) { log.add("screen"); }
        public void notifyNoInternet() { log.add("screen offline"); }
    }

    void await(int calls) throws Exception {
        assertTrue("answered: " + log, Host.await(() -> log.size() >= calls, 10000));
    }

    @Before
    public void emptyQueue() {
        log.clear();
        responses.clear();
        APICallManager.manager.stopCalls();
        APICallManager.manager.clearCache();
    }

    @Test
    public void formParamsInOrderPriorityFirstThenFailures() throws Exception {
        String me = "mx" + System.nanoTime();
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m.jpg");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        new APICallBuilder("login").addParam(new APIParam("ent_user_fbid", me)).addParam(new APIParam("ent_age", 41)).post(new Rec("login"));
        APICallManager.manager.addCall(new APICallBuilder("get_profile"));
        new APICallBuilder("create_moment").addParam(new APIParam("ent_user_fbid", me))
                .addParam(new APIParam("message", "hi")).addParam(new APIParam("file", pic, 0)).post(new Rec("moment"));
        new APICallBuilder("get_moments").addParam(new APIParam("ent_user_fbid", me)).setPriority().post(new Rec("before"));
        await(3);
        new APICallBuilder("get_moments").addParam(new APIParam("ent_user_fbid", me)).post(new Rec("after"));
        await(4);
        assertEquals(asList("login", "before", "moment", "after"), log);
        assertEquals("41", new JSONObject(responses.get("login")).getString("age"));
        assertEquals(0, new JSONObject(responses.get("before")).getJSONArray("moments").length());
        assertEquals("hi", new JSONObject(responses.get("after")).getJSONArray("moments").getJSONObject(0).getString("message"));

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        new APICallBuilder("state").get(screen);
        await(5);
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new APICallBuilder("state").get(screen);
        await(6);
        assertEquals(asList("screen failed", "screen offline"), log.subList(4, 6));
    }

    @Test
    public void jsonBodyPutDeleteThenACachedGet() throws Exception {
        APIParam me = new APIParam("ent_user_fbid", "mxj" + System.nanoTime());
        new APICallBuilder("login").addParam(me).addParam(new APIParam("ent_age", 33)).setBody().post(new Rec("json"));
        new APICallBuilder("update_setting").addParam(me).addParam(new APIParam("notification_messages", 0)).put(new Rec("put"));
        new APICallBuilder("get_setting").addParam(me).post(new Rec("settings"));
        new APICallBuilder("delete_account").addParam(me).delete(new Rec("delete"));
        new APICallBuilder("get_profile").addParam(me).post(new Rec("gone"));
        await(5);
        assertEquals("33", new JSONObject(responses.get("json")).getString("age"));
        assertEquals("0", new JSONObject(responses.get("settings")).getJSONObject("setting").getString("notification_messages"));
        assertEquals("Account deleted", new JSONObject(responses.get("delete")).getString("errMsg"));
        assertEquals("Unknown user", new JSONObject(responses.get("gone")).getString("errMsg"));

        new APICallBuilder("state").setCacheable().get(new Rec("first"));
        await(6);
        new APICallBuilder("state").setCacheable().get(new Rec("cached", "http://localhost:1/"));
        APICallManager.manager.clearCache();
        new APICallBuilder("state").setCacheable().get(new Rec("after clear", "http://localhost:1/"));
        await(8);
        assertEquals(asList("json", "put", "settings", "delete", "gone", "first", "cached", "after clear failed"), log);
        assertEquals(responses.get("first"), responses.get("cached"));
    }

    @Test
    public void stopCallsDropsAllButGuardedCalls() throws Exception {
        new APICallBuilder("state").get(new Rec("running"));
        new APICallBuilder("state").setGuarded().get(new Rec("guarded"));
        new APICallBuilder("state").get(new Rec("queued"));
        APICallManager.manager.stopCalls();
        new APICallBuilder("state").get(new Rec("after stop"));
        await(2);
        assertEquals(asList("guarded", "after stop"), log);
    }
}
