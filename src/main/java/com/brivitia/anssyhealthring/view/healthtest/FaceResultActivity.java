/*
 * Shows the result of a face check: onCreate builds the views, then posts the captured face image
 * with the group, user and optional partner ids to the face detection service and fills the screen
 * from the reply. The reply's first entry supplies the year and body text, the second and third
 * supply the two lines below, and the last entry's image list feeds a three-column grid whose rows
 * decode base64 images on worker threads. A reply code of 500 shows a dialog that returns to
 * MainActivity. checkMiazhen moves on to HealthPreActivity after a three-second wait.
 */
package com.brivitia.anssyhealthring.view.healthtest;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.brivitia.anssyhealthring.MainActivity;
import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.FaceResultEntry;
import com.brivitia.anssyhealthring.selfview.CanScrollRecyclerView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FaceResultActivity extends BaseActivity {
    /**
     * Filled from the reply entries in getFaceResultData; initView must assign them before the
     * response callback writes to them.
     */
    private TextView mYearTv,mWuguanTv,mQixueContentTv,mSevenTv,mSevenRemarkTv;
    private CanScrollRecyclerView mPhotoRecycler;
    /**
     * Backing list handed to the grid adapter; it is filled from the last reply entry's images,
     * and the adapter is then notified.
     */
    private List<FaceResultEntry.DataBean.ImgsBean> mList=new ArrayList<>();
    private CommonAdapter<FaceResultEntry.DataBean.ImgsBean> commonAdapter;
    /**
     * Loading dialog shown while the request runs; it stays null if the activity was already
     * finishing.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Kept so onDestroy can unsubscribe from the pending request.
     */
    private Subscription faceSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_result);

        // initView must come first, because it creates the views and the adapter that the response
        // callback writes into.
        initView();
        getFaceResultData();

    }

    /**
     * Sends one face detection request and maps the reply's entries by position onto the text
     * views and the image grid.
     */
    private void getFaceResultData() {
        // The dialog is created only while the activity is alive, so both callbacks check
        // kProgressHUD for null before dismissing it.
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在读取");
        }
        FormBody.Builder builder=new FormBody.Builder();
        // The face image held by the IntentUtils singleton is sent as the faceimg form field,
        // alongside the groupId extra and the userId stored in shared preferences.
        builder.add("faceimg",IntentUtils.getInstance().getBitmap());

        builder.add("groupId",getIntent().getStringExtra("groupId"));
        builder.add("userId",String.valueOf(SharedPreferenceUtils.getInt(mContext,"userId")));
        // partnerId is sent only for group "23"; a missing extra is sent as "0".
        if (getIntent().getStringExtra("groupId").equals("23")){
            builder.add("partnerId",String.valueOf(getIntent().getIntExtra("partnerId",0)));
        }
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the callback can touch views directly.
        faceSubscription = mService.faceDetection(builder.build()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {

                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD!=null)
                        {
                            kProgressHUD.dismiss();
                        }
                        try {
                            // string() reads the whole body; if it throws an IOException, the
                            // error is only logged and the screen is not filled.
                            String json=responseBody.string();
                            // A reply that fails the JSON check is dropped without any message to
                            // the user.
                            if (Utils.isGoodJson(json))
                            {
                                Gson gson=new Gson();
                                FaceResultEntry faceResultEntry=gson.fromJson(json, FaceResultEntry.class);
                              if (faceResultEntry.getCode()==0){
                                  List<FaceResultEntry.DataBean> data=faceResultEntry.getData();
                                  // A zero code with no data leaves the views unchanged.
                                  if (data==null||data.size()<=0)
                                  {
                                      return;
                                  }
                                  FaceResultEntry.DataBean yearDataBean=data.get(0);
                                  String content=yearDataBean.getText();
                                  if (!TextUtils.isEmpty(content))
                                  {
                                      // The year lies between the first full-width colon and the
                                      // first newline, and everything after that newline is the
                                      // body text. For "Year：1990\nCalm", the year view shows
                                      // "1990" and the body view shows "Calm".
                                      String year=content.substring(content.indexOf("：")+1,content.indexOf("\n"));
                                      mYearTv.setText(year);
                                      String qixueTitle=content.substring(content.indexOf("\n")+1,content.length());
                                      mQixueContentTv.setText(qixueTitle);
                                  }
                                  // A shorter reply leaves out the entries it does not have.
                                  FaceResultEntry.DataBean qixingDataBean=data.size()>1?data.get(1):null;
                                  if (qixingDataBean!=null&&!TextUtils.isEmpty(qixingDataBean.getText()))
                                  {
                                      String qixingText=qixingDataBean.getText();
                                      // Everything after the first full-width colon is shown. With
                                      // no colon, indexOf gives -1, so the start becomes 0 and the
                                      // whole text is shown.
                                      String qixingContent=qixingText.substring(qixingText.indexOf("：")+1,qixingText.length());
                                      mSevenTv.setText(qixingContent);
                                  }
                                  FaceResultEntry.DataBean remarkDataBean=data.size()>2?data.get(2):null;
                                  if (remarkDataBean!=null&&!TextUtils.isEmpty(remarkDataBean.getText()))
                                  {
                                      mSevenRemarkTv.setText(remarkDataBean.getText());
                                  }

                                  // Images come from the last entry. When the reply has a single
                                  // entry, that entry is entry 0, so its text also supplied the
                                  // year.
                                  FaceResultEntry.DataBean lastDataBean=data.get(data.size()-1);
                                  List<FaceResultEntry.DataBean.ImgsBean > imglist=lastDataBean.getImgs();
                                  // Without images the method returns before the wuguan text is
                                  // set, so that view is left unchanged.
                                  if (imglist==null||imglist.size()<=0)
                                  {
                                      return;
                                  }
                                  mWuguanTv.setText(lastDataBean.getText()==null?"":lastDataBean.getText());

                                  // Images are appended rather than replacing earlier ones; this
                                  // method runs only once, from onCreate.
                                  mList.addAll(imglist);

                                  commonAdapter.notifyDataSetChanged();
                              }else if (faceResultEntry.getCode()==500)
                              {
                                  // Code 500 shows the server's message in a dialog; confirming
                                  // finishes this activity and opens MainActivity.
                                  new AlertDialog.Builder(FaceResultActivity.this)
                                          .setMessage(faceResultEntry.getMsg())
                                          .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.dismiss();
                                                  finish();
                                                  Intent intent=new Intent(mContext, MainActivity.class);
                                                  startActivity(intent);
                                              }
                                          }).create().show();
                              }
                              else {
                                  // Any other code is shown only as a short toast.
                                  ToastUtils.showShortToast(mContext,faceResultEntry.getMsg());
                              }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a request or parse failure, the dialog is closed and the error is
                        // only logged.
                        if (kProgressHUD!=null)
                        {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sets up the status bar, the text views and the non-scrolling image grid; it must run before
     * getFaceResultData.
     */
    private void initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.back_iv));
        //设置状态栏黑色字体
        StatusBarUtil.setLightMode(this);

        mYearTv=findViewById(R.id.year_tv);
        mWuguanTv=findViewById(R.id.wuguan_tv);
        mQixueContentTv=findViewById(R.id.qixue_content_tv);
        mSevenTv=findViewById(R.id.seven_tv);
        mSevenRemarkTv=findViewById(R.id.seven_remark_tv);

        mPhotoRecycler=findViewById(R.id.photo_recycler);
        // Three columns. The layout manager reports no vertical scrolling, so the grid does not
        // scroll on its own.
        mPhotoRecycler.setLayoutManager(new GridLayoutManager(this,3){
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView上下滑动
                return false;
            }
        });
         commonAdapter=new CommonAdapter<FaceResultEntry.DataBean.ImgsBean>(this,R.layout.item_qiguan,mList) {
            @Override
            protected void convert(ViewHolder holder, FaceResultEntry.DataBean.ImgsBean o, int position) {
                ImageView imageView=holder.getView(R.id.qiguan_iv);
                TextView titleTv=holder.getView(R.id.qiguan_tv);
                titleTv.setText(o.getText());
                // Each bind hands the base64 string to getBitmap, which decodes it off the main
                // thread.
                getBitmap(o.getImg(),imageView);
            }
        };
        mPhotoRecycler.setAdapter(commonAdapter);
    }

    /**
     * Base64字符串转化成Bitmap
     */
    public Bitmap base64ToBitmap(String imgString) {
        // Decodes with the NO_WRAP flag; decodeByteArray returns null when the bytes are not a
        // decodable image.
        byte[] mImageByte = Base64Utils.decode(imgString, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(mImageByte, 0, mImageByte.length);
    }
    /**
     * Decodes on a new thread, then passes the bitmap to Glide on the UI thread, because views may
     * only be changed there.
     */
    private void getBitmap(final String base64,final ImageView imageView)
    {
        // 获取bitmap
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = base64ToBitmap(base64);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlideApp.with(mContext).load(bitmap).into(imageView);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a loading dialog for 3000 ms, then opens HealthPreActivity with the same groupId and
     * partnerId and finishes this screen.
     */
    public void checkMiazhen(View view) {
        createLoadingDialog("正在脉诊检测",false);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog!=null&&mLoadingDialog.isShowing())
                {
                    mLoadingDialog.dismiss();
                }
                Intent intent=new Intent(mContext,HealthPreActivity.class);
                intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
                intent.putExtra("partnerId",getIntent().getIntExtra("partnerId",0));
                startActivity(intent);
                finish();
            }
        },3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late response from writing to the views of a destroyed activity.
        faceSubscription.unsubscribe();
    }
}
