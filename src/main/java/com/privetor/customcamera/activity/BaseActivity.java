/*
 * Base activity that fixes the setup order for its subclasses. onCreate inflates the layout from
 * getLayoutID, records the context, creates the shared loading dialog and only then calls init, so
 * init can find views and show the loading dialog. onDestroy dismisses the dialog and drops it.
 */
package com.privetor.customcamera.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privetor.customcamera.util.LoggerUtil;
import com.privetor.customcamera.view.LoadingDialog;

/**
 * 基类
 */
abstract class BaseActivity extends AppCompatActivity {

	public Context mContext;

	private LoadingDialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutID());

		LoggerUtil.d("onCreate", this.getClass().getSimpleName());
		mContext = this;

		mLoading = new LoadingDialog(this);

		// Called last so subclass setup sees the content view, mContext and mLoading already set.
		init(savedInstanceState);
	}

	/**
	 * 返回布局ID，在onCreate中传给setContentView()
	 * */
	public abstract int getLayoutID();

	public abstract void init(Bundle savedInstanceState);

	/**
	 * 显示加载框
	 */
	public void showLoading() {
		if (mLoading != null) {
			mLoading.show();
		}
	}

	/**
	 * 显示加载框
	 */
	public void showLoading(String message) {
		if (mLoading != null) {
			mLoading.setMessage(message);
			mLoading.show();
		}
	}

	/**
	 * 显示加载框
	 */
	public void showLoading(String message, boolean cancelable) {
		if (mLoading != null) {
			mLoading.setMessage(message);
			mLoading.setCancelable(cancelable);
			mLoading.show();
		}
	}

	/**
	 * 隐藏加载框
	 */
	public void hideLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		// After this, the null checks make later showLoading or hideLoading calls do nothing.
		mLoading = null;
		super.onDestroy();
	}

}
