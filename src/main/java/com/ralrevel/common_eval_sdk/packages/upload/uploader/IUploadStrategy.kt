/*
 * Defines a storage backend that uploads one UploadItem's file and reports through
 * IUploadCallback: start, progress as a percent, then success with an optional Result key, an
 * error, or a cancel. Action bundles the same three upload arguments into one object. The
 * constants pair each storage name with a numeric code of the kind storageCode holds.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

import java.io.File

interface IUploadStrategy {

    val storageCode: Int
    fun upload(uploadItem: UploadItem, file: File, callback: IUploadCallback)
    fun cancel()

    companion object {
        /**
         * 存储类型
         */
        const val STORAGE_QINIU = "qiniu"
        const val STORAGE_QCLOUD = "qcloud"
        const val STORAGE_JZG = "jzg_server"

        /**
         * 存储类型编码
         */
        const val STORAGE_QINIU_CODE = 0
        const val STORAGE_QCLOUD_CODE = 1
        const val STORAGE_JZG_CODE = 3
    }

    //上传结果
    class Result(val key: String)
    class Action(val uploadItem: UploadItem, val file: File, val callback: IUploadCallback)
    interface IUploadCallback {
        fun onItemStart(item: UploadItem)
        fun onItemSuccess(item: UploadItem, result: Result?)
        fun onItemError(item: UploadItem, msg: String?, e: Throwable?)
        fun onItemProgress(item: UploadItem, percent: Double)
        fun onItemCancel(item: UploadItem)
    }

}
