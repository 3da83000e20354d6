/*
 * Lets the user pick a car in three levels: a brand list with letter headers and a side letter
 * bar, then a series panel and a model panel that slide in over it. Brands are shown first from
 * CacheModel and then refreshed from the server, while series and models are fetched each time a
 * brand or series is tapped. The chosen brand and series ids live in the companion object so the
 * adapters can highlight them, and the back paths clear them innermost first. Picking a model, or
 * a custom car from CarCustomActivity, ends the activity with id, name, price and data extras.
 */
package com.ly.liyu.view.pub.selectcar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.actor.Animater
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.ui.AlphaLinearLayout
import com.ly.baselibrary.ui.AppToastCenter
import com.ly.baselibrary.ui.SlideBarView
import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RefreshListActivity
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.view.addOnItemClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

/**
 * Rows of the brand list are CarBrandBean items that mix real brands with letter header rows,
 * which are flagged by isChar.
 */
class CarActivity : RefreshListActivity<CarBrandBean>() {

    /**
     * Backing lists for the series and model adapters. Each is created once in init and cleared
     * before every load, so the same adapter instances keep working.
     */
    private var listSeries: ArrayList<CarSeriesBean>? = null
    private var listModel: ArrayList<CarModelBean>? = null

    private var modelAdapter: CarModelAdapter? = null
    private var seriesAdapter: CarSeriesAdapter? = null
    /**
     * Sent as the carType parameter on every request. It defaults to 1 when the launching intent
     * has no carType extra.
     */
    private var carType = 1

    private lateinit var seriesAnimater: Animater
    private lateinit var modelAnimater: Animater

    private var toastCenter: AppToastCenter? = null

    /**
     * CarBrandAdapter reads these ids to highlight the selected brand. Because they are static,
     * init resets them so a new instance starts with nothing selected.
     */
    companion object {
        var selectBrandId: String? = null
        var selectSeriesId: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_activity)

        carType = intent.getIntExtra("carType", 1)

        // Order matters here. The brand views go to the base class first, then init attaches
        // listeners, initData fills the list from cache, and loadData refreshes it from the
        // server.
        initRefresh(findViewById<RecyclerView>(R.id.recyclerBrand), findViewById<SwipeRefreshLayout>(R.id.refreshLayout), true)
        init()
        initData()
        loadData()
        initClick()
    }

    private fun init() {
        selectBrandId = null
        selectSeriesId = null

        toastCenter = AppToastCenter(this)

        seriesAnimater = Animater(findViewById<FrameLayout>(R.id.layoutSeries), 300)
        modelAnimater = Animater(findViewById<FrameLayout>(R.id.layoutModel), 200)

        // A tap on a brand opens its series only while the series panel is gone and the row is not
        // a letter header. While the panel is showing, any tap on the brand list closes it
        // instead.
        findViewById<RecyclerView>(R.id.recyclerBrand).addOnItemClickListener { position ->
            if (findViewById<FrameLayout>(R.id.layoutSeries).visibility == View.GONE
                && !list[position].isChar
            ) {
                selectBrand(list[position].id)
            } else if (findViewById<FrameLayout>(R.id.layoutSeries).visibility != View.GONE) {
                onButtonSeriesBack()
            }
        }

        findViewById<SlideBarView>(R.id.slideBarView).setOnLetterChangedListener { l, _ ->
            toastCenter!!.show(l)
            // getTitleIndex returns the header position registered by initData; when it is null,
            // only the toast shows. An offset of 0 puts the header row at the top of the list.
            findViewById<SlideBarView>(R.id.slideBarView).getTitleIndex(l)?.let {
                findViewById<RecyclerView>(R.id.recyclerBrand).scrollToPosition(it)
                (findViewById<RecyclerView>(R.id.recyclerBrand).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    it,0)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerSeries).layoutManager = LinearLayoutManager(this)
        listSeries = ArrayList()
        seriesAdapter = CarSeriesAdapter(listSeries!!)
        findViewById<RecyclerView>(R.id.recyclerSeries).adapter = seriesAdapter
        // Tapping a series opens the model panel, or closes it if it is already showing.
        findViewById<RecyclerView>(R.id.recyclerSeries).addOnItemClickListener { position ->
            if (findViewById<FrameLayout>(R.id.layoutModel).visibility == View.GONE) {
                selectSeries(listSeries!![position].id)
            } else {
                onButtonModelBack()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerModel).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerModel).itemAnimator = DefaultItemAnimator()
        listModel = ArrayList()
        modelAdapter = CarModelAdapter(this, listModel!!)
        findViewById<RecyclerView>(R.id.recyclerModel).adapter = modelAdapter
        findViewById<RecyclerView>(R.id.recyclerModel).addOnItemClickListener { p ->
            ok(listModel!![p])
        }

        // The custom entry's extras are passed on unchanged, and only a RESULT_OK result ends this
        // activity.
        findViewById<TitleView>(R.id.titleView).setRightListener {
            startActivityForCallback(this, CarCustomActivity::class.java) { resultCode, data ->
                if(resultCode == RESULT_OK) {
                    setResult(
                        RESULT_OK,
                        Intent().putExtra("id", data!!.getStringExtra("id"))
                            .putExtra("name", data.getStringExtra("name"))
                            .putExtra("price", data.getStringExtra("price")).putExtra("data",
                            data.getStringExtra("data"))
                    )
                    finish()
                }
            }
        }
    }

    /**
     * The id is stored before notifyDataSetChanged so CarBrandAdapter can repaint the highlight.
     * The panel then slides in from transX 1.0 to 0.0, and loading starts at once.
     */
    private fun selectBrand(brandId: String) {
        selectBrandId = brandId
        adapter?.notifyDataSetChanged()
        seriesAnimater.transX(1.0, 0.0)
        loadSeries()
    }

    /**
     * Mirrors selectBrand one level down, for the model panel and list.
     */
    private fun selectSeries(seriesId: String) {
        selectSeriesId = seriesId
        seriesAdapter!!.notifyDataSetChanged()
        modelAnimater.transX(1.0, 0.0)
        loadModel()
    }

    /**
     * Fills the list from the cached brand JSON, then walks it and inserts a header row at each
     * change of char. For brands A, A, B, header A goes in at 0 and index jumps to 2, then header
     * B goes in at 3, giving hA, A, A, hB, B. The extra index++ skips the brand just shifted
     * right, and each header position is registered with the slide bar.
     */
    private fun initData() {
        loadOk(JsonArray(CacheModel.carBrands))
        // Insert a letter header before the first brand of each initial
        var char = ""
        var index = 0
        while (index < list.size) {
            val bean = list[index]
            if (bean.char != char) {
                char = bean.char
                list.add(index,CarBrandBean(char))
                findViewById<SlideBarView>(R.id.slideBarView).setTitle(char, index)
                index++
            }
            index++
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * On success, the response string replaces the cache before initData rebuilds the list from
     * it. A network error or a failed response calls loadError and shows a toast.
     */
    override fun loadData() {
        httpPost("/system/order/getBrandByType")
            .param("carType", carType)
            .error(object : StringCallBack {
                override fun logic(msg: String) {
                    loadError()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        CacheModel.carBrands = bean.string
                        initData()
                    } else {
                        loadError()
                        toast(bean.msg)
                    }
                }
            })
    }

    /**
     * The list is emptied and redrawn before the request so the previous brand's series never
     * shows under the new brand. Any failure slides the series panel closed again.
     */
    private fun loadSeries() {
        listSeries!!.clear()
        seriesAdapter!!.notifyDataSetChanged()
        httpPost("/system/order/getSeriesByBrand")
            .param("carType", carType)
            .param("carBrand", selectBrandId)
            .error(object : StringCallBack {
                override fun logic(msg: String) {
                    onButtonSeriesBack()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        for (i in 0 until bean.size()) {
                            listSeries!!.add(CarSeriesBean(bean.getJson(i)))
                        }
                        seriesAdapter!!.notifyDataSetChanged()
                    } else {
                        onButtonSeriesBack()
                        toast(bean.msg)
                    }
                }
            })
    }

    /**
     * Follows the same flow as loadSeries, but a failure closes only the model panel.
     */
    private fun loadModel() {
        listModel!!.clear()
        modelAdapter!!.notifyDataSetChanged()
        httpPost("/system/order/getModelBySeries")
            .param("carType", carType)
            .param("carSeries", selectSeriesId)
            .error(object : StringCallBack {
                override fun logic(msg: String) {
                    onButtonModelBack()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        for (i in 0 until bean.size()) {
                            listModel!!.add(CarModelBean(bean.getJson(i)))
                        }
                        modelAdapter!!.notifyDataSetChanged()
                    } else {
                        onButtonModelBack()
                        toast(bean.msg)
                    }
                }
            })
    }

    override fun getBean(json: Json): CarBrandBean {
        return CarBrandBean(json)
    }

    override fun getAdapter(list: ArrayList<CarBrandBean>): BaseQuickAdapter<*, *> {
        return CarBrandAdapter(list)
    }

    private fun initClick() {
        findViewById<AlphaLinearLayout>(R.id.buttonSeriesBack).setOnClickListener {
            onButtonSeriesBack()
        }
        findViewById<AlphaLinearLayout>(R.id.buttonModelBack).setOnClickListener {
            onButtonModelBack()
        }
    }

    /**
     * Closing the series panel clears the brand highlight, then calls onButtonModelBack so an open
     * model panel closes as well.
     */
    private fun onButtonSeriesBack() {
        selectBrandId = null
        adapter?.notifyDataSetChanged()
        seriesAnimater.transX(0.0, 1.0)
        seriesAnimater.end()
        onButtonModelBack()
    }

    private fun onButtonModelBack() {
        // The null check makes this a no-op when no series is selected, which lets
        // onButtonSeriesBack call it without checking first.
        if (selectSeriesId != null) {
            selectSeriesId = null
            seriesAdapter!!.notifyDataSetChanged()
            modelAnimater.transX(0.0, 1.0)
            modelAnimater.end()
        }
    }

    /**
     * Back closes the innermost visible panel first and leaves the activity only when neither
     * panel is visible.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.layoutModel).visibility == View.VISIBLE) {
            onButtonModelBack()
        } else if (findViewById<FrameLayout>(R.id.layoutSeries).visibility == View.VISIBLE) {
            onButtonSeriesBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * data carries the whole model serialized with Json, so the caller also gets fields beyond id,
     * name and price.
     */
    fun ok(bean: CarModelBean) {
        setResult(RESULT_OK, Intent().putExtra("id",bean.id)
            .putExtra("name", bean.name)
            .putExtra("price", bean.price)
            .putExtra("data", Json(bean).toString()))
        finish()
    }

}
