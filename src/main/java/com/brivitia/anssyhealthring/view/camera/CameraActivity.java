/*
 * Full-screen photo capture with the legacy Camera API. The camera opens in onCreate, starts
 * previewing once the SurfaceView's surface exists, and is released in onDestroy. In between, both
 * the button and EventBus messages trigger takePhoto. Each shot is written as a JPEG, named by the
 * current time, in the app's external pictures directory.
 */
package com.brivitia.anssyhealthring.view.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.MessageWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相机: 点击拍照按钮或收到戒指的 "拍照" 消息时拍照, 照片存到应用的图片目录, 拍过照则返回 RESULT_OK
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    private Camera mCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Opens the first back-facing camera, which is held until onDestroy releases it.
        mCamera = Camera.open();
        // Rotates the preview 90° so that it shows upright in portrait; this does not rotate the
        // saved JPEG.
        mCamera.setDisplayOrientation(90);
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.take_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        // Registering here and unregistering in onDestroy keeps messages arriving for as long as
        // the activity exists, even while it is paused.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageWrap event) {
        // Only the exact text "拍照" triggers a shot; any other message is ignored.
        if (event.message.equals("拍照")) {
            takePhoto();
        }
    }

    private void takePhoto() {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data);
                    // RESULT_OK is set after any successful write, so the caller learns that at
                    // least one photo was saved.
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // takePicture stops the preview, so it is restarted here for the next shot, even
                // when saving failed.
                camera.startPreview();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview can only start once the surface exists, which is why it starts here and
            // not in onCreate.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mCamera.release();
    }
}
