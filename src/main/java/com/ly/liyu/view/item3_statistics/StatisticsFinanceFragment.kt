/*
 * A financing statistics screen with four sections, each with its own state and server request.
 * The overview totals come from loadCount over startOverviewTime/endOverviewTime. The line chart
 * and detail list come from loadDashboard and loadList over startTime/endTime, with the series
 * chosen through popupLister. Two month-over-month pies come from loadPieChatData for the month in
 * startCircleTime and the type in pieType. Setup runs once inside delay(300) in onCreated: it
 * builds the dialogs and selecters, styles the charts with placeholder data, wires the clicks,
 * then calls loadData. Each control reloads only its own section, a company pick reloads
 * everything, and responses are written straight into the views.
 */
package com.ly.liyu.view.item3_statistics

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.actor.selecter.SelectItem
import com.ly.baselibrary.actor.selecter.Selecter
import com.ly.baselibrary.actor.selecter.ToggleTextSelectItem
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.entity.SimpleBean
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.ui.AlphaLinearLayout
import com.ly.baselibrary.ui.BoldTextView
import com.ly.baselibrary.ui.dialog.PopupLister
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.util.DensityUtil
import com.ly.liyu.R
import com.ly.liyu.view.mainViewPager
import com.ly.liyu.view.pub.PickerCompanyDialog
import com.fennetra.baselibrary.kot.refresh.RefreshFragment
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.getIndices
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.json.Json
import kotlin.math.abs

/**
 * Overrides three RefreshFragment members: getLayout supplies the layout, onCreated does setup,
 * and loadData reloads every section; initCompany also calls loadData. The inherited loadOk and
 * loadError receive the outcome of the dashboard and list requests only.
 */
class StatisticsFinanceFragment : RefreshFragment() {

    class Bean(
            val name: String,
            val add: String,
            val open: String
    )

    var list = ArrayList<Bean>()

    /**
     * Three-option toggle for the line-chart range. Options 0, 1 and 2 rewrite startTime/endTime
     * and reload the chart and list. The range dialogs call select(-1), which its listener
     * ignores.
     */
    private lateinit var selecter: Selecter

    private lateinit var startDateDialog: PickerTimeDialog

    private lateinit var endDateDialog: PickerTimeDialog


    /**
     * Same kind of toggle for the overview totals. It writes startOverviewTime/endOverviewTime and
     * calls loadCount.
     */
    private lateinit var selecterOverview: Selecter

    private lateinit var startOverviewDateDialog: PickerTimeDialog
    private lateinit var endOverviewDateDialog: PickerTimeDialog


    /**
     * Company chooser; its callback stores the picked code in companyId and reloads every section.
     */
    private lateinit var companyPicker: PickerCompanyDialog

    /**
     * Month-only picker for the two pies; its result goes into startCircleTime.
     */
    private lateinit var startCircleDateDialog: PickerTimeDialog

    /**
     * Value of the type parameter sent by loadPieChatData. It starts at "1", the first entry of
     * pieTypeList, and the pie popup replaces it with pieTypeList[index].
     */
    private var pieType = "1"

    /**
     * Null until a company is picked. The dashboard and pie requests send "" for null, while the
     * list and overview requests pass it as is.
     */
    private var companyId: String? = null

    /**
     * Range shared by loadList and loadDashboard. The selecter and the two range dialogs keep the
     * start at 00:00:00, the end at 23:59:59, and the start never after the end.
     */
    private var startTime = NetTime()
    private var endTime = NetTime()
    /**
     * Range read only by loadCount; it is kept by the overview selecter and dialogs under the same
     * rules as startTime/endTime.
     */
    private var startOverviewTime = NetTime()
    private var endOverviewTime = NetTime()
    /**
     * Only the month of this value matters: loadPieChatData sends the first and last day of that
     * month.
     */
    private var startCircleTime = NetTime()

    /**
     * popupLister's index picks the line-chart series in initChartData; popupPieLister's pick sets
     * pieType.
     */
    private lateinit var popupLister: PopupLister
    private lateinit var popupPieLister: PopupLister

    override fun getLayout(): Int {
        return R.layout.statistics_finance_fragment
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        // The init steps run in a fixed order. The selecters' listeners call setTime on the range
        // dialogs, so initDateRange and initOverviewDateRange run before the selecters' select(1);
        // reading an unassigned lateinit field throws.
        delay(300) {
            initRefresh(requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout))
            initCompany()
            initDateRange()
            initOverviewDateRange()
            initPieDateRange()
            initDateSelecter()
            initOverviewDateSelecter()
            initChart()
            initPieChart()
            initEvent()

            // Runs after every field is set up. It sends all four requests, including the pie
            // request, which no earlier step sends.
            loadData()
        }
    }

    // 饼图类型选项对应的接口 type 参数
    private var pieTypeList = arrayListOf("1", "2", "4", "5", "6")

    /**
     * Styles both pies first, then builds the type popup. Its callback changes only the pie
     * section, leaving the chart, list and overview alone.
     */
    private fun initPieChart() {
        initPieChartCount()
        initPieChartAmount()

        // The five labels must match pieTypeList one to one, in order. For example, index 2
        // (融资待还款) sends type "4"; an index past the end of pieTypeList would throw.
        popupPieLister = PopupLister(activity, arrayListOf("融资进件", "融资成功", "融资待还款", "融资已还款", "融资逾期"), callback = object : PopupLister.PopupCallback { //这里触发切换
            override fun onSelect(index: Int, bean: SimpleBean) {
                requireView().findViewById<TextView>(R.id.textPieChartType).text = bean.name
                // Set pieType before loadPieChatData, because the request reads the field when it
                // is built.
                pieType = pieTypeList[index]
                loadPieChatData()
            }
        })
    }


    /**
     * Gives the count pie a look before any response arrives. It draws a placeholder ring of 300
     * and 0, and initPieChat later replaces the data and the center text.
     */
    private fun initPieChartCount() {
        // Registers the chart with mainViewPager through addIgnoreView when mainViewPager is
        // non-null; nothing is done when it is null.
        mainViewPager?.addIgnoreView(requireView().findViewById<PieChart>(R.id.pieChartCount))

        //描述设置
        val description = Description()
        // An empty description text leaves no description label on the chart.
        description.text = ""
        requireView().findViewById<PieChart>(R.id.pieChartCount).description = description


        //数据源
        val yVals: MutableList<PieEntry> = java.util.ArrayList()

        // Placeholder slices: all of the ring takes the main color and the second slice is empty.
        yVals.add(PieEntry(300f, ""))
        yVals.add(PieEntry(0f, ""))

        val dataSet = PieDataSet(yVals, "数量环比")
        dataSet.colors = arrayListOf(resources.getColor(R.color.main), resources.getColor(R.color.color_grey_d0d0d0))
        // The first slice's value is drawn in red and the second's in the transparent color;
        // initPieChat later makes both transparent.
        dataSet.setValueTextColors(arrayListOf(resources.getColor(R.color.red), resources.getColor(R.color.transparent)))

        val data = PieData(dataSet)

        data.setDrawValues(true)

        requireView().findViewById<PieChart>(R.id.pieChartCount).data = data

        val description2 = Description()
        description2.text = ""
        // This replaces the description set above with another empty one, so the result is the
        // same.
        requireView().findViewById<PieChart>(R.id.pieChartCount).description = description2

        requireView().findViewById<PieChart>(R.id.pieChartCount).holeRadius = 60f//设置饼图中间的空白半径

        requireView().findViewById<PieChart>(R.id.pieChartCount).setTransparentCircleRadius(5f)//设置中空白空白环的半径

        requireView().findViewById<PieChart>(R.id.pieChartCount).setDrawEntryLabels(false)

        // Raw slice values are drawn, not percentages of the total. initPieChat keeps the two
        // slices summing to 100 when the value is in range, so the raw values still read as
        // percent.
        requireView().findViewById<PieChart>(R.id.pieChartCount).setUsePercentValues(false)//设置图形的数描述字是否显示百分比符号也就是%

        requireView().findViewById<PieChart>(R.id.pieChartCount).setEntryLabelColor(Color.WHITE)

        // Placeholder center text, shown until initPieChat writes the real value or "--".
        requireView().findViewById<PieChart>(R.id.pieChartCount).setCenterText("30%")//设置中间文本

        requireView().findViewById<PieChart>(R.id.pieChartCount).setCenterTextColor(resources.getColor(R.color.black))//设置中间文本的颜色

        data.setValueTextSize(12f)//设置小黑点（即每个数据点）的字体大小

        requireView().findViewById<PieChart>(R.id.pieChartCount).isRotationEnabled = false //是否能够手动旋转

        dataSet.valueLinePart1OffsetPercentage = 80f //偏移
        dataSet.valueLineColor = Color.LTGRAY
        // Values sit inside their slice.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE)


        // The legend is turned off, so the dataset label "数量环比" is never shown.
        val l = requireView().findViewById<PieChart>(R.id.pieChartCount).legend

        //是否显示

        l.isEnabled = false


        requireView().findViewById<PieChart>(R.id.pieChartCount).setNoDataText("暂无数据")//没有数据是显示的文字

        requireView().findViewById<PieChart>(R.id.pieChartCount).setNoDataTextColor(resources.getColor(R.color.black)) // 没有文字时字体的颜色

        // A 1400 ms vertical animation for the placeholder data.
        requireView().findViewById<PieChart>(R.id.pieChartCount).animateY(1400, Easing.EaseInOutQuad)//设置动画

        requireView().findViewById<PieChart>(R.id.pieChartCount).invalidate()

    }

    /**
     * Same styling as initPieChartCount for the amount pie, except that no center text is set. Its
     * center stays blank until initPieChat runs.
     */
    private fun initPieChartAmount() {
        mainViewPager?.addIgnoreView(requireView().findViewById<PieChart>(R.id.pieChartAmount))

        //描述设置
        val description = Description()
        description.text = ""
        requireView().findViewById<PieChart>(R.id.pieChartAmount).description = description


        //数据源
        val yVals: MutableList<PieEntry> = java.util.ArrayList()

        yVals.add(PieEntry(300f, ""))
        yVals.add(PieEntry(0f, ""))

        // This reuses the label "数量环比"; with the legend off, the label has no visible effect.
        val dataSet = PieDataSet(yVals, "数量环比")
        dataSet.colors = arrayListOf(resources.getColor(R.color.main), resources.getColor(R.color.color_grey_d0d0d0))
        dataSet.setValueTextColors(arrayListOf(resources.getColor(R.color.red), resources.getColor(R.color.transparent)))

        val data = PieData(dataSet)

        data.setDrawValues(true)

        requireView().findViewById<PieChart>(R.id.pieChartAmount).data = data

        val description2 = Description()
        description2.text = ""
        requireView().findViewById<PieChart>(R.id.pieChartAmount).description = description2

        requireView().findViewById<PieChart>(R.id.pieChartAmount).holeRadius = 60f//设置饼图中间的空白半径

        requireView().findViewById<PieChart>(R.id.pieChartAmount).setTransparentCircleRadius(5f)//设置中空白空白环的半径

        requireView().findViewById<PieChart>(R.id.pieChartAmount).setDrawEntryLabels(false)

        requireView().findViewById<PieChart>(R.id.pieChartAmount).setUsePercentValues(false)//设置图形的数描述字是否显示百分比符号也就是%

        requireView().findViewById<PieChart>(R.id.pieChartAmount).setEntryLabelColor(Color.WHITE)

        data.setValueTextSize(12f)//设置小黑点（即每个数据点）的字体大小

        requireView().findViewById<PieChart>(R.id.pieChartAmount).isRotationEnabled = false //是否能够手动旋转

        dataSet.valueLinePart1OffsetPercentage = 80f //偏移
        dataSet.valueLineColor = Color.LTGRAY
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE)


        val l = requireView().findViewById<PieChart>(R.id.pieChartAmount).legend

        //是否显示

        l.isEnabled = false


        requireView().findViewById<PieChart>(R.id.pieChartAmount).setNoDataText("暂无数据")//没有数据是显示的文字

        requireView().findViewById<PieChart>(R.id.pieChartAmount).setNoDataTextColor(resources.getColor(R.color.black)) // 没有文字时字体的颜色

        requireView().findViewById<PieChart>(R.id.pieChartAmount).animateY(1400, Easing.EaseInOutQuad)//设置动画

        requireView().findViewById<PieChart>(R.id.pieChartAmount).invalidate()

    }


    /**
     * Styles the line chart once and builds the series popup. Later data changes only replace the
     * data, the formatters and the marker in initChartData.
     */
    private fun initChart() {
        mainViewPager?.addIgnoreView(requireView().findViewById<LineChart>(R.id.lineChart))

        // The order of these six labels is the order of the branches in initChartData: 0 →
        // advanceAmount, 1 → financingCount, 2 → advanceRepaid, 3 → advanceWaitRepaid, 4 →
        // advanceLimit, 5 → financingSuccess.
        popupLister = PopupLister(activity, arrayListOf("融资额度", "融资进件", "融资已还款", "融资待还款", "融资逾期", "融资成功"), callback = object : PopupLister.PopupCallback { //这里触发切换
            override fun onSelect(index: Int, bean: SimpleBean) {
                requireView().findViewById<TextView>(R.id.textChartType).text = bean.name
                // This reloads the detail list as well as the dashboard, because loadPartData
                // always sends both requests.
                loadPartData()
            }
        })

        val description = Description()
        description.text = ""
        requireView().findViewById<LineChart>(R.id.lineChart).description = description
        // Both scale directions are off, so pinch gestures do not zoom the chart.
        requireView().findViewById<LineChart>(R.id.lineChart).setScaleYEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChart).setScaleXEnabled(false)

        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.setDrawAxisLine(false)
        // With force set to true, exactly 6 evenly spaced labels are drawn, whatever the data
        // range.
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.setLabelCount(6, true) //设置左侧有6个纵坐标值
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.enableGridDashedLine(3f, 5f, 0f) //设置左侧参考线（即纵坐标点的线）

        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.textSize = 9f//设置左侧纵坐标值的大小

        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.gridColor = -0x474334

        // Fixing the minimum at 0 keeps zero-only series on the baseline, not centered.
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.axisMinimum = 0f //设置最小值为0，y轴就不会出现负坐标值

        // Only the left axis carries values.
        requireView().findViewById<LineChart>(R.id.lineChart).axisRight.isEnabled = false //设置有右侧纵坐标轴不显示

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.setDrawLabels(true)

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.setDrawGridLines(false)

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.position = XAxis.XAxisPosition.BOTTOM //设置出现在X轴下侧

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.axisLineWidth = 0.5f //设置轴线的厚度

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.axisLineColor = -0x474334

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.textSize = 8f //数据的字体大小

        // Initial marker; initChartData sets a new NumberMarkerView on every data update.
        requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
    }

    //定义数据
    private fun initData(json:Json) {
        //申请进件
        requireView().findViewById<BoldTextView>(R.id.textCount).text = "数量：${json.optString("advance_parts_count")}"
        // Counts are shown as the text received, while amounts go through optLong and "%d", so
        // they appear as whole numbers without grouping separators.
        requireView().findViewById<BoldTextView>(R.id.textAmount).text = "金额：¥ ${String.format("%d", json.optLong("advance_parts_amount"))}"
        requireView().findViewById<BoldTextView>(R.id.textPass).text = "数量：${json.optString("success_count")}"
        requireView().findViewById<BoldTextView>(R.id.textPassAmount).text = "金额：¥ ${String.format("%d", json.optLong("success_amount"))}"
        // Total and remaining credit use the same whole-number format as the other amounts.
        requireView().findViewById<BoldTextView>(R.id.textTotal).text = "总额度：¥ ${String.format("%d", json.optLong("financing_total"))}"
        requireView().findViewById<BoldTextView>(R.id.limitAmount).text = "剩余额度：¥ ${String.format("%d", json.optLong("limit_amount"))}"
        requireView().findViewById<BoldTextView>(R.id.textTobeRepaid).text = "数量：${json.optString("tobeRepaid_count")}"
        requireView().findViewById<BoldTextView>(R.id.textTobeRepaidAmount).text = "金额：¥ ${String.format("%d", json.optLong("tobeRepaid_amount"))}"
        requireView().findViewById<BoldTextView>(R.id.textRepaid).text = "数量：${json.optString("repaid_count")}"
        requireView().findViewById<BoldTextView>(R.id.textRepaidAmount).text = "金额：¥ ${String.format("%d", json.optLong("repaid_amount"))}"
        // The overdue count is read from due_total and the overdue amount from rz_amount.
        requireView().findViewById<BoldTextView>(R.id.textOverdue).text = "数量：${json.optString("due_total")}"
        requireView().findViewById<BoldTextView>(R.id.textOverdueAmount).text = "金额：¥ ${String.format("%d", json.optLong("rz_amount"))}"



    }

    /**
     * Mirrors initDateSelecter, but for the overview range, and it reloads only the totals.
     */
    private fun initOverviewDateSelecter() {
        selecterOverview = Selecter()
        selecterOverview.add(ToggleTextSelectItem(requireView().findViewById(R.id.textOverviewDate0)))
        selecterOverview.add(ToggleTextSelectItem(requireView().findViewById(R.id.textOverviewDate1)))
        selecterOverview.add(ToggleTextSelectItem(requireView().findViewById(R.id.textOverviewDate2)))
        selecterOverview.addOnSelectListener(object : Selecter.OnSelectListener {
            override fun select(item: SelectItem, index: Int) {
                // A negative index, sent by select(-1) after a manual date pick, changes nothing.
                // This keeps a picked range from being reset to a preset.
                if (index >= 0) {
                    when (index) {
                        // Option 0 starts at today, option 1 at NetTime().addDate(-6) and option 2
                        // at NetTime().addDate(-29). Every option ends today.
                        1 -> startOverviewTime = NetTime().addDate(-6)
                        2 -> startOverviewTime = NetTime().addDate(-29)
                        else -> startOverviewTime = NetTime()
                    }
                    // The start is moved to 00:00:00 and the end to 23:59:59, so both boundary
                    // days are fully included.
                    startOverviewTime.setHMS(0, 0, 0)
                    endOverviewTime = NetTime()
                    endOverviewTime.setHMS(23, 59, 59)


                    // Syncing the dialogs makes them open on the preset's dates when tapped.
                    startOverviewDateDialog.setTime(startOverviewTime)
                    endOverviewDateDialog.setTime(endOverviewTime)

                    requireView().findViewById<TextView>(R.id.textOverviewStartDate).setText(startOverviewTime.formatDate("-"))
                    requireView().findViewById<TextView>(R.id.textOverviewEndDate).setText(endOverviewTime.formatDate("-"))

                    loadCount()
                }
            }
        })
        // The preset starts on option 1. This runs the listener's range and reload logic once
        // during setup.
        selecterOverview.select(1)
    }

    /**
     * Same pattern as initOverviewDateSelecter, but it drives startTime/endTime and reloads both
     * the chart and the list through loadPartData.
     */
    private fun initDateSelecter() {
        selecter = Selecter()
        selecter.add(ToggleTextSelectItem(requireView().findViewById(R.id.textDate0)))
        selecter.add(ToggleTextSelectItem(requireView().findViewById(R.id.textDate1)))
        selecter.add(ToggleTextSelectItem(requireView().findViewById(R.id.textDate2)))
        selecter.addOnSelectListener(object : Selecter.OnSelectListener {
            override fun select(item: SelectItem, index: Int) {
                if (index >= 0) {

                    when (index) {
                        1 -> startTime = NetTime().addDate(-6)
                        2 -> startTime = NetTime().addDate(-29)
                        else -> startTime = NetTime()
                    }
                    startTime.setHMS(0, 0, 0)
                    endTime = NetTime()
                    endTime.setHMS(23, 59, 59)


                    startDateDialog.setTime(startTime)
                    endDateDialog.setTime(endTime)

                    requireView().findViewById<TextView>(R.id.textStartDate).setText(startTime.formatDate("-"))
                    requireView().findViewById<TextView>(R.id.textEndDate).setText(endTime.formatDate("-"))

                    // The list and dashboard requests both read startTime and endTime, so they
                    // reload together.
                    loadPartData()
                }
            }
        })
        // The initial preset is option 1, as for the overview.
        selecter.select(1)
    }

    /**
     * Two date dialogs for the overview range. Each checks its pick against the other bound before
     * storing it.
     */
    private fun initOverviewDateRange() {
        startOverviewDateDialog = PickerTimeDialog(activity) {
            // A pick is rejected only when its millis exceed endOverviewTime. A pick on the end
            // day itself is accepted, because the end sits at 23:59:59.
            if (it.toTimeMillis() - endOverviewTime.toTimeMillis() > 0) {
                toast("开始日期不能大于结束日期")
                return@PickerTimeDialog
            }
            // The stored start is set to 00:00:00 after the check, so the check compares the raw
            // pick.
            startOverviewTime = it
            startOverviewTime.setHMS(0, 0, 0)

            requireView().findViewById<TextView>(R.id.textOverviewStartDate).text = it.formatDate("-")

            // Moving off the preset toggles: the listener ignores -1, so the manual range stands.
            selecterOverview.select(-1)
            loadCount()
        }

        endOverviewDateDialog = PickerTimeDialog(activity) {
            // A pick is rejected only when startOverviewTime, at 00:00:00 of its day, is later.
            // Picking the start day itself passes.
            if (startOverviewTime.toTimeMillis() - it.toTimeMillis() > 0) {
                toast("结束日期不能小于开始日期")
                return@PickerTimeDialog
            }
            endOverviewTime = it
            // Ends at 23:59:59 so that the picked day is fully covered.
            endOverviewTime.setHMS(23, 59, 59)

            requireView().findViewById<TextView>(R.id.textOverviewEndDate).text = it.formatDate("-")

            selecterOverview.select(-1)
            loadCount()
        }
    }

    /**
     * Same checks as initOverviewDateRange, applied to startTime/endTime; an accepted pick reloads
     * the chart and the list.
     */
    private fun initDateRange() {
        startDateDialog = PickerTimeDialog(activity) {
            // A start later than the current end is refused with a toast, and nothing is stored or
            // reloaded.
            if (it.toTimeMillis() - endTime.toTimeMillis() > 0) {
                toast("开始日期不能大于结束日期")
                return@PickerTimeDialog
            }
            startTime = it
            startTime.setHMS(0, 0, 0)

            requireView().findViewById<TextView>(R.id.textStartDate).text = it.formatDate("-")

            // The toggle is cleared without triggering a preset, because the listener skips
            // negative indices.
            selecter.select(-1)
            loadPartData()
        }

        endDateDialog = PickerTimeDialog(activity) {
            // An end earlier than the current start is refused the same way.
            if (startTime.toTimeMillis() - it.toTimeMillis() > 0) {
                toast("结束日期不能小于开始日期")
                return@PickerTimeDialog
            }
            endTime = it
            endTime.setHMS(23, 59, 59)

            requireView().findViewById<TextView>(R.id.textEndDate).text = it.formatDate("-")

            selecter.select(-1)
            loadPartData()
        }
    }

    /**
     * Starts the pie month at the current time and shows it as year and month only.
     */
    private fun initPieDateRange() {
        startCircleTime = NetTime()

        requireView().findViewById<TextView>(R.id.textCircleTime).text = startCircleTime.formatYMDate("-")


        // DATE_WITHOUT_DAY limits the choice to a month; the day is irrelevant because
        // loadPieChatData uses the month's first and last days.
        startCircleDateDialog = PickerTimeDialog(activity, PickerTimeDialog.Type.DATE_WITHOUT_DAY, "选择时间") {
            startCircleTime = it
            startCircleTime.setHMS(0, 0, 0)

            requireView().findViewById<TextView>(R.id.textCircleTime).text = it.formatYMDate("-")
            // A new month reloads only the pies.
            loadPieChatData()
        }

    }


    /**
     * Rebuilds the line chart from the dashboard response. It picks one array by
     * popupLister.index, and the six branches differ only in the array key and the dataset label.
     */
    private fun initChartData(json:Json) {

        // Index 0 and any index outside 1–5 fall to the else branch, which reads advanceAmount.
        when (popupLister.index) {
            1 -> {  //融资数量
                val values = ArrayList<Entry>()
                val array = json.optArray("financingCount")
                val indices = array.getIndices()
                for (i in indices) {
                    val json = array.optJson(i)
                    // x is the position in the array and y is orderCountToday. The entry data is
                    // countTime minus its first five characters, so "abcdefg" becomes "fg". A
                    // countTime shorter than five characters makes substring throw.
                    values.add(Entry(i.toFloat(), json.optInt("orderCountToday").toFloat(), json.optString("countTime").substring(5)))
                }
                val set1: LineDataSet
                // The label is "融资数量", while the matching popup label is "融资进件".
                set1 = LineDataSet(values, "融资数量")

                set1.setColor(-0xaf7b02)
                set1.setCircleColor(-0xaf7b02) //点颜色
                set1.setCircleRadius(2f)
                // This later call replaces the circle color set two lines above, so points use
                // -0xf4c75d.
                set1.setCircleColor(-0xf4c75d)
                // Color 0 is fully transparent, so point values are not drawn on the line.
                set1.setValueTextColor(0)
                set1.setValueTextSize(6f) //顶点数值字体大小
                // Each point value is cut to an integer, so 12.9 becomes "12".
                set1.valueFormatter = formatter { value -> String.format("%d", value.toInt()) }


                // A fresh marker is set on every update.
                requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
                // Clears any fixed maximum and falls back to the library's default label format,
                // so the axis scales to the new data.
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.resetAxisMaximum()  // 冲重置坐标周的最大值
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = null // 冲置坐标轴的数据显示格式
                // An empty array sets the data to null, so the chart draws its no-data state
                // instead of an empty line.
                requireView().findViewById<LineChart>(R.id.lineChart).data = if (values.isNotEmpty()) LineData(set1) else null

                // Label i is the data of the entry at x = i, so the labels line up with the points
                // only because x equals the array position.
                requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = IndexAxisValueFormatter(values.map { it.data.toString() })


                // notifyDataSetChanged recomputes axis ranges before invalidate redraws.
                requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged() // let the chart know it's data has changed
                requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
            }
            2 -> {    //融资已还款
                val values = ArrayList<Entry>()
                // Same as index 1 but reads advanceRepaid.
                val array = json.optArray("advanceRepaid")
                val indices = array.getIndices()
                for (i in indices) {
                    val json = array.optJson(i)
                    values.add(Entry(i.toFloat(), json.optInt("orderCountToday").toFloat(), json.optString("countTime").substring(5)))
                }
                val set1: LineDataSet
                set1 = LineDataSet(values, "融资已还款")

                set1.setColor(-0xaf7b02)
                set1.setCircleColor(-0xaf7b02)
                set1.setCircleRadius(2f)
                set1.setCircleColor(-0xf4c75d)
                set1.setValueTextColor(0)
                set1.setValueTextSize(6f) //顶点数值字体大小
                set1.valueFormatter = formatter { value -> String.format("%d", value.toInt()) }


                requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.resetAxisMaximum()  // 冲重置坐标周的最大值
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = null // 冲置坐标轴的数据显示格式
                requireView().findViewById<LineChart>(R.id.lineChart).data = if (values.isNotEmpty()) LineData(set1) else null

                requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = IndexAxisValueFormatter(values.map { it.data.toString() })


                requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged() // let the chart know it's data has changed
                requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
            }
            3 -> {     //融资待还款
                val values = ArrayList<Entry>()
                // Same as index 1 but reads advanceWaitRepaid.
                val array = json.optArray("advanceWaitRepaid")
                val indices = array.getIndices()
                for (i in indices) {
                    val json = array.optJson(i)
                    values.add(Entry(i.toFloat(), json.optInt("orderCountToday").toFloat(), json.optString("countTime").substring(5)))
                }
                val set1: LineDataSet
                set1 = LineDataSet(values, "融资待还款")

                set1.setColor(-0xaf7b02)
                set1.setCircleColor(-0xaf7b02) //点颜色
                set1.setCircleRadius(2f)
                set1.setCircleColor(-0xf4c75d)
                set1.setValueTextColor(0)
                set1.setValueTextSize(6f) //顶点数值字体大小
                set1.valueFormatter = formatter { value -> String.format("%d", value.toInt()) }

                requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.resetAxisMaximum()  // 冲重置坐标周的最大值
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = null // 冲置坐标轴的数据显示格式
                requireView().findViewById<LineChart>(R.id.lineChart).data = if (values.isNotEmpty()) LineData(set1) else null

                requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = IndexAxisValueFormatter(values.map { it.data.toString() })

                requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged() // let the chart know it's data has changed
                requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
            }
            4 -> {    //融资逾期
                val values = ArrayList<Entry>()
                // Same as index 1 but reads advanceLimit.
                val array = json.optArray("advanceLimit")
                val indices = array.getIndices()
                for (i in indices) {
                    val json = array.optJson(i)
                    values.add(Entry(i.toFloat(), json.optInt("orderCountToday").toFloat(), json.optString("countTime").substring(5)))
                }
                val set1: LineDataSet
                set1 = LineDataSet(values, "融资逾期")

                set1.setColor(-0xaf7b02)
                set1.setCircleColor(-0xaf7b02) //点颜色
                set1.setCircleRadius(2f)
                set1.setCircleColor(-0xf4c75d)
                set1.setValueTextColor(0)
                set1.setValueTextSize(6f) //顶点数值字体大小
                set1.valueFormatter = formatter { value -> String.format("%d", value.toInt()) }

                requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.resetAxisMaximum()  // 冲重置坐标周的最大值
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = null // 冲置坐标轴的数据显示格式
                requireView().findViewById<LineChart>(R.id.lineChart).data = if (values.isNotEmpty()) LineData(set1) else null

                requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = IndexAxisValueFormatter(values.map { it.data.toString() })


                requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged() // let the chart know it's data has changed
                requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
            }
            5 -> {    //融资成功
                val values = ArrayList<Entry>()
                // Same as index 1 but reads financingSuccess.
                val array = json.optArray("financingSuccess")
                val indices = array.getIndices()
                for (i in indices) {
                    val json = array.optJson(i)
                    values.add(Entry(i.toFloat(), json.optInt("orderCountToday").toFloat(), json.optString("countTime").substring(5)))
                }
                val set1: LineDataSet
                set1 = LineDataSet(values, "融资成功")

                set1.setColor(-0xaf7b02)
                set1.setCircleColor(-0xaf7b02)
                set1.setCircleRadius(2f)
                set1.setCircleColor(-0xf4c75d)
                set1.setValueTextColor(0)
                set1.setValueTextSize(6f) //顶点数值字体大小
                set1.valueFormatter = formatter { value -> String.format("%d", value.toInt()) }

                requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.resetAxisMaximum()  // 冲重置坐标周的最大值
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = null // 冲置坐标轴的数据显示格式
                requireView().findViewById<LineChart>(R.id.lineChart).data = if (values.isNotEmpty()) LineData(set1) else null

                requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = IndexAxisValueFormatter(values.map { it.data.toString() })

                requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged() // let the chart know it's data has changed
                requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
            }
            else -> {        //融资额度
                val values = ArrayList<Entry>()
                // Index 0 and any unlisted index read advanceAmount.
                val array = json.optArray("advanceAmount")
                val indices = array.getIndices()
                for (i in indices) {
                    val json = array.optJson(i)
                    values.add(Entry(i.toFloat(), json.optInt("orderCountToday").toFloat(), json.optString("countTime").substring(5)))
                }
                val set1: LineDataSet
                set1 = LineDataSet(values, "融资额度")

                set1.setColor(-0xaf7b02)
                set1.setCircleColor(-0xaf7b02)
                set1.setCircleRadius(2f) //圆点的半径
                set1.setCircleColor(-0xf4c75d)
                set1.setValueTextColor(0)
                set1.setValueTextSize(6f) //顶点数值字体大小
                set1.valueFormatter = formatter { value -> String.format("%d", value.toInt()) }


                requireView().findViewById<LineChart>(R.id.lineChart).marker = NumberMarkerView(activity)
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.resetAxisMaximum()
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = null
                requireView().findViewById<LineChart>(R.id.lineChart).data = if (values.isNotEmpty()) LineData(set1) else null

                requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = IndexAxisValueFormatter(values.map { it.data.toString() })

                requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged() // let the chart know it's data has changed
                requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
            }
       }
    }

    /**
     * Fills both pies from one pie response: momOfNum drives pieChartCount and momOfAmount drives
     * pieChartAmount, with the same slice and center-text rules.
     */
    private fun initPieChat(json:Json) {

        // The value is read twice: as a number for the slices and as a string, so the "--" case
        // can be detected.
        val value = json.optDouble("momOfNum").toFloat()
        val textValue = json.optString("momOfNum") //数量
        //数据源
        val yVals: MutableList<PieEntry> = java.util.ArrayList()

        // The first slice is the absolute value and the second is the rest of 100. For -25.5 the
        // slices are 25.5 and 74.5. For 130, p would be -30 and is clamped to 0, so the ring is
        // all main color.
        yVals.add(PieEntry(abs(value), ""))
        var p = 100f - abs(value)
        if (p < 0 || p > 100)
            p = 0f
        yVals.add(PieEntry(p, ""))

        val dataSet = PieDataSet(yVals, "数量环比")
        dataSet.colors = arrayListOf(resources.getColor(R.color.main), resources.getColor(R.color.color_grey_d0d0d0))
        // Both slice values are transparent; only the center text shows a number.
        dataSet.setValueTextColors(arrayListOf(resources.getColor(R.color.transparent), resources.getColor(R.color.transparent)))

        val data2 = PieData(dataSet)

        data2.setDrawValues(true)

        requireView().findViewById<PieChart>(R.id.pieChartCount).data = data2


        // When the server sends "--", the center shows "--" and the numeric parse is not
        // displayed.
        if (textValue == "--") {
            requireView().findViewById<PieChart>(R.id.pieChartCount).setCenterText("--")
        } else {
            // The center keeps the sign and shows two decimals, so -25.5 becomes "-25.50".
            requireView().findViewById<PieChart>(R.id.pieChartCount).setCenterText(String.format("%.02f", value))
        }

        requireView().findViewById<PieChart>(R.id.pieChartCount).setCenterTextColor(resources.getColor(R.color.black))//设置中间文本的颜色
        requireView().findViewById<PieChart>(R.id.pieChartCount).notifyDataSetChanged()
        requireView().findViewById<PieChart>(R.id.pieChartCount).invalidate()


        // Same rules for momOfAmount on the amount pie.
        val value2 = json.optDouble("momOfAmount").toFloat()
        val textValue2 = json.optString("momOfAmount") //金额
        //数据源
        val yVals2: MutableList<PieEntry> = java.util.ArrayList()

        yVals2.add(PieEntry(abs(value2), ""))
        var p1 = 100f - abs(value2)
        // The same clamp applies: any p outside 0–100 becomes 0.
        if (p1 < 0 || p1 > 100)
            p1 = 0f
        yVals2.add(PieEntry(p1, ""))

        val dataSet2 = PieDataSet(yVals2, "金额环比")
        dataSet2.colors = arrayListOf(resources.getColor(R.color.main), resources.getColor(R.color.color_grey_d0d0d0))
        dataSet2.setValueTextColors(arrayListOf(resources.getColor(R.color.transparent), resources.getColor(R.color.transparent)))

        val data3 = PieData(dataSet2)

        data3.setDrawValues(true)

        requireView().findViewById<PieChart>(R.id.pieChartAmount).data = data3


        if (textValue2 == "--") {
            requireView().findViewById<PieChart>(R.id.pieChartAmount).setCenterText("--")
        } else {
            requireView().findViewById<PieChart>(R.id.pieChartAmount).setCenterText(String.format("%.02f", value2))
        }

        requireView().findViewById<PieChart>(R.id.pieChartAmount).setCenterTextColor(resources.getColor(R.color.black))//设置中间文本的颜色
        requireView().findViewById<PieChart>(R.id.pieChartAmount).notifyDataSetChanged()
        requireView().findViewById<PieChart>(R.id.pieChartAmount).invalidate()
    }

    // 用给定的函数格式化折线图顶点数值
    private fun formatter(format: (value: Float) -> String): ValueFormatter = object : ValueFormatter() {
        // Lets each dataset supply its own formatting lambda, for example the integer cut used in
        // initChartData.
        override fun getFormattedValue(value: Float): String = format(value)
    }


    /**
     * The company callback stores bean.code, shows bean.name in formCompany, and reloads all four
     * sections.
     */
    private fun initCompany() {
        // activity!! throws if the fragment is detached when this runs.
        companyPicker = PickerCompanyDialog(activity!!) { position, bean ->
            requireView().findViewById<FormView>(R.id.formCompany).setText(bean.name)
            // companyId must be set before loadData, because every request reads it when it is
            // built.
            companyId = bean.code
            loadData()
        }
    }

    /**
     * Wires each tap target to its dialog or popup. All of these objects are created earlier in
     * onCreated, so tapping cannot reach an unassigned lateinit field.
     */
    private fun initEvent() {
        requireView().findViewById<FormView>(R.id.formCompany).setDelayClickListener {
            companyPicker.show()
        }
        requireView().findViewById<AlphaLinearLayout>(R.id.layoutStartDate).setOnClickListener {
            startDateDialog.show()
        }
        requireView().findViewById<AlphaLinearLayout>(R.id.layoutEndDate).setOnClickListener {
            endDateDialog.show()
        }
        requireView().findViewById<AlphaLinearLayout>(R.id.layoutOverviewStartDate).setOnClickListener {
            startOverviewDateDialog.show()
        }
        requireView().findViewById<AlphaLinearLayout>(R.id.layoutOverviewEndDate).setOnClickListener {
            endOverviewDateDialog.show()
        }
        // layoutStartTime opens the month picker for the pies, not a line-chart date.
        requireView().findViewById<AlphaLinearLayout>(R.id.layoutStartTime).setOnClickListener {
            startCircleDateDialog.show()
        }

        // Both popups are shown against their button, with -15dp converted to pixels by
        // DensityUtil.dp_px as the first offset and 0 as the second.
        requireView().findViewById<LinearLayout>(R.id.buttonChartType).setOnDownListener {
            popupLister.show(requireView().findViewById<LinearLayout>(R.id.buttonChartType), -DensityUtil.dp_px(activity, 15f), 0)
        }
        requireView().findViewById<LinearLayout>(R.id.buttonPieChartType).setOnDownListener {
            popupPieLister.show(requireView().findViewById<LinearLayout>(R.id.buttonPieChartType), -DensityUtil.dp_px(activity, 15f), 0)
        }

    }

    /**
     * Sends all four requests with the current company and ranges; they run independently, so each
     * section updates when its own response arrives.
     */
    override fun loadData() {
        loadCount()
        loadList()
        loadPieChatData()
        loadDashboard()
    }

    /**
     * Requests the line-chart series for startTime–endTime. On success the data goes to
     * initChartData, which branches on the popup index current when the response arrives.
     */
    private fun loadDashboard(){

        // A null companyId is sent as "" here.
        httpPost("/system/financingStatiscs/dashboard")
                .param("beginTime", startTime.formatStatic("-"))
                .param("endTime",endTime.formatStatic("-"))
                .param("institutionId",companyId?.toString() ?: "")
                .error(object : StringCallBack {
                    override fun logic(error: String) {
                        // A network error marks the refresh as failed and shows a generic toast.
                        loadError()
                        toast("网络连接失败，请检查网络")
                    }
                }).okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // The chart is rebuilt before loadOk is reported.
                            initChartData(bean.data)
                            loadOk(null)
                        } else {
                            loadError()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Reloads the two requests that share startTime/endTime; the overview and pie sections are
     * left alone.
     */
    private fun loadPartData() {
        loadList()
        loadDashboard()
    }

    /**
     * Posts the same range and company as loadDashboard. Its response only decides between loadOk
     * and loadError.
     */
    private fun loadList() {
        httpPost("/system/orderCount/getDetailList")
                .param("beginTime", startTime.formatStatic("-"))
                .param("endTime",endTime.formatStatic("-"))
                .param("institutionId",companyId)
                .error(object : StringCallBack {
                    override fun logic(error: String) {
                        loadError()
                        toast("网络连接失败，请检查网络")
                    }
                }).okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // The response data is not read here.
                            loadOk(null)
                        } else {
                            loadError()
                            toast(bean.msg)
                        }
                    }
                })
    }


    /**
     * Requests the overview totals for startOverviewTime–endOverviewTime, using the parameter
     * names startTime and organization, and sends isApp as true.
     */
    private fun loadCount() {
        httpPost("/system/financingStatiscs/financingParts")
                .param("startTime", startOverviewTime.formatStatic("-"))
                .param("endTime",endOverviewTime.formatStatic("-"))
                .param("organization",companyId)
                .param("isApp",true)
                .error(object : StringCallBack {
                    override fun logic(error: String) {
                        // Failures here only toast; loadError is not called, so this section does
                        // not change the refresh state.
                        toast("网络连接失败，请检查网络")
                    }
                }).okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            initData(bean.data)
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }

    private fun loadPieChatData(){
        // The range is the full month of startCircleTime, from its first to its last day, with a
        // null companyId sent as "" and the current pieType.
        httpPost("/system/financingStatiscs/getPieChart")
                .param("startTime",startCircleTime.monthOfFirstDay.formatDate("-"))
                .param("endTime",startCircleTime.monthOfLastDay.formatDate("-"))
                .param("organization",companyId?.toString() ?: "")
                .param("type",pieType)
                .param("isApp",true)
                .error(object : StringCallBack {
                    override fun logic(error: String) {
                        toast("网络连接失败，请检查网络")
                    }
                }).okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // Both pies are rebuilt from one response, and failures only toast.
                            initPieChat(bean.data)
                        } else {
                            toast(bean.msg)
                        }
                    }
                })

    }

}
