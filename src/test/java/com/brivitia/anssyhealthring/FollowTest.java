/*
 * Tests following other users by QR code. It covers scanning from the home tab or the follows
 * screen, the profile card a scan opens, the follows list, unfollowing with confirmation, and
 * another user's health report. Every test logs in first and keeps the id in me. It then creates
 * other users and friendships directly on the server through call, so the screens load that data
 * over the network and are waited on with waitFor or waitToast. No real scanner runs: the started
 * scan screen is answered with a result intent that carries the code.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.view.healthtest.result.OtherHealthResultActivity;
import com.brivitia.anssyhealthring.view.myfocus.MyFocusActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

public class FollowTest extends AppTest {

    /**
     * Id of the logged-in user, set by each test before follows is used.
     */
    private int me;

    /** Registers another user with a full profile; returns its id. */
    private int other(String nickname) throws Exception {
        // Registers a fresh mobile and then fills in the profile; the card and list checks expect
        // exactly these values, shown as 1988-03-04, 168cm and 55kg.
        String mobile = newMobile();
        int id = call("login/register?mobile=" + mobile + "&password=123456&platform=1").getAsJsonObject("data").get("id").getAsInt();
        call("login/updateUser?mobile=" + mobile + "&nickname=" + URLEncoder.encode(nickname, "UTF-8")
                + "&sex=1&birthday=1988-03-04&height=168&weight=55");
        return id;
    }

    private boolean follows(int other) throws Exception {
        // True only when the server answers isfriend as 1, so it checks the server's state, not
        // the screen's.
        return call("user/isFriend?userId=" + me + "&friendId=" + other).getAsJsonObject("data").get("isfriend").getAsInt() == 1;
    }

    private void grantCamera() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the scan button and returns the code as the scan screen would; false when no scan screen opened. */
    private static boolean scanned(Activity activity, View button, String code) {
        // The tap may request a permission instead of starting a scan screen; then no started
        // intent matches and false comes back.
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        do {
            // Other activities started for a result are skipped until one targets CaptureActivity.
            started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                return false;
            }
        } while (!new ComponentName(activity, CaptureActivity.class).equals(started.intent.getComponent()));
        // The result goes back against the same intent the screen was started with, as RESULT_OK,
        // with the code under codedContent.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        return true;
    }

    /** Scans the code and returns the dialog it opens; null when no scan screen or no dialog opened. */
    private static Dialog scan(Activity activity, View button, String code) {
        // The latest dialog and the toast count are noted first, so any new dialog or toast after
        // the scan ends the wait. A toast without a new dialog gives null.
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        if (!scanned(activity, button, code)) {
            return null;
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > toasts);
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    /** Asserts that the tap asked for the camera alone. */
    private static void asksForCamera(Activity activity, View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest request must have asked for exactly one permission, CAMERA.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private MyFocusActivity myFollows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the tab switch settle before the follows entry is tapped.
        main.findViewById(R.id.my_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.focus_layout).performClick();
        return next(main, MyFocusActivity.class);
    }

    private static RecyclerView list(MyFocusActivity focus, int rows) {
        RecyclerView list = focus.findViewById(R.id.focus_recyler);
        // Rows come from the server, so the count is waited on; the same helper checks the count
        // after a follow or an unfollow.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static OtherHealthResultActivity report(Activity from, int otherId) {
        OtherHealthResultActivity report = next(from, OtherHealthResultActivity.class);
        // Both the home card and the follows list must pass the other user's id and the same
        // groupId.
        assertEquals(otherId, report.getIntent().getIntExtra("otherId", 0));
        assertEquals("24", report.getIntent().getStringExtra("groupId"));
        return report;
    }

    @Test
    public void scanAUserFromHomeFollowThemAndOpenTheirReport() throws Exception {
        me = logIn();
        int other = other("阿华");
        grantCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View qr = main.mHomeFrag.getView().findViewById(R.id.qr_layout);

        // The card shows the scanned user's profile and offers to follow.
        Dialog card = scan(main, qr, String.valueOf(other));
        View content = card.getWindow().getDecorView();
        assertEquals("阿华", text(content, R.id.nick_tv));
        assertEquals("1988-03-04", text(content, R.id.birth_tv));
        assertEquals("168cm", text(content, R.id.height_tv));
        assertEquals("55kg", text(content, R.id.weight_tv));
        assertEquals("关注", text(content, R.id.focus_btn));
        card.findViewById(R.id.focus_btn).performClick();
        waitToast("关注成功");
        assertTrue(follows(other));

        // Scanning again shows the followed state, and tapping the button then leaves the card
        // open.
        card = scan(main, qr, String.valueOf(other));
        assertEquals("已关注", text(card.getWindow().getDecorView(), R.id.focus_btn));
        card.findViewById(R.id.focus_btn).performClick();
        assertTrue(card.isShowing());
        card.findViewById(R.id.other_report_layout).performClick();
        // The report opens from the main screen and loads the name over the network.
        OtherHealthResultActivity report = report(main, other);
        waitFor(() -> text(report.getWindow().getDecorView(), R.id.name_tv).equals("阿华"));
    }

    @Test
    public void scanningNeedsTheCameraAndAKnownUser() throws Exception {
        me = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View qr = main.mHomeFrag.getView().findViewById(R.id.qr_layout);
        // Without camera permission no scan screen starts, so scan gives null. The tap asks for
        // the camera alone, on both screens.
        assertEquals(null, scan(main, qr, "1"));
        asksForCamera(main, qr);
        MyFocusActivity focus = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        asksForCamera(focus, focus.findViewById(R.id.qr_iv));
        grantCamera();
        // With the camera granted, an id the server does not know gives a toast and no card.
        assertEquals(null, scan(main, qr, "99999999"));
        waitToast("用户不存在");
        // too long for a user id: nothing happens
        assertTrue(scanned(main, qr, "12345678901"));
        assertTrue(scanned(focus, focus.findViewById(R.id.qr_iv), "12345678901"));
    }

    @Test
    public void myFollowsListOpenAReportUnfollowAndFollowByScanning() throws Exception {
        me = logIn();
        int a = other("阿华"), b = other("小芳"), c = other("老王");
        // Friendships are made on the server before the screen opens, so the list loads them in
        // the order they were added.
        call("user/addFriend?userId=" + me + "&friendId=" + a);
        call("user/addFriend?userId=" + me + "&friendId=" + b);
        grantCamera();
        MyFocusActivity focus = myFollows();
        RecyclerView list = list(focus, 2);
        assertEquals("阿华", text(row(list, 0), R.id.name_tv));
        assertEquals("168cm", text(row(list, 0), R.id.height_tv));
        assertEquals("小芳", text(row(list, 1), R.id.name_tv));

        row(list, 0).findViewById(R.id.other_report_layout).performClick();
        report(focus, a);

        // Unfollowing asks first with a dialog naming the user, and its negative button confirms.
        row(list, 1).findViewById(R.id.focus_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消关注小芳吗?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitToast("删除成功");
        // The list reloads to one row, and the server no longer has b as followed.
        list(focus, 1);
        assertTrue(follows(a) && !follows(b));

        // Following from the follows screen's own scan refreshes its list, adding the new user
        // after the existing one.
        Dialog card = scan(focus, focus.findViewById(R.id.qr_iv), String.valueOf(c));
        card.findViewById(R.id.focus_btn).performClick();
        waitToast("关注成功");
        list(focus, 2);
        assertEquals("老王", text(row(list, 1), R.id.name_tv));
        assertTrue(follows(c));
    }

    @Test
    public void anUnfollowTheServerRefusesAndAnEmptyList() throws Exception {
        me = logIn();
        int a = other("阿华");
        call("user/addFriend?userId=" + me + "&friendId=" + a);
        MyFocusActivity focus = myFollows();
        RecyclerView list = list(focus, 1);
        // The friendship is removed without the screen knowing, so its unfollow request is refused
        // and the server's message is toasted.
        call("user/deleteFriend?userId=" + me + "&friendId=" + a);
        row(list, 0).findViewById(R.id.focus_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitToast("未关注该用户");

        focus = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        // A copy that is never reassigned lets the lambda refer to the new screen.
        MyFocusActivity empty = focus;
        // With no follows, the screen shows its empty layout.
        waitFor(() -> empty.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anotherUsersHealthResultShowsTheirLatestTest() throws Exception {
        me = logIn();
        int other = other("阿华");
        // A 64 by 64 picture with a filled oval, sent as URL-encoded base64 PNG, serves as the
        // face; code 0 means each call succeeded.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 160, 130));
        g.fillOval(8, 4, 48, 56);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String face = URLEncoder.encode(Base64.getEncoder().encodeToString(png.toByteArray()), "UTF-8");
        assertEquals(0, call("face/detection?userId=" + other + "&faceimg=" + face).get("code").getAsInt());
        assertEquals(0, call("watch/fetchHealthData?userId=" + other + "&BPM=76").get("code").getAsInt());
        // The expected values are read back from the server's most recent entry instead of being
        // fixed in the test.
        JsonObject latest = call("resource/getRecentHealthData?userId=" + other).getAsJsonArray("data").get(0).getAsJsonObject();
        call("user/addFriend?userId=" + me + "&friendId=" + other);

        MyFocusActivity focus = myFollows();
        row(list(focus, 1), 0).findViewById(R.id.other_report_layout).performClick();
        View screen = report(focus, other).getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.check_time_tv).equals("检测时间:" + latest.get("createDate").getAsString()));
        assertEquals("阿华", text(screen, R.id.name_tv));
        // The keys, score views and state views are paired by index.
        String[] keys = {"physicalHealth", "metabolism", "energy", "fluidBalance", "vitality", "cells", "mentalHealth"};
        int[] scores = {R.id.shenjing_score_tv, R.id.lixianti_score_tv, R.id.atp_score_tv, R.id.xue_score_tv,
                R.id.qi_score_tv, R.id.xibao_score_tv, R.id.neifen_score_tv};
        int[] states = {R.id.shenjin_state_tv, R.id.lixianti_state_tv, R.id.atp_state_tv, R.id.xue_state_tv,
                R.id.qi_state_tv, R.id.xibao_state_tv, R.id.neifen_state_tv};
        for (int i = 0; i < keys.length; i++) {
            float score = latest.get(keys[i]).getAsFloat();
            // Scores are shown as String.valueOf of a float, so a score of 72 reads as "72.0".
            assertEquals(keys[i], String.valueOf(score), text(screen, scores[i]));
            // 60 is the boundary: 60.0 shows 平衡, while 59.9 shows 不平衡.
            assertEquals(keys[i], score >= 60 ? "平衡" : "不平衡", text(screen, states[i]));
        }
        JsonArray alert = latest.getAsJsonArray("alert");
        // A zero first alert picks ten_0; otherwise the second alert value picks the string, so
        // [1, 3] gives ten_3. The name is then looked up in the app's resources.
        String risk = alert.get(0).getAsInt() == 0 ? "ten_0" : "ten_" + alert.get(1).getAsInt();
        assertEquals(context.getString(context.getResources().getIdentifier(risk, "string", context.getPackageName())),
                text(screen, R.id.risk_tv));
    }

    @Test
    public void aUserWithoutATestOrUnknownGetsAMessage() throws Exception {
        me = logIn();
        // A registered user with no test and an id with no user each produce their own toast.
        int[] ids = {other("阿华"), 999999};
        String[] toasts = {"该用户没有检查报告", "用户不存在"};
        for (int i = 0; i < 2; i++) {
            // The report screen is built straight from an intent, with the same extras the other
            // screens pass.
            Robolectric.buildActivity(OtherHealthResultActivity.class, new Intent(context, OtherHealthResultActivity.class)
                    .putExtra("otherId", ids[i]).putExtra("groupId", "24")).setup();
            waitToast(toasts[i]);
        }
    }
}
