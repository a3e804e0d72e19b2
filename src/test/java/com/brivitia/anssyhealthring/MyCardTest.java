/*
 * Card and pay-code screens read a picked image, decode its QR code and push the text to the ring.
 * The ring double records pushes in qrCodes and payCodes. pickImage() draws a real QR bitmap,
 * writes it as a PNG and feeds it back through the picture picker's result. NATIVE graphics mode
 * makes pixel writes and PNG compression real, so the screen's decoder sees the drawn code.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivitia.anssyhealthring.view.mycard.MyCardActivity;
import com.brivitia.anssyhealthring.view.mypay.MyPayActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** My card and the pay codes: a picked QR image decoded and pushed to the ring (job 26). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardTest extends RingTestBase {

    /** Picks, after the picker's 800 ms double-tap guard, an image holding the QR code of {@code code} (blank for null). */
    private void pickImage(MyCardActivity card, String code) throws Exception {
        // The image starts all white; with a null code it stays blank, which cannot be decoded.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (code != null) {
            // The matrix has the same 240 by 240 size, so each module maps to one pixel, black
            // where the matrix bit is set.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        // A nanoTime file name gives every pick a new file, so an earlier image is never read
        // again.
        File file = new File(context.getCacheDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Thread.sleep(800);
        card.findViewById(R.id.add_photo_iv).performClick();
        Intent picker;
        // Skips other started activities until the picker's own; if the picker never started,
        // picker becomes null and getComponent() throws.
        do {
            picker = shadowOf(card).getNextStartedActivityForResult().intent;
        } while (!new ComponentName(card, PictureSelectorActivity.class).equals(picker.getComponent()));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // The result carries a single LocalMedia whose path is the PNG just written.
        shadowOf(card).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    @Test
    public void cardAndPayCodesDecodedAndPushed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = mainWithRing();
        equip(main, 4);
        MyCardActivity card = next(main, MyCardActivity.class);
        assertEquals("我的名片", text(card, R.id.title_tv));
        // The decoded text must reach ring.qrCodes unchanged.
        pickImage(card, "https://card.example/u/10001");
        waitToast("推送成功");
        assertEquals("https://card.example/u/10001", ring.qrCodes.get(0));

        equip(main, 5);
        MyPayActivity pay = next(main, MyPayActivity.class);
        pay.findViewById(R.id.wechat_layout).performClick();
        MyCardActivity wechat = next(pay, MyCardActivity.class);
        assertEquals("微信收款码", text(wechat, R.id.title_tv));
        pickImage(wechat, "wxp://f2f0WeChatPay");
        // The WeChat and Alipay pushes are awaited together, then checked in the order they were
        // picked.
        pay.findViewById(R.id.alipay_layout).performClick();
        pickImage(next(pay, MyCardActivity.class), "https://qr.alipay.com/fkx1AliPay");
        waitFor(() -> ring.payCodes.size() == 2);
        assertEquals("wxp://f2f0WeChatPay", ring.payCodes.get(0));
        assertEquals("https://qr.alipay.com/fkx1AliPay", ring.payCodes.get(1));

        // A blank image yields the scan-failed toast, and qrCodes still holds only the first push.
        pickImage(card, null);
        waitToast(card.getString(R.string.scan_failed_tip));
        assertEquals(1, ring.qrCodes.size());
    }
}
