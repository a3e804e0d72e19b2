/*
 * Walks the health test from the home screen to the saved result, for the user and for partners,
 * and checks the refusals on the way. The path runs through face liveness, face analysis, the
 * pulse screen and the ECG on the simulated ring. The face SDK refuses its licence here, so
 * liveness screens close at once; runTest picks up from the face result by placing a bitmap in the
 * SDK's IntentUtils. Native graphics mode makes Bitmap drawing and PNG encoding real. Results are
 * checked against the server's history and recent-data calls.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.view.faceview.FaceLivenessExpActivity;
import com.brivitia.anssyhealthring.view.healthtest.FaceResultActivity;
import com.brivitia.anssyhealthring.view.healthtest.HealthPreActivity;
import com.brivitia.anssyhealthring.view.healthtest.MiaZhenActivity;
import com.brivitia.anssyhealthring.view.healthtest.egc.EgcLineActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.HealthResultActivity;
import com.brivitia.anssyhealthring.view.othercheck.OtherCheckActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/** The self test, the partners' tests, the face SDK's licence at start-up. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfTestTest extends HealthTestBase {

    @Test
    public void startUpShowsFaceLicenceRefusal() throws Exception {
        // At start-up the face SDK reports its refused licence in a toast with the code and
        // message.
        main(R.id.home_rb);
        assertTrue(ShadowToast.showedToast("初始化失败 = " + FaceSDKManager.LICENSE_REFUSED + ", " + FaceSDKManager.LICENSE_REFUSED_MSG));
    }

    @Test
    public void selfTestFromHomeToSavedReport() throws Exception {
        // The self test starts only with a connected ring.
        ring.connected = true;
        MainActivity main = main(R.id.home_rb);
        main.findViewById(R.id.self_test_layout).performClick();
        // Under the refused licence, liveness closes at once, so the test continues from the face
        // result itself.
        refusedLiveness(open(main, FaceLivenessExpActivity.class));

        // The beats 70, 71 and 73 average 71.33, which the server's tip reports as 71.
        HealthResultActivity result = runTest("22", 0, 70, 71, 73);
        // Waits for the one history entry the result screen saves.
        JsonObject saved = saved("healthDetail/selectUserHealthDetail?userId=" + userId);
        JsonObject recent = call("resource/getRecentHealthData?userId=" + userId).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("平均心率71次/分", recent.get("detectTip").getAsString());
        assertEquals(recent.get("physicalHealth").getAsString(), text(result, R.id.shenjing_score_tv));
        assertEquals(recent.get("healthIndex").getAsDouble(), saved.get("healthIndex").getAsDouble(), 0);
        assertEquals(SharedPreferenceUtils.getString(context, "phone"), saved.get("userName").getAsString());
        assertEquals("检测时间:" + Utils.getDayDate(new Date()), text(result, R.id.check_time_tv));
        long nextTime = SharedPreferenceUtils.getLong(context, "nextTime");
        // The next test is allowed four hours (4 * 3600000 ms) from now, with a minute's slack for
        // the test's own run time.
        assertTrue(Math.abs(nextTime - System.currentTimeMillis() - 4 * 3600000L) < 60000);
        assertEquals("下次检测时间：" + Utils.getMinDate(new Date(nextTime)), text(result, R.id.notice_tv));

        main.findViewById(R.id.self_test_layout).performClick();
        // A second start within those hours is refused with a toast and starts no activity.
        waitToast("两次检测时间要间隔4小时");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void partnersListedSearchedAddedDeletedAndTested() throws Exception {
        ring.connected = true;
        MainActivity main = main(R.id.home_rb);
        main.findViewById(R.id.other_check_layout).performClick();
        OtherCheckActivity other = open(main, OtherCheckActivity.class);
        RecyclerView list = list(other, R.id.partner_recycler);
        // Each row holds nickname, birthday, mobile, height and weight, in the order of the form
        // fields below.
        String[][] partners = {{"张三", "1980-05-01", "13800000001", "175", "70"}, {"李四", "1992-11-20", "13800000002", "160", "50"}};
        for (String[] partner : partners) {
            other.findViewById(R.id.add_tv).performClick();
            int[] fields = {R.id.nick_et, R.id.birth_et, R.id.mobile_et, R.id.height_et, R.id.weight_et};
            for (int i = 0; i < fields.length; i++) {
                ((EditText) other.findViewById(fields[i])).setText(partner[i]);
            }
            ((RadioButton) other.findViewById(partner == partners[0] ? R.id.man_rb : R.id.woman_rb)).setChecked(true);
            // Commit saves the partner and the list grows by one each time, so the wait is for 1
            // and then 2.
            other.findViewById(R.id.commit_btn).performClick();
            waitFor(() -> count(list) == (partner == partners[0] ? 1 : 2));
        }
        // The info line is sex, birthday, height in cm, weight in kg and mobile, separated by two
        // spaces.
        assertEquals("女  1992-11-20  160cm  50kg  13800000002", text(row(list, 1), R.id.info_tv));

        // Tapping a row loads that partner into the form, and the commit then updates it instead
        // of adding a new one.
        row(list, 1).performClick();
        EditText weight = other.findViewById(R.id.weight_et);
        assertEquals("李四50", text(other, R.id.nick_et) + weight.getText());
        weight.setText("52");
        other.findViewById(R.id.commit_btn).performClick();
        waitToast("修改成功");
        waitFor(() -> text(row(list, 1), R.id.info_tv).equals("女  1992-11-20  160cm  52kg  13800000002"));
        // After a save the add form is hidden.
        assertEquals(View.GONE, other.findViewById(R.id.add_layout).getVisibility());

        ((EditText) other.findViewById(R.id.search_et)).setText("李");
        // Search filters the list by name, and an empty search brings both rows back.
        other.findViewById(R.id.search_tv).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("李四", text(row(list, 0), R.id.name_tv));
        ((EditText) other.findViewById(R.id.search_et)).setText("");
        other.findViewById(R.id.search_tv).performClick();
        waitFor(() -> count(list) == 2);

        row(list, 0).findViewById(R.id.delete_tv).performClick();
        assertEquals("确定要删除张三吗?", dialogMessage());
        // In this dialog the negative button is the one that deletes: the list drops to one row
        // and the server keeps only 李四.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> count(list) == 1);
        JsonArray left = call("partner/partnerList?userId=" + userId).getAsJsonArray("data");
        assertEquals(1, left.size());
        int partnerId = left.get(0).getAsJsonObject().get("id").getAsInt();

        // Testing a partner opens liveness with group 23 and the partner's id, where the user's
        // own test uses 22 and 0.
        row(list, 0).findViewById(R.id.check_tv).performClick();
        Activity liveness = open(other, FaceLivenessExpActivity.class);
        assertEquals("23", liveness.getIntent().getStringExtra("groupId"));
        assertEquals(partnerId, liveness.getIntent().getIntExtra("partnerId", 0));
        refusedLiveness(liveness);

        // 80 and 84 average 82, the figure in the partner's recent-data tip.
        HealthResultActivity result = runTest("23", partnerId, 80, 84);
        waitFor(() -> text(result, R.id.name_tv).equals("李四"));
        JsonObject saved = saved("healthDetail/selectPartnerHealthDetail?userId=" + userId + "&partnerId=" + partnerId);
        assertEquals("李四", saved.get("partnerName").getAsString());
        assertEquals("平均心率82次/分", call("resource/getRecentHealthData?userId=" + userId + "&partnerId=" + partnerId)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("detectTip").getAsString());
    }

    @Test
    public void refusalsOnTheWay() throws Exception {
        MainActivity main = main(R.id.home_rb);
        main.findViewById(R.id.self_test_layout).performClick();
        // With no ring connected, the self test stops with a toast.
        assertEquals("请先连接蓝牙手表", ShadowToast.getTextOfLatestToast());
        ring.connected = true;
        // userId 1 is unknown to the server, so the start fails with the not-found toast. The real
        // id is restored afterwards.
        SharedPreferenceUtils.saveInt(context, "userId", 1);
        main.findViewById(R.id.self_test_layout).performClick();
        waitToast("用户不存在");
        SharedPreferenceUtils.saveInt(context, "userId", userId);

        // These bytes are not an image, so the face result finds no face and shows the retry
        // dialog. Its OK button closes the screen and starts the main screen.
        IntentUtils.getInstance().setBitmap(Base64.encodeToString("no face".getBytes(), Base64.NO_WRAP));
        FaceResultActivity face = start(FaceResultActivity.class, "22", 0);
        assertEquals("未能识别人脸图像，请重新检测", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(face.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(face).getNextStartedActivity().getComponent().getClassName());

        ring.connected = false;
        HealthPreActivity pre = start(HealthPreActivity.class, "22", 0);
        // With the ring disconnected, the pre-test screen refuses and stays open.
        pre.commit(null);
        assertEquals("请连接蓝牙手表", ShadowToast.getTextOfLatestToast());
        assertFalse(pre.isFinishing());

        ring.connected = true;
        EgcLineActivity ecg = start(EgcLineActivity.class, "22", 0);
        // A single sample with a heart rate of 0 and a first argument of 0 (not the last) starts
        // the detecting state. Stopping then finds no valid rate, and the screen stays open.
        ring.sendEcg(0, 1, 0);
        waitFor(() -> text(ecg, R.id.stop_btn).equals("正在检测..."));
        ecg.findViewById(R.id.stop_btn).performClick();
        waitToast("未检测到有效心率，请重新检测");
        assertFalse(ecg.isFinishing());

        OtherCheckActivity other = Robolectric.buildActivity(OtherCheckActivity.class).setup().get();
        // An empty form is refused on the name first, and nothing reaches the server.
        other.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("partner/partnerList?userId=" + userId).getAsJsonArray("data").size());
    }

    private static void refusedLiveness(Activity liveness) {
        // The first child of the content view holds the screen's refusal text.
        assertEquals("无法检测：" + FaceSDKManager.LICENSE_REFUSED_MSG,
                text(((ViewGroup) liveness.findViewById(android.R.id.content)).getChildAt(0), 0));
        assertEquals("人脸检测失败：" + FaceSDKManager.LICENSE_REFUSED_MSG, ShadowToast.getTextOfLatestToast());
        // The screen closes without starting the next step.
        assertTrue(liveness.isFinishing());
        assertNull(shadowOf(liveness).getNextStartedActivity());
    }

    /** From the face result (an even face in the SDK's IntentUtils) through the pulse test to the new result. */
    private HealthResultActivity runTest(String groupId, int partnerId, int... hearts) {
        // A 90×120 bitmap of one even skin colour is compressed to PNG and base64-encoded without
        // line breaks into IntentUtils. The face result screen reads its photo from there.
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 170, 150));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        IntentUtils.getInstance().setBitmap(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        FaceResultActivity face = start(FaceResultActivity.class, groupId, partnerId);
        // This even colour gives fixed analysis results: a ruddy complexion, a numeric age and six
        // photo rows.
        waitFor(() -> text(face, R.id.seven_tv).equals("红润"));
        assertTrue(text(face, R.id.year_tv).matches("\\d+"));
        assertEquals("气血充盈，面色红润有光泽。", text(face, R.id.qixue_content_tv));
        assertEquals("五官：色泽均匀，气色良好。", text(face, R.id.wuguan_tv));
        assertEquals(6, count(list(face, R.id.photo_recycler)));

        // checkMiazhen is the button handler, called with no view. The 3000 ms idle lets its
        // delayed move to the pre-test screen run.
        face.checkMiazhen(null);
        idle(3000);
        HealthPreActivity pre = next(face, HealthPreActivity.class);
        pre.commit(null);
        MiaZhenActivity pulse = next(pre, MiaZhenActivity.class);
        RecyclerView points = list(pulse, R.id.maizhen_recycler);
        // Waits for the pulse screen's acupoint list, where row 13 is 合谷穴.
        waitFor(() -> text(row(points, 13), R.id.tv_xue).equals("合谷穴"));
        // After 5 s a progress dialog appears, and 3 s more lead on to the ECG screen.
        idle(5000);
        assertEquals("正在描绘脉波检测图形", text(ShadowDialog.getLatestDialog().findViewById(R.id.message_tv), 0));
        idle(3000);

        EgcLineActivity ecg = next(pulse, EgcLineActivity.class);
        for (int i = 0; i < hearts.length; i++) {
            // Only the last sample has 1 as its first argument. endEcg(1) then closes the
            // measurement, and the screen shows the last beat.
            ring.sendEcg(i < hearts.length - 1 ? 0 : 1, i, hearts[i]);
        }
        ring.endEcg(1);
        waitFor(() -> text(ecg, R.id.stop_btn).equals("检测结束"));
        assertEquals("心跳:" + hearts[hearts.length - 1] + "次/分", text(ecg, R.id.heart_tv));
        HealthResultActivity result = open(ecg, HealthResultActivity.class);
        // Once the result screen opens, the ring's ECG is switched off.
        assertFalse(ring.ecgOn);
        return result;
    }

    private <T extends Activity> T start(Class<T> screen, String groupId, int partnerId) {
        // Every test screen is started with groupId and partnerId; partnerId is 0 for the user's
        // own test.
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("groupId", groupId).putExtra("partnerId", partnerId)).setup().get();
    }

    /** The one history entry, once the result screen has saved it. */
    private JsonObject saved(String query) throws Exception {
        // A one-slot array lets the lambda store the answer. Checked exceptions from call are
        // wrapped because the condition cannot throw them.
        JsonArray[] data = new JsonArray[1];
        waitFor(() -> {
            try {
                data[0] = call(query).getAsJsonArray("data");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Polls until the history is non-empty, then requires exactly one entry.
            return data[0].size() > 0;
        });
        assertEquals(1, data[0].size());
        return data[0].get(0).getAsJsonObject();
    }
}
