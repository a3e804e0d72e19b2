/*
 * Tests MainActivity's tab container through its package-visible fields fragmentList and
 * mHomeFrag. The first test covers tab switching, the home fragment's view being rebuilt, activity
 * recreation and the double back press that exits. The second test grants every runtime permission
 * but withholds all-files access. It checks that Bluetooth stays off and that the dialog's
 * negative button leads to the all-files settings screen. Once that access is allowed, a new
 * launch switches Bluetooth on.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainScreenTest extends AppTest {

    /**
     * Idles the looper first so pending fragment transactions are applied. It then requires
     * exactly the tab at index to be added and visible, and the other two not. Indices follow the
     * clicks below: 0 is home, 1 is equip, 2 is my.
     */
    private static void shows(MainActivity main, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            Fragment tab = main.fragmentList.get(i);
            assertEquals("tab " + i, i == index, tab.isAdded() && tab.isVisible());
        }
    }

    private static boolean back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return main.isFinishing();
    }

    @Test
    public void threeTabsAndTheDoubleBackPress() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Right after setup, index 1 (equip) is the tab shown.
        shows(main, 1);
        main.findViewById(R.id.home_rb).performClick();
        shows(main, 0);
        main.findViewById(R.id.my_rb).performClick();
        shows(main, 2);
        main.findViewById(R.id.home_rb).performClick();
        shows(main, 0);

        // the home grid keeps its six entries when its view is made again
        FragmentManager fragments = main.getSupportFragmentManager();
        // detach then attach, each with commitNow, destroys and rebuilds the home view
        // synchronously, so the grid below is the new view's grid.
        fragments.beginTransaction().detach(main.mHomeFrag).commitNow();
        fragments.beginTransaction().attach(main.mHomeFrag).commitNow();
        RecyclerView grid = main.mHomeFrag.getView().findViewById(R.id.home_recycler);
        assertEquals(6, grid.getAdapter().getItemCount());

        // recreated (a rotation), the screen shows the checked tab alone
        main = controller.recreate().get();
        shows(main, 0);
        // Counts every visible fragment in main_container, including any restored by the fragment
        // manager, so a duplicate left by recreation would push the count above 1.
        int visible = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            visible += fragment.getId() == R.id.main_container && fragment.isVisible() ? 1 : 0;
        }
        assertEquals(1, visible);
        main.findViewById(R.id.equip_rb).performClick();
        shows(main, 1);

        // The first press only shows the toast and does not finish.
        assertFalse(back(main));
        assertEquals("再按一次退出App", ShadowToast.getTextOfLatestToast());
        // After 2001 ms the earlier press no longer counts. The next press again only warns, and
        // the press right after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        assertFalse(back(main));
        assertTrue(back(main));
    }

    @Test
    public void bluetoothIsSwitchedOnOnlyWhenAllPermissionsAreGranted() throws Exception {
        logIn();
        Application app = (Application) context;
        // All runtime permissions are granted, and the all-files app op is set to errored, so
        // all-files access is the only thing missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        int uid = app.getApplicationInfo().uid;
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off first, so isEnabled() at the end proves the activity turned it
        // on.
        adapter.disable();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(adapter.isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.please_give_privacy),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops started intents until one carries the all-files settings action. If none was
        // started, intent becomes null and getAction() throws.
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction()));

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the app op allowed, a new launch has every permission, and Bluetooth is expected to
        // be enabled.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(adapter.isEnabled());
    }
}
