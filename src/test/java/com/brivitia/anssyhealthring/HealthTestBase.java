/*
 * Shared helpers for screen tests that drive the app's activities under Robolectric and check what
 * they show or start. main() logs in, builds MainActivity, switches to a tab and then empties the
 * activity's queue of started screens, so later checks see only screens the test itself starts.
 * open() waits for a named screen to appear in that queue and then hands over to next(). The
 * remaining helpers run the main looper with a chosen clock step and read dialogs and RecyclerView
 * lists.
 */
package com.brivitia.anssyhealthring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Helpers of the health-test, report and info tests: the main screen's tabs, screens started later, list rows. */
public abstract class HealthTestBase extends AppTest {
    /**
     * Set by main() to what logIn() returned, so subclasses can use the logged-in user's id.
     */
    protected int userId;

    /** Logs in a new user and opens the main screen on the given tab, dropping the screens it starts itself. */
    protected MainActivity main(int tab) throws Exception {
        userId = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // idle(0) runs the work the tab click posted without moving the clock forward.
        idle(0);
        // getNextStartedActivity removes one intent per call, so this empty loop drops everything
        // queued until it returns null.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** Waits until {@code from} has started the screen (after a network answer), then opens it. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        // peek leaves the intent in the queue for next(). The component check guards against
        // intents without an explicit target, whose getComponent() is null.
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
        });
        return next(from, screen);
    }

    /** Runs the main looper with the clock moved on by {@code ms}. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The message of the latest dialog, once it is shown. */
    protected static String dialogMessage() {
        // Waits for the message view as well as the dialog, so a dialog without a found message
        // view is never read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 0);
    }

    /** Presses a button of the latest (AppCompat) alert dialog. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the work posted by the button's click handler run before the caller asserts.
        idle(0);
    }

    protected static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static RecyclerView list(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    protected static int count(RecyclerView list) {
        // Throws a NullPointerException if the list has no adapter yet, so call it after the list
        // is known to be set up.
        return list.getAdapter().getItemCount();
    }
}
