/*
 * Shared steps for tests that drive the app against the simulated ring. mainWithRing stores the
 * ring as the bound device so the main screen reconnects to it. The other helpers find list rows,
 * run the main looper, work Android dialogs through their views and pass activity results back by
 * hand.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.entry.BleSaveEntry;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the ring tests: the main screen with a saved ring, list rows, pickers, results. */
public abstract class RingTestBase extends AppTest {

    /** Logs in, saves the simulated ring as the bound one and opens the main screen, which reconnects it. */
    protected MainActivity mainWithRing() throws Exception {
        logIn();
        BleSaveEntry entry = new BleSaveEntry();
        entry.setProjectNo(ring.projectNo);
        BleSaveEntry.DeviceBean device = new BleSaveEntry.DeviceBean();
        device.setAddress(ring.mac);
        entry.setDevice(device);
        // The main screen reads the bound ring as Gson JSON from the "ble" preference. The entry
        // carries only projectNo and the MAC address.
        SharedPreferenceUtils.saveString(context, "ble", new Gson().toJson(entry));
        SharedPreferenceUtils.saveString(context, "watchName", ring.name);
        // The adapter is enabled before the main screen is built, because the reconnect starts
        // during setup.
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header shows the ring's battery level only once the connection is up, so this wait
        // marks the end of the reconnect.
        waitFor(() -> text(main, R.id.watch_elect_tv).equals(ring.battery + "%"));
        return main;
    }

    protected static View row(Activity activity, int listId, int pos) {
        return row((RecyclerView) activity.findViewById(listId), pos);
    }

    /** Taps an entry of the equipment tab's grid. */
    protected static void equip(MainActivity main, int pos) {
        row(main, R.id.watch_recycler, pos).performClick();
    }

    protected static void idle() {
        // Runs every task already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        // Toasts come from posted tasks, so the looper is idled before reading the latest one.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the wheels of the open picker dialog (in their order) and confirms. */
    protected static void pick(int... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected depth-first from the dialog's view tree and set by that index, so
        // pick(7, 30) sets the first wheel to 7 and the second to 30. More values than wheels
        // throws IndexOutOfBoundsException.
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        // The positive button confirms, and idling then runs the screen's callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks an item of the open options dialog. */
    protected static void option(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString text. performItemClick gets no view and uses the
            // position as the id too.
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // NumberPicker is itself a ViewGroup, so it is checked first and its own children are not
        // searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void returnTo(Activity from, Activity screen) {
        // Only a finishing screen has a result to hand back.
        assertEquals(true, screen.isFinishing());
        // Robolectric finds the request code from the screen's own starting intent. It then
        // delivers the result code and data to from's onActivityResult.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }
}
