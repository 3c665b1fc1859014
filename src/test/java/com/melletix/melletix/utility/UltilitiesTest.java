/*
 * Checks that UltilitiesDate splits the time since a stamp into whole days and leftover hours, and
 * that makeHttpRequest returns null when the request cannot be made.
 */
package com.melletix.melletix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UltilitiesTest {

    /** "active N-d H-Hour ago" on a profile: whole days and the hours left over since lastActive. */
    @Test
    public void activeAgoCountsDaysAndHoursSinceTheStamp() {
        // Now minus (2*24+5) hours, which is 190,800,000 ms, and one more minute: 53 hours and a
        // minute back, or 2 days and 5 hours.
        String stamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - (2 * 24 + 5) * 3600000L - 60000));
        UltilitiesDate ago = new UltilitiesDate(stamp);
        assertEquals(2, ago.getDays());
        assertEquals(5, ago.getHours());
        // A null stamp gives 0 days rather than an exception.
        assertEquals(0, new UltilitiesDate(null).getDays());
    }

    @Test
    public void aFailedRequestGivesNull() {
        // Nothing listens on port 1 of the local host, so the connection is refused.
        assertNull(new Ultilities().makeHttpRequest("http://127.0.0.1:1/none", "POST",
                new Ultilities().getUserLikedParameter(new String[] { "1" })));
    }
}
