/*
 * Covers the splash screen's first-launch privacy dialog and what happens next. Agreeing stores
 * "firstRead", finishes the splash and opens login. Later launches wait out a three-second clock
 * step and go to login or main, depending on whether a user is logged in. Declining calls
 * System.exit, which is caught with a temporary SecurityManager. The two linked titles inside the
 * dialog text, and the two rows of the settings screen, open the web screen with matching titles.
 * privacyDialog() builds a fresh splash screen each time and stores it in flash, so every
 * assertion on flash refers to the latest launch.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.view.flash.FlashActivity;
import com.brivitia.anssyhealthring.view.login.LoginActivity;
import com.brivitia.anssyhealthring.view.setting.SettingActivity;
import com.brivitia.anssyhealthring.view.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

public class LaunchTest extends AppTest {

    /**
     * The most recently built splash screen, replaced on each launch.
     */
    private FlashActivity flash;

    private Dialog privacyDialog() {
        flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Throws a NullPointerException if the launch showed no dialog at all.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstLaunchAgreeGoesToLogInThenLaterLaunchesFollowAutoLogin() throws Exception {
        Dialog dialog = privacyDialog();
        dialog.findViewById(R.id.agree_btn).performClick();
        assertTrue(SharedPreferenceUtils.getBoolean(context, "firstRead"));
        assertTrue(flash.isFinishing());
        next(flash, LoginActivity.class);

        flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // With "firstRead" already set, no dialog appears; moving the clock three seconds lets the
        // splash's delayed routing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(flash, LoginActivity.class);
        assertTrue(flash.isFinishing());

        // After logIn() the same three-second launch must route to MainActivity instead of login.
        logIn();
        flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(flash, MainActivity.class);
    }

    @Test
    public void declineEndsTheAppAndAsksAgainNextTime() {
        Dialog dialog = privacyDialog();
        int[] status = {-1};
        // checkExit records the exit status and throws, so System.exit returns control to the test
        // instead of stopping the JVM. The empty checkPermission lets every other check pass while
        // this manager is installed.
        SecurityManager manager = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        };
        System.setSecurityManager(manager);
        try {
            // The click is expected to end in System.exit, which arrives here as the
            // SecurityException thrown by checkExit.
            dialog.findViewById(R.id.disagree_btn).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Runs in finally so the manager is removed even if the click throws something
            // unexpected; otherwise every later exit check would be intercepted.
            System.setSecurityManager(null);
        }
        // status starts at -1, so reading 0 proves System.exit(0) was actually called.
        assertEquals(0, status[0]);
        assertTrue(flash.isFinishing());
        assertFalse(SharedPreferenceUtils.getBoolean(context, "firstRead"));
        // A new launch after declining still has "firstRead" false, so the dialog must show again.
        assertTrue(privacyDialog().isShowing());
    }

    @Test
    public void agreementAndPolicyOpenFromTheDialogAndFromSettings() {
        Dialog dialog = privacyDialog();
        TextView privacy = dialog.findViewById(R.id.privacy_tv);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"《用户协议》", "《隐私政策》"};
        for (ClickableSpan span : spans) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertTrue(linked, linked.equals(titles[0]) || linked.equals(titles[1]));
            span.onClick(privacy);
            // substring(1, 5) drops the brackets: "《用户协议》" has six characters, and indices 1 to 4
            // are the four-character title.
            assertEquals(linked.substring(1, 5), title(next(flash, WebActivity.class)));
        }
        // Checked after the loop because the loop alone passes when no spans are found.
        assertEquals(2, spans.length);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.agree_layout).performClick();
        assertEquals("用户协议", title(next(setting, WebActivity.class)));
        setting.findViewById(R.id.private_layout).performClick();
        assertEquals("隐私政策", title(next(setting, WebActivity.class)));
    }

    /**
     * Reads the web screen's title_tv, which both the dialog links and the settings rows are
     * compared against.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }
}
