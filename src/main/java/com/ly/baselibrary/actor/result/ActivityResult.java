package com.ly.baselibrary.actor.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ly.baselibrary.util.LogUtil;

import java.util.TreeMap;

/**
 * 打开 activity 并回调处理
 */
public class ActivityResult {
    /**
     * fragment 显示
     */
    public static class ActivityResultFragment extends Fragment {
        /**
         * fragment 创建
         *
         * @param savedInstanceState Bundle
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * 打开新 activity
         *
         * @param intent   Intent
         * @param resultListener 回调监听
         */
        public void startActivity(Intent intent, OnActivityResultListener resultListener) {
            // Request codes are drawn from a single static map shared by every host activity, so
            // concurrent launches never reuse a pending code.
            int requestCode = getRequestCode();
            // Register the listener before launching so the result can always find it.
            MAP.put(requestCode, resultListener);
            startActivityForResult(intent, requestCode);
        }

        /**
         * 可用的码 id
         *
         * @return int
         */
        private int getRequestCode() {
            // The next code is one above the highest pending code, and 1 when none are pending.
            // With pending keys {1, 3}, the next code is 4.
            return MAP.isEmpty() ? 1 : MAP.lastKey() + 1;
        }

        /**
         * activity 回调
         *
         * @param requestCode int
         * @param resultCode int
         * @param data  intent
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Removing the entry makes each listener fire at most once. A result with an unknown
            // code finds no listener and is ignored.
            OnActivityResultListener resultListener = MAP.remove(requestCode);
            if (resultListener != null) {
                try {
                    resultListener.onActivityResult(resultCode, data);
                } catch (Exception ex) {
                    Log.e("runtime",""+ex);
                }
            }
        }
    }

    public interface OnActivityResultListener {
        /**
         * 结果回调
         *
         * @param resultCode  int
         * @param data intent
         */
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * 构造
     *
     * @param activity activity
     */
    public ActivityResult(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reuse the fragment already attached under this tag, so an activity never holds more than
        // one.
        this.resultFragment = (ActivityResultFragment) fm.findFragmentByTag(TAG);
        if (this.resultFragment == null) {
            this.resultFragment = new ActivityResultFragment();
            // commitNow attaches the fragment synchronously, so it can call startActivityForResult
            // right after construction.
            fm.beginTransaction().add(this.resultFragment, TAG).commitNow();
        }
    }

    /**
     * 打开 activity
     *
     * @param intent   activity
     * @param resultListener 回调监听
     */
    public void start(Intent intent, OnActivityResultListener resultListener) {
        this.resultFragment.startActivity(intent, resultListener);
    }

    /**
     * 打开 activity
     *
     * @param cls   activity
     * @param resultListener 回调监听
     */
    public void start(Class<?> cls, OnActivityResultListener resultListener) {
        // The intent is built against the fragment's host activity.
        start(new Intent(resultFragment.getActivity(), cls), resultListener);
    }

    /**
     * 安全的推出
     *
     * @param activity activity
     * @param intent   Intent
     * @param resultListener 回调监听
     */
    public static void startActivityForCallback(Activity activity, Intent intent, OnActivityResultListener resultListener) {
        // If the activity is not a FragmentActivity, the cast fails and the error is only logged,
        // so nothing is opened.
        try {
            new ActivityResult((FragmentActivity) activity).start(intent, resultListener);
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * 安全的推出
     *
     * @param activity activity
     * @param cls   class
     * @param resultListener 回调监听
     */
    public static void startActivityForCallback(Activity activity, Class<?> cls, OnActivityResultListener resultListener) {
        startActivityForCallback(activity, new Intent(activity, cls), resultListener);
    }

    private static final TreeMap<Integer, OnActivityResultListener> MAP = new TreeMap<>();
    private static final String TAG = ActivityResult.class.getSimpleName();

    private ActivityResultFragment resultFragment;
}
