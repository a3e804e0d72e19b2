/*
 * Pages through the watch faces of one category in a three-column grid, downloads a chosen face
 * file, then pushes it to the ring. getRingFaceByPage appends each page to mList using the cateId
 * and proId extras. A download button starts downloadFile on an OkHttp thread. Its progress,
 * success and failure reach the main thread only as messages to weakHandler. That handler updates
 * the progress dialog and the item, and on success calls sendFaceToWatch with the saved path.
 * isDownLoading and mCurrentDataBean tie one download at a time to the item that started it.
 */
package com.brivitia.anssyhealthring.view.ringfacemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.RingFaceListEntry;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.WeakHandler;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.syrenor.njjsdk.manger.NjjPushDataHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.functions.Action1;

/**
 * 一个分类的全部表盘, 每页 9 个, 下载后推送到戒指
 */
public class AllRingFaceManagerActivity extends BaseActivity implements ProgressDownLoadListener {

    /**
     * Also marks the last page: a reply shorter than this hides the more button.
     */
    private static final int PAGE_SIZE = 9;
    private CommonAdapter<RingFaceListEntry.Data.DataTwo> commonAdapter;
    private List<RingFaceListEntry.Data.DataTwo> mList = new ArrayList<>();
    private KProgressHUD kProgressHUD;
    private NjjPushDataHelper njjPushDataHelper = new NjjPushDataHelper();
    /**
     * The item whose download is running; the handler marks this item when the result arrives.
     */
    private RingFaceListEntry.Data.DataTwo mCurrentDataBean;
    /**
     * Set on the main thread when a download starts and cleared only in the handler, so a second
     * tap is refused until the first download ends.
     */
    private boolean isDownLoading;
    /**
     * Next page to request, starting at 1 and advanced after each reply.
     */
    private int page = 1;
    private TextView mTitleTv;
    private Button mMoreBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_ring_face_manager);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        getRingFaceByPage();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("表盘管理");
        mMoreBtn = findViewById(R.id.more_btn);
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRingFaceByPage();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.face_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        commonAdapter = new CommonAdapter<RingFaceListEntry.Data.DataTwo>(this, R.layout.item_ring_face_manager, mList) {
            @Override
            protected void convert(ViewHolder holder, final RingFaceListEntry.Data.DataTwo dataTwo, int position) {
                EaseImageView watch_iv = holder.getView(R.id.watch_iv);
                GlideApp.with(mContext)
                        .load(dataTwo.getIamgeUrl())
                        .error(R.drawable.ease_default_image)
                        .into(watch_iv);
                final Button state_btn = holder.getView(R.id.state_btn);
                // The button state comes from the item, so notifyDataSetChanged after a download
                // redraws over the text set directly in the click below.
                if (dataTwo.isDownLoad()) {
                    state_btn.setText("已下载");
                    state_btn.setBackgroundResource(R.drawable.has_down_load_shape);
                } else {
                    state_btn.setText("下载");
                    state_btn.setBackgroundResource(R.drawable.common_button_selector);
                }
                state_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isDownLoading) {
                            ToastUtils.showShortToast(mContext, "正在下载");
                            return;
                        }
                        isDownLoading = true;
                        state_btn.setText("下载中");
                        state_btn.setBackgroundResource(R.drawable.has_down_load_shape);
                        // Must be set before the download starts, since the handler reads it when
                        // the result arrives.
                        mCurrentDataBean = dataTwo;
                        downloadFile(dataTwo.getFileUrl());
                    }
                });
            }
        };
        recyclerView.setAdapter(commonAdapter);
    }

    private void getRingFaceByPage() {
        Map<String, String> map = new HashMap<>();
        // A missing cateId is sent as 0.
        map.put("cateId", String.valueOf(getIntent().getIntExtra("cateId", 0)));
        map.put("proId", getIntent().getStringExtra("proId"));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        request(mService.queryRingFaceByPage(map), "正在查询", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                // Only the first category in the reply is used, for both the title and the faces.
                // An empty or absent list adds nothing.
                RingFaceListEntry ringFaceListEntry = new Gson().fromJson(jsonObject.toString(), RingFaceListEntry.class);
                List<RingFaceListEntry.Data.DataTwo> faces = new ArrayList<>();
                if (ringFaceListEntry.getData() != null && ringFaceListEntry.getData().size() > 0) {
                    mTitleTv.setText(ringFaceListEntry.getData().get(0).getName());
                    if (ringFaceListEntry.getData().get(0).getData() != null) {
                        faces = ringFaceListEntry.getData().get(0).getData();
                    }
                }
                mList.addAll(faces);
                commonAdapter.notifyDataSetChanged();
                // page advances even when the reply held no faces.
                page++;
                // For example, 20 faces arrive as 9, 9 and 2, so the third reply hides the button.
                // With exactly 18, the third request returns 0 and hides it then.
                if (faces.size() < PAGE_SIZE) {
                    mMoreBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    private void downloadFile(final String url) {
        if (!isFinishing()) {
            // The dialog stays null if the screen is finishing, hence the null checks wherever it
            // is used.
            kProgressHUD = DialogBuild.getBuild().createCommonProgressDialog(this, "下载中");
        }
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // an error answer is not the dial file
                if (!response.isSuccessful()) {
                    response.close();
                    onDownloadFailed();
                    return;
                }
                // Saved in the app's external files directory under the URL's last path segment.
                // For example, a URL ending in /dial/a.bin gives a.bin, and an existing file of
                // that name is overwritten.
                File file = new File(getExternalFilesDir(null), url.substring(url.lastIndexOf("/") + 1));
                // try-with-resources closes both streams even when a read or write fails.
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // when the length is known
                        if (total > 0) {
                            // Gives an integer percent, so 1024 of 4096 bytes gives 25. The float
                            // math avoids integer division, which would give 0 until the end.
                            onDownloading((int) (sum * 1.0f / total * 100));
                        }
                    }
                    fos.flush();
                    // Success is reported only after the whole body has been written and flushed.
                    onDownloadSuccess(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                }
            }
        });
    }

    /**
     * These three callbacks run on the download thread, so they only post messages. what 1 is
     * progress in arg1, 2 is success with the path in obj, and 3 is failure.
     */
    @Override
    public void onDownloading(int progress) {
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = progress;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onDownloadSuccess(String path) {
        Message message = Message.obtain();
        message.obj = path;
        message.what = 2;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed() {
        weakHandler.sendEmptyMessage(3);
    }

    /**
     * Handles those messages on the main thread, where the dialog, the item and the adapter can be
     * updated.
     */
    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (kProgressHUD != null) {
                        kProgressHUD.setProgress(msg.arg1);
                    }
                    break;
                case 2:
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    isDownLoading = false;
                    // Marks the item as downloaded and refreshes the grid before the push starts.
                    mCurrentDataBean.setDownLoad(true);
                    commonAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(mContext, "下载成功");
                    sendFaceToWatch((String) msg.obj);
                    break;
                case 3:
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    isDownLoading = false;
                    // Marking the item not downloaded and refreshing restores the 下载 button that
                    // the click had changed to 下载中.
                    mCurrentDataBean.setDownLoad(false);
                    commonAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(mContext, "下载失败");
                    break;
            }
            return true;
        }
    });

    private void sendFaceToWatch(String path) {
        if (!isFinishing()) {
            // Replaces the download dialog with one for the push, and the push callbacks update or
            // dismiss whichever dialog kProgressHUD holds.
            kProgressHUD = DialogBuild.getBuild().createCommonProgressDialog(this, "开始推送");
        }
        njjPushDataHelper.startPushDial(path, new NjjPushDataHelper.NJjPushListener() {
            @Override
            public void onPushSuccess() {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                ToastUtils.showShortToast(mContext, "推送成功");
            }

            @Override
            public void onPushError(int errorCode) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                ToastUtils.showShortToast(mContext, "推送失败");
            }

            @Override
            public void onPushProgress(int progress) {
                if (kProgressHUD != null) {
                    kProgressHUD.setProgress(progress);
                }
            }

            @Override
            public void onPushStart() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending download messages so none reaches the handler after the screen is
        // destroyed.
        weakHandler.removeCallbacksAndMessages(null);
    }
}
