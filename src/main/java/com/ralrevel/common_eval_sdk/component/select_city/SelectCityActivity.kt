/*
 * Shows a city picker: a flat list of letter titles and cities built from a stored JSON string,
 * with a header showing the located city and up to three recent picks. onCreate must build the
 * list before the adapter wraps it, and create the adapter before initHeader adds the header to
 * it. Every choice, whether a list row, the located city or a history slot, goes through
 * setResult, which returns the province and city fields, saves the pick to history and finishes. A
 * side slide bar maps each letter to a position recorded in initData and scrolls there.
 */
package com.ralrevel.common_eval_sdk.component.select_city

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.Address
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.baidulocation.LocationCallBack
import com.ralrevel.baidulocation.LocationUtil
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.dialog.AppToastCenter
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.putString
import com.ralrevel.common_eval_sdk.util.setVisible
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkSlideBarView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

class SelectCityActivity : RxAppCompatActivity() {

    /**
     * Shows the letter currently touched on the slide bar.
     */
    private lateinit var toastCenter: AppToastCenter

    private lateinit var adapter: BaseQuickAdapter<SelectCityBean, BaseViewHolder>

    /**
     * Letter titles and cities in display order; only rows with a non-null json can be selected.
     */
    private lateinit var list: ArrayList<SelectCityBean>

    /**
     * Filled in initHeader, and set to an empty array when nothing is stored, so saveHistory can
     * dereference it.
     */
    private var histories: JSONArray? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_select_city)
        initToolBar("选择地区")

        toastCenter = AppToastCenter(this)

        initData()
        initRecycler()
        initHeader()
        initEvent()
    }

    private fun initData() {

        // Expects an object whose "list" array holds entries with a "letter" string and a "cities"
        // array.
        val array = JsonUtil.toJSONObject(getString("data_citys")).optJSONArray("list")

        var cIndex = 0

        // "⊙" is bound to position 0, where the adapter places the header view.
        findViewById<CommonEvalSdkSlideBarView>(R.id.slideBarView).setLetters("⊙ABCDFGHJKLMNPQRSTWXYZ")
        findViewById<CommonEvalSdkSlideBarView>(R.id.slideBarView).setTitle("⊙", cIndex)
        cIndex++

        list = ArrayList()

        array.forEach {

            val s=it.optString("letter")

            // Each letter title maps to its position in the list for the slide bar
            findViewById<CommonEvalSdkSlideBarView>(R.id.slideBarView).setTitle(s,cIndex)

            list.add(SelectCityBean(s))
            // cIndex counts every row plus the header slot, so it matches adapter positions. For
            // example, the first letter title gets 1 and its first city gets 2.
            cIndex++

            it.optJSONArray("cities").forEach {
                list.add(SelectCityBean(it))
                cIndex++
            }
        }
    }

    private fun initRecycler() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = SelectCityAdapter(R.layout.common_eval_sdk_select_city_item, list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemClickListener {
            // Title rows carry no json, so tapping them does nothing.
            if (list[it].json!=null){
                setResult(list[it].json!!)
            }
        }
    }

    private fun initHeader() {

        val headerView = layoutInflater.inflate(R.layout.common_eval_sdk_select_city_header_layout, null)
        adapter.addHeaderView(headerView)

        // Declared var because the location callback replaces it, and the click listener below
        // reads whichever value is current at tap time.
        var locationJson = JsonUtil.toJSONObject(getString("select_city_location"))

        // With no saved location, the location section stays hidden until a fix arrives.
        if (locationJson != null) {
            headerView.findViewById<TextView>(R.id.textLocation).text = locationJson!!.optString("city_name")
        } else {
            headerView.findViewById<TextView>(R.id.viewLocationTitle).setVisible(false)
            headerView.findViewById<FrameLayout>(R.id.viewLocationLayout).setVisible(false)
        }

        headerView.findViewById<TextView>(R.id.textLocation).setOnClickListener {

            if (locationJson!=null){
                // Only a JSON object that has a city_id is a known city. A located city with no
                // match holds only city_name, so tapping it just shows a toast.
                if (locationJson!!.has("city_id")){
                    setResult(locationJson!!)
                }else toast("暂不支持该城市")
            }

        }

        // The location request runs only after both permissions are granted. Its callback may
        // reveal the section hidden above.
        PermissionUtil.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .granted {
                    LocationUtil.location(this, object : LocationCallBack {
                        override fun onLocation(address: Address?, latitude: Double, longitude: Double) {

                            if (address != null) {
                                headerView.findViewById<TextView>(R.id.viewLocationTitle).setVisible(true)
                                headerView.findViewById<FrameLayout>(R.id.viewLocationLayout).setVisible(true)
                                // Looks up the located city name among known cities. When there is
                                // no match, the raw name is shown and stored without ids.
                                val bean = CityGetter.get(this@SelectCityActivity,address.city)
                                if (bean==null){
                                    headerView.findViewById<TextView>(R.id.textLocation).setText(address.city)
                                    locationJson= JSONObject().put("city_name",address.city)
                                }else {
                                    headerView.findViewById<TextView>(R.id.textLocation).setText(bean.name)
                                    locationJson=bean.json
                                }
                            } else {
                                headerView.findViewById<TextView>(R.id.viewLocationTitle).setVisible(false)
                                headerView.findViewById<FrameLayout>(R.id.viewLocationLayout).setVisible(false)
                            }

                        }
                    })
                }.request()


        histories = JsonUtil.toJSONArray(getString("select_city_histories"))

        // All three slots are filled from the array. optJSONObject returns null past the end, and
        // onHistory then hides that slot, so one stored entry shows one slot.
        if (histories != null&&histories!!.length()>0) {
            headerView.findViewById<TextView>(R.id.textHistory1).onHistory(histories!!.optJSONObject(0))
            headerView.findViewById<TextView>(R.id.textHistory2).onHistory(histories!!.optJSONObject(1))
            headerView.findViewById<TextView>(R.id.textHistory3).onHistory(histories!!.optJSONObject(2))
        } else {
            histories = JSONArray()
            headerView.findViewById<TextView>(R.id.viewHistoryTitle).setVisible(false)
            headerView.findViewById<ConstraintLayout>(R.id.viewHistoryLayout).setVisible(false)
        }
    }

    /**
     * Binds one history slot: it shows the city name and selects that entry on tap, or hides the
     * slot when there is no entry.
     */
    private fun TextView.onHistory(json: JSONObject?) {
        if (json != null) {
            this.text = json.optString("city_name")

            this.setOnClickListener {
                setResult(json)
            }
        } else setVisible(false)
    }

    // Stores the chosen city first, followed by up to two earlier entries of other cities
    private fun saveHistory(json: JSONObject) {
        // Entries are matched by city_id. For example, with history [B, A, C], picking A gives [A,
        // B, C] and picking D gives [D, B, A].
        val s=json.optString("city_id")
        val array = JSONArray()
        array.put(json)
        var i = 0
        histories!!.forEach {
            if (i<2&&it.optString("city_id")!=s){
                array.put(it)
                i++
            }
        }
        putString("select_city_histories",array.toString())
    }

    private fun setResult(json: JSONObject) {
        // optInt yields 0 for a missing id, so callers receive 0 rather than no extra.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("prov_id", json.optInt("prov_id"))
                .putExtra("prov_name", json.optString("prov_name"))
                .putExtra("city_id", json.optInt("city_id"))
                .putExtra("city_name", json.optString("city_name"))
        )
        // The history is written before finish, so the next opening lists this pick first.
        saveHistory(json)
        finish()
    }

    private fun initEvent() {
        findViewById<CommonEvalSdkSlideBarView>(R.id.slideBarView).setOnLetterChangedListener(object :CommonEvalSdkSlideBarView.OnLetterChangedListener{
            override fun onChanged(s: String, i: Int) {
                toastCenter.show(s)
                // Returns null for a letter in the bar that has no title in the data, and then no
                // scroll happens.
                val titleIndex=findViewById<CommonEvalSdkSlideBarView>(R.id.slideBarView).getTitleIndex(s)
                if (titleIndex!=null){
                    // The offset of 0 puts the title row at the top of the list, rather than
                    // merely bringing it into view.
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(titleIndex)
                    (findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(titleIndex,0)
                }
            }
        })
    }

}
