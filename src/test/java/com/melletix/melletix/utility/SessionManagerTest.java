package com.melletix.melletix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void storedValuesOutliveTheInstanceUntilLogout() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("", new SessionManager(app).getFacebookId());
        assertEquals("Km", new SessionManager(app).getDistaceUnit());

        SessionManager session = new SessionManager(app);
        session.setFacebookId("100");
        session.setUserToken("token");
        session.setMatchedUserFacebookId("200");
        SessionManager later = new SessionManager(app);
        assertEquals("100", later.getFacebookId());
        assertEquals("token", later.getUserToken());
        assertEquals("200", later.getMatchedUserFacebookId());

        later.logoutUser();
        assertEquals("", new SessionManager(app).getFacebookId());
        assertEquals("", new SessionManager(app).getMatchedUserFacebookId());
        assertFalse(new SessionManager(app).isFirstScreen());
    }
}
