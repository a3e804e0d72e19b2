/*
 * Both settings screens read their values from the simulated ring when opened. The user changes
 * them through time pickers and a switch or a text field, and commitData writes them back; the
 * tests check the entity the ring received. Times travel as minutes from midnight, so 06:30 is 390
 * and 16:30 is 990. The last test shows that the screens refuse a bad range, an empty interval or
 * a missing ring, and write nothing.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.view.lightscreen.HandLightScreenActivity;
import com.brivitia.anssyhealthring.view.sitlong.SitLongNotifyActivity;
import com.syrenor.njjsdk.protocol.entity.NjjLongSitEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWristScreenEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Raise-to-wake and the long-sit reminder (jobs 22, 23). */
public class RingSettingsTest extends RingTestBase {

    @Test
    public void raiseToWakeReadChangedAndSent() throws Exception {
        // This is set on the ring before the screen opens, so the 06:30:00 shown was read from it.
        ring.wristScreen.setWristScreenBeginTime(6 * 60 + 30);
        MainActivity main = mainWithRing();
        equip(main, 6);
        HandLightScreenActivity screen = next(main, HandLightScreenActivity.class);
        // Lets the read from the ring finish on the main looper before checking.
        idle();
        assertEquals("06:30:00", text(screen, R.id.start_time_tv));
        assertEquals("22:00:00", text(screen, R.id.end_time_tv));
        EaseSwitchButton on = screen.findViewById(R.id.light_switch);
        assertTrue(on.isSwitchOpen());
        screen.findViewById(R.id.start_time_layout).performClick();
        pick(7, 30);
        screen.findViewById(R.id.end_time_layout).performClick();
        pick(21, 45);
        // The switch was on, so one tap turns it off and status 0 is sent.
        on.performClick();
        // commitData is the save button's handler, called here with no view.
        screen.commitData(null);
        assertEquals("写入成功", toast());
        NjjWristScreenEntity sent = ring.wristScreen;
        assertEquals(0, sent.getWristScreenStatus());
        assertEquals(7 * 60 + 30, sent.getWristScreenBeginTime());
        assertEquals(21 * 60 + 45, sent.getWristScreenEndTime());
    }

    @Test
    public void longSitReadChangedAndSent() throws Exception {
        ring.longSit.setLongSitStatus(1);
        ring.longSit.setLongSitInterval(90);
        MainActivity main = mainWithRing();
        equip(main, 7);
        SitLongNotifyActivity screen = next(main, SitLongNotifyActivity.class);
        idle();
        EditText interval = screen.findViewById(R.id.fre_time_et);
        assertEquals("90", interval.getText().toString());
        assertEquals("09:00:00", text(screen, R.id.start_time_tv));
        assertEquals("18:00:00", text(screen, R.id.end_time_tv));
        // 45 minutes, with times of 10:00 and 16:30, which are 600 and 990 minutes.
        interval.setText("45");
        screen.findViewById(R.id.start_time_layout).performClick();
        pick(10, 0);
        screen.findViewById(R.id.end_time_layout).performClick();
        pick(16, 30);
        screen.commitData(null);
        assertEquals("写入成功", toast());
        NjjLongSitEntity sent = ring.longSit;
        assertEquals(1, sent.getLongSitStatus());
        assertEquals(45, sent.getLongSitInterval());
        assertEquals(600, sent.getLongSitBeginTime());
        assertEquals(990, sent.getLongSitEndTime());
    }

    @Test
    public void refusesEndBeforeStartEmptyIntervalOrNoRing() {
        // The screens are built directly, without the main screen, so the ring is only marked
        // connected.
        ring.connected = true;
        HandLightScreenActivity light = Robolectric.buildActivity(HandLightScreenActivity.class).setup().get();
        idle();
        // Only the end is changed, to 8:00, earlier than the start the screen read. The save is
        // refused and the ring keeps its end of 22*60 = 1320.
        light.findViewById(R.id.end_time_layout).performClick();
        pick(8, 0);
        light.commitData(null);
        assertEquals("结束时间不能小于开始时间", toast());
        assertEquals(22 * 60, ring.wristScreen.getWristScreenEndTime());

        SitLongNotifyActivity sit = Robolectric.buildActivity(SitLongNotifyActivity.class).setup().get();
        idle();
        ((EditText) sit.findViewById(R.id.fre_time_et)).setText("");
        // With the ring connected, an empty interval gets the enter-frequency toast.
        sit.commitData(null);
        assertEquals("请输入频率", toast());
        // With the interval still empty, a disconnected ring gets the connect toast instead, so
        // the connection is checked first. The interval stays at the ring's 60.
        ring.connected = false;
        sit.commitData(null);
        assertEquals("请连接手表", toast());
        assertEquals(60, ring.longSit.getLongSitInterval());
    }
}
