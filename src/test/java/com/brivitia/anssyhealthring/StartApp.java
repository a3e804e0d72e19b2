/*
 * Runs the app's start inside a JVM test. The launcher is set up, and the one activity it starts,
 * if any, is built from the recorded intent. Whichever window is then on top is walked for its
 * visible texts and drawn into a PNG, with a showing dialog taking the place of the activity.
 */
package com.brivitia.anssyhealthring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitia.anssyhealthring.view.flash.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: runs the launcher in its host, Robolectric, with the server replacement on this machine,
 * moves the clock past the splash delay, prints the texts of the screen it reaches and saves it as
 * target/start/screen.png. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity, so it is listening from the first screen on; the finally
        // block stops it even when a later step throws.
        StubServer server = StubServer.start(18686);
        try {
            Activity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            // Robolectric only records the intent passed to startActivity, so the next screen is
            // built by hand with that same intent, extras included; only this one hop is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Runs the tasks that the second screen posted during setup and that are already
                // due, without moving the clock.
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, so it wins only while it is showing.
            View screen = dialog != null && dialog.isShowing()
                    ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("Screen reached: " + activity.getClass().getSimpleName()
                    + (screen == activity.getWindow().getDecorView() ? "" : " (dialog)"));
            printTexts(screen);
            // The w360dp-h640dp-xhdpi qualifiers give density 2, so a full-screen decor view is
            // 720 by 1280 pixels; createBitmap throws for a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/start/screen.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first, parents before children; an invisible or gone view hides its whole
     * subtree, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
