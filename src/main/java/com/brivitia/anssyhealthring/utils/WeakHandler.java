/*
 * Wraps a main-looper Handler whose queued messages reach the callback only through a weak
 * reference. WeakHandler holds the callback strongly, so the callback lives as long as the wrapper
 * does. The static nested handler holds it weakly, so pending messages alone don't keep it alive.
 */
package com.brivitia.anssyhealthring.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler. 队列中的消息只弱引用回调, 页面关闭后不会被消息持有.
 */
public class WeakHandler {

    private final Handler.Callback mCallback;
    private final Handler mExec;

    public WeakHandler(Handler.Callback callback) {
        // This strong reference keeps the callback reachable for as long as the wrapper is, even
        // though ExecHandler only holds it weakly.
        mCallback = callback;
        mExec = new ExecHandler(new WeakReference<>(callback));
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mExec.sendMessageDelayed(msg, delayMillis);
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        // Posted Runnables are run by the Handler directly and never pass through the weak
        // callback.
        return mExec.postDelayed(r, delayMillis);
    }

    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
    }

    /**
     * Static, so it holds no implicit reference to an enclosing instance.
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            // Once the callback has been collected, messages are dropped silently.
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
