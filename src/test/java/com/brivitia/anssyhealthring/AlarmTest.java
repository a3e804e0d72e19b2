/*
 * Drives the alarm-clock screens against the simulated ring. The list screen starts the setting
 * screen, and the setting screen writes an alarm into one of the ring's slots on commit. Each test
 * then checks both what the list rows show and what ring.alarms holds. The save helper is the
 * shared path for adding and editing, and it must be given a setting screen that the list started
 * so that returnTo can hand control back to the list. The second test covers the refusals: no day
 * chosen, no ring, a failed write and no free slot.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.view.clocksetting.ClockListActivity;
import com.brivitia.anssyhealthring.view.clocksetting.ClockSettingActivity;
import com.syrenor.njjsdk.protocol.entity.NjjAlarmClockInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The ring's alarms (job 21). */
public class AlarmTest extends RingTestBase {

    /**
     * Sets the time through the picker, toggles each given day checkbox, commits and returns to
     * the list. The checkboxes toggle, so passing a day that is already ticked would untick it,
     * while passing no days leaves the days as they were, which the edit step relies on.
     */
    private void save(ClockListActivity list, ClockSettingActivity setting, int hour, int minute, int... days) {
        setting.findViewById(R.id.select_time_layout).performClick();
        pick(hour, minute);
        for (int day : days) {
            row(setting, R.id.date_recycler, day).findViewById(R.id.time_ck).performClick();
        }
        // commitData is called directly with null in place of a clicked view; idle then runs what
        // the commit posted to the main looper before the list is resumed.
        setting.commitData(null);
        idle();
        returnTo(list, setting);
    }

    @Test
    public void addTwoEditSwitchOffAndDelete() throws Exception {
        MainActivity main = mainWithRing();
        equip(main, 9);
        ClockListActivity list = next(main, ClockListActivity.class);
        list.findViewById(R.id.add_clock).performClick();
        // Days 0 and 2 are ticked; the row text below shows them as 一 and 三, the first and third
        // weekday.
        save(list, next(list, ClockSettingActivity.class), 7, 30, 0, 2);
        assertEquals("添加成功", toast());
        list.findViewById(R.id.add_clock).performClick();
        save(list, next(list, ClockSettingActivity.class), 22, 0, 5, 6);
        RecyclerView rows = list.findViewById(R.id.clock_recycler);
        // Two saves give two rows, in the order they were added.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("07:30:00", text(row(rows, 0), R.id.time_tv));
        assertEquals("一 三 ", text(row(rows, 0), R.id.time_type_tv));
        assertEquals("六 日 ", text(row(rows, 1), R.id.time_type_tv));

        // Tapping a row opens the setting screen for editing with that alarm's data, shown by day
        // 2 being ticked already.
        row(rows, 0).performClick();
        ClockSettingActivity edit = next(list, ClockSettingActivity.class);
        assertTrue(((CheckBox) row(edit, R.id.date_recycler, 2).findViewById(R.id.time_ck)).isChecked());
        // No days are passed, so days 0 and 2 stay ticked and only the time changes.
        save(list, edit, 8, 15);
        NjjAlarmClockInfo first = ring.alarms.get(0);
        // The ring stores the time as seconds after midnight: 8 * 3600 + 15 * 60 = 29700.
        assertEquals(8 * 3600 + 15 * 60, first.getAlarmTime());
        // The cycle has one bit per day index: days 0 and 2 set bits 0 and 2, so 0b101 = 5.
        assertEquals(0b101, first.getAlarmCycle());
        assertTrue(first.isAlarmState());

        // The switch state is read from a freshly bound row, so the assertion sees the adapter's
        // data after the sync rather than the tapped view.
        row(rows, 1).findViewById(R.id.open_switch).performClick();
        assertEquals("同步成功", toast());
        assertFalse(((EaseSwitchButton) row(rows, 1).findViewById(R.id.open_switch)).isSwitchOpen());

        // A long press asks for confirmation, and the negative button is the one that deletes.
        row(rows, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("删除成功", toast());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("22:00:00", text(row(rows, 0), R.id.time_tv));
        // Deleting empties slot 0 (type 0) instead of moving the other alarm. The 22:00 alarm
        // therefore stays in slot 1, with the cycle from days 5 and 6 (0b1100000 = 96) and the
        // state the switch turned off.
        assertEquals(0, ring.alarms.get(0).getType());
        NjjAlarmClockInfo second = ring.alarms.get(1);
        assertEquals(22 * 3600, second.getAlarmTime());
        assertEquals(0b1100000, second.getAlarmCycle());
        assertFalse(second.isAlarmState());
    }

    /**
     * Opens the setting screen in add mode straight from an intent, with no list screen behind it,
     * and runs the looper so its start-up work is done.
     */
    private static ClockSettingActivity adding() {
        ClockSettingActivity setting = Robolectric.buildActivity(ClockSettingActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        idle();
        return setting;
    }

    @Test
    public void refusesWithoutDaysRingOrFreeSlot() {
        // Each commit here meets one refusal in turn, first no day ticked and then no ring, and
        // slot 0 stays empty throughout.
        ring.connected = true;
        ClockSettingActivity setting = adding();
        setting.commitData(null);
        assertEquals("请设置日期", toast());
        row(setting, R.id.date_recycler, 0).findViewById(R.id.time_ck).performClick();
        ring.connected = false;
        setting.commitData(null);
        assertEquals("请连接手表", toast());
        assertEquals(0, ring.alarms.get(0).getType());

        // opened without the ring, the screen has not the ring's alarms: it asks for them again
        setting = adding();
        row(setting, R.id.date_recycler, 0).findViewById(R.id.time_ck).performClick();
        // This screen was opened while the ring was down, so its first commit fails even though
        // the ring is back.
        ring.connected = true;
        setting.commitData(null);
        assertEquals("添加失败", toast());
        // after a failed write the next one takes the same slot
        ring.writesFail = true;
        setting.commitData(null);
        assertEquals("添加失败", toast());
        ring.writesFail = false;
        setting.commitData(null);
        assertEquals("添加成功", toast());
        // Slot 0 gets the alarm after two failed tries, with type 3 marking it taken, and slot 1
        // stays empty.
        assertEquals(3, ring.alarms.get(0).getType());
        assertEquals(0, ring.alarms.get(1).getType());

        // Marking every slot taken leaves no free slot. The list refuses before opening the
        // setting screen, and the setting screen refuses on commit and stays open.
        ring.connected = true;
        for (NjjAlarmClockInfo alarm : ring.alarms) {
            alarm.setType(3);
            alarm.setAlarmCycle(1);
        }
        ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
        idle();
        list.findViewById(R.id.add_clock).performClick();
        assertEquals("闹钟个数已达上限,请修改闹钟", toast());
        setting = adding();
        row(setting, R.id.date_recycler, 0).findViewById(R.id.time_ck).performClick();
        setting.commitData(null);
        assertEquals("闹钟个数已达上限,请修改闹钟", toast());
        assertFalse(setting.isFinishing());
    }
}
