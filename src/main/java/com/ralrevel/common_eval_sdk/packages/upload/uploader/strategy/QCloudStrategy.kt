/*
 * Uploads files to Tencent Cloud object storage with temporary credentials fetched from the SDK
 * backend. upload() reuses the cached Token while it matches the item's key and has not expired.
 * Otherwise it queues the item and, if nothing was queued before, requests a new token; the reply
 * either drains the queue through uploadQCloud or reports the error to every queued callback. Each
 * upload registers a cancel closure that is removed when the task finishes, and cancel() clears
 * the queue, sets a flag so a late token is ignored, and stops running tasks.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy

import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadItem
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import java.io.File
import java.io.FileInputStream
import java.util.LinkedList

class QCloudStrategy: IUploadStrategy {
    /**
     * Cached across calls and reused only while checkToken passes for the incoming item.
     */
    private var token: Token? = null
    /**
     * A non-empty queue means a token request is in flight, so new items join it instead of
     * starting a second request.
     */
    private val waitingAction = LinkedList<IUploadStrategy.Action>()
    /**
     * Holds one closure per running COS task so cancel() can stop them.
     */
    private var cancelCallbacks = ArrayList<() -> Unit>()

    /**
     * 获取腾讯云上传所需要的临时token
     */
    private fun getToken(uploadItem: UploadItem, success: (Token) -> Unit, failure: (String, Throwable?) -> Unit) {
        val context = KDJSdk.getInstance().context
        HttpUtil.Builder("/liyu-sdk/upload_config")
            .params("storage", "qcloud")
            .target(KDJHttpTarget)
            .success {
                val model = BaseModel(it)
                if (model.isSuccess(context, false)) {
                    val token = JsonUtil.fromJson(model.data, Token::class.java)
                    if (token != null) {
                        // The item's key is stamped on the token so checkToken rejects it for any
                        // other key and forces a fresh request.
                        token.tokenKey = uploadItem.key?.key
                        success(token)
                    } else {
                        failure("token解析失败", null)
                    }
                } else {
                    failure(model.msg, null)
                }
            }.failure { code, errorMsg, e ->
                failure(errorMsg, e)
            }.post()
    }

    private fun checkToken( uploadItem: UploadItem): Boolean {
        // expiredTime is in seconds, so the clock is divided by 1000; with expiredTime 1700,
        // 1,699,000 ms gives 1699 and the token is valid, while 1,700,000 ms gives 1700, which is
        // not greater, so it counts as expired.
        return token != null && token!!.tokenKey == uploadItem.key?.key && token!!.expiredTime > System.currentTimeMillis() / 1000
    }

    override fun upload(uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        callback.onItemStart(uploadItem)
        // Cleared so that a cancel() from an earlier batch does not make the upcoming token reply
        // be ignored.
        canceled = false
        val addToQueue = {
            waitingAction.add(IUploadStrategy.Action(uploadItem, file, callback))
        }
        // Even with a usable token, an item waits in the queue while a request is pending, so it
        // is drained together with the items already waiting.
        if (token != null && checkToken(uploadItem)) {
            if (waitingAction.isNotEmpty()) {
                addToQueue()
            } else {
                uploadQCloud(token!!, uploadItem, file, callback)
            }
        } else {
            if (waitingAction.isNotEmpty()) {
                addToQueue()
            } else {
                // The first waiting item is queued before the request starts, so items arriving
                // before the reply see a non-empty queue and wait behind it.
                addToQueue()
                getToken(uploadItem, { token ->
                    if (canceled) {
                        // After cancel() the token is dropped without being cached.
                        return@getToken
                    } else {
                        this.token = token
                    }
                    while (waitingAction.isNotEmpty()) {
                        // remove() takes the head, so queued items upload in arrival order with
                        // the new token.
                        val action = waitingAction.remove()
                        uploadQCloud(token, action.uploadItem, action.file, action.callback)
                    }
                }, { msg, exception ->
                    while (waitingAction.isNotEmpty()) {
                        val action = waitingAction.remove()
                        // Every waiting item receives the same message and exception from the
                        // failed request.
                        action.callback.onItemError(action.uploadItem, msg, exception)
                    }
                })
            }
        }
    }

    /**
     * Builds a new COS service and TransferManager for each call, then uploads the file under a
     * prefix from the token and wires progress, result and cancel handling to the caller's
     * callback.
     */
    private fun uploadQCloud(token: Token, uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        //1.初始化服务
        val cred = KDJCredentialProvider(token)
        val configBuilder = CosXmlServiceConfig.Builder()
            .setRegion(token.region)
            .isHttps(true)
        val config = configBuilder.builder()
        val context = KDJSdk.getInstance().context

        val cosXmlService = CosXmlSimpleService(context, config, cred)

        //2.创建TransferConfig，用于实现通用配置
        val transferConfig = TransferConfig.Builder()
            .setDivisionForUpload(2 * 1024 * 1024) //设置大于等于 2M 的文件进行分块上传
            .setSliceSizeForUpload((1024 * 1024).toLong()) //设置默认分块大小为 1M
            .build()

        //3.创建 TransferManager 实现高级接口
        val transferManager = TransferManager(cosXmlService, transferConfig)

        //4. 上传
        val cosPath = when(uploadItem.type) {
            // Type 2 goes under video_prefix and any other type under img_prefix; for example, a
            // type 2 file named a.mp4 is stored at video_prefix + "a.mp4".
            2 -> {
                token.video_prefix + file.name
            }
            else -> {
                token.img_prefix + file.name
            }
        }
        val filePath = file.absolutePath

        val cosxmlTask = transferManager.upload(token.bucket, cosPath, FileInputStream(file))
        val cancel = {
            cosxmlTask.cancel()
        }
        cancelCallbacks.add(cancel)
        //设置进度监听
        cosxmlTask.setCosXmlProgressListener  {complete, target ->
            callback.onItemProgress(uploadItem, complete.toDouble() / target)
        }

        //设置返回结果回调
        cosxmlTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                // The reported result is the object key inside the bucket.
                callback.onItemSuccess(uploadItem, IUploadStrategy.Result(cosPath))
                cancelCallbacks.remove(cancel)
            }

            override fun onFail(request: CosXmlRequest, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                // The client exception is passed when present; otherwise the service exception is
                // passed.
                callback.onItemError(uploadItem, "上传失败", exception ?: serviceException)
                cancelCallbacks.remove(cancel)
            }
        })
    }

    private var canceled = false
    /**
     * Clears waiting items before cancelling running tasks, so the token reply has nothing left to
     * drain.
     */
    override fun cancel() {
        waitingAction.clear()
        canceled = true
        for (function in cancelCallbacks) {
            function()
        }
        cancelCallbacks.clear()
    }

    override val storageCode: Int
        get() = 1

    /**
     * tokenKey is overwritten by getToken after parsing.
     */
    data class Token(
        val token: String,
        val bucket: String,
        val region: String,
        val end_point: String,
        val tmpSecretId: String,
        val tmpSecretKey: String,
        val expiredTime: Long,
        val startTime: Long,
        val img_prefix: String,
        val video_prefix: String,
        var tokenKey: String?
    )

    /**
     * Gives the COS SDK session credentials built from the token, using startTime and expiredTime
     * as their validity window.
     */
    private class KDJCredentialProvider
        (val token: Token) : BasicLifecycleCredentialProvider() {
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            return SessionQCloudCredentials(
                token.tmpSecretId,
                token.tmpSecretKey,
                token.token,
                token.startTime,
                token.expiredTime
            )
        }
    }
}
