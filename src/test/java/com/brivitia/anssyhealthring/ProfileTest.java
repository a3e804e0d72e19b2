/*
 * Tests the profile form against the backend. A new user is sent to the form. Saved values are
 * then read back through login/getUserInfo and checked in both tab headers, the QR card dialog and
 * a reopened form. Save checks missing fields one at a time in a fixed order, and an empty
 * nickname is left out of what is stored. An unknown user id gets the server's message and no
 * form. The helpers drive widgets directly: the sex dialog, a three-wheel date picker, EditTexts
 * and the save button found by its text.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.view.userformation.UserFormationActivity;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class ProfileTest extends AppTest {

    /**
     * The form counts as loaded once phone_tv has text, so later reads see the server's values and
     * not blanks.
     */
    private static UserFormationActivity loaded(UserFormationActivity form) {
        waitFor(() -> text(form, R.id.phone_tv).length() > 0);
        return form;
    }

    private static void sex(Activity form, int choice) {
        form.findViewById(R.id.sex_tv).performClick();
        // choice is the id of an option view inside the sex dialog, such as R.id.woman_tv or
        // R.id.man_tv.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    private static void birthday(Activity form, int... ymd) {
        form.findViewById(R.id.birth_tv).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds three NumberPickers in year, month, day order. The month is
        // numbered from 1: (1990, 5, 20) is stored as "1990-05-20".
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(ymd[i]);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the caller saves or asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static void save(Activity form) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the save button by its text "保存" and clicks the first match; get(0) throws if no
        // view has that text.
        form.getWindow().getDecorView().findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private JsonObject user() throws Exception {
        // Uses the userId saved in preferences, the same id the app itself reads.
        return call("login/getUserInfo?userId=" + SharedPreferenceUtils.getInt(context, "userId")).getAsJsonObject("data");
    }

    @Test
    public void newUserIsSentToCompleteTheProfileThenBothHeadersShowIt() throws Exception {
        logIn();
        String mobile = SharedPreferenceUtils.getString(context, "phone");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitToast("请先完善信息");
        main.findViewById(R.id.home_rb).performClick();
        // Visiting both tabs makes both fragments build their views, so their header fields can be
        // read below.
        main.findViewById(R.id.my_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.mHomeFrag.getView(), my = main.mMyFrag.getView();
        // Masks digits 3 to 6. For 13812345678 this gives 138****5678, and it assumes at least 7
        // characters.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), ((TextView) my.findViewById(R.id.phone_tv)).getText());

        // MainActivity started the form itself after its toast, so the form is taken from its
        // started queue.
        UserFormationActivity form = loaded(next(main, UserFormationActivity.class));
        assertEquals(mobile, text(form, R.id.phone_tv));
        sex(form, R.id.woman_tv);
        birthday(form, 1990, 5, 20);
        type(form, R.id.height_et, "172");
        type(form, R.id.weight_et, "61.5");
        type(form, R.id.nick_et, "小明");
        form.findViewById(R.id.avatar_iv).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File image = new File(context.getCacheDir(), "face.png");
        // A tiny file that begins with the PNG signature bytes stands in as the picked avatar; the
        // check below only needs the stored avatar name to end in .png.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(image.getPath());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        save(form);
        waitToast("提交成功");
        assertTrue(form.isFinishing());

        JsonObject user = user();
        // Choosing woman_tv stores sex "2"; the next test's man_tv stores "1".
        assertEquals("2", user.get("sex").getAsString());
        assertEquals("1990-05-20", user.get("birthday").getAsString());
        assertEquals("172", user.get("height").getAsString());
        assertEquals("61.5", user.get("weight").getAsString());
        assertTrue(user.get("avatar").getAsString().endsWith(".png"));
        TextView homeNick = home.findViewById(R.id.nick_tv), myNick = my.findViewById(R.id.nick_tv);
        // Both headers refresh after the save has finished, so the test waits for both instead of
        // asserting at once.
        waitFor(() -> homeNick.getText().toString().equals("小明") && myNick.getText().toString().equals("小明"));

        my.findViewById(R.id.my_qr_layout).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("小明", ((TextView) card.findViewById(R.id.nick_tv)).getText().toString());

        myNick.performClick();
        // Tapping the nickname reopens the form, which must show every stored value.
        form = loaded(next(main, UserFormationActivity.class));
        assertEquals("女", text(form, R.id.sex_tv));
        assertEquals("1990-05-20", text(form, R.id.birth_tv));
        assertEquals("172", text(form, R.id.height_et));
        assertEquals("61.5", text(form, R.id.weight_et));
        assertEquals("小明", text(form, R.id.nick_et));
        form.findViewById(R.id.my_qr_layout).performClick();
        assertEquals("小明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nick_tv)).getText().toString());
    }

    @Test
    public void saveAsksForEachMissingFieldInTurnAndLeavesAnEmptyNicknameOut() throws Exception {
        logIn();
        UserFormationActivity form = loaded(Robolectric.buildActivity(UserFormationActivity.class).setup().get());
        // Each save stops at the first missing field, in the order height, sex, weight, birthday.
        // The form stays open until all four are filled.
        save(form);
        waitToast("请输入身高");
        type(form, R.id.height_et, "180");
        save(form);
        waitToast("请选择性别");
        sex(form, R.id.man_tv);
        save(form);
        waitToast("请输入体重");
        type(form, R.id.weight_et, "75");
        save(form);
        waitToast("请选择出生日期");
        assertFalse(form.isFinishing());
        birthday(form, 1985, 12, 31);
        save(form);
        waitToast("提交成功");
        JsonObject user = user();
        assertEquals("1", user.get("sex").getAsString());
        assertEquals("1985-12-31", user.get("birthday").getAsString());
        // An empty nickname must be either absent from the stored user or a JSON null.
        assertTrue(user.get("nickname") == null || user.get("nickname").isJsonNull());
    }

    @Test
    public void anUnknownUserGetsTheServerMessageAndNoForm() {
        // Stores a user id that no user on the backend has.
        SharedPreferenceUtils.saveInt(context, "userId", 999999);
        UserFormationActivity form = Robolectric.buildActivity(UserFormationActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.my_qr_layout).performClick();
        // With no user info loaded, the QR row opens no dialog, so the latest dialog is still the
        // one from before the click.
        assertEquals(before, ShadowDialog.getLatestDialog());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitToast("用户不存在");
        Intent intent;
        // Empties the started queue, checking each intent; intents without a component are
        // compared as null so they never match the form.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(intent.toString(), UserFormationActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        }
    }
}
