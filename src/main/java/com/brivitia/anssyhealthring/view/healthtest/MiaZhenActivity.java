/*
 * Runs a timed screen between the pulse preparation step and EgcLineActivity. It starts a looping
 * scan-line animation, loads a list from getJingluoData into an auto-scrolling list and, once data
 * arrives, waits, shows a loading dialog and then sends message 22, whose handler opens
 * EgcLineActivity. The end button takes the same route after three seconds. onResume and onPause
 * start and stop the scrolling, and onPause also drops pending weakHandler work. groupId and
 * partnerId are forwarded unchanged to the next screen.
 */
package com.brivitia.anssyhealthring.view.healthtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.JingluoEntry;
import com.brivitia.anssyhealthring.selfview.AutoRecyclerView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.WeakHandler;
import com.brivitia.anssyhealthring.view.healthtest.adpter.MaiZhenAdapter;
import com.brivitia.anssyhealthring.view.healthtest.egc.EgcLineActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MiaZhenActivity extends BaseActivity {
    private ImageView mQrLineIv;
    private AutoRecyclerView maizhenRecycler;
    /**
     * Backing list of the auto-scrolling list; a successful load replaces its contents in place.
     */
    private List<JingluoEntry.DataBean> mList=new ArrayList<>();
    private MaiZhenAdapter maiZhenAdapter;
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miazhen);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setDarkMode(this);

        // initView runs before the request, so the adapter and the animation exist when the
        // response arrives.
        initView();
        getMaizhenData();
    }

    private void initView() {
        mQrLineIv = findViewById(R.id.qr_line);
        initAnimation();

        maizhenRecycler=findViewById(R.id.maizhen_recycler);
        maizhenRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        maiZhenAdapter=new MaiZhenAdapter(this,mList);
        maizhenRecycler.setAdapter(maiZhenAdapter);

        // This delay uses a new Handler rather than weakHandler, so onPause does not cancel it.
        // After 3000 ms it opens EgcLineActivity with the same ids and finishes.
        findViewById(R.id.end_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLoadingDialog("正在描绘脉波检测图形",false);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog!=null&&mLoadingDialog.isShowing())
                        {
                            mLoadingDialog.dismiss();
                        }
                        Intent intent=new Intent(mContext,EgcLineActivity.class);
                        intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
                        intent.putExtra("partnerId",getIntent().getIntExtra("partnerId",0));
                        startActivity(intent);
                        finish();
                    }
                },3000);

            }
        });
    }

    private void getMaizhenData() {
        // The dialog is created only while the activity is alive, so both callbacks check it for
        // null before dismissing it.
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在加载");
        }
      // The request runs on the IO scheduler, and the result is delivered on the main thread so
      // the list can be updated directly.
      mService.getJingluoData().map(new Func1<ResponseBody, ResponseBody>() {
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
                          String json=responseBody.string();
                          if (Utils.isGoodJson(json))
                          {
                              Gson gson=new Gson();
                              JingluoEntry jingluoEntry=gson.fromJson(json, JingluoEntry.class);
                              if (jingluoEntry.getCode()==0)
                              {
                                 // An empty or missing list keeps the current rows and schedules
                                 // no automatic move on.
                                 if (jingluoEntry.getData()!=null&&jingluoEntry.getData().size()>0)
                                 {
                                     // The list is cleared first, so a reload replaces rows
                                     // instead of duplicating them.
                                     mList.clear();
                                     mList.addAll(jingluoEntry.getData());
                                     maiZhenAdapter.notifyDataSetChanged();
                                     // 5000 ms after the list shows, the loading dialog appears;
                                     // 3000 ms later message 22 reaches handleMessage, so
                                     // navigation happens about 8 seconds after the data arrives.
                                     weakHandler.postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             createLoadingDialog("正在描绘脉波检测图形",false);
                                             Message message= Message.obtain();
                                             message.what=22;
                                             weakHandler.sendMessageDelayed(message,3000);
                                         }
                                     },5000);
                                 }
                              }else {
                                  // A non-zero code is shown only as a short toast.
                                  ToastUtils.showShortToast(mContext,jingluoEntry.getMsg());
                              }
                          }
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      // On a request or parse failure, the dialog is closed and the error is only
                      // logged.
                      if (kProgressHUD!=null)
                      {
                          kProgressHUD.dismiss();
                      }
                      throwable.printStackTrace();
                  }
              });
    }
    /**
     * Created by a field initializer, so it exists before onCreate runs. Message 22 is the only
     * one acted on, and every message is reported as handled.
     */
    private WeakHandler weakHandler=new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case 22:
                    if (mLoadingDialog!=null&&mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }
                    Intent  intent=new Intent(mContext,EgcLineActivity.class);
                    intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
                    intent.putExtra("partnerId",getIntent().getIntExtra("partnerId",0));
                    startActivity(intent);
                    finish();
                    break;
            }
            return true;
        }
    });
    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scrolling runs only while the screen is visible.
        maizhenRecycler.startAutoScrolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        maizhenRecycler.stopAutoScrolling();
        // Dropping pending work cancels the timed move to EgcLineActivity if the user leaves
        // before it fires.
        weakHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // X stays fixed, while Y moves from the top of the parent to 90% of its height.
        TranslateAnimation mAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0.9f);
        mAnimation.setDuration(2000);//动画持续时间
        // Each 2000 ms pass restarts at the top, repeats without end and moves at constant speed.
        mAnimation.setRepeatCount(-1);//重复次数-1为无限重复
        mAnimation.setRepeatMode(Animation.RESTART);//重复模式
        mAnimation.setInterpolator(new LinearInterpolator());//接口用于控制动画的变化速率
        mQrLineIv.setAnimation(mAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endlessly repeating scan-line animation.
        mQrLineIv.clearAnimation();
    }
}
