/*
 * Streams real-time ECG readings from the ring, shows each heart rate as it arrives and keeps
 * every value in a list. When the stream reports a finished measurement, or the user taps the stop
 * button, the integer average of the collected values is uploaded to the health data service. The
 * index field blocks a second upload until a response comes back. A successful upload, or any
 * upload error, opens the result screen with this screen's groupId and partnerId and closes this
 * one, while a refused upload keeps the user here. Real-time sync is switched off after an upload
 * response and when the stream ends, and the ECG callback is removed when the activity is
 * destroyed.
 */
package com.brivitia.anssyhealthring.view.healthtest.egc

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.brivitia.anssyhealthring.R
import com.brivitia.anssyhealthring.base.BaseActivity
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils
import com.brivitia.anssyhealthring.utils.ToastUtils
import com.brivitia.anssyhealthring.utils.Utils
import com.brivitia.anssyhealthring.view.healthtest.result.HealthResultActivity
import com.jaeger.library.StatusBarUtil
import com.syrenor.njjsdk.callback.NjjECGCallBack
import com.syrenor.njjsdk.manger.NjjProtocolHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class EgcLineActivity : BaseActivity() {
    private var heartTv: TextView? = null
    private var stopBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_egc_line)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        initView()
        egcData()
    }

    fun egcData() {
        // Passing true starts the real-time stream; the same call with false and a null callback
        // is used elsewhere in this class to stop it.
        NjjProtocolHelper.getInstance().syncRealTimeECG(true, object : NjjECGCallBack {
            override fun onReceivePPGData(type: Int, time: Int, heart: Int) {
                findViewById<TextView>(R.id.heart_tv).text = "心跳:" + heart + "次/分"
                // Every reading is kept for the activity's lifetime and the list is never cleared,
                // so the average covers all readings since the screen opened.
                datas.add(heart)
                if (type == 0) { // measurement still running
                    stopBtn!!.text = "正在检测..."

                } else { // measurement finished: upload the average heart rate once
                    stopBtn!!.text = "检测结束"
                    // index is 0 only while no upload is in flight, so repeated finished readings
                    // produce a single upload.
                    if (index == 0) {
                        index++
                        var hearts = 0
                        if (datas.size > 0) {
                            for (i in datas.indices) {
                                hearts += datas.get(i)
                            }
                            // This is integer division: readings 70, 80 and 91 sum to 241 and give
                            // 80. With no readings the sum stays 0, so 0 is uploaded.
                            hearts /= datas.size
                        }
                        uploadHeartData(hearts)
                    }
                }
            }

            override fun onECGReceiveEnd(type: Int) {
                Log.e("xxx", "type=" + type)
                NjjProtocolHelper.getInstance().syncRealTimeECG(false, null)
            }
        })
    }


    private fun uploadHeartData(heart: Int) {
        Log.e("xxx", "heart:" + heart)

        createLoadingDialog("正在向健康大数据系统提交用户样本数据，请勿关闭", false)

        val map = HashMap<String, String>()
        map.put("userId", SharedPreferenceUtils.getInt(this, "userId").toString())
        map.put("BPM", heart.toString())
        map.put("platform", "1")
        // partnerId goes into the upload only for this one groupId, but the result screen always
        // receives it, defaulting to 0.
        if (intent.getStringExtra("groupId") == "23") {
            map.put("partnerId", intent.getIntExtra("partnerId", 0).toString())
        }

        mService.uploadHealthData(map)
                .map { t -> t!! }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<ResponseBody>({ t ->
                    if (mLoadingDialog != null && mLoadingDialog.isShowing) {
                        mLoadingDialog.dismiss()
                    }
                    NjjProtocolHelper.getInstance().syncRealTimeECG(false, null)
                    // A refused upload can be sent again with the stop button.
                    index = 0

                    val data = t?.string()
                    // A body that isn't valid JSON only dismisses the dialog and stops sync, so
                    // the user stays on this screen.
                    if (Utils.isGoodJson(data)) {
                        val obj = JSONObject(data)
                        val code = obj.getInt("code")
                        val msg = obj.getString("msg")
                        // Only code 0 counts as success; any other code shows the server's msg as
                        // a toast.
                        if (code == 0) {
                            val i = Intent(mContext, HealthResultActivity::class.java)
                            i.putExtra("groupId", intent.getStringExtra("groupId"))
                            i.putExtra("type", "add")
                            i.putExtra("partnerId", intent.getIntExtra("partnerId", 0))
                            startActivity(i)
                            finish()
                        } else {
                            ToastUtils.showShortToast(mContext, msg)
                        }
                    }

                }), Action1<Throwable>({ t ->
                    t!!.printStackTrace()
                    if (mLoadingDialog != null && mLoadingDialog.isShowing) {
                        mLoadingDialog.dismiss()
                    }
                    NjjProtocolHelper.getInstance().syncRealTimeECG(false, null)
                    val i = Intent(mContext, HealthResultActivity::class.java)
                    i.putExtra("groupId", intent.getStringExtra("groupId"))
                    i.putExtra("type", "add")
                    i.putExtra("partnerId", intent.getIntExtra("partnerId", 0))
                    startActivity(i)
                    finish()
                }))

    }

    private fun initView() {
        heartTv = findViewById(R.id.heart_tv)
        stopBtn = findViewById(R.id.stop_btn)

        findViewById<Button>(R.id.stop_btn).setOnClickListener {
            // Taps are ignored while the label still holds the waiting text; the ECG callback
            // replaces the label once readings arrive.
            if (!stopBtn!!.text.contains("等待检测")) {
                if (index == 0) {
                    index++

                    var hearts = 0
                    if (datas.size > 0) {
                        for (i in datas.indices) {
                            hearts += datas.get(i)
                        }
                        hearts /= datas.size
                    }
                    uploadHeartData(hearts)
                }
            }
        }


    }

    private val datas = ArrayList<Int>()
    private var index = 0
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the ECG callback so that later readings no longer reach this destroyed
        // activity's views.
        NjjProtocolHelper.getInstance().removeEcgCallBack()
    }
}
