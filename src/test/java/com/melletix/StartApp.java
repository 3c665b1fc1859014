package com.melletix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the manifest's launcher activity in Robolectric, follows each
 * activity and service it starts in turn (Host), taps the views that the system property start.tap names
 * (ids, comma-separated) where they show, as often as start.runs says (a second start is a returning
 * user's), then prints the text that the last screen shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity shown = null;
        Host.trace = true;
        for (int start = Integer.getInteger("start.runs", 1); start > 0; start--) {
            shown = Host.run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, 20000);
            for (String tap : System.getProperty("start.tap", "").split(",")) {
                View view = shown.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                if (view != null) {
                    System.out.println("== " + shown.getClass().getName() + ", tap " + tap);
                    view.performClick();
                    shown = Host.run(shadowOf(app).getNextStartedActivity(), null, 20000);
                }
            }
        }
        System.out.println("== " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
