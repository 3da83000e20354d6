/*
 * Builds a form at run time inside the layoutFormContent container from a JSON array of sections,
 * where each section has a title and a fieldData array of field descriptors. init resets all state
 * and calls initParent for each section. initParent wraps each descriptor in a FormBean, picks a
 * builder by formType, and records the bean in list; that builder inflates a row and wires its
 * editor or picker. Editable Radio and Select beans also go into selectList, so dealHide can show
 * or hide rows that depend on their value. Each builder reports its bean through onFilter and
 * onValue, and each user edit sets isModify. test checks the beans in list order before calling
 * ok, while save and saveSpecial copy bean values into data, and saveSpecial renames or drops some
 * keys.
 */
package com.ly.liyu.view.pub.form

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.ui.picker.PickerCascaderDialog
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.ui.select.VideoSelect
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.PickerFormCityDialog
import com.ly.liyu.view.pub.PickerFormLocationDialog
import com.ly.liyu.view.pub.PickerFormOneDialog
import com.ly.liyu.view.pub.form.select.SelectDealerActivity
import com.ly.liyu.view.pub.form.select.SelectKdjActivity
import com.ly.liyu.view.pub.form.select.SelectSalesmanActivity
import com.ly.liyu.view.pub.selectcar.CarActivity
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.int
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.addOnItemClickListener
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setQuickAdapter
import com.fennetra.ext.view.setText
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class FormFragment : BaseFragment() {
    val TAG: String = "FormFragment"

    /**
     * When true, initParent sets canEdit to false on each bean before dispatch, so every builder
     * that checks canEdit falls back to the read-only initText row; initImage and initVideo do not
     * check it. Set it before calling init.
     */
    var isInfo = false
    /**
     * Set to true by text edits, picker choices, checkbox changes and file removals. This class
     * never sets it back to false, so the caller decides when to clear it.
     */
    var isModify: Boolean = false
    /**
     * Output map filled by test, save and saveSpecial. init replaces it with a new Json, and the
     * private setter stops callers from swapping it out.
     */
    var data: Json = Json()
        private set
    /**
     * Called once per built row with its view and bean, after the listeners are wired and before
     * the row joins its section, so a caller can change or hide the view.
     */
    var onFilter: ((view: View, bean: FormBean) -> Unit)? = null
    /**
     * Called once at build time with the bean's starting value, then again after each user change,
     * so a caller can track values as they change.
     */
    var onValue: ((bean: FormBean) -> Unit)? = null
    /**
     * Every bean that initParent creates, in document order, including beans whose formType
     * matched no builder; dealHide, test, save and saveSpecial all walk it.
     */
    private var list = ArrayList<FormBean>()
    /**
     * Holds only the beans built by an editable initSelect; init runs dealHide for each one so
     * that dependent rows start with the right visibility.
     */
    private val selectList = ArrayList<FormBean>()

    lateinit var videoSelect: VideoSelect
    lateinit var imageSelect: ImageSelect

    override fun onCreated(savedInstanceState: Bundle?) {
        // Both selectors are created only after a 200 ms delay, so the lateinit fields above stay
        // unset until then, and reading them sooner throws.
        delay(200) {
            videoSelect = VideoSelect(this@FormFragment)
            imageSelect = ImageSelect(this@FormFragment)
        }
    }

    override fun getLayout(): Int {
        return R.layout.layout_content
    }

    /**
     * An empty array returns at once and leaves the current form and data as they are. dealHide
     * runs only after every section is built, because a dependent row may come after the select it
     * depends on.
     */
    fun init(js: JsonArray) {
        if (js.length() == 0) return
        list.clear()
        selectList.clear()
        data = Json()
        // requireView throws if the fragment has no view yet, so init must run after the view is
        // created.
        requireView().findViewById<LinearLayout>(R.id.layoutFormContent)?.removeAllViews()
        js.forEach { initParent(it) }
        selectList.forEach {
            dealHide(it)
        }
    }

    /**
     * Writes the address into each Input bean whose title is exactly 户籍地址, matching on the title
     * and not the key. The cast to FormView holds for Input beans, because both the editable
     * builder and the initText fallback store a FormView in bean.view.
     */
    fun updateAddress(address: String) {
        list.forEach {
            if (it.formType.compareTo("Input") == 0
                && it.title.compareTo("户籍地址") == 0
            ) {
                Log.d(TAG, "户籍地址特殊处理")
                (it.view as FormView).textView.setText(address)
            }
        }
    }

    /**
     * Inflates a section container, puts the section title in its first child, and adds the
     * container to the content layout before any field rows, so the title shows above the fields.
     */
    private fun initParent(json: Json) {
        val parent = layoutInflater.inflate(R.layout.form_parent, null) as ViewGroup
        val title = json.optString("title")
        val parentTitle = parent.getChildAt(0)
        parentTitle.setText(title)

        requireView().findViewById<LinearLayout>(R.id.layoutFormContent).addView(parent)

        val js = json.optArray("fieldData")
        js.forEach {
            // The bean is created before dispatch, so each builder fills in its view, textView and
            // listeners on this same object.
            val bean = FormBean(it)
            //------- 判断是否可编辑
            if (isInfo) bean.canEdit = false

            try {
                // A formType that matches no branch adds no row, but its bean is still appended to
                // list below, so test and save still read it.
                when (bean.formType) {
                    "InputNumber", "InputIntNumber" -> initInputNumber(parent, bean)
                    "InputFloatNumber" -> initInputFloatNumber(parent, bean)
                    "InputIdentity" -> initInputIdentity(parent, bean)
                    "InputPhone" -> initInputPhone(parent, bean)
                    "InputTelephone" -> initInputTelephone(parent, bean)
                    "Radio", "Select" -> initSelect(parent, bean)
                    "DatePicker" -> initDatePicker(parent, bean)
                    "LongTermPicker" -> initLongTermPicker(parent, bean)
                    "CascaderSelect" -> initCascaderSelect(parent, bean) // 省-市-区-选择
                    "CascaderInput", "Cascader" -> initCascader(parent, bean) //  输入省-市-区 / 选择市-区
                    "image" -> initImage(parent, bean)
                    "video" -> initVideo(parent, bean)
                    "Input", "TextArea" -> initInput(parent, bean)
                    "Text" -> initText(parent, bean)
                    "KDJSelect" -> initSelectIdName(parent, bean, SelectKdjActivity::class.java)
                    "DealerButton" -> initSelectIdName(parent, bean, SelectDealerActivity::class.java)
                    "SalesmanButton" -> initSelectIdName(parent, bean, SelectSalesmanActivity::class.java)
                    "SelectVehicle" -> initSelectIdName(parent, bean, CarActivity::class.java)
                }

            } catch (e: Exception) {
                // A builder exception is logged and swallowed, and the bean is still added to
                // list, so the remaining fields still get built.
                LogUtil.e(e)
            }

            list.add(bean)
        }
    }

    /**
     * Read-only row with FormView type 0. It is also the fallback for every non-editable field
     * except image and video. The after-text listener still updates bean.text and isModify if the
     * shown text later changes.
     */
    private fun initText(parent: ViewGroup, bean: FormBean) {
        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(0)
        v.setTitle(bean.title)
        v.setText(bean.text)
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        // textView is kept so test can clear focus on the row that failed a check.
        bean.textView = v.getTextView()
        // onFilter runs before onValue and after the listener is attached; builders throughout
        // follow this same order.
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Editable free-text row with FormView type 1, capped at bean.maxLength. Input and TextArea
     * share it.
     */
    private fun initInput(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(1)
        v.setTitle(bean.title)
        v.setText(bean.text)
        v.setMaxLen(bean.maxLength)
        // The optional-field suffix is appended to the hint FormView already has, once per build.
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Same as initInput but with a numeric keyboard; the input type is set before the text, as the
     * builder for numbers requires.
     */
    private fun initInputNumber(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(1)
        v.setTitle(bean.title)
        v.setInputType(InputType.TYPE_CLASS_NUMBER)
        v.setText(bean.text)
        v.setMaxLen(bean.maxLength)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Decimal field. On the read-only path, when dotNumber > 0 and text is present, the text is
     * reformatted to two decimals before falling back to initText; for example "3.5" shows as
     * "3.50" and "2.456" as "2.46".
     */
    private fun initInputFloatNumber(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            if (bean.dotNumber > 0) {
                if (bean.text.isNotEmpty()) {
                    bean.text = String.format("%.02f", bean.text.toFloat())
                }
            }
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(1)
        v.setTitle(bean.title)
        // The decimal flag lets the numeric keyboard type a point.
        v.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        v.setText(bean.text)
        v.setMaxLen(bean.maxLength)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        // 保留小数点位数
        if (bean.dotNumber > 0) {
            // 先设置一次值，保证四舍五入的规则
            if (bean.text.isNotEmpty()) {
                // The bean's own text is rewritten too, so the build-time onValue call reports the
                // formatted string, not the raw input.
                bean.text = String.format("%.02f", bean.text.toFloat())
                v.setText(bean.text)
            }
            // The decimal-place limit is attached only after the starting text is set, so it
            // applies to what the user types next.
            v.addSetDotReservedNum(bean.dotNumber)
        }
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Phone row with a numeric keyboard, capped at 11 characters whatever bean.maxLength holds;
     * test checks the minimum length separately through minLength.
     */
    private fun initInputPhone(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(1)
        v.setTitle(bean.title)
        v.setInputType(InputType.TYPE_CLASS_NUMBER)
        v.setText(bean.text)
        v.setMaxLen(11)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Identity-number row capped at 18 characters, with input filtered to digits and X or x; test
     * checks the minimum length through minLength.
     */
    private fun initInputIdentity(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(1)
        v.setTitle(bean.title)
        v.setText(bean.text)
        v.setMaxLen(18)
        v.setFilter("Xx0123456789")
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Telephone row capped at 13 characters, taking digits and hyphens on the default keyboard;
     * test applies no minLength check to this formType.
     */
    private fun initInputTelephone(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(1)
        v.setTitle(bean.title)
        v.setText(bean.text)
        v.setMaxLen(13)
        v.setFilter("0123456789-")
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        v.addTextAfterListener(object : StringCallBack {
            override fun logic(str: String) {
                isModify = true
                bean.text = str.trim()
                onValue?.invoke(bean)
            }
        })
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Single-choice picker over dictList, with FormView type 2. A choice stores the item's name as
     * text and its code as value, then calls dealHide so rows that depend on this key update at
     * once.
     */
    private fun initSelect(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(2)
        v.setTitle(bean.title)
        v.setText(bean.text)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        // The dialog is created at build time, and activity!! throws if the fragment is detached,
        // so the form must be built while the fragment is attached.
        val d = PickerFormOneDialog(activity!!, bean.dictList)
        { index, item ->
            isModify = true
            bean.text = item.name
            bean.value = item.code
            v.setText(item.name)
            onValue?.invoke(bean)
            dealHide(bean)
        }
        v.setDelayClickListener {
            WindowUtil.hideSoft(activity)
            d.show()
        }
        bean.textView = v.getTextView()

        // Only this builder fills selectList, and only for editable beans; a read-only select
        // never triggers dealHide from init.
        selectList.add(bean)
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Row that opens the given activity class. The click is handed to IdNameClick with this
     * fragment, the class, the bean and the view, so filling in the result happens there.
     */
    private fun initSelectIdName(parent: ViewGroup, bean: FormBean, cls: Class<*>) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(2)
        v.setTitle(bean.title)
        v.setText(bean.text)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"
        v.setDelayClickListener(block = IdNameClick(this, cls, bean, v))

        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Date row. The picked NetTime is formatted with "-" separators into bean.text only, and
     * bean.value is left as it was.
     */
    private fun initDatePicker(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(2)
        v.setTitle(bean.title)
        v.setText(bean.text)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"

        val d = PickerTimeDialog(activity!!,
            object : PickerTimeDialog.NetTimeCallback {
                override fun ok(time: NetTime) {
                    isModify = true
                    val str = time.formatStaticDate("-")
                    bean.text = str
                    v.setText(str)
                    onValue?.invoke(bean)
                }
            })

        v.setDelayClickListener {
            WindowUtil.hideSoft(activity)
            d.show()
        }
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Date row with a FormView and a CheckBox. Checking the box stores the fixed text 9999-12-30,
     * and any starting text that begins with "9999" shows the box already checked.
     */
    private fun initLongTermPicker(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_long_date, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        val check = item.getChildAt(1) as CheckBox
        bean.view = v
        v.setType(2)
        v.setTitle(bean.title)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"

        // The box is checked before its listener is attached further down, so this starting state
        // neither fires the listener nor sets isModify.
        if (bean.text.startsWith("9999")) check.isChecked = true
        v.setText(bean.text)

        val d = PickerTimeDialog(activity!!,
            object : PickerTimeDialog.NetTimeCallback {
                override fun ok(time: NetTime) {
                    isModify = true
                    // Unchecking here fires the listener's else branch when the box was checked,
                    // and that branch writes today's date; the next lines then overwrite it with
                    // the picked date. So the uncheck must stay before the assignment.
                    check.isChecked = false
                    val str = time.formatStaticDate("-")
                    bean.text = str
                    v.setText(str)
                    onValue?.invoke(bean)
                }
            })
        check.setOnCheckedChangeListener { button, b ->
            isModify = true
            if (b) {
                bean.text = "9999-12-30"
                v.setText(bean.text)
                onValue?.invoke(bean)
            } else {
                val str = NetTime().formatStaticDate("-")
                bean.text = str
                v.setText(str)
            }
        }
        v.setDelayClickListener {
            WindowUtil.hideSoft(activity)
            d.show()
        }
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * isCity picks a two-level picker or a three-level one. Names are joined with spaces, and
     * codes are converted with .int into a numeric JSON array; for example, codes "12" and "345"
     * give valueArray [12,345].
     */
    private fun initCascader(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(2)
        v.setTitle(bean.title)
        v.setText(bean.text)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"

        if (bean.isCity) {
            val d = PickerFormCityDialog(activity!!, bean.dictList)
            { opt1, opt2, item1, item2 ->
                isModify = true
                bean.text = "${item1.name} ${item2.name}"
                bean.valueArray = JsonArray().put(item1.code.int).put(item2.code.int)
                v.setText(bean.text)
                onValue?.invoke(bean)
            }
            v.setDelayClickListener {
                WindowUtil.hideSoft(activity)
                d.show()
            }
        } else {
            val d = PickerFormLocationDialog(activity!!, bean.dictList)
            { opt1, opt2, opt3, item1, item2, item3 ->
                isModify = true
                bean.text = "${item1.name} ${item2.name} ${item3.name}"
                bean.valueArray = JsonArray().put(item1.code.int).put(item2.code.int).put(item3.code.int)
                v.setText(bean.text)
                onValue?.invoke(bean)
            }
            v.setDelayClickListener {
                WindowUtil.hideSoft(activity)
                d.show()
            }
        }
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Three-level cascader like the non-city branch of initCascader, but the codes go into
     * valueArray as the CodeBean holds them, without the .int conversion.
     */
    private fun initCascaderSelect(parent: ViewGroup, bean: FormBean) {
        if (bean.canEdit.not()) {
            initText(parent, bean)
            return
        }

        val item = layoutInflater.inflate(R.layout.form_filed_normal, null) as ViewGroup
        val v = item.getChildAt(0) as FormView
        bean.view = v
        v.setType(2)
        v.setTitle(bean.title)
        v.setText(bean.text)
        if (bean.notNull.not()) v.hint = v.hint.toString() + "(选填)"

        val d = PickerCascaderDialog(activity!!, bean.dictList,
            object : PickerCascaderDialog.PickerLocationCallback {
                override fun ok(opt1: Int, opt2: Int, opt3: Int, item1: CodeBean, item2: CodeBean, item3: CodeBean) {
                    isModify = true
                    bean.text = "${item1.name} ${item2.name} ${item3.name}"
                    bean.valueArray = JsonArray().put(item1.code).put(item2.code).put(item3.code)
                    v.setText(bean.text)
                    onValue?.invoke(bean)
                }
            })
        v.setDelayClickListener {
            WindowUtil.hideSoft(activity)
            d.show()
        }
        bean.textView = v.getTextView()
        onFilter?.invoke(v, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Image grid with three columns, shown whatever canEdit is. The adapter is built over
     * bean.files itself, so each removeAt or add below must be followed by the matching notify
     * call to keep the grid in step.
     */
    private fun initImage(parent: ViewGroup, bean: FormBean) {
        //形成view
        val item = layoutInflater.inflate(R.layout.form_filed_file, null) as ViewGroup
        val editView = item.getChildAt(0) as TextView
        val recycleView = item.getChildAt(1) as RecyclerView
        bean.view = item
        if (bean.notNull.not()) {
            // The optional marker goes into the title text here, since this row has no hint.
            editView.setText("${bean.title}（选填）")
        } else {
            editView.setText(bean.title)
        }
        //形成数据列表
        bean.initFiles()
        //形成适配器
        recycleView.layoutManager = GridLayoutManager(activity, 3)
        val adapter = recycleView.setQuickAdapter(
            R.layout.income_post_image_item, bean.files,
            ImageItemConverter(bean)
        )
        //删除按钮点击事件
        recycleView.addOnItemChildClickListener { pos ->
            isModify = true
            // After a removal, if the list is empty or its last entry's isAdd is false, a new
            // PostFileBean() is appended. For example, [A, B, add] minus A becomes [B, add] with
            // nothing appended, while [A, B, C] minus A becomes [B, C] plus a new trailing entry.
            bean.files.removeAt(pos)
            adapter.notifyItemRemoved(pos)
            //删除后，最后一个不是添加按钮，则添加按钮
            if (bean.files.isEmpty() || bean.files[bean.files.size - 1].isAdd.not()) {
                bean.files.add(PostFileBean())
                adapter.notifyItemInserted(bean.files.size - 1)
            }
            onValue?.invoke(bean)
        }
        //列表点击事件
        recycleView.addOnItemClickListener(ImageItemClick(this, bean, adapter))

        bean.textView = editView
        onFilter?.invoke(item, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * Video grid with two columns; it works like initImage, but with the video item layout,
     * converter and click handler.
     */
    private fun initVideo(parent: ViewGroup, bean: FormBean) {
        val item = layoutInflater.inflate(R.layout.form_filed_file, null) as ViewGroup
        val editView = item.getChildAt(0) as TextView
        val recycleView = item.getChildAt(1) as RecyclerView
        bean.view = item
        if (bean.notNull.not()) {
            editView.setText("${bean.title}（选填）")
        } else {
            editView.setText(bean.title)
        }
        bean.initFiles()
        recycleView.layoutManager = GridLayoutManager(activity, 2)
        //形成适配器
        val adapter = recycleView.setQuickAdapter(
            R.layout.income_post_video_item, bean.files,
            VideoItemConverter(bean)
        )
        //删除按钮点击事件
        recycleView.addOnItemChildClickListener { pos ->
            isModify = true
            bean.files.removeAt(pos)
            adapter.notifyItemRemoved(pos)
            //删除后，最后一个不是添加按钮，则添加按钮
            if (bean.files.isEmpty() || bean.files[bean.files.size - 1].isAdd.not()) {
                bean.files.add(PostFileBean())
                adapter.notifyItemInserted(bean.files.size - 1)
            }
            onValue?.invoke(bean)
        }
        //列表点击事件
        recycleView.addOnItemClickListener(VideoItemClick(this, bean, adapter))

        bean.textView = editView
        onFilter?.invoke(item, bean)
        onValue?.invoke(bean)
        parent.addView(item)
    }

    /**
     * For every bean in list, each dependForm entry whose name equals this bean's key sets that
     * row's visibility: shown when bean.value differs from the entry's id, hidden when they are
     * equal. For example, an entry with name "k" and id "1" hides the row while the select "k" has
     * value "1". When several entries match, the last one wins, and beans with a null view are
     * skipped.
     */
    private fun dealHide(bean: FormBean) {
        list.forEach {
            it.dependForm.forEach { j ->
                if (bean.key == j.name) {
                    it.view?.setVisible(bean.value != j.id)
                }
            }
        }
    }

    /**
     * When isSave is true, all checks are skipped and ok runs without writing data. Otherwise
     * beans are checked in list order and the first failure returns before ok. Each bean's value
     * is written to data only after it passes, so a failure leaves data holding the beans that
     * came before it.
     */
    fun test(
        isSave: Boolean = false, balance: Float = 0f,
        financingLowLimit: Float = 0f,
        financingUpperLimit: Float = 0f,
        financingSurchargeRateLimit: Float = 0f,
        ok: () -> Unit,
    ) {
        if (isSave.not()) {
            var bankLoan = 0f
            var lonAplAmt = 0f
            var carLoanAmount = 0f
            list.forEach {
                if (it.testNull()) {
                    // A required bean with no value triggers NullCheck after 150 ms, and the
                    // method returns.
                    delay(150, NullCheck(this, it))
                    return
                }

                // Only InputIdentity and InputPhone values that are non-empty and shorter than
                // minLength fail here; empty values are left to testNull.
                if ((it.formType.compareTo("InputIdentity") == 0 || it.formType.compareTo("InputPhone") == 0)
                    && it.getValue() != null
                ) {
                    if ((it.getValue() as String).isNotEmpty()
                        && (it.getValue() as String).length < it.minLength
                    ) {
                        toast("请填入${it.minLength}位${it.title}")
                        it.textView?.clearFocus()
                        delay(10, LengthCheck(it))
                        return
                    }
                }

                // Amounts are captured as their beans pass, so the cross-checks below apply only
                // once both lonAplAmt and carLoanAmount have been read. After that they run again
                // on every later bean, and a failure focuses the current bean, not necessarily the
                // amount field.
                if (it.key.compareTo("bankLoan") == 0) bankLoan = (it.getValue() as String).toFloat()
                if (it.key.compareTo("lonAplAmt") == 0) lonAplAmt = (it.getValue() as String).toFloat()
                if (it.key.compareTo("carLoanAmount") == 0) carLoanAmount = (it.getValue() as String).toFloat()

                // Example: low limit 1000, upper limit 500, rate 10 and carLoanAmount 10000
                // require lonAplAmt ≥ 1000, ≤ 10500 and ≤ 10000 × 1.1 = 11000, so 10800 fails the
                // second check.
                if (lonAplAmt > 0 && carLoanAmount > 0) {
                    if (lonAplAmt < financingLowLimit) {
                        toast("申请垫资金额不能小于申请垫资额低限额度")
                        it.textView?.clearFocus()
                        delay(10, LengthCheck(it))
                        return
                    }
                    if (lonAplAmt > financingUpperLimit + carLoanAmount) {
                        toast("附加费高限额度加贷款额的和要大于申请垫资金额")
                        it.textView?.clearFocus()
                        delay(10, LengthCheck(it))
                        return
                    }
                    if (lonAplAmt > carLoanAmount * (financingSurchargeRateLimit * 0.01 + 1)) {
                        toast("申请垫资金额要小于贷款额加上贷款额乘以附加费费率限度")
                        it.textView?.clearFocus()
                        delay(10, LengthCheck(it))
                        return
                    }
                }

                // lonAplAmt must be strictly below bankLoan once both are positive; for example,
                // 5000 against 5000 fails.
                if (lonAplAmt > 0 && bankLoan > 0 && lonAplAmt >= bankLoan) {
                    toast("校验贷款额不能大于等于送银行贷款额，请重新输入")
                    it.textView?.clearFocus()
                    delay(10, LengthCheck(it))
                    return
                }

                data.put(it.key, it.getValue())
            }
        }
        ok.invoke()
    }

    /**
     * Writes every bean's value under its key, with no checks. receiveDt has its hyphens stripped,
     * so a yyyy-MM-dd value becomes yyyyMMdd. data is not reset first, so keys from earlier test
     * or save calls remain.
     */
    fun save(): Json {
        list.forEach {
            data.put(it.key, it.getValue())
            if (it.key.compareTo("receiveDt") == 0) {
                data.put(it.key, (it.getValue() as String).replace("-", ""))
            }
        }
        return data
    }

    /**
     * Same walk as save, but some keys are written under a new name and the old name is removed
     * from data, so values left by an earlier test or save do not appear twice. Three keys are
     * dropped, the amount fields are converted to Float through toString, and every other key is
     * copied unchanged.
     */
    fun saveSpecial(): Json {
        list.forEach {
            // receiveDt --> loanPeriods
            if (it.key.compareTo("receiveDt") == 0) {
                data.put("loanPeriods", (it.getValue() as String).replace("-", ""))
                data.remove("receiveDt")
            }
            // busiJjCode --> bankOrderNo
            else if (it.key.compareTo("busiJjCode") == 0) {
                data.put("bankOrderNo", it.getValue())
                data.remove("busiJjCode")
            }
            // lonAplAmt --> loanAmount
            else if (it.key.compareTo("lonAplAmt") == 0) {
                data.put("loanAmount", it.getValue().toString().toFloat())
                data.remove("lonAplAmt")
            }
            // ticketPrice --> totalAmountPayment
            else if (it.key.compareTo("ticketPrice") == 0) {
                data.put("totalAmountPayment", it.getValue().toString().toFloat())
                data.remove("ticketPrice")
            }
            // vehiclePrice --> guidePrice
            else if (it.key.compareTo("vehiclePrice") == 0) {
                data.put("guidePrice", it.getValue().toString().toFloat())
                data.remove("vehiclePrice")
            }
            // carBrand --> vehicleBrand
            else if (it.key.compareTo("carBrand") == 0) {
                data.put("vehicleBrand", it.getValue())
                data.remove("carBrand")
            }
            // orderType --> orderTypeAdvance
            else if (it.key.compareTo("orderType") == 0) {
                data.put("orderTypeAdvance", it.getValue())
                data.remove("orderType")
            }
            // salemanNm --> salesman
            else if (it.key.compareTo("salemanNm") == 0) {
                // salesman takes the shown text, not getValue(), unlike the other renamed keys.
                data.put("salesman", it.text.toString())
                data.remove("salemanNm")
            }
            // downPayment --> downPayMent
            else if (it.key.compareTo("downPayment") == 0) {
                data.put("downPayMent", it.getValue())
                data.remove("downPayment")
            }
            // financingTotal 删除
            else if (it.key.compareTo("financingTotal") == 0) {
                data.remove("financingTotal")
            }
            // occupiedLimit 删除
            else if (it.key.compareTo("occupiedLimit") == 0) {
                data.remove("occupiedLimit")
            }
            // remainingLimit 删除
            else if (it.key.compareTo("remainingLimit") == 0) {
                data.remove("remainingLimit")
            } else {
                data.put(it.key, it.getValue())
            }
        }
        return data
    }

    /**
     * After the default handling, results are forwarded to PermissionUtil so that requests made
     * through it receive their outcome.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
