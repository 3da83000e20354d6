/*
 * Lets the user add supplementary material images to a financing order and submit them. onCreate
 * reads the order id and calls loadData. loadData shows the remark banner and builds one
 * ApplyFinanceBean per material entry. Each bean goes into list and gets a titled three-column
 * image grid from initImage. Tapping an add tile picks and compresses an image, uploads it through
 * postFile and inserts the result into the grid. The submit button sends every bean in list, so
 * list must be filled by loadData before submitting means anything.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AlphaRectImageView
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.PostFileBean
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.addOnItemClickListener
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setQuickAdapter
import com.fennetra.ext.view.setVisible
import kotlinx.android.synthetic.main.income_apply_activity.*

class FinanceApplyActivity : BaseActivity() {

    lateinit var imageSelect: ImageSelect
    private var orderId = ""
    var list = ArrayList<ApplyFinanceBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.income_apply_activity)
        orderId = intent.getStringExtra("orderId")
        // Created before loadData because the grids built in its async callback call
        // imageSelect.select when an add tile is tapped.
        imageSelect = ImageSelect(activity)
        loadData()
        initEvent()
    }

    private fun loadData() {
        progress.show()
        httpPost("/system/financing/getOrderInfoById")
            .param("orderId", orderId)
            .param("type", "orderModificationInfo,materialSupplement")
            .error {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }
            .okBean {
                progress.cancel()
                if (it.success) {
                    val json = it.getJson("orderModificationInfo")
                    val back = json.optString("remark")
                    // The remark banner shows only when the order info carries a non-empty remark.
                    setVisible(viewBack, back.isNotEmpty())
                    textBack.text = back

                    // Each element of materialSupplement becomes one bean and one grid section,
                    // appended to layoutContent in array order.
                    val array = it.getArray("materialSupplement")
                    array.forEach {
                        val bean = ApplyFinanceBean(it)
                        list.add(bean)
                        initImage(bean)
                    }
                } else
                    toast(it.msg)
            }
    }

    fun initImage(bean: ApplyFinanceBean) {
        val layout = layoutInflater.inflate(R.layout.form_filed_file, null) as ViewGroup
        val textView = layout.getChildAt(0) as TextView
        val imageRecycler = layout.getChildAt(1) as RecyclerView
        textView.text = bean.title
        imageRecycler.layoutManager = GridLayoutManager(activity, 3)
        // The adapter is bound to bean.images itself, so the handlers below change the shown data
        // by editing that list and then notifying. Add tiles get no delete button and no child
        // click, so the delete handler only fires for real images.
        val adapter = imageRecycler.setQuickAdapter(R.layout.income_post_image_item, bean.images) { holder, postFile ->
            val imageView = holder.getView<AlphaRectImageView>(R.id.imageView)
            if (postFile.isAdd) {
                holder.setVisible(R.id.buttonDelete, false)
                imageView.setImageResource(R.mipmap.income_post_add)
            } else {
                MyGlide.display(imageView, postFile.path)
                holder.setVisible(R.id.buttonDelete, true)
                holder.addOnClickListener(R.id.buttonDelete)
            }
        }
        //删除
        imageRecycler.addOnItemChildClickListener { i ->
            bean.images.removeAt(i)
            adapter.notifyItemRemoved(i)
            // Re-appends an add tile when the list no longer ends with one, which happens when the
            // grid was full. With maxLength 3, deleting one of three images leaves two, and an add
            // tile is appended to make three items.
            if (bean.images.isEmpty() || !bean.images[bean.images.size - 1].isAdd) {
                bean.images.add(PostFileBean())
                adapter.notifyItemInserted(bean.images.size - 1)
            }
        }
        //添加
        imageRecycler.addOnItemClickListener { i ->
            val bean1 = bean.images[i]
            if (bean1.isAdd)
                PermissionUtil.request(activity, PermissionUtil.Permission.SELECT_IMG) {
                    imageSelect.select {
                        LogUtil.d(it)
                        val file = ImgUtil.compressSize(it)
                        postFile(bean.code, bean.taskId, file.absolutePath) {
                            // The new image is inserted at the add tile's own position, which
                            // pushes the add tile one step to the right.
                            bean.images.add(i, PostFileBean(false, it.getString("url")).apply {
                                path = "file://" + file.absolutePath
                                id = it.getString("id")
                                name = it.getString("name")
                            })
                            // With maxLength 3, [a, b, add] becomes [a, b, c, add], which has size
                            // 4. The add tile at index 3 is dropped, and because slot i now shows
                            // c instead of the add tile, it is notified as changed rather than
                            // inserted.
                            if (bean.images.size == bean.maxLength + 1) {
                                bean.images.removeAt(bean.maxLength)
                                adapter.notifyItemChanged(i)
                            } else
                                adapter.notifyItemInserted(i)
                        }
                    }
                }
            else {
                val intent = Intent(activity, PhotoActivity::class.java)
                // Add tiles are left out of the URL list. Position i lines up with urls only while
                // the add tile stays last, which the insert and delete handlers preserve.
                val urls = ArrayList(bean.images.filter { !it.isAdd }.map { it.url })
                startActivity(intent.putStringArrayListExtra("urls", urls)
                    .putExtra("index", i))
                WindowUtil.transScaleIn(activity)
            }
        }

        layoutContent.addView(layout)
    }

    // Uploads one file with label set to code and subId set to taskId. ok is called only when the
    // server reports success. A failure just shows a toast, so the caller's image list stays
    // unchanged.
    fun postFile(code: String, taskId: String, path: String, ok: (NetBean) -> Unit) {
        progress.show("上传中...")
        httpPost("/tool/file/upload")
            .file("file", path)
            .param("label", code)
            .param("subId", taskId)
            .okBean {
                progress.cancel()
                if (it.success)
                    ok(it)
                else
                    toast(it.msg)
            }
            .error {
                progress.cancel()
                toast("上传失败，请检查网络！")
            }
    }


    private fun initEvent() {
        buttonOk.setDelayClickListener {
            progress.show()
            val link = httpPost("/system/financing/saveSupplementMaterial")
            // The parameter is the Kotlin List toString, so each bean's getValue() is joined
            // inside brackets with ", " separators, in list order.
            link.param("supplementMaterial", list.map { it.getValue() }.toString())
                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
                .okBean {
                    progress.cancel()
                    if (it.success) {
                        toast("提交成功")
                        // The 500 ms delay lets the success toast appear before the
                        // refresh_finance bus event is posted and the screen closes.
                        delay(500) {
                            postBus("refresh_finance")
                            finish()
                        }
                    } else
                        toast(it.msg)
                }
        }
    }
}
