package com.welvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melletix.Host;
import com.melletix.R;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest {
    private final ChatPair pair = new ChatPair();

    @After
    public void close() throws Exception {
        pair.close();
    }

    @Test
    public void singleChatOpensTheChatScreen() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.activity_choice_singlechat).performClick();
        assertEquals(ChatSingleActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutDisconnectsClearsTheChatSetupAndGoesToLogin() throws Exception {
        pair.loginApp();
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        Constants.getPrefEdit(choice).putBoolean("preferences_setup_single", true).putString("preferences_single_friend", "tinderclone_x").commit();
        choice.findViewById(R.id.activity_choice_logout).performClick();
        assertTrue(Host.await(() -> XmppService.getConnection() == null, 10000));
        assertFalse(Constants.getBoolean(choice, "preferences_logged_in", true));
        assertFalse(Constants.getBoolean(choice, "preferences_setup_single", true));
        assertNull(Constants.getString(choice, "preferences_single_friend"));
        assertTrue(ChatApplication.singleChat.isEmpty());
        assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choice.isFinishing());
    }
}
