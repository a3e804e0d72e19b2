/*
 * Three walkthroughs from the main screen's tabs. The third home-grid entry opens a category
 * screen: its radio buttons swap the item list, and a tapped item opens a dialog whose text is
 * checked against the backend's record. The common-problem list is checked row by row against the
 * backend's question list. The about screen's fixed texts are read directly. Because expected
 * values come from call() on the same backend, these tests follow its data rather than fixed
 * strings where possible.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.view.aboutus.AboutUsActivity;
import com.brivitia.anssyhealthring.view.commonproblem.CommonProblemActivity;
import com.brivitia.anssyhealthring.view.nursecate.NurseCateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Body care, common problems, about us. */
public class InfoTest extends HealthTestBase {

    @Test
    public void bodyCareTypesItemsAndDetail() throws Exception {
        MainActivity main = main(R.id.home_rb);
        // Row 2 is the third entry of the home grid.
        View entry = row(list(main, R.id.home_recycler), 2);
        assertEquals("调理身体", text(entry, R.id.cate_tv));
        entry.performClick();
        NurseCateActivity care = next(main, NurseCateActivity.class);
        RadioGroup types = care.findViewById(R.id.type_group);
        RecyclerView items = list(care, R.id.nurse_recycler);
        // The items arrive after a network answer, so the test waits for two rows before reading
        // them.
        waitFor(() -> count(items) == 2);
        assertEquals(3, types.getChildCount());
        assertEquals("饮食调理", ((RadioButton) types.getChildAt(1)).getText().toString());
        assertEquals("按揉足三里", text(row(items, 0), android.R.id.text1));

        types.getChildAt(1).performClick();
        // The old rows stay until the new answer arrives, so the test waits on the first row's
        // text, not just on the count.
        waitFor(() -> text(row(items, 0), android.R.id.text1).equals("红枣枸杞粥"));
        assertEquals("健脾祛湿", text(row(items, 1), android.R.id.text2));
        row(items, 1).performClick();
        // The expected content is fetched from the backend for id 4, the record the second row of
        // this type is expected to show.
        assertEquals(call("conditioning/selectConditioningById?id=4").getAsJsonObject("data").get("content").getAsString(), dialogMessage());
        assertEquals("山药薏米汤", text(ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle), 0));
    }

    @Test
    public void commonProblemsListAndAnswer() throws Exception {
        MainActivity main = main(R.id.my_rb);
        main.findViewById(R.id.problem_layout).performClick();
        CommonProblemActivity problems = next(main, CommonProblemActivity.class);
        RecyclerView list = list(problems, R.id.problem_recycler);
        JsonArray questions = call("contactUs/commonQuestionList").getAsJsonArray("data");
        // Waits until the row count equals the server's count. If the server returned fewer than
        // two questions, questions.get(1) below would throw.
        waitFor(() -> count(list) == questions.size());
        JsonObject second = questions.get(1).getAsJsonObject();
        assertEquals(second.get("title").getAsString(), text(row(list, 1), android.R.id.text1));
        row(list, 1).performClick();
        assertEquals(second.get("content").getAsString(), dialogMessage());
    }

    @Test
    public void aboutUs() throws Exception {
        MainActivity main = main(R.id.my_rb);
        main.findViewById(R.id.about_us_layout).performClick();
        AboutUsActivity about = next(main, AboutUsActivity.class);
        // These texts are asserted right after the screen opens, with no waitFor.
        assertEquals("关于我们", text(about, R.id.title_tv));
        assertEquals("健康戒指", text(about, R.id.name_tv));
        assertEquals("版本号:1.0", text(about, R.id.version_tv));
    }
}
