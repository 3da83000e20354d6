/*
 * Lets the user attach images to each supplementary-material group of an order, upload them and
 * submit the result. onCreate reads the order id and calls loadData, which fetches the order info,
 * shows any remark and builds one image-grid section per materialSupplement entry through
 * initImage. In each grid, tapping the add tile selects, compresses and uploads an image with
 * postFile before inserting it, and tapping a real image opens PhotoActivity. The shared list
 * gathers every section's ApplyBean, and the submit button in initEvent serializes it for
 * saveSupplementMaterial.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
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

class IncomeApplyActivity : BaseActivity() {

    /**
     * Assigned in onCreate before loadData builds any grid, so it is set before an add tile can
     * call select.
     */
    lateinit var imageSelect: ImageSelect
    private var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.income_apply_activity)
        orderId = intent.getStringExtra("orderId")
        imageSelect = ImageSelect(activity)
        loadData()
        initEvent()
    }

    private fun loadData() {
        progress.show()
        httpPost("/system/order/getOrderInfoById")
                .param("orderId", orderId)
                .param("type", "orderModificationInfo,materialSupplement")
                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean {
                    progress.cancel()
                    if (it.success) {
                        val s = it.getJson("orderModificationInfo").optString("remark")
                        // The hint section is shown only when the remark string is non-empty, and
                        // its text is set either way.
                        findViewById<LinearLayout>(R.id.viewBack).setVisible(s.isNotEmpty())
                        findViewById<TextView>(R.id.textBack).text = s

                        // Sections are created in array order, so list and the on-screen layout
                        // keep the same order.
                        it.getArray("materialSupplement").forEach {
                            initImage(ApplyBean(it))
                        }
                    } else toast(it.msg)
                }
    }

    /**
     * Gets one ApplyBean per section in creation order; submit maps every entry through getValue,
     * so edits to each bean's images are what gets saved.
     */
    var list = ArrayList<ApplyBean>()

    fun initImage(bean: ApplyBean) {
        list.add(bean)
        val view = layoutInflater.inflate(R.layout.form_filed_file, null)
        // The inflated layout must have a TextView as child 0 and a RecyclerView as child 1, or
        // these casts throw.
        val viewBody = view as ViewGroup
        val textTitle = viewBody.getChildAt(0) as TextView
        val recycle = viewBody.getChildAt(1) as RecyclerView
        textTitle.text = bean.title
        recycle.layoutManager = GridLayoutManager(activity, 3)
        val adapter = recycle.setQuickAdapter<PostFileBean>(R.layout.income_post_image_item, bean.images) { helper, postBean ->
            //获取对应布局的控件
            val imageView = helper.getView<AlphaRectImageView>(R.id.imageView)
            //数据添加
            if (postBean.isAdd) {
                helper.setVisible(R.id.buttonDelete, false)
                imageView.setImageResource(R.mipmap.income_post_add)
            } else {
                MyGlide.display(imageView, postBean.path)
                helper.setVisible(R.id.buttonDelete, true)
                helper.addOnClickListener(R.id.buttonDelete)
            }
        }

        //删除
        recycle.addOnItemChildClickListener {
            // Only real images get a delete click listener (the add tile's button is hidden and
            // not wired), so the position removed is a real image.
            bean.images.removeAt(it)
            adapter.notifyItemRemoved(it)
            // After a delete, if the list is empty or the last entry is a real image, an add tile
            // is appended so there is again a slot for picking a new image.
            if (bean.images.isEmpty() || !bean.images[bean.images.size - 1].isAdd) {
                bean.images.add(PostFileBean())
                adapter.notifyItemInserted(bean.images.size - 1)
            }
        }
        //item点击
        recycle.addOnItemClickListener {
            // The position tapped is also where the uploaded image is inserted, so the add tile
            // shifts one place right and stays last.
            var postBean = bean.images[it]
            if (postBean.isAdd) {
                PermissionUtil.request(activity, PermissionUtil.Permission.SELECT_IMG, PermissionUtil.CallBack {
                    imageSelect.select { s ->
                        LogUtil.d(s)
                        val file = ImgUtil.compressSize(s)
                        val absolutePath = file.absolutePath
                        postFile(bean.code, bean.taskId, absolutePath) { resultBean ->
                            //处理选择的图片
                            postBean = PostFileBean(false, resultBean.getString("url"))
                            //处理本地显示
                            postBean.path = "file://$absolutePath"
                            postBean.id = resultBean.getString("id")
                            postBean.name = resultBean.getString("name")
                            bean.images.add(it, postBean)
                            // Example with maxLength 3 and images [a, b, add]: tapping position 2
                            // and uploading c gives [a, b, c, add], size 4, so index 3 (the add
                            // tile) is removed and item 2 is redrawn; with [a, add], inserting
                            // gives size 3 and item 1 is simply inserted.
                            if (bean.images.size == bean.maxLength + 1) {
                                bean.images.removeAt(bean.maxLength)
                                adapter.notifyItemChanged(it)
                            } else adapter.notifyItemInserted(it)
                        }
                    }
                })
            } else {
                val intent = Intent(activity, PhotoActivity::class.java)
                // Only real images are passed; as long as the add tile stays last, the tapped
                // position equals the image's index in this filtered list.
                val urls = bean.images.filter { !it.isAdd }.map { it.url }
                startActivity(intent.putStringArrayListExtra("urls", ArrayList(urls))
                        .putExtra("index", it))
                WindowUtil.transScaleIn(activity)
            }
        }
        findViewById<LinearLayout>(R.id.layoutContent).addView(viewBody)
    }

    /**
     * ok runs only for a successful response; a failed response or a network error shows a toast,
     * and the progress dialog is cancelled on each path.
     */
    fun postFile(code: String, taskId: String, path: String, ok: (NetBean) -> Unit) {
        progress.show("上传中...")
        httpPost("/tool/file/upload").file("file", path)
                .param("label", code)
                .param("subId", taskId)
                .okBean {
                    progress.cancel()
                    if (it.success) ok(it)
                    else toast(it.msg)
                }
                .error {
                    progress.cancel()
                    toast("上传失败，请检查网络！")
                }
    }

    private fun initEvent() {
        val buttonOk = findViewById<Button>(R.id.buttonOk)
        buttonOk.setDelayClickListener {
            progress.show()

            // The mapped list is sent as its Kotlin toString, which wraps the values in brackets
            // and separates them with a comma and a space.
            httpPost("/system/order/saveSupplementMaterial")
                    .param("supplementMaterial", list.map { it.getValue() }.toString())
                    .error {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }.okBean {
                        progress.cancel()
                        if (it.success) {
                            toast("提交成功")
                            // After 500 ms the refresh_income bus event is posted, and then the
                            // screen closes.
                            delay(500) {
                                postBus("refresh_income")
                                finish()
                            }
                        } else toast(it.msg)
                    }
        }
    }

}
