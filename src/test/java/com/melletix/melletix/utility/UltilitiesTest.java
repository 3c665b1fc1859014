package com.melletix.melletix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class UltilitiesTest {

    private static String form(List<NameValuePair> pairs) {
        StringBuilder s = new StringBuilder();
        for (NameValuePair p : pairs) {
            s.append(s.length() > 0 ? "&" : "").append(p.getName()).append('=').append(p.getValue());
        }
        return s.toString();
    }

    /** "active N-d H-Hour ago" on a profile: whole days and the hours left over since lastActive. */
    @Test
    public void activeAgoCountsDaysAndHoursSinceTheStamp() {
        String stamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - (2 * 24 + 5) * 3600000L - 60000));
        UltilitiesDate ago = new UltilitiesDate(stamp);
        assertEquals(2, ago.getDays());
        assertEquals(5, ago.getHours());
        assertEquals(0, new UltilitiesDate(null).getDays());
    }

    /** The names the backend reads for each call. */
    @Test
    public void parameterBuildersNameTheFieldsInTheGivenOrder() {
        Ultilities u = new Ultilities();
        assertEquals("ent_user_fbid=1&ent_invitee_fbid=2&ent_user_action=1",
                form(u.getInviteActionParameter(new String[] { "1", "2", "1" })));
        assertEquals("ent_user_fbid=1&ent_reported_fbid=2", form(u.getReportActionParameter(new String[] { "1", "2" })));
        assertEquals("ent_user_fbid=2", form(u.getUserProfileParameter(new String[] { "2" })));
        assertEquals("ent_user_fbid=1", form(u.getUserLikedParameter(new String[] { "1" })));
        assertEquals("ent_user_fbid=1", form(u.getDeleteUserAccountParameter(new String[] { "1" })));
    }

    @Test
    public void aFailedRequestGivesNull() {
        assertNull(new Ultilities().makeHttpRequest("http://127.0.0.1:1/none", "POST",
                new Ultilities().getUserLikedParameter(new String[] { "1" })));
    }
}
