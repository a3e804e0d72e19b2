/*
 * Checks the report history screens against the test server. The helpers save analysed tests
 * through its HTTP API in the same form the result screen saves them. The tests then open the
 * list, result, organ, explanation, chart, report and share screens and compare what each shows
 * with the saved JSON. report and partner build their queries from userId, so each test logs in
 * (through main or logIn) before saving anything. Every screen is reached by a click in the one
 * before it, so the order of the steps matters.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.view.healthtest.result.HealthReportActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.HealthResultActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.OrganDetailActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.OrganPowerActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.OrganTransActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.ResultTransActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.chart.HealthChartActivity;
import com.brivitia.anssyhealthring.view.report.ReportListActivity;
import com.brivitia.anssyhealthring.view.report.frag.ReportMyFrag;
import com.brivitia.anssyhealthring.view.report.frag.ReportOtherFrag;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The report lists, and a report's screens. */
public class ReportTest extends HealthTestBase {

    @Test
    public void reportListsOpenOwnAndPartnersReports() throws Exception {
        // The home tab opens before any report is saved, because the saves below use userId.
        MainActivity main = main(R.id.home_rb);
        String mobile = SharedPreferenceUtils.getString(context, "phone");
        // Two own reports, at 72 and then 90 bpm. The rows below expect the 90 one first, so the
        // list shows the later save first.
        report(0, mobile, 72);
        JsonObject mine = report(0, mobile, 90);
        // partner(...) creates the partner on the server, and its id becomes partnerId, so these
        // two reports land in the partners' tab. 赵六 is saved last.
        report(partner("王五"), "王五", 66);
        JsonObject zhao = report(partner("赵六"), "赵六", 80);
        main.findViewById(R.id.self_report_layout).performClick();
        ReportListActivity lists = open(main, ReportListActivity.class);
        // Page 1 of the pager is the partners' tab, and its title is checked.
        assertEquals("大众检测", ((ViewPager) lists.findViewById(R.id.report_vp)).getAdapter().getPageTitle(1));
        RecyclerView my = list(lists, ReportMyFrag.class), others = list(lists, ReportOtherFrag.class);
        // Both tabs load asynchronously. Waiting for two rows in each keeps the reads below from
        // seeing an empty list.
        waitFor(() -> count(my) == 2 && count(others) == 2);
        View row = row(my, 0);
        assertEquals(mobile, text(row, R.id.username_tv));
        // The row shows createDate and healthIndex as the server saved them, compared as strings.
        assertEquals(mine.get("createDate").getAsString(), text(row, R.id.time_tv));
        assertEquals(mine.get("healthIndex").getAsString(), text(row, R.id.score_tv));
        // Row 1 of the partners' tab is the earlier partner report, 王五.
        assertEquals("王五", text(row(others, 1), R.id.username_tv));

        // Watching a saved report opens the result screen, which fills the system scores from the
        // saved healthInfo JSON. info() parses that same string for comparison.
        row.findViewById(R.id.watch_btn).performClick();
        HealthResultActivity result = next(lists, HealthResultActivity.class);
        waitFor(() -> text(result, R.id.shenjing_score_tv).equals(info(mine).get("physicalHealth").getAsString()));
        assertEquals("检测时间:" + mine.get("createDate").getAsString(), text(result, R.id.check_time_tv));
        // Opened from the list, the result screen hides the history link and the next-test notice.
        assertEquals(View.GONE, result.findViewById(R.id.history_report_tv).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.notice_tv).getVisibility());

        // Row 0 of the partners' tab is 赵六, the last one saved, so the result must show that name
        // and its cells score.
        row(others, 0).findViewById(R.id.watch_btn).performClick();
        HealthResultActivity partnerResult = next(lists, HealthResultActivity.class);
        waitFor(() -> text(partnerResult, R.id.name_tv).equals("赵六"));
        assertEquals(info(zhao).get("cells").getAsString(), text(partnerResult, R.id.xibao_score_tv));
    }

    @Test
    public void noReportsShowNoData() throws Exception {
        // A fresh login with nothing saved.
        userId = logIn();
        ReportListActivity lists = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        // Both tabs must switch to their no-data layout.
        waitFor(() -> noData(lists, ReportMyFrag.class) && noData(lists, ReportOtherFrag.class));
    }

    @Test
    public void reportScreens() throws Exception {
        userId = logIn();
        String mobile = SharedPreferenceUtils.getString(context, "phone");
        // As in the list test, there are two saves, and the screens work on the later 95 bpm one.
        report(0, mobile, 72);
        JsonObject saved = report(0, mobile, 95);
        String time = saved.get("createDate").getAsString();
        JsonObject info = info(saved);
        // watch opens the result screen straight from the saved healthInfo string and time,
        // without going through the list.
        HealthResultActivity result = watch(saved.get("healthInfo").getAsString(), time);
        waitFor(() -> !text(result, R.id.neifen_score_tv).isEmpty());
        assertEquals(info.get("mentalHealth").getAsString(), text(result, R.id.neifen_score_tv));
        // The state label follows a threshold of 60: a mentalHealth of 60 or more reads balanced,
        // and 59.9 reads unbalanced.
        assertEquals(info.get("mentalHealth").getAsDouble() >= 60 ? "平衡" : "不平衡", text(result, R.id.neifen_state_tv));

        result.findViewById(R.id.organ_layout).performClick();
        OrganPowerActivity power = next(result, OrganPowerActivity.class);
        // The organ screen's scores come from getBodyDatas for the same user and date. enc keeps
        // any space or colon in the date from breaking the query.
        JsonArray systems = call("resource/getBodyDatas?userId=" + userId + "&date=" + enc(time)).getAsJsonArray("data");
        // Entry 0 of that array is shown as the brain score and entry 11 as the ranse score, so
        // the checks tie both ends of the array to their views.
        waitFor(() -> text(power, R.id.brain_score_tv).equals(systems.get(0).getAsJsonObject().get("score").getAsString()));
        assertEquals(systems.get(11).getAsJsonObject().get("score").getAsString(), text(power, R.id.ranse_score_tv));
        // The brain detail opens a dialog, not a screen. Its list holds two organs, and the second
        // has the English name Spinal cord.
        power.findViewById(R.id.brain_detail_layout).performClick();
        Dialog organs = ShadowDialog.getLatestDialog();
        RecyclerView organList = list(organs, R.id.detail_recyler);
        assertEquals(2, count(organList));
        assertEquals("Spinal cord", text(row(organList, 1), R.id.item_english_tv));

        // Tapping an organ opens its detail with three parts. Tapping part 1 opens the
        // explanation, which loads seven items.
        row(organList, 0).performClick();
        OrganDetailActivity organ = next(power, OrganDetailActivity.class);
        assertEquals("大脑", text(organ, R.id.organ_tv));
        RecyclerView parts = list(organ, R.id.detail_recyler);
        assertEquals(3, count(parts));
        assertEquals("海马体", text(row(parts, 1), R.id.organ_name));
        row(parts, 1).findViewById(R.id.organ_name_layout).performClick();
        OrganTransActivity explain = next(organ, OrganTransActivity.class);
        RecyclerView items = list(explain, R.id.trans_recycler);
        waitFor(() -> count(items) == 7);
        assertEquals("海马体", text(explain, R.id.organ_name));
        assertEquals("大脑", text(row(items, 1), R.id.item_content));

        // history_layout on the organ screen opens the trend chart, with one chart row per part.
        // Row 2 is the third part.
        organ.findViewById(R.id.history_layout).performClick();
        HealthChartActivity chart = next(organ, HealthChartActivity.class);
        RecyclerView charts = list(chart, R.id.chart_recycler);
        waitFor(() -> count(charts) == 3);
        assertEquals("大脑趋势图", text(chart, R.id.top_tv));
        assertEquals("下丘脑", text(row(charts, 2), R.id.organ_name));
        // The count label opens a dialog, and choosing twenty_tv sets the label to the last-20
        // text.
        chart.findViewById(R.id.count_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.twenty_tv).performClick();
        assertEquals("最近20次", text(chart, R.id.count_tv));

        result.findViewById(R.id.report_layout).performClick();
        HealthReportActivity report = next(result, HealthReportActivity.class);
        // The suggestion starts with the average heart rate of the saved test, 95 from report(0,
        // mobile, 95).
        waitFor(() -> text(report, R.id.suggest_tv).startsWith("本次平均心率95次/分"));
        // the name comes with a request of its own (getUserInfo)
        waitFor(() -> !text(report, R.id.name_tv).equals("姓名:"));
        // The name shown is the phone number, the same value report saved as userName.
        assertEquals("姓名:" + mobile, text(report, R.id.name_tv));
        assertEquals("检查日期:" + time, text(report, R.id.time_tv));
        RecyclerView acus = list(report, R.id.report_recycler);
        // There are four rows, and row 0 starts with the nervous-system label and the
        // physicalHealth score.
        assertEquals(4, count(acus));
        assertTrue(text(row(acus, 0), R.id.item_content).startsWith("神经系统：" + info.get("physicalHealth").getAsString()));
        // the media store does not take the image (storage not writable): sharing fails with a message
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // This grants the all-files storage op to the package, so the share gets as far as writing
        // to the media store.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowContentResolver media = shadowOf(report.getContentResolver());
        // Robolectric numbers the next insert 1, so the URI the app gets back is
        // EXTERNAL_CONTENT_URI/1. That is the URI whose output stream is made to throw below.
        media.setNextDatabaseIdForInserts(1);
        media.registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), () -> {
            throw new IllegalStateException("storage is not writable");
        });
        // Sharing then fails at the write, and the report screen must show the failure toast.
        report.findViewById(R.id.share_layout).performClick();
        waitToast("分享失败");

        // zilv_layout opens the explanation for the autonomic index. It shows physicalHealth split
        // at the dot: 72.5 becomes the large "72." and the small "5".
        result.findViewById(R.id.zilv_layout).performClick();
        ResultTransActivity trans = next(result, ResultTransActivity.class);
        // split takes a regex, hence the escaped dot.
        String[] score = info.get("physicalHealth").getAsString().split("\\.");
        assertEquals("自律神经指数", text(trans, R.id.detail_tv));
        assertEquals(score[0] + ".", text(trans, R.id.large_num_tv));
        assertEquals(score[1], text(trans, R.id.little_num_tv));
        assertEquals(context.getString(R.string.health_data_desc_zi_lv_shen_jing), text(trans, R.id.trans_one_tv));
        // opened without a score
        trans = Robolectric.buildActivity(ResultTransActivity.class, new Intent(context, ResultTransActivity.class).putExtra("type", 2)).setup().get();
        assertEquals("", text(trans, R.id.large_num_tv));
        assertEquals("粒腺体指数", text(trans, R.id.detail_tv));
    }

    @Test
    public void resultRules() throws Exception {
        // The scores sit on both sides of 60 (physicalHealth 60.0, metabolism 59.9). The alert
        // array is left open so each case appends its own.
        String scores = "{physicalHealth:60.0,metabolism:59.9,energy:70,fluidBalance:70,vitality:70,cells:70,mentalHealth:70,healthIndex:75.0,alert:";
        // for a user the server does not know no report loads, and the risk explains nothing
        SharedPreferenceUtils.saveInt(context, "userId", 999999);
        // With userId 999999 the load fails with the user-not-found toast.
        HealthResultActivity none = watch(scores + "[0,3,2]}", "2024-05-01");
        waitToast("用户不存在");
        // Tapping the risk row must open no dialog, so the latest dialog is the same object before
        // and after.
        Dialog before = ShadowDialog.getLatestDialog();
        none.findViewById(R.id.risk_layout).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        userId = logIn();
        HealthResultActivity noRisk = watch(scores + "[0,3,2]}", "2024-05-01");
        waitFor(() -> !text(noRisk, R.id.shenjing_score_tv).isEmpty());
        // 60.0 counts as balanced and 59.9 does not, so the threshold includes 60.
        assertEquals("平衡", text(noRisk, R.id.shenjin_state_tv));
        assertEquals("不平衡", text(noRisk, R.id.lixianti_state_tv));
        // Alert [0,3,2] gives the ten_0 text and the no-risk explanation dialog.
        assertEquals(context.getString(R.string.ten_0), text(noRisk, R.id.risk_tv));
        noRisk.findViewById(R.id.risk_layout).performClick();
        assertTrue(dialogMessage().startsWith("经连续14笔的健康检测值分析预测：\n一年内您无重大疾病风险。"));

        // Alert [1,3,4] switches to ten_3 and the matching health_data_new_desc_3 text.
        HealthResultActivity risk = watch(scores + "[1,3,4]}", "2024-05-01");
        waitFor(() -> !text(risk, R.id.shenjing_score_tv).isEmpty());
        assertEquals(context.getString(R.string.ten_3), text(risk, R.id.risk_tv));
        risk.findViewById(R.id.risk_layout).performClick();
        assertEquals(context.getString(R.string.health_data_new_desc_3), dialogMessage());

        // an alert without its three values has no risk text to explain
        HealthResultActivity shortAlert = watch(scores + "[1]}", "2024-05-01");
        waitFor(() -> !text(shortAlert, R.id.shenjing_score_tv).isEmpty());
        before = ShadowDialog.getLatestDialog();
        shortAlert.findViewById(R.id.risk_layout).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // OrganPowerActivity for a date with no body data shows the no-data toast.
        Robolectric.buildActivity(OrganPowerActivity.class, new Intent(context, OrganPowerActivity.class)
                .putExtra("groupId", "22").putExtra("date", "2024-05-01")).setup();
        waitToast("暂无检测数据");
    }

    /**
     * Opens the result screen in watch mode for group 22, with data as the healthInfo JSON string
     * and time as the shown date.
     */
    private HealthResultActivity watch(String data, String time) {
        return Robolectric.buildActivity(HealthResultActivity.class, new Intent(context, HealthResultActivity.class)
                .putExtra("type", "watch").putExtra("groupId", "22").putExtra("time", time).putExtra("data", data)).setup().get();
    }

    /** A test the server has analysed, saved in the history as the result screen saves it; the saved entry. */
    private JsonObject report(int partnerId, String name, int bpm) throws Exception {
        // Own reports carry userId only, and partner reports add partnerId, so 0 means the user.
        String who = "userId=" + userId + (partnerId == 0 ? "" : "&partnerId=" + partnerId);
        // The server analyses a test at the given BPM. Its data holds healthIndex, createDate and
        // the scores.
        JsonObject data = call("watch/fetchHealthData?" + who + "&BPM=" + bpm + "&platform=1").getAsJsonObject("data");
        // The analysed data is saved whole as healthInfo. partnerId picks addUserHealthDetail with
        // userName or addPartnerHealthDetail with partnerName. healthIndex is appended as raw JSON
        // text, and the saved entry is returned.
        return call("healthDetail/add" + (partnerId == 0 ? "User" : "Partner") + "HealthDetail?" + who
                + (partnerId == 0 ? "&userName=" : "&partnerName=") + enc(name) + "&healthIndex=" + data.get("healthIndex")
                + "&healthInfo=" + enc(data.toString()) + "&createDate=" + enc(data.get("createDate").getAsString()))
                .getAsJsonObject("data");
    }

    private int partner(String name) throws Exception {
        // Adds a partner with fixed sex, birthday and mobile, and returns the id the server gave
        // it.
        return call("partner/addPartner?userId=" + userId + "&nickname=" + enc(name) + "&sex=1&birthday=1985-03-02&mobile=13900000000")
                .getAsJsonObject("data").get("id").getAsInt();
    }

    private static JsonObject info(JsonObject saved) {
        // healthInfo is stored as a JSON string inside the entry, so it is parsed again to read
        // the scores.
        return JsonParser.parseString(saved.get("healthInfo").getAsString()).getAsJsonObject();
    }

    private static String enc(String s) {
        // Form encoding in UTF-8 keeps Chinese names and dates intact in the query string. A space
        // becomes '+'.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static RecyclerView list(ReportListActivity lists, Class<? extends Fragment> tab) {
        // This is the tab's own recycler, found inside the fragment's view.
        return fragment(lists, tab).getView().findViewById(R.id.report_recycler);
    }

    private static boolean noData(ReportListActivity lists, Class<? extends Fragment> tab) {
        return fragment(lists, tab).getView().findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE;
    }

    private static Fragment fragment(ReportListActivity lists, Class<? extends Fragment> tab) {
        // Returns the first fragment of the given class held by the activity's fragment manager.
        // If that tab was never added, it throws an AssertionError.
        for (Fragment fragment : lists.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }
}
