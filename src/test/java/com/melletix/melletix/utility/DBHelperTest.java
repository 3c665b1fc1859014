package com.melletix.melletix.utility;

import static org.junit.Assert.assertEquals;

import com.melletix.androidpushnotifications.ChatMessageList1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private static String roundTrip(DBHelper db) {
        ChatMessageList1 m = new ChatMessageList1();
        m.setStatus(1);
        m.setFbid("tinderclone_100000000000002");
        m.setStrMessage("hello");
        int id = db.addMsgData(m);
        ArrayList<ChatMessageList1> got = db.getmessages("tinderclone_100000000000002");
        db.deleteMessages("" + id);
        return got.size() + " " + got.get(0).getId().equals("" + id) + " " + got.get(0).getStrSender() + " "
                + got.get(0).getStrMessage() + " " + db.getmessages("tinderclone_100000000000002").size();
    }

    @Test
    public void messagesAreStoredReadAsSentAndDeleted() {
        assertEquals("1 true true hello 0", roundTrip(new DBHelper(RuntimeEnvironment.getApplication())));
    }
}
