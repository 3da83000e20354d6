/*
 * Shows an order-statistics dashboard with three summary cards, a line chart and a per-institution
 * table, all filtered by one institution and one date range. onCreated builds the pieces in a set
 * order: initDateRange creates the two date dialogs before initDateSelecter, whose listener writes
 * into them. Every filter change (preset, picked date, company, chart type) ends in loadData.
 * loadData sends three POST requests that share the same beginTime, endTime and institutionId.
 * Each response fills its own part of the screen. The shared state is startTime, endTime,
 * companyId and list, and popupLister.index picks which chart series is drawn.
 */
package com.ly.liyu.view.item3_statistics

import android.graphics.Color
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.ly.baselibrary.actor.selecter.Selecter
import com.ly.baselibrary.actor.selecter.ToggleTextSelectItem
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.dialog.PopupLister
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.util.DensityUtil
import com.ly.liyu.R
import com.ly.liyu.view.getMainViewPager
import com.ly.liyu.view.pub.PickerCompanyDialog
import com.fennetra.baselibrary.kot.refresh.RefreshFragment
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.getString
import com.fennetra.ext.java.indices
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.ext.view.setQuickAdapter
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.statistics_fragment.*

class StatisticsFragment : RefreshFragment() {

    // Groups the three preset range toggles. An index of -1 means no preset is active and the
    // range was set by hand.
    private lateinit var selecter: Selecter

    private lateinit var startDateDialog: PickerTimeDialog
    private lateinit var endDateDialog: PickerTimeDialog

    private lateinit var popupLister: PopupLister
    private lateinit var companyPicker: PickerCompanyDialog

    // Backing rows for the table. This same instance is handed to the adapter in initChart, so
    // loadList clears and refills it in place instead of replacing it.
    var list = ArrayList<Bean>()

    // Stays null until a company is picked from companyPicker. It is sent unchanged as
    // institutionId in all three requests.
    private var companyId: String? = null

    // Start is always set to 00:00:00 and end to 23:59:59, so both bounds cover whole days.
    private var startTime: NetTime = NetTime()
    private var endTime: NetTime = NetTime()

    override fun onCreated(savedInstanceState: Bundle?) {
        // initDateRange must run before initDateSelecter, because the selecter listener calls
        // setTime on both date dialogs.
        delay(300) {
            val layout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            initRefresh(layout)
            initCompany()
            initDateRange()
            initDateSelecter()
            initChart()
            initEvent()
            loadData()
        }
    }

    // Fills the three summary cards from the orderCount, orderPass and loanAmount objects. The
    // arrow shows the down image only when growthDailyProperty is exactly "down". Any other value,
    // including a missing one, shows the up image.
    private fun initData(json: Json) {
        val orderCountJson = json.optJson("orderCount")

        textCount.text = orderCountJson.optInt("count").toString()
        imageCountDaily.setImageResource(
            if (orderCountJson.optString("growthDailyProperty") == "down")
                R.mipmap.statistics_down else R.mipmap.statistics_up
        )
        textCountDaily.text = "${orderCountJson.optDouble("growthDaily").getString()}%"

        val orderPassJson = json.optJson("orderPass")
        textPass.text = orderPassJson.optInt("count").toString()
        imagePassDaily.setImageResource(
            if (orderPassJson.optString("growthDailyProperty") == "down")
                R.mipmap.statistics_down else R.mipmap.statistics_up
        )
        textPassDaily.text = "${orderPassJson.optDouble("growthDaily").getString()}%"

        val loanAmountJson = json.optJson("loanAmount")
        textTotal.text = "¥ ${loanAmountJson.optDouble("count").getString()}"
        imageTotalDaily.setImageResource(
            if (loanAmountJson.optString("growthDailyProperty") == "down")
                R.mipmap.statistics_down else R.mipmap.statistics_up
        )
        textTotalDaily.text = "${loanAmountJson.optDouble("growthDaily").getString()}%"
    }

    private fun initCompany() {
        // Shows the picked company's name, keeps its code as the institutionId filter and reloads
        // all three requests.
        companyPicker = PickerCompanyDialog(activity!!) { which, bean ->
            formCompany.setText(bean.name)
            companyId = bean.code
            loadData()
        }
    }

    private fun initDateSelecter() {
        selecter = Selecter()
        selecter.add(ToggleTextSelectItem(textDate0))
        selecter.add(ToggleTextSelectItem(textDate1))
        selecter.add(ToggleTextSelectItem(textDate2))
        selecter.addOnSelectListener { item, index ->
            if (index >= 0) {
                // Start is counted back from today and the range includes today. Index 0 gives
                // only today, index 1 gives today minus 6 days (7 days in all), and index 2 gives
                // today minus 29 days (30 days in all).
                startTime = when (index) {
                    0 -> NetTime()
                    1 -> NetTime().addDate(-6)
                    2 -> NetTime().addDate(-29)
                    else -> NetTime()
                }
                startTime.setHMS(0, 0, 0)
                endTime = NetTime()
                endTime.setHMS(23, 59, 59)

                startDateDialog.setTime(startTime)
                endDateDialog.setTime(endTime)

                textStartDate.text = startTime.formatDate("-")
                textEndDate.text = endTime.formatDate("-")
                loadData()
            }
        }
        // Opens with the 7-day preset, which sets both dates and triggers the first load.
        selecter.select(1)
    }

    private fun initDateRange() {
        startDateDialog = PickerTimeDialog(activity, PickerTimeDialog.NetTimeCallback { time ->
            if (time.toTimeMillis() - endTime.toTimeMillis() > 0) {
                toast("开始日期不能大于结束日期")
                return@NetTimeCallback
            }
            startTime = time
            startTime.setHMS(0, 0, 0)
            textStartDate.text = time.formatDate("-")
            // Clears the preset highlight because the range is now custom. The listener ignores
            // the -1 index.
            selecter.select(-1)
            loadData()
        })
        endDateDialog = PickerTimeDialog(activity, PickerTimeDialog.NetTimeCallback { time ->
            if (startTime.toTimeMillis() - time.toTimeMillis() > 0) {
                toast("结束日期不能小于开始日期")
                return@NetTimeCallback
            }
            endTime = time
            endTime.setHMS(23, 59, 59)
            textEndDate.text = time.formatDate("-")
            selecter.select(-1)
            loadData()
        })
    }

    private fun initChart() {
        getMainViewPager()?.addIgnoreView(lineChart)

        val list = arrayListOf(
            "新增进件",
            "开卡成功"
        )
        // The popup has two chart options. Index 1 draws the openCard series in initChartData, and
        // any other index draws addedCount.
        popupLister = PopupLister(activity, list, PopupLister.PopupCallback { which, bean ->
            textChartType.text = bean.name
            loadData()
        })

        // An empty description hides the chart's default description label.
        lineChart.description = Description().also { it.text = "" }
        lineChart.isScaleYEnabled = false
        lineChart.isScaleXEnabled = false

        lineChart.axisLeft.setDrawAxisLine(false)
        // Forces exactly six evenly spaced left-axis labels, starting from 0 as set below.
        lineChart.axisLeft.setLabelCount(6, true)
        lineChart.axisLeft.enableGridDashedLine(3F, 5F, 0f)
        lineChart.axisLeft.textSize = 9f
        lineChart.axisLeft.gridColor = 0xFFB8BCCC.toInt()
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisRight.isEnabled = false

        lineChart.xAxis.setDrawLabels(true)
        lineChart.xAxis.setDrawGridLines(false)
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.axisLineWidth = 0.5f
        lineChart.xAxis.axisLineColor = 0xFFB8BCCC.toInt()
        lineChart.xAxis.textSize = 8f

        lineChart.marker = NumberMarkerView(activity)

        recyclerView.init(activity!!)
        // Each row binds name, add and open. textNone is shown only for a row with an empty name,
        // which is the placeholder row loadList adds when the list comes back empty.
        recyclerView.setQuickAdapter(
            R.layout.statistics_table_item
            , this.list
        ) { helper, bean ->
            helper.setText(R.id.textName, (bean.name))
            helper.setText(R.id.textAdd, (bean.add))
            helper.setText(R.id.textOpen, (bean.open))
            helper.setVisible(R.id.textNone, bean.name.isEmpty())
        }
    }

    private fun initChartData(json: Json) {
        // Both branches build the chart the same way and differ only in the JSON array they read
        // and the dataset label.
        if (popupLister.index != 1) {
            val list = ArrayList<Entry>()
            val js = json.optArray("addedCount")
            js.indices.forEach { index ->
                val eJson = js.optJson(index)
                val value = eJson.optInt("orderCountToday").toFloat()
                val time = eJson.optString("countTime")
                list.add(
                    Entry(
                        index.toFloat(), value, time.substring(5)
                    )
                )
            }

            val set1 = LineDataSet(
                list,
                "进件数"
            )
            set1.color = 0xFF5084FE.toInt()
            set1.setCircleColor(0xFF5084FE.toInt())
            set1.circleRadius = 2f
            set1.setCircleColor(0xFF0B38A3.toInt())
            // Point values are drawn in transparent text, so numbers appear only through
            // NumberMarkerView.
            set1.valueTextColor = Color.TRANSPARENT
            set1.valueTextSize = 6f
            set1.valueFormatter = formatter {
                it.getString()
            }

            lineChart.marker = NumberMarkerView(activity)
            lineChart.axisLeft.resetAxisMaximum()
            lineChart.axisLeft.valueFormatter = null

            // An empty array sets the chart data to null, so the chart shows its no-data state
            // instead of an empty line.
            val lineData = if (list.isNotEmpty()) LineData(
                set1
            ) else null
            lineChart.data = lineData
            // IndexAxisValueFormatter labels x position i with the i-th string, which matches the
            // index used as each Entry's x.
            lineChart.xAxis.valueFormatter = IndexAxisValueFormatter(
                list.map { it.data.toString() }
            )

            lineChart.notifyDataSetChanged()
            lineChart.invalidate()
        } else {
            // Same steps as the branch above, but reading the openCard array for the second popup
            // option.
            val list = ArrayList<Entry>()
            val js = json.optArray("openCard")
            js.indices.forEach { index ->
                val eJson = js.optJson(index)
                val value = eJson.optInt("orderCountToday").toFloat()
                val time = eJson.optString("countTime")
                list.add(
                    Entry(
                        index.toFloat(), value, time.substring(5)
                    )
                )
            }

            val set1 = LineDataSet(
                list,
                "开卡成功"
            )
            set1.color = 0xFF5084FE.toInt()
            set1.setCircleColor(0xFF5084FE.toInt())
            set1.circleRadius = 2f
            set1.setCircleColor(0xFF0B38A3.toInt())
            set1.valueTextColor = Color.TRANSPARENT
            set1.valueTextSize = 6f
            set1.valueFormatter = formatter {
                it.getString()
            }


            lineChart.marker = NumberMarkerView(activity)
            lineChart.axisLeft.resetAxisMaximum()
            lineChart.axisLeft.valueFormatter = null

            val lineData =
                if (list.isNotEmpty()) LineData(
                    set1
                ) else null
            lineChart.data = lineData
            lineChart.xAxis.valueFormatter = IndexAxisValueFormatter(
                list.map {
                    it.data.toString()
                }
            )

            lineChart.notifyDataSetChanged()
            lineChart.invalidate()
        }
    }

    // Wraps a Float-to-String lambda in an MPAndroidChart ValueFormatter, so each dataset can
    // format point values inline.
    private fun formatter(format: (Float) -> String): ValueFormatter {
        return object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return format.invoke(value)
            }
        }
    }

    private fun initEvent() {
        formCompany.setDelayClickListener {
            companyPicker.show()
        }
        layoutStartDate.setOnClickListener {
            startDateDialog.show()
        }
        layoutEndDate.setOnClickListener {
            endDateDialog.show()
        }
        // Shows the popup anchored to the button and shifted 15dp to the left, converted to pixels
        // for the current screen density.
        buttonChartType.setOnDownListener {
            popupLister.show(
                buttonChartType,
                -DensityUtil.dp_px(activity, 15f), 0
            )
        }
    }

    // The three requests are sent together and their replies can arrive in any order. Only the
    // dashboard and list replies call loadOk or loadError. A failed count request only shows a
    // toast.
    override fun loadData() {
        loadCount()
        loadList()

        "/system/orderCount/dashboard"
            .httpPost()
            .param("beginTime",startTime.formatStatic("-"))
            .param("endTime",endTime.formatStatic("-"))
            .param("institutionId",companyId)
            .error(com.ly.baselibrary.entity.StringCallBack {
                loadError()
                toast("网络连接失败，请检查网络")
            })
            .okBean(com.ly.baselibrary.entity.NetCallBack {
                // On success the chart is rebuilt from the dashboard data, and the series is
                // chosen by popupLister.index.
                if (it.success) {
                    initChartData(it.data)
                    loadOk(null)
                } else {
                    loadError()
                    toast(it.msg)
                }
            })
    }

    private fun loadList() {
        "/system/orderCount/getDetailList"
            .httpPost()
            .param("beginTime",startTime.formatStatic("-"))
            .param("endTime",endTime.formatStatic("-"))
            .param("institutionId",companyId)
            .error(com.ly.baselibrary.entity.StringCallBack {
                loadError()
                toast("网络连接失败，请检查网络")
            })
            .okBean(com.ly.baselibrary.entity.NetCallBack {
                if (it.success) {
                    list.clear()
                    // The row name joins institutionalNumber and institutionalAbbreviation with no
                    // separator. The counts are kept as strings just as the server sends them.
                    it.getArray("list").forEach { json ->
                        list.add(
                            Bean(
                                json.optString("institutionalNumber") + json.optString("institutionalAbbreviation")
                                , json.optString("newlyAdded")
                                , json.optString("openCardSuccess")
                            )
                        )
                    }
                    // An empty result becomes one row with all fields blank. The adapter shows
                    // textNone for that row instead of an empty table.
                    if (list.isEmpty()) {
                        list.add(Bean("", "", ""))
                    }
                    recyclerView.adapter?.notifyDataSetChanged()
                    loadOk(null)
                } else {
                    loadError()
                    toast(it.msg)
                }
            })
    }

    private fun loadCount() {
        "/system/orderCount/orderCount"
            .httpPost()
            .param("beginTime",startTime.formatStatic("-"))
            .param("endTime",endTime.formatStatic("-"))
            .param("institutionId",companyId)
            .param("isApp",true)
            .error(com.ly.baselibrary.entity.StringCallBack {
                toast("网络连接失败，请检查网络")
            })
            .okBean(com.ly.baselibrary.entity.NetCallBack {
                if (it.success) {
                    initData(it.data)
                } else {
                    toast(it.msg)
                }
            })
    }


    override fun getLayout(): Int {
        return R.layout.statistics_fragment
    }

    // One table row. Every field is a display string, and an empty name marks the placeholder row.
    class Bean(val name: String, val add: String, val open: String)
}
