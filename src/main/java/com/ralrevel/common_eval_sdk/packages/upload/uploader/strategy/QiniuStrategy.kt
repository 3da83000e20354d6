/*
 * Uploads files to Qiniu storage after getting an upload token from the SDK backend, and reuses
 * that token while each item's key matches the key it was fetched for. While a token request is
 * pending, upload calls are queued in waitingAction. When the token arrives, the queue is drained
 * in order. If the request fails, every queued item gets the failure message instead. cancel
 * clears the queue and sets a flag that both the token callback and Qiniu's cancellation signal
 * read.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy

import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadItem
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.File
import java.io.IOException
import java.util.LinkedList

class QiniuStrategy : IUploadStrategy{
    private var token:Token? = null
    private val uploadManager:UploadManager = run {
        val configuration = Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(10)
                .apply { System.getProperty("stub.server")?.let { zone(FixedZone(arrayOf(it.substringAfter("://") + "/qiniu"))) } }
                .build()
        UploadManager(configuration)
    }

    private fun getToken(uploadItem: UploadItem , success:(Token) -> Unit ,failure:(String, Throwable?) -> Unit){
        val context = KDJSdk.instance.context
        HttpUtil.Builder("/liyu-sdk/upload_config")
                .params("storage", "qiniu")     // 七牛
                .target(KDJHttpTarget).success{
                    val model = BaseModel(it)
                    if (model.isSuccess(context, false)) {
                        val data = model.data
                        val fromJson = JsonUtil.fromJson(data, Token::class.java)
                        if (fromJson != null) {
                            // Stamps the item's key on the token so that checkToken can later tell
                            // whether the cached token fits a new item.
                            fromJson.tokenKey = uploadItem.key?.key
                            success?.invoke(fromJson)
                        }else{
                            failure?.invoke("token解析失败" , null)
                        }
                    }else{
                        failure?.invoke(model.msg , null)
                    }
                }.failure { _, msg, t ->
                    failure.invoke(msg , t)
                }.post()
    }

    private fun checkToken(uploadItem: UploadItem):Boolean{
        // Also true when both the token's key and the item's key are null.
        return token != null && token?.tokenKey == uploadItem.key?.key
    }

    /**
     * A non-empty queue means a token request is in flight. The item that starts the request is
     * queued too.
     */
    private val waitingAction:LinkedList<IUploadStrategy.Action> = LinkedList()

    private var canceled = false

    override fun upload(uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        // Resets the flag on every call, so an earlier cancel does not block this upload.
        canceled = false
        callback.onItemStart(uploadItem)
        fun waiting(){
            waitingAction.add(IUploadStrategy.Action(uploadItem , file , callback))
        }
        if(token != null && checkToken(uploadItem)){
            // Even with a valid token, joins a non-empty queue so this item stays in order behind
            // the items waiting for a fetch.
            if(waitingAction.isNotEmpty()){
                waiting()
            }else{
                uploadQiniu(token!! , uploadItem ,file , callback)
            }
            return
        }else{
            // 队列非空，说明正在获取token
            if(waitingAction.isNotEmpty()){
                waiting()
                return
            }
        }

        // 加入等待队列
        waiting()
        // 获取七牛token
        getToken(uploadItem , { token ->
            if(canceled){
                // The token is not cached here. cancel has already cleared the queue.
                return@getToken
            }else{
                this@QiniuStrategy.token = token
                // 重新遍历等待队列，执行上传操作
                while (waitingAction.isNotEmpty()){
                    val pop = waitingAction.pop()
                    uploadQiniu(token , pop.uploadItem , pop.file , pop.callback)
                }
            }
        } , {  msg, t ->
            while (waitingAction.isNotEmpty()) {
                val pop = waitingAction.pop()
                pop.callback.onItemError(pop.uploadItem , msg , t)
            }
        })
    }

    private fun uploadQiniu(token: Token, uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        // 类型2为视频，其余按图片处理
        val (qiniuToken , prefix)  = if (uploadItem.type == 2) {
            Pair(token.video_token ,  token.video_prefix)
        } else {
            Pair(token.img_token ,  token.img_prefix)
        }
        // Makes onItemCancel fire only once, and stops the completion handler from also reporting
        // an error once a cancel has been reported.
        var cancelReported = false
        // The object key is the prefix plus the file name; for example, "img/" and "a.jpg" give
        // "img/a.jpg".
        uploadManager.put(file , "${prefix}${file.name}" , qiniuToken ,
                { key , info ,  _ ->
                    if(info.isOK) {
                        callback.onItemSuccess(uploadItem, IUploadStrategy.Result(key))
                    } else if (!cancelReported) {
                        val ex = IOException(info.error)
                        callback.onItemError(uploadItem , "上传失败" ,ex)
                    }
                } , UploadOptions(null , null, false , { _, percent ->
            callback.onItemProgress(uploadItem , percent)
        } , {
            // Qiniu polls this signal, and a true return cancels the upload.
            if (canceled && !cancelReported) {
                cancelReported = true
                callback.onItemCancel(uploadItem)
            }
            canceled
        }))
    }

    override fun cancel() {
        waitingAction.clear()
        canceled = true
    }

    override val storageCode: Int = 0

    /**
     * The four string fields are filled from the backend's JSON by name. tokenKey is set locally
     * after parsing.
     */
    private class Token(val img_prefix : String , val img_token:String , val video_prefix:String , val video_token:String , var tokenKey:String?)
}
