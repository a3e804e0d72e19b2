/*
 * Period-tracking tests against the ring double from RingTestBase, whose fields record what was
 * sent. The first test switches tracking on and sets cycle, length, advance days and last date in
 * the modify screen. It then commits and compares the sent values, and reads the calendar's state
 * for days in later months. The second test checks that the ring switch in the modify screen sends
 * its state and keeps the advance days. It also checks that a commit without a connection sends
 * nothing while the saved switch remains.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.view.menses.MensesModifyActivity;
import com.brivitia.anssyhealthring.view.menses.MensesSettingActivity;
import com.brivitia.anssyhealthring.view.menses.MensesTimeActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Period tracking: settings sent to the ring and the calendar's period days (job 24). */
public class MensesTest extends RingTestBase {

    /** Pages the calendar to the day's month, taps the day and returns the state it shows. */
    private static String state(MensesTimeActivity calendar, String day) {
        // The month key is the "yyyy-MM" prefix. Comparing such zero-padded strings follows
        // calendar order, so the loop pages forward or back until month_tv matches. It would never
        // end if month_tv used another format.
        String month = day.substring(0, 7);
        while (!text(calendar, R.id.month_tv).equals(month)) {
            calendar.findViewById(text(calendar, R.id.month_tv).compareTo(month) < 0 ? R.id.next_month : R.id.last_month).performClick();
        }
        LocalDate date = LocalDate.parse(day);
        // Joda's getDayOfWeek is 1 for Monday through 7 for Sunday, and % 7 makes Sunday 0, so the
        // grid's first column is Sunday. For 2026-01-01, a Thursday, the result is 4 % 7 + 1 - 1 =
        // 4.
        int cell = date.withDayOfMonth(1).getDayOfWeek() % 7 + date.getDayOfMonth() - 1;
        View view = calendar.findViewById(R.id.month_view);
        // Sends only an ACTION_UP, at the centre of the cell in a 7-column, 6-row grid. For cell 4
        // that is x = 4.5 * width / 7 and y = 0.5 * height / 6.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * view.getWidth() / 7, (cell / 7 + 0.5f) * view.getHeight() / 6, 0));
        return text(calendar, R.id.menses_state_tv);
    }

    @Test
    public void settingsSentAndCalendarMarksPeriodDaysInOtherMonths() throws Exception {
        MainActivity main = mainWithRing();
        equip(main, 8);
        MensesSettingActivity setting = next(main, MensesSettingActivity.class);
        setting.findViewById(R.id.menses_switch).performClick();
        // Turning the switch on stores "jumpDate" as true.
        assertTrue(SharedPreferenceUtils.getBoolean(context, "jumpDate"));
        setting.findViewById(R.id.fre_layout).performClick();
        MensesModifyActivity modify = next(setting, MensesModifyActivity.class);
        modify.findViewById(R.id.circle_layout).performClick();
        option("30");
        modify.findViewById(R.id.long_layout).performClick();
        option("5");
        modify.findViewById(R.id.pre_layout).performClick();
        option("5");
        modify.findViewById(R.id.last_layout).performClick();
        pick(2025, 10, 31);
        // The text shows 31 October, so pick() takes a month numbered from 1.
        assertEquals("2025-10-31", text(modify, R.id.last_date_tv));
        modify.commitData(null);
        assertEquals("发送成功", toast());
        assertEquals(1, ring.mensesOpen);
        assertEquals(30, ring.mensesCycleDays);
        assertEquals(5, ring.mensesPeriodDays);
        assertEquals(5, ring.mensesPreDays);
        // The ring receives the last date as epoch seconds of that day's midnight in the JVM's
        // default zone.
        assertEquals(LocalDate.parse("2025-10-31").toDate().getTime() / 1000, ring.mensesLastDate);
        MensesTimeActivity calendar = next(modify, MensesTimeActivity.class);
        returnTo(setting, modify);
        assertTrue(setting.isFinishing());

        // periods of 5 days every 30 days from 2025-10-31: Dec 30, Jan 29, Feb 28; ovulation day 16 days after a start
        assertEquals("月经期", state(calendar, "2026-01-01"));
        // A 5-day period starting Dec 30 covers Dec 30 to Jan 3, so Jan 1 is a period day and Jan
        // 4 is the first day after.
        assertEquals("安全期", state(calendar, "2026-01-04"));
        // Dec 30 plus 16 days is Jan 15.
        assertEquals("排卵日", state(calendar, "2026-01-15"));
        assertEquals("月经期", state(calendar, "2026-01-29"));
        // The starts step by 30 days: Oct 31, Nov 30, Dec 30, Jan 29, Feb 28. Feb 27 is the day
        // before the last start.
        assertEquals("安全期", state(calendar, "2026-02-27"));
        assertEquals("月经期", state(calendar, "2026-02-28"));
    }

    @Test
    public void watchSwitchKeepsAdvanceDays() {
        // connected decides whether the modify screen sends to the ring.
        ring.connected = true;
        MensesModifyActivity modify = Robolectric.buildActivity(MensesModifyActivity.class).setup().get();
        modify.findViewById(R.id.pre_layout).performClick();
        option("6");
        modify.commitData(null);

        modify = Robolectric.buildActivity(MensesModifyActivity.class).setup().get();
        // Toggling the switch sends mensesOpen 0 while keeping the 6 advance days committed
        // before.
        modify.findViewById(R.id.equip_switch).performClick();
        assertEquals(0, ring.mensesOpen);
        assertEquals(6, ring.mensesPreDays);
        modify = Robolectric.buildActivity(MensesModifyActivity.class).setup().get();
        assertFalse(((EaseSwitchButton) modify.findViewById(R.id.equip_switch)).isSwitchOpen());
        assertEquals("提前6天", text(modify, R.id.pre_tv));

        // without the ring nothing is sent, and the saved switch stays
        modify.findViewById(R.id.equip_switch).performClick();
        ring.connected = false;
        // Comparing toast counts proves that a disconnected commit shows neither a success toast
        // nor any other.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(MensesModifyActivity.class).setup().get().commitData(null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        ring.connected = true;
        modify = Robolectric.buildActivity(MensesModifyActivity.class).setup().get();
        // The switch turned back on at the line above the disconnect was stored, even though
        // nothing was sent.
        assertTrue(((EaseSwitchButton) modify.findViewById(R.id.equip_switch)).isSwitchOpen());
    }
}
