/*
 * Uploads a single file to Qiniu storage per call: `upload` reports the start, fetches an upload
 * token from the SDK backend, then passes the file to this instance's `UploadManager`. Success,
 * error and progress all go back through the caller's `IUploadCallback`. When the "stub.server"
 * system property is set, the manager targets a fixed zone at that host with "/qiniu" appended.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy

import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadItem
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.File
import java.io.IOException

class QiniuOnlyOneStrategy : IUploadStrategy {
    private var token: Token? = null
    private val uploadManager: UploadManager

    init {
        val configuration = Configuration.Builder()
                .connectTimeout(10)// 链接超时
                .responseTimeout(10)// 服务器响应超时
                .apply { System.getProperty("stub.server")?.let { zone(FixedZone(arrayOf(it.substringAfter("://") + "/qiniu"))) } }
                .build()
        uploadManager = UploadManager(configuration)
    }

    /**
     * Both backend errors and request failures end in the failure lambda, so exactly one of the
     * two callbacks runs per call.
     */
    private fun getToken(success: (Token) -> Unit, failure: (msg: String, e: Throwable?) -> Unit) {
        val context = KDJSdk.instance.context
        HttpUtil.Builder("/liyu-sdk/getUploadToken")
                .params("fileType", "2")
                .target(KDJHttpTarget)
                .success(Success { string ->
                    val model = BaseModel(string)
                    if (model.isSuccess(context, false)) {
                        val token = JsonUtil.fromJson(model.data, Token::class.java)
                        // A null parse result is reported as a failure, so `success` only ever
                        // receives a non-null token.
                        if (token == null) failure("token解析失败", null)
                        else success(token)
                    } else failure(model.msg, null)
                })
                .failure(Failure { _, errorMsg, e -> failure(errorMsg, e) })
                .get()
    }


    override fun upload(uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        callback.onItemStart(uploadItem)
        // A new token is requested for every upload, and the Qiniu upload starts only after it
        // arrives.
        getToken({ token ->
            this.token = token
            uploadQiniu(token, uploadItem, file, callback)
        }, { msg, e ->
            callback.onItemError(uploadItem, msg, e)
        })
    }

    override val storageCode: Int = 0

    /**
     * The storage key is the token's path prefix plus the file name, so equal names under one
     * prefix get the same key.
     */
    private fun uploadQiniu(token: Token, uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        uploadManager.put(
                file, token.path + file.name, token.token
                , UpCompletionHandler { _, info, response ->
            if (info.isOK) {
                callback.onItemSuccess(uploadItem, IUploadStrategy.Result(token.domain + response.optString("key")))
            } else callback.onItemError(uploadItem, "上传失败", IOException(info.error))

        }, UploadOptions(null, null, false, UpProgressHandler { _, percent ->
            callback.onItemProgress(uploadItem, percent)
        }, null))
    }

    /**
     * Filled from the JSON in the backend response's data field.
     */
    private class Token(val path: String, val domain: String, val token: String)

    override fun cancel() {
    }
}
