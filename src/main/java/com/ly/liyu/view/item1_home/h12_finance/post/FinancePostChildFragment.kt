/*
 * Builds one upload section per label from the fragment arguments, each row holding a nested
 * three-column image grid whose add cell lets the user pick, compress and upload a picture. An add
 * tap goes through a permission request, then the parent FinancePostFragment's imageSelect, then
 * postFile, and for the two ID-card codes also verifyIDCard, before the image is placed in the
 * grid. Tapping a real image opens PhotoActivity over all non-add URLs. The rows in list are
 * shared with the parent through getData and checked by testPost when a matching string event
 * arrives. The arguments "id", "title", "canEdit" and "labels" must be set before onCreated runs.
 */
package com.ly.liyu.view.item1_home.h12_finance.post

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AlphaRectImageView
import com.ly.baselibrary.ui.RecyclerScrollView
import com.ly.baselibrary.ui.photoview.PhotoActivity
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

import java.io.File

import kotlinx.android.synthetic.main.finance_post_child_fragment.*

import org.greenrobot.eventbus.Subscribe

class FinancePostChildFragment : BaseFragment() {

    /**
     * Rows shown by the outer adapter; init fills it, getData hands it out and testPost scans it
     * for required rows without images.
     */
    private var list = ArrayList<FinancePostBean>()

    /**
     * id becomes the upload subId in postFile; title picks which testPost event this fragment
     * answers and is passed to jumpEmpty.
     */
    private var id = ""
    private var title = ""

    // 是否可编辑
    private var canEdit = true

    override fun getLayout(): Int {
        return R.layout.finance_post_child_fragment
    }

    /**
     * A missing argument makes the !! calls in init throw; the exception is only logged, so the
     * list may be partly filled and the adapter never set.
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        try {
            init()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Returns the live list, so the caller sees images added or deleted after this call.
     */
    fun getData(): ArrayList<FinancePostBean> {
        return list
    }

    private fun init() {
        // Clearing first stops a repeated onCreated from duplicating rows.
        list.clear()
        id = arguments!!.getString("id")
        title = arguments!!.getString("title")
        canEdit = arguments!!.getBoolean("canEdit")
        val labels = arguments!!.getString("labels")
        // Each element of the labels JSON array becomes one row, carrying the fragment's canEdit
        // flag.
        JsonArray(labels).forEach {
            val bean = FinancePostBean(it, canEdit)
            bean.initImages()
            list.add(bean)
        }
        recyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        }

        recyclerView.setQuickAdapter(R.layout.finance_post_item, list) { holder, bean ->
            holder.setText(R.id.textName, bean.name)
            // The row's code is sent as the upload label and decides whether the ID-card check
            // runs.
            val code = bean.code
            // 嵌套
            holder.getView<RecyclerScrollView>(R.id.recyclerView).run {
                // A rebound row still holds the grid listeners of its last bind.
                (getTag(R.id.recyclerView) as? List<*>)?.forEach { removeOnItemTouchListener(it as RecyclerView.OnItemTouchListener) }
                layoutManager = GridLayoutManager(activity, 3)
                itemAnimator = DefaultItemAnimator()
                // The grid adapter binds bean.images itself, so each change to that list below
                // must be followed by the matching notify call.
                val adapter = setQuickAdapter(
                    R.layout.income_post_image_item,
                    bean.images
                ) { h, b ->
                    val iv = h.getView<AlphaRectImageView>(R.id.imageView)
                    if (b.isAdd) {
                        // 设置删除按钮不显示
                        h.setVisible(R.id.buttonDelete, false)
                        // 最后一个是添加图片的布局
                        iv.setImageResource(R.mipmap.income_post_add)
                    } else {
                        MyGlide.display(iv, b.url)
                        // When editing is off, the delete button is hidden and never registered as
                        // a child click, so the delete listener cannot fire.
                        if (canEdit) {
                            h.setVisible(R.id.buttonDelete, true)
                            h.addOnClickListener(R.id.buttonDelete)
                        } else {
                            h.setVisible(R.id.buttonDelete, false)
                        }
                    }
                }
                // 删除监听
                val deleteListener = addOnItemChildClickListener { index ->
                    deleteFile(bean.images[index].id) {
                        // Removal is local only, because deleteFile calls back at once.
                        bean.images.removeAt(index)
                        adapter.notifyItemRemoved(index)
                        // 如果当前的大小为0，或者最后一个不是添加按钮，则添加添加图片的布局
                        if (bean.images.size == 0 || !bean.images[bean.images.size - 1].isAdd) {
                            // Example: max 3 and images [a,b,c] with no add cell; deleting b gives
                            // [a,c], whose last entry is not an add cell, so one is appended at
                            // index 2.
                            bean.images.add(FinancePostImageBean())
                            adapter.notifyItemInserted(bean.images.size - 1)
                        }
                    }
                }
                // 图片大图查看和添加监听
                val clickListener = addOnItemClickListener { index ->
                    val images = bean.images
                    // bMax is the most real images a row may hold; the add cell is the extra entry
                    // beyond it.
                    val bMax = bean.max
                    var b = images[index]
                    if (b.isAdd) {
                        // 添加
                        PermissionUtil.request(activity, PermissionUtil.Permission.SELECT_IMG) {
                            (parentFragment as FinancePostFragment).imageSelect.select(s@{
                                LogUtil.d(it)
                                // 上传
                                val file = ImgUtil.compressSize(it)
                                val path = file.absolutePath
                                postFile(code, path) { fileId, fileUrl, fileName ->
                                    if (code == "gcFrontIdCardUrl" || code == "gcReverseIdCardUrl") {
                                        // 验证身份证
                                        verifyIDCard(code, fileName, fileId, fileUrl) { newFileId, fileUrl ->
                                            b = FinancePostImageBean(false, newFileId, "file://$path", fileUrl, code)
                                            // index is the tapped add cell, so the new image goes
                                            // in just before it and pushes it one place right.
                                            images.add(index, b)
                                            // Example: bMax 3, images [a,b,add], tap index 2;
                                            // adding c gives [a,b,c,add], size 4 = bMax+1, so the
                                            // add cell at 3 is dropped and slot 2 is only changed.
                                            // With [a,add], the result [a,c,add] is a plain insert
                                            // at 1.
                                            if (images.size == bMax + 1) {
                                                // 删除
                                                images.removeAt(bMax)
                                                adapter.notifyItemChanged(index)
                                            } else {
                                                adapter.notifyItemInserted(index)
                                            }
                                        }
                                    } else {
                                        // Same placement as the ID-card branch, using the upload's
                                        // own fileId.
                                        b = FinancePostImageBean(false, fileId, "file://$path", fileUrl, code)
                                        images.add(index, b)
                                        if (images.size == bMax + 1) {
                                            // 删除
                                            images.removeAt(bMax)
                                            adapter.notifyItemChanged(index)
                                        } else {
                                            adapter.notifyItemInserted(index)
                                        }
                                    }
                                }
                            })
                        }
                    } else {
                        // 大图查看
                        val intent = Intent(activity, PhotoActivity::class.java)
                        // The add cell is left out of the URLs; index is the tapped grid position,
                        // which lines up with urls while the add cell stays last.
                        val urls = images.filter { !it.isAdd }.map { it.url } as ArrayList<String>
                        startActivity(intent.putStringArrayListExtra("urls", urls).putExtra("index", index))
                        WindowUtil.transScaleIn(activity)
                    }

                }
                // Stored so the next bind of this recycled row can remove both listeners;
                // otherwise they would stack and one tap would act on several rows.
                setTag(R.id.recyclerView, listOf(deleteListener, clickListener))
            }
        }
    }

    // 身份证上传成功后，上传前台系统，获取身份证信息是否正确
    // fileName 上传获得的地址，personId 上传后自动生成的uuid
    fun verifyIDCard(label: String, fileName: String, personId: String, returnUrl: String, ok: (String, String) -> Unit) {

        // Front-side code gets one server label; any other code gets the reverse-side label.
        val s1 = if (label == "gcFrontIdCardUrl") {
            "sfzzm"
        } else {
            "sfzfm"
        }

        httpPost("/system/credit/getIdentifyIdCard")
            .param("label", s1)
            .param("fileName", fileName)
            .param("id", personId)
            .param("isApp", 1)
            .error(object : StringCallBack {
                override fun logic(msg: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    // ok gets the same personId and returnUrl on success and on failure, so the
                    // image is kept either way and the caller's newFileId equals the upload id.
                    if (bean.success) {
                        ok(
                            personId,
                            returnUrl
                        )
                    } else {
                        toast(bean.msg)
                        // 验证失败时同样继续
                        ok(
                            personId,
                            returnUrl
                        )
                    }
                }

            })
    }

    // 删除图片，直接回调
    fun deleteFile(fileId: String, ok: () -> Unit) {
        // No request is made and fileId is not used; ok runs at once.
        ok()
    }

    // label 标签，path 路径，ok 成功后执行 {fileId,fileUrl,fileName}
    // fileId 上传后自动生成的UUID，fileUrl 上传成功后返回的文件地址，fileName 上传后合成的文件名称
    fun postFile(label: String, path: String, ok: (String, String, String) -> Unit) {
        val file = File(path)
        // 大于 5M，提示重新上传
        if (file.length() > 5 * 1024 * 1024) {
            toast("文件大小过大，请重新压缩以后上传")
            return
        }
        progress.show("上传中...")
        // 没有 DZ 前缀时加上
        val subId = if (id.startsWith("DZ")) {
            id
        } else {
            "DZ$id"
        }
        httpPost("/tool/file/upload")
            .file("file", path)
            .param("label", label)
            .param("subId", subId)
            .error(object : StringCallBack {
                override fun logic(msg: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    if (bean.success) {
                        // On success the id, url and name fields of the response go to ok in that
                        // order; on failure only the message is shown.
                        ok(bean.getString("id"), bean.getString("url"), bean.getString("name"))
                    } else {
                        toast(bean.msg)
                    }
                }
            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing results on lets the callback given to PermissionUtil.request run once permission
        // is granted.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Handles string events; it reacts only to "testPost-" plus this title, and only while the
     * parent's isTestOk is true.
     */
    @Subscribe
    fun testPost(msg: String) {
        if (msg == "testPost-$title") {
            if ((parentFragment as FinancePostFragment).isTestOk) {
                for ((i, bean) in list.withIndex()) {
                    if (bean.notNull) {
                        // 必填
                        val images = bean.images
                        // all returns true for an empty list as well, so a required row with only
                        // an add cell or no entries counts as unfilled.
                        if (images.all { it.isAdd }) {
                            // 没有输入
                            // 跳转
                            (parentFragment as FinancePostFragment).jumpEmpty(title)
                            // 移动到当前页面
                            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                i,
                                0
                            )
                            toast("请完善 $title-${bean.name}")
                            // Stops at the first unfilled required row, so the user is sent to and
                            // told about one row at a time.
                            return
                        }
                    }
                }
            }
        }
    }

}
