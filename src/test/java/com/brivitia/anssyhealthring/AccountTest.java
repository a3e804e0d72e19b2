/*
 * Robolectric tests that drive LoginActivity, MainActivity and SettingActivity through their
 * views. One test registers with a sent code, logs out, then logs back in. Another checks that
 * refused login and register attempts leave the screen open. A third checks the cache size shown
 * and cleared in settings. enter and register fill the login fields and click a button, and
 * settings() reaches SettingActivity through the "my" tab.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.view.login.LoginActivity;
import com.brivitia.anssyhealthring.view.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class AccountTest extends AppTest {

    /**
     * Builds a fresh LoginActivity on each call, fills all three fields and clicks the given
     * button, so one helper covers login, send-code and register.
     */
    private LoginActivity enter(String mobile, String password, String code, int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((EditText) login.findViewById(R.id.code_et)).setText(code);
        login.findViewById(button).performClick();
        return login;
    }

    private static void register(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.code_et)).setText(code);
        login.findViewById(R.id.register_tv).performClick();
    }

    private SettingActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_rb).performClick();
        // Idles the main looper so the tab switch settles before the settings row is clicked.
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.setting_layout).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void registerLogOutAndLogIn() throws Exception {
        String mobile = newMobile();
        LoginActivity login = enter(mobile, "pw2024", "", R.id.code_tv);
        waitToast("验证码已发送");
        // Appending "0" makes the code wrong, so "1234" becomes "12340", and the screen must stay
        // open.
        register(login, codeSentTo(mobile) + "0");
        waitToast("验证码错误");
        assertFalse(login.isFinishing());
        register(login, codeSentTo(mobile));
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        // The id from a direct login call must equal the userId the app stored.
        int id = call("login/login?mobile=" + mobile + "&password=pw2024").getAsJsonObject("data").get("id").getAsInt();
        assertEquals(id, SharedPreferenceUtils.getInt(context, "userId"));
        assertEquals(mobile, SharedPreferenceUtils.getString(context, "phone"));

        SettingActivity setting = settings();
        setting.findViewById(R.id.out_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(setting.getMainLooper()).idle();
        assertFalse(SharedPreferenceUtils.getBoolean(context, "autoLogin"));
        assertTrue(setting.isFinishing());
        next(setting, LoginActivity.class);

        // Clears userId so the later assertEquals proves the login stored it again.
        SharedPreferenceUtils.saveInt(context, "userId", 0);
        login = enter(mobile, "pw2024", "", R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(id, SharedPreferenceUtils.getInt(context, "userId"));
        assertTrue(SharedPreferenceUtils.getBoolean(context, "autoLogin"));
        next(login, MainActivity.class);
    }

    @Test
    public void refusedLogInsStayOnTheScreen() throws Exception {
        String mobile = newMobile();
        call("login/register?mobile=" + mobile + "&password=right1&platform=1");
        call("login/sendCode?mobile=" + mobile);
        // Each row holds the mobile, password, code and expected toast, and pairs by index with
        // the buttons below. Row four sends a code with no mobile, and the last row uses a correct
        // code for an already registered number.
        String[][] tries = {{"", "right1", "", "请输入手机号"}, {mobile, "", "", "请输入密码"}, {mobile, "wrong1", "", "密码错误"},
                {"", "", "", "请输入手机号"}, {mobile, "right1", "", "请输入验证码"}, {mobile, "right1", codeSentTo(mobile), "该手机号已注册"}};
        int[] buttons = {R.id.login_btn, R.id.login_btn, R.id.login_btn, R.id.code_tv, R.id.register_tv, R.id.register_tv};
        for (int i = 0; i < tries.length; i++) {
            String[] t = tries[i];
            Activity login = enter(t[0], t[1], t[2], buttons[i]);
            waitToast(t[3]);
            assertFalse(login.isFinishing());
            // A refused attempt starts no activity.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        assertFalse(SharedPreferenceUtils.getBoolean(context, "autoLogin"));
    }

    @Test
    public void settingsShowAndClearTheCache() throws Exception {
        logIn();
        File one = new File(context.getCacheDir(), "one.tmp");
        File two = new File(context.getExternalCacheDir(), "sub/two.tmp");
        two.getParentFile().mkdirs();
        Files.write(one.toPath(), new byte[1000]);
        Files.write(two.toPath(), new byte[1100]);
        SettingActivity setting = settings();
        TextView size = setting.findViewById(R.id.store_tv);
        // 1000 + 1100 = 2100 bytes, and 2100 / 1024 ≈ 2.05 KB. The size counts both the internal
        // cache and a subfolder of the external cache.
        assertEquals("2.05KB", size.getText().toString());
        setting.findViewById(R.id.store_layout).performClick();
        waitToast("清理成功");
        assertEquals("0B", size.getText().toString());
        assertFalse(one.exists() || two.exists());
    }
}
