/*
 * Exercises the equipment tab against the simulated ring: binding through the search screen,
 * reconnecting, unbinding, finding the ring, the remote shutter, notification forwarding and
 * firmware pushing. The bind and reconnect helpers wait on the status text and return control to
 * the main screen, so later steps see a connected ring. Tests set ring fields such as mac,
 * battery, deviceInfo or connected before the app reads them, then check the ring's recorded state
 * afterwards. A custom Bluetooth shadow lets one test switch Bluetooth on in two steps.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.brivitia.anssyhealthring.utils.NotifyService;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.view.camera.CameraActivity;
import com.brivitia.anssyhealthring.view.findwatch.FindWatchActivity;
import com.brivitia.anssyhealthring.view.mainfrag.EquipFrag;
import com.brivitia.anssyhealthring.view.messagenotify.MessageNotifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The equipment tab: binding, finding the ring, remote photo, notifications, firmware (jobs 17-20, 27). */
public class EquipTest extends RingTestBase {

    /**
     * Searches, expects exactly one found ring whose row shows its mac, and binds it. It then
     * waits for the search screen to finish by itself before returning to the main screen.
     */
    private void bind(MainActivity main) {
        main.findViewById(R.id.bind_tv).performClick();
        FindWatchActivity find = next(main, FindWatchActivity.class);
        waitFor(() -> text(find, R.id.equip_num_tv).equals("1"));
        View row = row(find, R.id.find_recycler, 0);
        assertEquals("Mac:" + ring.mac, text(row, R.id.watch_mac_tv));
        row.findViewById(R.id.bind_btn).performClick();
        waitFor(find::isFinishing);
        assertEquals("连接成功", toast());
        returnTo(main, find);
    }

    /**
     * Drops the link from the ring's side and waits for the tab to notice. It then taps the
     * binding area and waits until both the ring and the tab report the connection again.
     */
    private void reconnect(MainActivity main) {
        ring.disconnect();
        waitFor(() -> text(main, R.id.watch_status_tv).equals("未连接"));
        main.findViewById(R.id.binding_layout).performClick();
        waitFor(() -> ring.connected && text(main, R.id.watch_status_tv).equals("已连接"));
    }

    @Test
    public void bindReconnectUnbindAndBindAnother() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bind(main);
        assertEquals("NJJ Ring", text(main, R.id.watch_name_tv));
        assertEquals("已连接", text(main, R.id.watch_status_tv));
        // The battery text arrives after the connection, so it is waited for rather than read at
        // once.
        waitFor(() -> text(main, R.id.watch_elect_tv).equals("80%"));
        reconnect(main);

        // Unbinding disconnects the ring, shows the bind button again and clears the stored ring
        // address to an empty string.
        main.findViewById(R.id.unbind_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind_tv).performClick();
        assertFalse(ring.connected);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bind_tv).getVisibility());
        assertEquals("", SharedPreferenceUtils.getString(context, "ble"));

        // A different mac and battery show that the second bind reads the new ring: a battery of
        // 25 appears as "25%".
        ring.mac = "C8:5A:3F:21:6B:99";
        ring.battery = 25;
        bind(main);
        reconnect(main);
        waitFor(() -> text(main, R.id.watch_elect_tv).equals("25%"));
    }

    @Test
    public void ringConnectedBeforeTheTabOpensReportsItsDrop() throws Exception {
        // The ring is connected before the main screen is built, so the tab must pick up the
        // existing link and still be told of the later drop.
        ring.connected = true;
        MainActivity main = mainWithRing();
        assertEquals("已连接", text(main, R.id.watch_status_tv));
        ring.disconnect();
        waitFor(() -> text(main, R.id.watch_status_tv).equals("未连接"));
    }

    @Test
    public void findRingAndStopFromDialog() throws Exception {
        MainActivity main = mainWithRing();
        equip(main, 0);
        // The loading dialog stays open while the ring is being found; tapping the view that holds
        // the message stops finding and closes the dialog.
        assertTrue(ring.finding);
        TextView message = main.mLoadingDialog.findViewById(R.id.message_tv);
        assertEquals("正在查找...点击停止查找", message.getText().toString());
        ((View) message.getParent()).performClick();
        assertFalse(main.mLoadingDialog.isShowing());
        assertFalse(ring.finding);
        assertEquals("查找成功", toast());

        // With the ring gone, the same entry shows only the connect prompt and never starts
        // finding.
        ring.disconnect();
        equip(main, 0);
        assertEquals("请连接手表", toast());
        assertFalse(ring.finding);
    }

    @Test
    public void ringShutterOpensCameraAndTakesPhoto() throws Exception {
        // Camera permission is granted before the tab is used, so nothing stands between the
        // shutter and the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = mainWithRing();
        equip(main, 2);
        assertEquals("指令发送成功", toast());
        assertTrue(ring.cameraMode);

        // The first shutter press from the ring opens the camera screen. The second, sent once
        // that screen exists, saves one picture into its external pictures directory.
        ring.takePhone(1);
        idle();
        CameraActivity camera = next(main, CameraActivity.class);
        ring.takePhone(1);
        idle();
        assertEquals(1, camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
        // The success toast is checked only after the camera screen has finished and the main
        // screen is resumed.
        camera.finish();
        returnTo(main, camera);
        assertEquals("拍照成功", toast());
    }

    /**
     * Builds a posted notification for a package, with id 1 and the ticker as its only text; a
     * null ticker leaves the notification with no text at all.
     */
    private static StatusBarNotification posted(String pkg, String ticker) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void notificationsReachRingOnlyWhenSwitchedOn() throws Exception {
        MainActivity main = mainWithRing();
        NotifyService service = Robolectric.setupService(NotifyService.class);
        // This SMS notice is posted before the switches are touched, and it reaches the ring.
        service.onNotificationPosted(posted("com.android.mms", "验证码 1234"));

        equip(main, 1);
        MessageNotifyActivity switches = next(main, MessageNotifyActivity.class);
        // The tap flips the SMS switch; after saving, the later SMS notice with 5678 no longer
        // reaches the ring.
        switches.findViewById(R.id.sms_switch).performClick();
        switches.commitData(null);
        assertEquals("保存成功", toast());
        assertTrue(switches.isFinishing());
        service.onNotificationPosted(posted("com.android.mms", "验证码 5678"));
        // A dialer notice with no ticker is forwarded with fixed text. After the disconnect
        // nothing more reaches the ring, so the list ends at three entries.
        service.onNotificationPosted(posted("com.android.dialer", null));
        service.onNotificationPosted(posted("com.tencent.mm", "张三: 你好"));
        ring.disconnect();
        service.onNotificationPosted(posted("com.tencent.mm", "李四: 在吗"));
        assertEquals(Arrays.asList("短信:验证码 1234", "电话:有新的来电", "微信消息:张三: 你好"), ring.notifications);
    }

    @Test
    public void firmwareUpdateCheckDownloadAndOta() throws Exception {
        // A ring already on V1.0.6 gets no push, so its firmware stays null.
        ring.deviceInfo = "NJJ-R01-V1.0.6";
        MainActivity main = mainWithRing();
        equip(main, 10);
        waitFor(() -> "当前不需要更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ring.firmware);

        // The reconnect comes before the second check, so that check works with the older version.
        ring.deviceInfo = "NJJ-R01-V1.0.0";
        reconnect(main);
        equip(main, 10);
        waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first 20 bytes of the pushed image, read as a string, name the V1.0.6 firmware.
        assertEquals("NJJOTAring_fw_V1.0.6", new String(ring.firmware, 0, 20));

        // an error answer is no firmware
        ring.firmware = null;
        // The equipment fragment sits at index 1 of the main screen's fragments. Calling its
        // download directly must toast a failure and push nothing.
        EquipFrag equip = (EquipFrag) main.fragmentList.get(1);
        equip.downloadFile(context.getString(R.string.server_url) + "files/firmware/none", equip);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ring.firmware);
    }

    /** Bluetooth as a phone switches it on: enable() returns at once, and the adapter is on when its broadcast comes. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowSwitchingBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean enable() {
            // The adapter only reaches TURNING_ON here, so the app cannot treat enable() as
            // immediate; the test sets STATE_ON and sends the broadcast itself.
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowSwitchingBluetoothAdapter.class)
    public void searchWaitsForBluetoothAndAFailedDiscoveryEndsTheBind() {
        // Bluetooth starts off, so the search screen finds nothing until the ON broadcast arrives,
        // and then it finds the ring.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        FindWatchActivity find = Robolectric.buildActivity(FindWatchActivity.class).setup().get();
        idle();
        assertEquals("0", text(find, R.id.equip_num_tv));
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setState(BluetoothAdapter.STATE_ON);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> text(find, R.id.equip_num_tv).equals("1"));

        // Binding shows the loading dialog. A failed service discovery reported through
        // onDiscoveredServices must close the dialog and toast the connect failure.
        row(find, R.id.find_recycler, 0).findViewById(R.id.bind_btn).performClick();
        assertTrue(find.mLoadingDialog.isShowing());
        find.onDiscoveredServices(BluetoothGatt.GATT_FAILURE);
        assertFalse(find.mLoadingDialog.isShowing());
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }
}
