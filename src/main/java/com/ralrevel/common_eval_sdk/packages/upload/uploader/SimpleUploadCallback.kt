/*
 * Gives each Uploader.Callback method it overrides, order-level and item-level alike, an empty
 * body. A subclass can then be registered with UploadService and override only the events it cares
 * about, such as onSuccess or onItemProgress.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

import com.ralrevel.common_eval_sdk.model.OrderBean

open class SimpleUploadCallback : Uploader.Callback {
    override fun onStart(orderBean: OrderBean) {

    }

    override fun onCancel(orderBean: OrderBean) {

    }

    override fun onSuccess(orderBean: OrderBean) {

    }

    override fun onError(orderBean: OrderBean, msg: List<Uploader.ErrorInfo>) {

    }

    override fun onProgress(orderBean: OrderBean, progress: Int) {

    }

    override fun onItemStart(item: UploadItem) {

    }

    override fun onItemSuccess(item: UploadItem, result: IUploadStrategy.Result?) {

    }

    override fun onItemError(item: UploadItem, msg: String?, e: Throwable?) {

    }

    override fun onItemProgress(item: UploadItem, percent: Double) {

    }

    override fun onItemCancel(item: UploadItem) {

    }
}
