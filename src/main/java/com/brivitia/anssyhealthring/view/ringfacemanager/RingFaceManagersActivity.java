/*
 * Shows the watch-face catalogue that the server offers for the connected ring, and lets the user
 * download a face file and push it to the ring. onCreate builds the list, reads the saved project
 * number, asks the ring for its device info, and only then queries the catalogue, so both
 * identifiers go into the request. A download button stores the tapped item and starts an OkHttp
 * download on a background thread. Progress, success and failure come back through the listener
 * methods, which post messages 1, 2 and 3 to weakHandler for the UI updates. On success the saved
 * file is pushed to the ring through NjjPushDataHelper. One shared kProgressHUD field is reused by
 * the query, download and push steps, and isDownLoading allows only one download at a time.
 */
package com.brivitia.anssyhealthring.view.ringfacemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.BleSaveEntry;
import com.brivitia.anssyhealthring.entry.RingFaceListEntry;
import com.brivitia.anssyhealthring.selfview.CanScrollRecyclerView;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.WeakHandler;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.syrenor.njjsdk.callback.NjjFirmwareCallback;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own ProgressDownLoadListener. downloadFile calls the listener from OkHttp's
 * callback thread, so the overrides below only forward each event to weakHandler as a message.
 */
public class RingFaceManagersActivity extends BaseActivity implements ProgressDownLoadListener {

    /**
     * Outer adapter over mList: one row per category, and each row builds its own grid adapter for
     * that category's faces.
     */
    private CommonAdapter<RingFaceListEntry.Data> commonAdapter;
    /**
     * Filled only by getRingFaceList, which clears it and refills it from a successful response.
     */
    private List<RingFaceListEntry.Data> mList = new ArrayList<>();
    /**
     * Every step creates a new dialog and stores it here, so a later dismiss or setProgress acts
     * on the most recently created dialog.
     */
    private KProgressHUD kProgressHUD;
    private NjjPushDataHelper njjPushDataHelper;
    /**
     * The face whose download is running, set in the button's click handler before downloadFile is
     * called; handler cases 2 and 3 update its downloaded flag.
     */
    private RingFaceListEntry.Data.DataTwo mCurrentDataBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_face_manager);

        // 将状态栏文字颜色调整为深色
        StatusBarUtil.setLightMode(this);

        //设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        // Must run before getDeviceFormation: it sets projectNo and creates commonAdapter, and
        // getRingFaceList uses both.
        initView();

        njjPushDataHelper = new NjjPushDataHelper();

        // Does nothing unless the ring is connected; in that case the list stays empty.
        getDeviceFormation();
    }



    /**
     * Single-download guard: set in the button click handler and cleared in handler cases 2 and 3,
     * which run from the main-thread message handler.
     */
    private boolean isDownLoading;

    /**
     * Shows a progress dialog and enqueues an asynchronous GET. The listener gets percentage
     * updates and then exactly one call to either onDownloadSuccess or onDownloadFailed.
     */
    public void downloadFile(final String url, final ProgressDownLoadListener listener) {
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonProgressDialog(RingFaceManagersActivity.this,"下载中");
        }

        // Kept only to log the total download time when the download succeeds.
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD","startTime="+startTime);


        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the callbacks off the main thread, so the file writing below does not block
        // the UI.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onDownloadFailed();
                Log.i("DOWNLOAD","download failed");

            }

            @Override
            public void onResponse(Call call, Response response) {
                // an error answer is not the dial file
                if (!response.isSuccessful()) {
                    // The body is never read on this path, so closing the response releases the
                    // connection.
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = getExternalFilesDir(null).toString();
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    // The file name is the part of the URL after the last slash, for example
                    // ".../faces/a1.bin" gives "a1.bin". An existing file with that name is
                    // truncated and rewritten by the stream opened below.
                    File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                    if (!file.exists()){
                        file.createNewFile();
                    }

                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Copies the body in chunks of up to 2048 bytes until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // when the length is known
                        if (total > 0) {
                            // The float arithmetic avoids integer division: 512000 of 2048000
                            // bytes gives 0.25 × 100, so progress is 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            listener.onDownloading(progress);
                        }
                    }
                    // Flushed before success is reported, because the streams are only closed in
                    // finally, after the listener has already run.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file.getAbsolutePath());
                    Log.i("DOWNLOAD","download success");
                    Log.i("DOWNLOAD","totalTime="+(System.currentTimeMillis()-startTime));

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onDownloadFailed();
                    Log.i("DOWNLOAD","download failed");
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onDownloading(int progress) {
        // Message 1 carries the percentage in arg1.
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = progress;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onDownloadSuccess(String path) {
        // Message 2 carries the saved file path in obj.
        Message message = Message.obtain();
        message.obj = path;
        message.what = 2;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed() {
        // Message 3 carries no data.
        weakHandler.sendEmptyMessage(3);
    }

    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            // Codes 1, 2 and 3 match onDownloading, onDownloadSuccess and onDownloadFailed above.
            switch (msg.what) {
                case 1:
                    kProgressHUD.setProgress(msg.arg1);
                    break;
                case 2:
                    if (kProgressHUD !=null){
                        kProgressHUD.dismiss();
                    }
                    // Refreshing the whole outer list rebuilds every inner grid, so the tapped
                    // button now shows the downloaded state.
                    mCurrentDataBean.setDownLoad(true);
                    commonAdapter.notifyDataSetChanged();
                    isDownLoading =false;
                    String path = (String) msg.obj;
                    // Starting the push replaces kProgressHUD with the push dialog, after the
                    // download dialog has been dismissed above.
                    sendFaceToWatch(path);
                    ToastUtils.showShortToast(mContext,"下载成功");

                    break;
                case 3:
                    if (kProgressHUD !=null){
                        kProgressHUD.dismiss();
                    }
                    isDownLoading =false;
                    // Clearing the flag redraws the button as "下载", undoing the "下载中" label set on
                    // click.
                    mCurrentDataBean.setDownLoad(false);
                    commonAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(mContext,"下载失败");
                    break;
            }
            return true;
        }
    });

    /**
     * Opens a new dialog and hands the local file path to startPushDial. The listener closes that
     * dialog on success or error and feeds push progress into it.
     */
    private void sendFaceToWatch(String path) {
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonProgressDialog(RingFaceManagersActivity.this,"开始推送");
        }
        njjPushDataHelper.startPushDial(path, new NjjPushDataHelper.NJjPushListener() {
            @Override
            public void onPushSuccess() {
                if (kProgressHUD !=null){
                    kProgressHUD.dismiss();
                }
                ToastUtils.showShortToast(mContext,"推送成功");
            }

            @Override
            public void onPushError(int errorCode) {
                if (kProgressHUD !=null){
                    kProgressHUD.dismiss();
                }
                ToastUtils.showShortToast(mContext,"推送失败");
            }

            @Override
            public void onPushProgress(int progress) {

                if (kProgressHUD !=null){
                    kProgressHUD.setProgress(progress);
                }
            }

            // Nothing happens here; the dialog is already shown before startPushDial is called.
            @Override
            public void onPushStart() {

            }
        });
    }

    /**
     * Device info string from the ring, sent to the server as "device".
     */
    private String deviceNo;

    /**
     * Asks the ring for its info and runs the catalogue query only from the success callback, so
     * the query always has deviceNo. A failed info request leaves the screen empty.
     */
    private void getDeviceFormation(){

        if (NjjBleManger.getInstance().isConnect()){
            NjjProtocolHelper.getInstance().getDeviceInfo(new NjjFirmwareCallback() {
                @Override
                public void onFirmwareSuccess(String info) {
                    deviceNo = info;

                    getRingFaceList();

                }

                @Override
                public void onFirmwareFail() {

                }
            });
        }


    }

    /**
     * Shows a loading dialog, builds the request parameters, performs the call on the io scheduler
     * and handles the result on the main thread.
     */
    private void getRingFaceList() {

        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(RingFaceManagersActivity.this,"正在查询");
        }

        Map<String, String> map = new HashMap<>();
        map.put("platform","1");
        map.put("device",deviceNo);
        // Holds whatever initView read from the saved "ble" entry, or null when nothing was saved.
        map.put("hardwareInfo",projectNo);


        // This map returns the body unchanged.
        mService.getRingFaceManager(map).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {


                        if (kProgressHUD !=null){
                            kProgressHUD.dismiss();
                        }

                        try {
                            // Reads the whole body into memory before parsing.
                            String json = responseBody.string();
                            // A body that is not JSON is ignored without any message to the user.
                            if (Utils.isGoodJson(json)){

                                Gson gson = new Gson();

                                RingFaceListEntry ringFaceListEntry = gson.fromJson(json, RingFaceListEntry.class);

                                // Code 0 means success. An empty data list leaves the previous
                                // list on screen; any other code shows the server's msg as a
                                // toast.
                                if (ringFaceListEntry.getCode() == 0){
                                    if (ringFaceListEntry.getData() != null && ringFaceListEntry.getData().size()>0){
                                        mList.clear();

                                        mList.addAll(ringFaceListEntry.getData());

                                        commonAdapter.notifyDataSetChanged();

                                    }
                                }else {
                                    ToastUtils.showShortToast(mContext,ringFaceListEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD !=null){
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Project number from the saved BLE entry, sent as "hardwareInfo".
     */
    private String projectNo;

    private void initView() {

        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("表盘管理");

        RecyclerView recyclerView = findViewById(R.id.ring_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));


        // The "ble" preference holds a JSON BleSaveEntry; when it is empty, projectNo stays null.
        String ble = SharedPreferenceUtils.getString(mContext, "ble");
        if (!TextUtils.isEmpty(ble)){
            Gson gson = new Gson();
            BleSaveEntry bleSaveEntry = gson.fromJson(ble, BleSaveEntry.class);
            projectNo = bleSaveEntry.getProjectNo();
        }

        // Each row has a category title that opens AllRingFaceManagerActivity with the category id
        // and adapter id, plus a three-column grid of faces.
        commonAdapter = new CommonAdapter<RingFaceListEntry.Data>(RingFaceManagersActivity.this, R.layout.item_group_face_manager,mList) {
            @Override
            protected void convert(ViewHolder holder, final RingFaceListEntry.Data dataBean, int position) {

                TextView title_tv = holder.getView(R.id.title_tv);
                title_tv.setText(dataBean.getName());
                title_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AllRingFaceManagerActivity.class);
                        intent.putExtra("cateId",dataBean.getId());
                        intent.putExtra("proId",dataBean.getAdpterId());

                        startActivity(intent);
                    }
                });


                CanScrollRecyclerView childRecycler = holder.getView(R.id.child_recycler);
                childRecycler.setLayoutManager(new GridLayoutManager(mContext,3));
                // A new grid adapter is created every time the row is bound, over that category's
                // face list.
                childRecycler.setAdapter(new CommonAdapter<RingFaceListEntry.Data.DataTwo>(mContext,R.layout.item_ring_face_manager,dataBean.getData()) {
                    @Override
                    protected void convert(ViewHolder holder, final RingFaceListEntry.Data.DataTwo dataTwo, int position) {

                        EaseImageView watch_iv = holder.getView(R.id.watch_iv);
                        GlideApp.with(mContext)
                                .load(dataTwo.getIamgeUrl())
                                .error(R.drawable.ease_default_image)
                                .into(watch_iv);

                        final Button state_btn = holder.getView(R.id.state_btn);

                        // The button style comes from the item's downloaded flag, so it keeps its
                        // state after notifyDataSetChanged.
                        if (dataTwo.isDownLoad()){
                            //已下载
                            state_btn.setText("已下载");
                            state_btn.setBackgroundResource(R.drawable.has_down_load_shape);
                        }else {
                            state_btn.setText("下载");
                            state_btn.setBackgroundResource(R.drawable.common_button_selector);
                        }


                        state_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only one download may run at a time; further taps just show a
                                // toast.
                                if (isDownLoading){
                                    ToastUtils.showShortToast(mContext,"正在下载");
                                    return;
                                }

                                isDownLoading = true;
                                // Immediate feedback only; the next notifyDataSetChanged redraws
                                // the button from the item's flag.
                                state_btn.setText("下载中");
                                state_btn.setBackgroundResource(R.drawable.has_down_load_shape);

                                // Must be set before downloadFile, because the handler reads it
                                // when the result arrives.
                                mCurrentDataBean = dataTwo;

                                downloadFile(dataTwo.getFileUrl(), RingFaceManagersActivity.this);
                            }
                        });




                    }
                });

            }
        };

        recyclerView.setAdapter(commonAdapter);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending progress and result messages so the handler does no UI work for a
        // destroyed activity.
        weakHandler.removeCallbacksAndMessages(null);
    }
}
