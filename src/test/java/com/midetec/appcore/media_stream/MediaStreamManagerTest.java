/*
 * Checks MediaStreamManager.manager, one request queue for the process. Each addRequest puts a
 * loading view into the picture's parent until the load ends. A failed load shows the error
 * drawable it was given, and clearing removes a pending request's loading view at once.
 */
package com.midetec.appcore.media_stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melletix.Host;
import com.melletix.melletix.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamManagerTest {
    @Test
    public void loadsPicturesInTurnAndShowsTheErrorPictureOnFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RelativeLayout parent = new RelativeLayout(context);
        ImageView picture = new ImageView(context), broken = new ImageView(context);
        picture.setId(1);
        broken.setId(2);
        parent.addView(picture);
        parent.addView(broken);
        // The queue is one for the process: a request that an earlier test left in flight would hold it.
        MediaStreamManager.manager.clearRequests();
        MediaStreamManager.manager.addRequest(picture, Constant.defaultImageUrl);
        MediaStreamManager.manager.clearRequests();
        assertEquals("clearing takes the loading view away", 2, parent.getChildCount());
        MediaStreamManager.manager.addRequest(picture, Constant.defaultImageUrl);
        MediaStreamManager.manager.addRequest(broken, "http://localhost:1/none.png", android.R.drawable.ic_delete);
        // Two pictures plus one loading view each gives 4 children.
        assertEquals("a loading view over each picture", 4, parent.getChildCount());
        // The count is back to 2 once both loads end, whether they succeed or fail.
        assertTrue(Host.await(() -> parent.getChildCount() == 2, 10000));
        assertEquals("a view not laid out keeps the picture's size", 64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The unreachable URL gets the error resource passed as the third argument.
        assertEquals(android.R.drawable.ic_delete, shadowOf(broken.getDrawable()).getCreatedFromResId());
    }
}
