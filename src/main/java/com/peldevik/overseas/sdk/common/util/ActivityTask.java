/*
 * Runs doInBackground on a new thread, then either calls onCancelled on that same worker thread or
 * posts onResult to the activity's UI thread. The volatile cancelled flag is the only state that
 * the caller and the worker share.
 */
package com.peldevik.overseas.sdk.common.util;

import android.app.Activity;

/**
 * Activity 的异步任务封装。
 * <p>
 * 在工作线程执行 doInBackground()，执行完成后若被标记取消则触发 onCancelled()，
 * 否则通过 ui 线程调用 onResult(result)。
 * </p>
 */
public abstract class ActivityTask<T> {
    private volatile boolean cancelled = false;

    private Thread worker = null;

    public abstract Activity getActivity();

    protected abstract T doInBackground();

    protected abstract void onResult(T result);

    protected abstract void onCancelled();

    /**
     * 标记任务已取消，仅在后台执行结束后检测，不会中断线程。
     * @param cancelled 取消标记
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 执行任务：开启后台线程 -> doInBackground；根据取消标记选择 onCancelled 或切回主线程 onResult。
     */
    public void execute() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                // onCancelled runs here on the worker thread, not the UI thread, so it must not
                // touch views.
                if (cancelled) { // 已取消
                    onCancelled();
                }
                else {
                    // With no activity the result is dropped, and neither onResult nor onCancelled
                    // runs.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onResult(result);
                        }
                    });
                }
            }
        });
        worker.start();
    }
}
