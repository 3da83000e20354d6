/*
 * Lets the user pick a car brand, then a series, and optionally a specific model, and returns the
 * choice to the caller as a result Intent. Brands come from a JSON string resource. Series and
 * models are fetched over HTTP and shown in two side drawers, the model drawer opening on top of
 * the series drawer. The current choice is held in brandAdapter.selectedBrand and
 * seriesAdapter.selectedSeries. These are set when a drawer's data arrives and cleared when that
 * drawer closes. onCreate must build the data before the adapters, and the brand adapter before
 * the hot header.
 */
package com.ralrevel.common_eval_sdk.component.select_car

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.privetor.retrofit.HttpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.dialog.AppToastCenter
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.dip
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.screenWith
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkSlideBarView
import com.ralrevel.common_eval_sdk.weight.LooseGravityLimitDrawerLayout
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.common_eval_sdk_activity_select_car.*
import kotlinx.android.synthetic.main.common_eval_sdk_select_car_hot_layout.view.*

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class SelectCarActivity : RxAppCompatActivity() {

    private lateinit var brandList: ArrayList<SelectCarBean>
    private lateinit var seriesList: ArrayList<SelectCarBean>
    /**
     * Value 1 selects the first brand data set, the hot-brand grid and grouped series; any other
     * value selects the other data set and a flat series list.
     */
    var car_type = 1

    /**
     * 选择车型方式
     */
    private var selectModel = SELECT_SERIES


    private lateinit var toastCenter: AppToastCenter

    /**
     * Created only when car_type is 1; otherwise it stays null, and every use is behind the same
     * car_type check.
     */
    private var hotList: ArrayList<SelectCarBean>? = null
    private var hotAdapter: BaseQuickAdapter<SelectCarBean, BaseViewHolder>? = null

    private lateinit var brandAdapter: SelectCarBrandAdapter
    private lateinit var seriesAdapter: SelectCarSeriesAdapter
    companion object {
        const val EXTRA_CAR_TYPE = "car_type"
        const val EXTRA_SELECT_MODE = "mode"

        /**
         * 选择车型模式
         * 选到系列
         */
        const val SELECT_SERIES = 1

        /**
         * 选择车型模式
         * 选到车款
         */
        const val SELECT_MODEL = 2
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_select_car)
        // Falls back to 1 when the caller passes no car type.
        car_type = intent.getIntExtra(EXTRA_CAR_TYPE, 1)
        initToolBar("选择车系-${if (car_type == 1) "乘用车" else "轻型商用车"}")
        toastCenter = AppToastCenter(this)
        // 轻型商用车只能选到车系
        selectModel = if (car_type == 2) SELECT_SERIES else intent.getIntExtra(EXTRA_SELECT_MODE, 1)
        // Both drawer panels are narrower than the screen, by 65dp and 150dp, so part of the
        // layout behind each one stays visible.
        fl_series.layoutParams.width = screenWith() - dip(65f)
        fl_model.layoutParams.width= screenWith() - dip(150f)
        // initData must run first because the adapters take brandList and hotList.
        // initRecyclerBrand must come before initRecyclerHot, which adds its header to
        // brandAdapter.
        initData()
        initRecyclerBrand()
        initRecyclerHot()
        initRecyclerSeries()
        initModelRecycler()
        initEvent()
    }

    /**
     * Counter i tracks the adapter position of each letter row, so the slide bar can later scroll
     * to it. When the hot header exists it takes position 0. For example, the hot title maps to 0
     * and letter A to 1. If A has three brands at 2–4, the next letter maps to 5. Without the
     * header, the first letter maps to 0.
     */
    private fun initData() {
        val json = getString(if (car_type == 1) "data_brands" else "data_cv_brands")
        val jsonObject = JsonUtil.toJSONObject(json)
        val list = jsonObject.optJSONArray("list")
        val hot = jsonObject.optJSONArray("hot")
        var i = 0
        if (car_type == 1) {
            hotList = ArrayList()
            slideBarView.setLetters("热ABCDFGHJKLMNPQRSTWXYZ")
            slideBarView.setTitle("热", i++)
            hot.forEach { it: JSONObject -> hotList!!.add(SelectCarBean(it)) }
        }
        brandList = ArrayList()
        list.forEach { jkey: JSONObject ->
            val key = jkey.optString("letter")
            slideBarView.setTitle(key, i++)
            // Each letter group adds one row built from the letter string, then one row per brand,
            // so brand rows and letter rows share one list.
            brandList.add(SelectCarBean(key))
            jkey.optJSONArray("brands").forEach { brand: JSONObject ->
                brandList.add(SelectCarBean(brand))
                i++
            }
        }
    }

    /**
     * The hot brands appear as a four-column grid inside a header view of the brand list. A tap
     * loads series for hotList at the tapped index.
     */
    private fun initRecyclerHot() {
        if (car_type == 1) {
            val hotLayout = layoutInflater.inflate(R.layout.common_eval_sdk_select_car_hot_layout, null)
            brandAdapter.addHeaderView(hotLayout)
            hotLayout.recyclerView.layoutManager = GridLayoutManager(this, 4)
            // hotList is non-null here because initData created it under the same car_type
            // condition.
            hotAdapter = SelectCarBrandAdapter(R.layout.common_eval_sdk_select_car_brand_hot_item, hotList!!, car_type)
            hotLayout.recyclerView.adapter = hotAdapter
            hotLayout.recyclerView.addOnItemClickListener { i ->
                loadSeries(hotList!![i])
            }
        }
    }

    /**
     * Taps on letter rows (isChar) do nothing; any other row starts the series request for that
     * brand.
     */
    private fun initRecyclerBrand() {
        recyclerBrand.layoutManager = LinearLayoutManager(this)
        brandAdapter =SelectCarBrandAdapter(R.layout.common_eval_sdk_select_car_brand_item, brandList, car_type)
        recyclerBrand.adapter = brandAdapter
        recyclerBrand.addOnItemClickListener { i ->
            val brand = brandList[i]
            if (!brand.isChar) {
                loadSeries(brand)
            }
        }
    }

    /**
     * seriesList is created once and refilled in place by loadSeries, so seriesAdapter keeps
     * pointing at the same list.
     */
    private fun initRecyclerSeries() {
        seriesList = ArrayList()
        recyclerSeries.layoutManager = LinearLayoutManager(this)
        seriesAdapter = SelectCarSeriesAdapter(seriesList)
        recyclerSeries.adapter = seriesAdapter
        recyclerSeries.addOnItemClickListener { i ->
            val series = seriesList[i]
            if (series.isChar) return@addOnItemClickListener
            // In model mode, a series tap fetches its models. Otherwise the selection finishes
            // right away with the brand chosen earlier.
            if (selectModel == SELECT_MODEL) loadModel(series)
            else setResult(brandAdapter.selectedBrand, series)
        }
    }

    /**
     * Items that are not ModelInfo are ignored. Brand and series are read from the selection state
     * that loadSeries and loadModel left in the adapters.
     */
    private fun initModelRecycler() {
        lv_model.setOnItemClickListener { parent, view, position, id ->
            val model=lv_model.adapter?.getItem(position) as? ModelInfo
            model ?: return@setOnItemClickListener
            val series = seriesAdapter.selectedSeries
            val brand = brandAdapter.selectedBrand
            setResult(brand,series,model)
        }
    }

    /**
     * Each missing piece shows a toast and returns, so the activity stays open. A null model is
     * allowed only in series mode.
     */
    private fun setResult(brand: SelectCarBean?, series: SelectCarBean?, model: ModelInfo?=null){
        if(brand == null){
            toast("请选择品牌")
            return
        }
        if(series == null){
            toast("请选择车型")
            return
        }
        if (selectModel ==SELECT_MODEL && model ==null){
            toast("请选择车型")
            return
        }
        // model_info is put even when null, so in series mode the caller receives no model.
        setResult(Activity.RESULT_OK,
            Intent().putExtra("brand_id", brand!!.id)
                .putExtra("brand_name", brand!!.name)
                .putExtra("series_id", series!!.id)
                .putExtra("series_name", series!!.name)
                .putExtra("sliding_door", series!!.sliding_door)
                .putExtra("model_info", model as Serializable?)
        )
        finish()
    }


    /**
     * A slide-bar letter shows a centered toast and looks up the position registered for that
     * title in initData. If found, it scrolls that row to the top with zero offset; unknown
     * letters only show the toast.
     */
    private fun initEvent() {
        slideBarView.setOnLetterChangedListener(object : CommonEvalSdkSlideBarView.OnLetterChangedListener {
            override fun onChanged(s: String, i: Int) {
                toastCenter.show(s)
                val index = slideBarView.getTitleIndex(s)
                if (index != null) {
                    recyclerBrand.scrollToPosition(index)
                    val mLayoutManager = recyclerBrand.layoutManager as LinearLayoutManager
                    mLayoutManager.scrollToPositionWithOffset(index, 0)
                }
            }

        })

        buttonSeriesBack.setOnClickListener { closeSeries() }
        ll_model_back.setOnClickListener { closeModel() }
        // Drawers start locked closed so a swipe cannot open them; only loadSeries and loadModel
        // open them.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer.addDrawerListener(object : LooseGravityLimitDrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, sideOffset: Float) {}

            // Once a drawer is open it is unlocked, so the user can swipe it shut.
            override fun onDrawerOpened(drawerView: View) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView)
            }

            // Closing by swipe relocks the drawer and clears its selection. The close helpers
            // check isDrawerOpen first, so they do not close it a second time.
            override fun onDrawerClosed(drawerView: View) {
                if (drawerView == fl_model) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView)
                    closeModel()
                }
                if (drawerView == fl_series) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView)
                    closeSeries()
                }
            }
        })
    }
    /**
     * Flattens the grouped list into ModelInfo objects, storing each group's key as the model's
     * year. getX calls throw JSONException on a missing field, while the opt calls fall back to
     * defaults such as 0 or NaN. The gears array then names keys in the liters object. For
     * example, gears ["AT"] with liters {"AT":["1.5","2.0"]} gives gearMap {AT → [1.5, 2.0]}.
     */
    @Throws(JSONException::class)
    private fun convertModelListInfo(commonModelListInfo: String): ModelListInfo {
        val obj = JSONObject(commonModelListInfo)
        val modelInfo = ModelListInfo()
        val modelInfoList: MutableList<ModelInfo> = ArrayList<ModelInfo>()
        val list = obj.getJSONArray("list")
        for (i in 0 until list.length()) {
            val jsonObject = list.getJSONObject(i)
            val key = jsonObject.getString("key")
            val models = jsonObject.getJSONArray("models")
            for (j in 0 until models.length()) {
                val jModel = models.getJSONObject(j)
                val model = ModelInfo()
                model.year = key
                model.id = jModel.getInt("id")
                model.simpleName = jModel.getString("short_name")
                model.name = jModel.getString("name")
                model.price = jModel.optDouble("price")
                model.liter = jModel.getString("liter")
                model.gearType = jModel.getString("gear_type")
                model.minRegYear = jModel.optInt("min_reg_year")
                model.maxRegYear = jModel.getInt("max_reg_year")
                model.minMakeYear = jModel.optInt("min_make_year")
                model.maxMakeYear = jModel.optInt("max_make_year")
                model.literTurbo = jModel.getString("liter_turbo")
                model.modelYear = jModel.getString("year")
                modelInfoList.add(model)
            }
        }
        val liters = obj.getJSONObject("liters")
        val gears = obj.getJSONArray("gears")
        val gearsMap: MutableMap<String, List<String>> = HashMap()
        for (i in 0 until gears.length()) {
            val gear = gears.getString(i)
            val literList = liters.getJSONArray(gear)
            val abc: MutableList<String> = ArrayList<String>()
            for (j in 0 until literList.length()) {
                val liter = literList.getString(j)
                abc.add(liter)
            }
            gearsMap[gear] = abc
        }
        modelInfo.modelInfos = modelInfoList
        modelInfo.gearMap = gearsMap
        return modelInfo
    }
    /**
     * The series is recorded as selected before the request, so the model click handler can read
     * it once the list is shown.
     */
    private fun loadModel(series: SelectCarBean) {
        seriesAdapter.selectedSeries = series
        HttpUtil.Builder("${Constants.OPEN}/api/models/query/${series.id}")
            .success {
                val baseModel= BaseModel(it)
                if(!baseModel.isSuccess(this)){
                    return@success
                }
                var modelInfo:ModelListInfo? = null
                // Any parse failure leaves modelInfo null, which leads to the toast below, and the
                // drawer is not opened.
                try {
                    modelInfo = convertModelListInfo(baseModel.data)
                }catch (e:Exception){
                    e.printStackTrace()
                }
                if(modelInfo==null){
                    toast("车型列表解析失败")
                    return@success
                }
                // A fresh adapter is built for every response instead of updating the old one.
                lv_model.adapter = CarModelAdapter(this,modelInfo)
                drawer.openDrawer(fl_model)
            }
            .get()
    }

    /**
     * Clears the series selection whether or not the drawer is open, and closes the drawer only if
     * it is open.
     */
    private fun closeModel() {
        seriesAdapter.selectedSeries = null
        if (drawer.isDrawerOpen(fl_model)) {
            drawer.closeDrawer(fl_model)
        }
    }

    /**
     * Clears the brand selection, and closes the drawer only if it is open.
     */
    private fun closeSeries() {
        brandAdapter.selectedBrand = null
        if (drawer.isDrawerOpen(fl_series)) {
            drawer.closeDrawer(fl_series)
        }
    }

    /**
     * Sends car_type and brand_id to the series endpoint on KDJHttpTarget. The response data is a
     * JSON array that replaces seriesList.
     */
    private fun loadSeries(brand: SelectCarBean) {
        HttpUtil.Builder("/liyu-sdk/series")
            .target(KDJHttpTarget)
            .params("car_type",car_type.toString())
            .params("brand_id",brand.id)
            .success {
                val baseModel= BaseModel(it)
                if(!baseModel.isSuccess(this)) return@success
                val array=JsonUtil.toJSONArray(baseModel.data)
                seriesList.clear()
                // For car type 1, the data comes in groups: each group adds a header row from its
                // key, followed by its series. Other types get a flat list.
                if(car_type==1){
                    array.forEach { group: JSONObject ->
                        seriesList.add(SelectCarBean(group.optString("key")))
                        group.optJSONArray("series").forEach { item: JSONObject ->
                            seriesList.add(SelectCarBean(item))
                        }
                    }
                }else{
                    array.forEach { item: JSONObject ->
                        seriesList.add(SelectCarBean(item))
                    }
                }
                // The brand becomes selected only after a successful response, so a failed request
                // leaves the previous selection unchanged.
                brandAdapter.selectedBrand = brand
                seriesAdapter.notifyDataSetChanged()
                drawer.openDrawer(fl_series)
            }
            .get()
    }

    /**
     * Back closes the innermost open drawer first: the model drawer, then the series drawer, and
     * only then the default behaviour.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(fl_model)) {
            closeModel()
        } else if (drawer.isDrawerOpen(fl_series)) {
            closeSeries()
        } else super.onBackPressed()
    }
}
