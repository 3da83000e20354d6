/*
 * Manages order files on disk: each order gets a folder named by its id under the app files
 * directory, photos are renamed with the order id as a prefix, and video paths are generated
 * inside that folder. Sizes are summed from the photo and video database rows. Deletions are
 * queued on a single-thread executor, and every path is first checked against the app-owned roots
 * collected at init.
 */
package com.ralrevel.common_eval_sdk.util

import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.model.AddConfigDb
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.PhotoDb
import com.ralrevel.common_eval_sdk.model.VideoDb
import com.ralrevel.common_eval_sdk.packages.ContextProvider
import java.io.File
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object FileUtil {
    /**
     * Absolute path prefixes under which deleteOrder may remove files; filled once in init and
     * only read afterwards.
     */
    private val sFileDirs = HashSet<String>()

    // 可删除的文件夹
    init {
        // Collects the app's cache and files roots; the nullable external ones are added only when
        // the platform returns them.
        val ctx = ContextProvider.getContext()
        ctx.cacheDir.let {
            sFileDirs.add(it.absolutePath)
        }
        ctx.filesDir.let {
            sFileDirs.add(it.absolutePath)
        }
        ctx.filesDir?.let {
            sFileDirs.add(it.absolutePath)
        }
        ctx.externalCacheDir?.let {
            sFileDirs.add(it.absolutePath)
        }
        // The parent of the external files dir is also allowed, which widens deletion to the app's
        // whole external data folder.
        ctx.getExternalFilesDir(null)?.let { dirPath ->
            sFileDirs.add(dirPath.absolutePath)
            // /storage/emulated/0/Android/data/packageName/
            dirPath.parentFile?.let { fp ->
                sFileDirs.add(fp.absolutePath)
            }
        }
    }

    /**
     * Sums only photos whose status is 0, plus the order's single video row if there is one;
     * missing files add 0.
     */
    fun getOrderSize(orderId: String):Long{
        var size = 0L
        PhotoDb.select(orderId).filter { it.status == 0 }.map {
            size += getFileSize(it.local_path)
        }
        VideoDb.select(orderId)?.let {
            size += getFileSize(it.local_path)
        }
        return size
    }

    fun getFileSize(path: String):Long{
        val file = File(path)
        // Directories, missing files and unreadable paths count as 0 bytes, so callers can add
        // results without extra checks.
        return if(file.canRead() && file.exists() && !file.isDirectory){
            file.length()
        }else{
            0
        }
    }

    fun formatFileSize(path: String):String{
        val size = getFileSize(path)
        return formatFileSize(size)
    }

    fun formatFileSize(size:Long):String{
        // Delegates to the Android Formatter, which picks the units and locale from the SDK
        // context; for example, 1536 gives about 1.5 kB.
        return android.text.format.Formatter.formatFileSize(KDJSdk.getInstance().context,size)
    }

    /**
     * One worker thread, so posted delete tasks run one at a time in the order they were posted.
     */
    private val executor: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(1)
    }

    private fun getFileDir(): File {
        val context = KDJSdk.getInstance().getContext()
        // Prefers external storage, falls back to the internal files dir, and throws if neither is
        // available.
        return context.getExternalFilesDir(null) ?: context.filesDir ?: throw NullPointerException()
    }

    fun getOrderDir(orderId: String): String {
        return File(getFileDir(), orderId).absolutePath
    }

    /**
     * 给图片添加订单号前缀
     */
    fun renamePhoto(file: String, orderId: String): String {
        if (file.isNull()) return file
        val photoFile = File(file)
        if (photoFile.isDirectory)return file
        // Replaces every ".jpeg" in the name with ".jpg"; for example, /x/IMG.jpeg for order 42
        // becomes /x/42_IMG.jpg.
        val ff = photoFile.name.let {
            if (it.endsWith(".jpeg")) {
                return@let it.replace(".jpeg", ".jpg")
            } else {
                return@let it
            }
        }

        val newFile = File(photoFile.parentFile, "${orderId}_$ff")
        // If the rename fails, the original path is returned, so the caller still holds a valid
        // path.
        return if (photoFile.renameTo(newFile)) {
            newFile.absolutePath
        } else {
            file
        }
    }

    /**
     * 获取一个视频路径 orderId分区同类型文件
     */
    fun getVideoPath(orderId: String): String {
        // The random UUID keeps names unique; the order folder itself is not created here.
        val videoName = "${orderId}_${UUID.randomUUID()}.mp4"
        return File(getFileDir(), orderId + File.separator + videoName).absolutePath
    }

    /**
     * A plain string prefix match against the roots collected in init.
     */
    private fun canDeletePath(path: String): Boolean {
        for (dir in sFileDirs) {
            if (path.startsWith(dir)) {
                return true
            }
        }
        return false
    }

    fun postDeleteOrderRes(orderId: String) {
        executor.execute(DeleteOrderResTask(orderId))
    }

    fun postDeleteOrder(orderId: String) {
        executor.execute(DeleteOrderTask(orderId))
    }

    /**
     * Returns false when the folder is outside the allowed roots, unreadable or missing. Otherwise
     * it deletes only the direct children, so a subfolder that still holds files stays and makes
     * the final folder delete return false.
     */
    fun deleteOrder(orderId: String): Boolean {
        val path = getOrderDir(orderId)
        if (!canDeletePath(path)) {
            LogUtil.w("FileUtil", "当前路径不可删除: $path")
            return false
        }
        val file = File(path)
        if (!file.canRead() || !file.isDirectory) {
            return false
        }
        // listFiles returns null on an I/O error; in that case a direct delete of the folder is
        // attempted.
        val files = file.listFiles() ?: return file.delete()
        for (f in files) {
            val pp = f.absolutePath
            if (!canDeletePath(pp)) {
                LogUtil.w("FileUtil", "当前文件不可删除: $pp")
            } else {
                f.delete()
            }
        }
        return file.delete()
    }

    /**
     * Removes the files, then every database record of the order, including the order and config
     * rows.
     */
    private class DeleteOrderTask(val orderId: String) : Runnable {
        override fun run() {
            deleteOrder(orderId)
            OrderDb.delete(orderId)
            AddConfigDb.delete(orderId)
            PhotoDb.clear(orderId)
            VideoDb.clear(orderId)
        }
    }

    /**
     * Removes the files and the media rows but keeps the order and config rows.
     */
    private class DeleteOrderResTask(val orderId: String) : Runnable {
        override fun run() {
            deleteOrder(orderId)
            PhotoDb.clear(orderId)
            VideoDb.clear(orderId)
        }

    }


}
