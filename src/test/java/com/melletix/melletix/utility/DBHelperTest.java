package com.melletix.melletix.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melletix.androidpushnotifications.ChatMessageList1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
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
    public void messagesTableIsCreatedAndShippedInTheAsset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1 true true hello 0", roundTrip(new DBHelper(app)));

        // The copy of assets/db/voting.db that LoginActivity.loadDB puts where DBHelper opens it.
        app.deleteDatabase("voting.db");
        InputStream in = app.getAssets().open("db/voting.db");
        FileOutputStream out = new FileOutputStream(app.getDatabasePath("voting.db"));
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        out.close();
        assertEquals("1 true true hello 0", roundTrip(new DBHelper(app)));
    }
}
