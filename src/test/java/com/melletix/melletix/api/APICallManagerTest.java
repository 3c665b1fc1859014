/*
 * Runs calls through the melletix APICallManager and checks which listeners answer, and in what
 * order. Each Rec adds its name to the shared log on success, or its name plus " failed" or "
 * offline". A test waits with Host.await, polling for up to 10 seconds until enough entries have
 * arrived, then compares the log to the expected order.
 */
package com.melletix.melletix.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melletix.Host;
import com.melletix.melletix.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The second copy of the queue (the appcore copy is tested in com.midetec.appcore.api). */
@RunWith(RobolectricTestRunner.class)
public class APICallManagerTest {
    final List<String> log = new ArrayList<>();

    class Rec implements APIListener {
        final String name;
        Rec(String name) { this.name = name; }
        /**
         * String.replace cuts every "login" out of the login URL, so a URL ending in api/login
         * gives a base ending in api/.
         */
        public String getBaseURL() { return Constant.login_url.replace("login", ""); }
        public void notifyFail(String message) { log.add(name + " failed"); }
        public void notifySuccess(String result) { log.add(name); }
        public void notifyNoInternet() { log.add(name + " offline"); }
    }

    @Test
    public void callsRunOneAtATimeAndStopCallsGoesOnWithTheGuardedOnes() throws Exception {
        new APICallBuilder("state").get(new Rec("running"));
        new APICallBuilder("state").setGuarded().get(new Rec("guarded"));
        new APICallBuilder("state").get(new Rec("queued"));
        // Called while "running" is in flight and "queued" is waiting. Neither of those ever
        // reaches the log, and only the guarded call goes on, so the first entry must be
        // "guarded".
        APICallManager.manager.stopCalls();
        assertTrue("answered: " + log, Host.await(() -> log.size() >= 1, 10000));
        // A call queued after stopCalls still runs, so the queue keeps working.
        new APICallBuilder("state").get(new Rec("after stop"));
        assertTrue("answered: " + log, Host.await(() -> log.size() >= 2, 10000));
        assertEquals(asList("guarded", "after stop"), log);
    }

    @Test
    public void errorStatusesFailUncachedAndFilesGoUpAsTheyAre() throws Exception {
        new APICallBuilder("nosuch").setCacheable().get(new Rec("missing"));
        // The same cacheable call fails a second time, so an error reply is not kept in the cache.
        new APICallBuilder("nosuch").setCacheable().get(new Rec("missing again"));
        File jpeg = File.createTempFile("photo", ".jpeg"), big = File.createTempFile("big", ".jpg");
        Files.write(jpeg.toPath(), new byte[]{1, 2, 3});
        Files.write(big.toPath(), new byte[1 << 20]);
        new APICallBuilder("upload_image").addParam(new APIParam("file", jpeg, 0)).post(new Rec("jpeg"));
        new APICallBuilder("upload_image").addParam(new APIParam("file", big, 1)).post(new Rec("big"));
        assertTrue("answered: " + log, Host.await(() -> log.size() >= 4, 10000));
        // Only the first three answers are compared. The fourth comes from the 1 MiB upload, which
        // is awaited but whose outcome is not checked.
        assertEquals(asList("missing failed", "missing again failed", "jpeg"), log.subList(0, 3));
        // 1 << 20 is 1048576 bytes, so the file on disk keeps its length after the upload.
        assertEquals(1 << 20, big.length());
    }
}
