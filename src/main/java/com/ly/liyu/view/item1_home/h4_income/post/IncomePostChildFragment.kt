/*
 * Shows a vertical list of labelled upload slots, each with a three-column image grid whose
 * pictures can be added, previewed or deleted. The arguments supply id, title, canEdit and a JSON
 * array of labels, and each array element becomes an IncomePostBean whose images list backs its
 * inner grid. Adding an image asks for permission, picks a file through the parent
 * IncomePostFragment's imageSelect, compresses it, uploads it with postFile and only then inserts
 * it locally. Deleting waits for deleteFile to succeed. testPost reacts to an event-bus message
 * for this title, and the parent must be an IncomePostFragment because it is cast directly.
 */
package com.ly.liyu.view.item1_home.h4_income.post

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AlphaRectImageView
import com.ly.baselibrary.ui.RecyclerScrollView
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.addOnItemClickListener
import com.fennetra.ext.view.setQuickAdapter
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.income_post_child_fragment.*
import org.greenrobot.eventbus.Subscribe

class IncomePostChildFragment : BaseFragment() {
    /**
     * Backs the outer adapter. init clears it first so that running init again does not append the
     * labels twice.
     */
    private var list = ArrayList<IncomePostBean>()
    private var id = ""
    private var title = ""
    private var canEdit = true

    /**
     * Any failure in init is only logged, such as a missing argument hit by !! or bad labels JSON.
     * If that happens before the adapter is set, the list stays blank.
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        try {
            init()
        }catch (e: Exception){
            LogUtil.e(e)
        }
    }

    private fun init() {
        list.clear()
        id = arguments!!.getString("id")
        title = arguments!!.getString("title")
        canEdit = arguments!!.getBoolean("canEdit")
        val labels = arguments!!.getString("labels")
        JsonArray(labels).forEach {
            val bean = IncomePostBean(it, canEdit)
            bean.initImages()
            list.add(bean)
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Every bind of a row builds a fresh grid layout manager and adapter over that row's
        // bean.images.
        recyclerView.setQuickAdapter<IncomePostBean>(R.layout.income_post_item, list) { h, bean ->
            h.setText(R.id.textName, bean.name)
            val code = bean.code

            h.getView<RecyclerScrollView>(R.id.recyclerView).apply {
                // A rebound row still holds the grid listeners of its last bind.
                (getTag(R.id.recyclerView) as? List<*>)?.forEach { removeOnItemTouchListener(it as RecyclerView.OnItemTouchListener) }
                layoutManager = GridLayoutManager(activity, 3)
                itemAnimator = DefaultItemAnimator()

                // Add slots show the add icon and hide the delete button. Real images load their
                // url, and their delete button is shown and clickable only when canEdit is true.
                val adapter = setQuickAdapter<IncomePostImageBean>(R.layout.income_post_image_item, bean.images) { h, bean2 ->
                    val imageView = h.getView<AlphaRectImageView>(R.id.imageView)
                    if (bean2.isAdd){
                        h.setVisible(R.id.buttonDelete, false)
                        imageView.setImageResource(R.mipmap.income_post_add)
                    } else {
                        MyGlide.display(imageView, bean2.url)
                        if (canEdit){
                            h.setVisible(R.id.buttonDelete, true)
                            h.addOnClickListener(R.id.buttonDelete)
                        } else
                            h.setVisible(R.id.buttonDelete, false)
                    }
                }
                // The item is captured before the request, so a shift in positions while waiting
                // cannot delete the wrong image.
                val deleteListener = addOnItemChildClickListener {
                    val item = bean.images[it]
                    // The row is removed only after the server confirms the delete; index is looked
                    // up again then.
                    deleteFile(item.id) {
                        // Matching uses identity (===), so two beans with equal fields are never
                        // confused.
                        val index = bean.images.indexOfFirst { img -> img === item }
                        if (index < 0) return@deleteFile
                        bean.images.removeAt(index)
                        adapter.notifyItemRemoved(index)
                        // keep an "add" slot at the end of the list
                        if (bean.images.isEmpty() || !bean.images.last().isAdd){
                            // For example, with max 3 and a full list [a, b, c] that has no add
                            // slot, deleting b leaves [a, c]. Because the last item is not an add
                            // slot, one is appended at index 2.
                            bean.images.add(IncomePostImageBean())
                            adapter.notifyItemInserted(bean.images.size - 1)
                        }
                    }
                }
                // A tap on the add slot starts selection and upload, and a tap on a real image
                // opens the preview.
                val clickListener = addOnItemClickListener {
                    val images = bean.images
                    val index = it
                    val max = bean.max
                    var imageBean = images[index]
                    if (imageBean.isAdd){
                        PermissionUtil.request(activity, PermissionUtil.Permission.SELECT_IMG, PermissionUtil.CallBack {
                            (parentFragment as IncomePostFragment).imageSelect.select(ImageSelect.OnSelectResponse {
                                LogUtil.d(it)
                                val file = ImgUtil.compressSize(it)
                                val path = file.absolutePath
                                // The row's code is sent as the upload label, and the id the
                                // server returns becomes the new image's id.
                                postFile(code, path) {
                                    imageBean = IncomePostImageBean(false, it, "file://$path")
                                    // Inserting at the add slot's own position pushes the add slot
                                    // one step later, so it stays last.
                                    images.add(index, imageBean)
                                    // limit reached: drop the trailing "add" slot
                                    if (images.size == max + 1){
                                        images.removeAt(max)
                                        adapter.notifyItemChanged(index)
                                    } else {
                                        adapter.notifyItemInserted(index)
                                    }
                                }
                            })
                        })
                    } else {
                        // Because the add slot is kept last, the tapped position matches the
                        // image's place in the filtered url list.
                        startActivity(Intent(activity, PhotoActivity::class.java)
                            .putStringArrayListExtra("urls", images.filter { !it.isAdd }.map { it.url } as ArrayList<String>)
                            .putExtra("index", index))
                        WindowUtil.transScaleIn(activity)
                    }
                }
                // Stores both listeners so that the next bind of this row can remove them.
                setTag(R.id.recyclerView, listOf(deleteListener, clickListener))
            }
        }
    }

    /**
     * Shows progress, then uploads the file with the label and this fragment's id as subId.
     * Progress is cancelled on every outcome, and ok runs only when the server reports success.
     */
    fun postFile(label: String, path: String, ok: (String) -> Unit){
        progress.show("上传中...")
        httpPost("/tool/file/upload")
            .file("file", path)
            .param("label", label)
            .param("subId", id)
            .error { progress.cancel(); toast("网络连接失败，请检查网络") }
            .okBean { progress.cancel()
                if (it.success)
                    ok(it.getString("id"))
                else
                    toast(it.msg)
            }
    }
    /**
     * No progress is shown here, and ok runs only on server success. Otherwise the server message
     * or a network error is toasted.
     */
    fun deleteFile(fileId: String, ok: () -> Unit){
        httpPost("/tool/file/deleteFileInfo")
            .param("fileId", fileId)
            .error { toast("网络连接失败，请检查网络") }
            .okBean { if (it.success) ok() else toast(it.msg) }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets PermissionUtil run the callback that was registered when the add slot
        // was tapped.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Subscribe
    fun testPost(msg: String){
        // Sibling fragments for other titles ignore the message.
        if (msg != "testPost-$title")   return

        if ((parentFragment as IncomePostFragment).isTestOk){
            // Only the first required row (notNull) that has nothing but add slots is reported.
            // The list scrolls that row to the top, shows a toast, and the method stops.
            list.forEachIndexed { index, bean ->
                if (bean.notNull && bean.images.all { it.isAdd }){
                    (parentFragment as IncomePostFragment).jumpEmpty(title)
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
                    toast("请完善 $title-${bean.name}")
                    return
                }
            }
        }
    }

    override fun getLayout() = R.layout.income_post_child_fragment
}
