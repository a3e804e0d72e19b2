/*
 * Drives the watch-face screens against the simulated ring. The catalogue lists groups, each with
 * a grid of faces; a state button downloads a face and pushes it, and dial() reads back what the
 * ring received. The checks then show that a failed download and a push to a disconnected ring
 * both leave the last pushed dial in place.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.view.ringfacemanager.AllRingFaceManagerActivity;
import com.brivitia.anssyhealthring.view.ringfacemanager.RingFaceManagersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Watch faces: the catalogue, download and push, all faces of a category (job 25). */
public class RingFaceTest extends RingTestBase {

    /**
     * Returns the first 10 bytes the ring received, read as a String in the platform charset, such
     * as NJJDIAL102. It returns null while nothing has been pushed.
     */
    private String dial() {
        return ring.dial == null ? null : new String(ring.dial, 0, 10);
    }

    @Test
    public void catalogueDownloadPushAndCategory() throws Exception {
        MainActivity main = mainWithRing();
        // Grid entry 3 of the equipment tab opens the face catalogue.
        equip(main, 3);
        RingFaceManagersActivity faces = next(main, RingFaceManagersActivity.class);
        RecyclerView groups = faces.findViewById(R.id.ring_recycler);
        waitFor(() -> groups.getAdapter().getItemCount() == 3);
        View group = row(groups, 0);
        assertEquals("简约表盘", text(group, R.id.title_tv));
        assertEquals("运动表盘", text(row(groups, 1), R.id.title_tv));
        RecyclerView grid = group.findViewById(R.id.child_recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 1).findViewById(R.id.state_btn).performClick();
        waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NJJDIAL102", dial());
        assertEquals("已下载", text(row(grid, 1), R.id.state_btn));
        // an error answer is no dial
        faces.downloadFile(context.getString(R.string.server_url) + "files/face/999.bin", faces);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NJJDIAL102", dial());

        // Tapping a group title opens all faces of that category (five), with the more-button
        // hidden.
        group.findViewById(R.id.title_tv).performClick();
        AllRingFaceManagerActivity all = next(faces, AllRingFaceManagerActivity.class);
        RecyclerView list = all.findViewById(R.id.face_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("简约表盘", text(all, R.id.title_tv));
        assertEquals(View.GONE, all.findViewById(R.id.more_btn).getVisibility());
        row(list, 4).findViewById(R.id.state_btn).performClick();
        waitFor(() -> "NJJDIAL105".equals(dial()));

        // After disconnect a push fails with a toast, and dial still reads the earlier NJJDIAL105.
        ring.disconnect();
        row(list, 3).findViewById(R.id.state_btn).performClick();
        waitFor(() -> "推送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NJJDIAL105", dial());
    }
}
