/*
 * Swaps the system soft keyboard for an in-app KeyboardView on registered EditText fields, for
 * plate, VIN and engine-number input. addAttach registers each field with a type and turns off the
 * system keyboard on focus. A global focus listener then picks the layout for the focused field,
 * wires the done, back and click handlers, and calls showKeyboard. showKeyboard adds the inflated
 * panel to the bottom of android.R.id.content after 200 ms and shrinks the content's first child
 * so the fields stay visible; hideKeyboard undoes both. The inner action listener edits the
 * focused field's text at the cursor, and isShow keeps show and hide from repeating.
 */
package com.ralrevel.keyboards

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.keyboards.constants.KeyBoardConstants
import com.ralrevel.keyboards.utils.DensityUtils
import com.ralrevel.keyboards.utils.ScreenUtils
import com.ralrevel.keyboards.utils.SoftInputBugFixedUtil
import java.lang.reflect.InvocationTargetException

/**
 * 车牌和车架盘使用
 */
class CommonKeyBoard(private val mActivity: Activity) {

    private var mOnSureClicklistener: onSureClicklistener? = null

    /**
     * Maps each attached field to its keyboard type. Only views that are keys here get the custom
     * keyboard; other focused views hide it.
     */
    private val mEtData: HashMap<EditText, Int> = HashMap()
    /**
     * The attached field that last gained focus. It stays null until then, so showKeyboard does
     * nothing before the first attached field is focused.
     */
    private var mET: EditText? = null

    private val mParent: ViewGroup
    private val mContentView: FrameLayout
    private val frameLayoutParams: FrameLayout.LayoutParams
    private val mChildOfContent: View
    private val keyboardView: KeyboardView
    private val abcKeyboard: Keyboard
    private val cityKeyboard: Keyboard
    private val commonKeyboard: Keyboard
    private val descTextView: TextView?

    // 键盘类型: 0 普通, 1 车牌, 2 VIN码
    private var mType = KeyBoardConstants.ENGINE
    /**
     * Set to true as soon as showKeyboard runs, before the delayed add, so a second call within
     * 200 ms is ignored.
     */
    private var isShow: Boolean = false
    private var listener: SoftInputBugFixedUtil.onSoftInputChangeListener? = null
    private var isShowDesc = true

    /**
     * Indexed by primaryCode - 101, so its 37 entries cover codes 101..137: code 101 gives 京 and
     * 137 gives 澳.
     */
    private val citys = arrayOf("京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫",
            "鄂", "湘", "粤", "琼", "川", "桂", "云", "陕", "甘", "青", "蒙", "贵", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳")


    private val isTransStatusBar = ScreenUtils.isTransStatusBar(mActivity)

    init {
        abcKeyboard = Keyboard(mActivity, R.xml.plate_new_abc_keyboard)
        cityKeyboard = Keyboard(mActivity, R.xml.plate_new_city_keyboard)
        commonKeyboard = Keyboard(mActivity, R.xml.engine_new_keyboard)

        // Inflated without a parent; showKeyboard attaches it to the content frame and
        // hideKeyboard removes it again.
        mParent = LayoutInflater.from(mActivity).inflate(R.layout.layout_new_vin_keyboard, null) as ViewGroup
        mContentView = mActivity.findViewById<View>(android.R.id.content) as FrameLayout
        // This first child of the content frame is the view whose height is shrunk and restored.
        mChildOfContent = mContentView.getChildAt(0)
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
        keyboardView = mParent.findViewById<View>(R.id.keyboard_view) as KeyboardView
        descTextView = mParent.findViewById<View>(R.id.tv_desc) as TextView

        // Only a focus change onto an attached field sets up and shows the keyboard; a null new
        // focus is ignored.
        mChildOfContent.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            if (newFocus == null) {
                return@addOnGlobalFocusChangeListener
            }
            if (isInFocus(newFocus)) {
                mET = newFocus as EditText
                mType = getFocusType(newFocus)
                initListener()
                setSoftKeyboard(mType)
                if (isShowDesc) {
                    initDesc()
                    // When focus moves from one attached field to another, the type may change
                    // between ENGINE (256dp) and PLATE or VIN (288dp), so the panel height is
                    // reset and the content resized if the panel is already open.
                    if (isInFocus(oldFocus)) {
                        val fl = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(mActivity, if (mType == KeyBoardConstants.ENGINE) 256f else 288f))
                        fl.gravity = Gravity.BOTTOM
                        mParent.layoutParams = fl
                        mParent.postInvalidate()
                        if (isShow) moveEditShow(mActivity)
                    }
                }
                // Returns at once if the panel is already showing.
                showKeyboard()
            } else {
                // Focus moving to any unattached view closes an open panel.
                if (!isInFocus(newFocus) && isShow) hideKeyboard()
            }
        }
    }

    private fun initDesc() {
        descTextView?.apply {
            when (mType) {
                KeyBoardConstants.VIN -> {
                    descTextView.text = "标准的VIN码中不含Q、I、O字母"
                    descTextView.visibility = View.VISIBLE
                }
                KeyBoardConstants.PLATE -> {
                    descTextView.text = "常规车牌中不含I、O字母"
                    descTextView.visibility = View.VISIBLE
                }
                KeyBoardConstants.ENGINE -> {
                    descTextView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 绑定输入框及其键盘类型
     */
    fun addAttach(vararg type: Pair<EditText, Int>) {
        // Registering a field again replaces its type. The loop turns off the system keyboard for
        // every registered field, including earlier ones.
        mEtData.putAll(type)
        mEtData.entries.forEach {
            setSystemKeyboardEnable(false, it.key)
        }
    }

    /**
     * 设置确认按钮的样式
     */
    fun setSureButtonBg(bg: Drawable) {
        if (mParent.findViewById<View>(R.id.tv_kb_done) != null) {
            mParent.findViewById<View>(R.id.tv_kb_done).background = bg
        }
    }

    /**
     * 设置键盘的上方附加描述文本是否显示,默认显示
     */
    fun setDescVisible(canShow: Boolean) {
        isShowDesc = canShow
    }

    /**
     * 返回当前键盘类型
     */
    fun getCurrentType(): Int {
        return mType
    }

    /**
     * 释放资源
     */
    fun releaseResource() {
        // After clearing, focus changes no longer match any field, but handlers already set on
        // fields stay in place.
        mEtData.clear()
    }

    private fun isInFocus(newFocus: View): Boolean {
        return mEtData.containsKey(newFocus)
    }

    /**
     * 获取当前获得焦点view的输入类型
     */
    private fun getFocusType(newFocus: View): Int {
        // A view with no entry falls back to ENGINE.
        return mEtData[newFocus] ?: KeyBoardConstants.ENGINE
    }

    /**
     * Runs on each focus change, so the done button and key handlers always act on the field that
     * is focused now.
     */
    private fun initListener() {
        val ok = mParent.findViewById<View>(R.id.tv_kb_done)
        ok.setOnClickListener {
            // Without a listener the panel closes; a listener that returns true keeps it open.
            if (mOnSureClicklistener == null || !mOnSureClicklistener!!.onClick(mET!!)) {
                hideKeyboard()
            }
        }
        // The back key is consumed only on ACTION_UP while the panel is shown, and then the panel
        // closes; every other key event passes through.
        mET!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP && isShow) {
                    hideKeyboard()
                    return@setOnKeyListener true
                }
            }
            false
        }
        mET!!.setOnClickListener {
            showKeyboard()
        }
    }

    @Suppress("DEPRECATION")
    private fun setSoftKeyboard(type: Int = KeyBoardConstants.ENGINE) {
        keyboardView.keyboard = if (type == KeyBoardConstants.PLATE) {
            cityKeyboard
        } else {
            commonKeyboard
        }
        keyboardView.isEnabled = true
        keyboardView.isPreviewEnabled = true
        keyboardView.setOnKeyboardActionListener(KeyboardActionListener())
        when (type) {
            KeyBoardConstants.PLATE -> {
                val keyList = abcKeyboard.keys
                for (key in keyList) {
                    if (key.codes[0] == 73 || key.codes[0] == 79) {
                        key.pressed = true
                    }
                }
            }
            KeyBoardConstants.VIN -> {
                val keyList = commonKeyboard.keys
                for (key in keyList) {
                    if (key.codes[0] == 73 || key.codes[0] == 79 || key.codes[0] == 81) {
                        key.pressed = true
                    }
                }
            }
            else -> {
                val keyList = commonKeyboard.keys
                for (key in keyList) {
                    key.pressed = false
                }
            }
        }
    }

    fun setOnSoftInputChangeListener(listener: SoftInputBugFixedUtil.onSoftInputChangeListener) {
        this.listener = listener
    }

    /**
     * Calls setShowSoftInputOnFocus through reflection. Failures are only printed, so the system
     * keyboard may still appear on focus.
     */
    private fun setSystemKeyboardEnable(enable: Boolean, editText: EditText?) {
        try {
            val setShowSoftInputOnFocus = editText!!.javaClass.getMethod(
                    "setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType
            )
            setShowSoftInputOnFocus.isAccessible = true
            setShowSoftInputOnFocus.invoke(editText, enable)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
    }

    fun setOnSureClicklistener(sureClicklistener: onSureClicklistener) {
        mOnSureClicklistener = sureClicklistener
    }

    /**
     * The panel is 288dp when a description is shown for PLATE or VIN, and 256dp otherwise.
     */
    fun showKeyboard() {
        if (isShow || mET == null) return
        val fl = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(mActivity, if (isShowDesc && mType != KeyBoardConstants.ENGINE) 288f else 256f))
        hideSystemKeyboard(mActivity, mET!!)
        listener?.change(true)
        isShow = true
        fl.gravity = Gravity.BOTTOM
        // The delayed block checks isShow again, so a hide within 200 ms cancels the add. The
        // parent and animation checks stop the panel from being added twice.
        Handler().postDelayed({
            if (mParent.parent == null && isShow && null == mParent.animation) {
                mContentView.addView(mParent, fl)
                moveEditShow(mActivity)
                mParent.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_bottom_in))
            }
        }, 200L)

    }

    /**
     * Restores the content height before the panel is removed, then clears isShow so a later show
     * can add the panel again.
     */
    fun hideKeyboard() {
        if (!isShow) return
        listener?.change(false)
        moveEditHide(mActivity)
        mContentView.removeView(mParent)
        isShow = false
    }

    /**
     * The content height is the usable height minus the panel. For example, a 1800 px visible
     * frame plus a 72 px status bar, minus 256dp at density 3 (768 px), gives 1104 px.
     */
    private fun moveEditShow(activity: Context) {
        val usableHeight = computeUsableHeight(activity)
        frameLayoutParams.height = usableHeight - DensityUtils.dp2px(activity, if (isShowDesc && mType != KeyBoardConstants.ENGINE) 288f else 256f)
        mChildOfContent.requestLayout()
    }

    private fun moveEditHide(activity: Context) {
        computeUsableHeight(activity)
        // -1 equals MATCH_PARENT, which returns the content to full height.
        frameLayoutParams.height = -1
        mChildOfContent.requestLayout()
    }

    private fun computeUsableHeight(context: Context): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        // With a translucent status bar the content reaches under it, so its height is added back
        // to the visible frame.
        val statusHeight = if (isTransStatusBar) ScreenUtils.getStatusHeight(context) else 0
        return r.height() + statusHeight
    }

    private fun hideSystemKeyboard(context: Context, v: View) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0) //隐藏系统键盘
    }

    private inner class KeyboardActionListener : KeyboardView.OnKeyboardActionListener {

        override fun onPress(primaryCode: Int) {
            keyboardView.isPreviewEnabled = when (mType) {
                KeyBoardConstants.PLATE -> primaryCode != 73 && primaryCode != 79
                KeyBoardConstants.VIN -> primaryCode != 81 && primaryCode != 73 && primaryCode != 79
                else -> true
            }
        }

        override fun onRelease(primaryCode: Int) {
        }

        /**
         * Each branch inserts at selectionStart; a selected range is not replaced.
         */
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            val editable = mET!!.text
            val start = mET!!.selectionStart
            // Switches only between the city and letter keyboards; on the common keyboard this key
            // does nothing.
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 切换
                if (keyboardView.keyboard === cityKeyboard) {
                    keyboardView.keyboard = abcKeyboard
                } else if (keyboardView.keyboard === abcKeyboard) {
                    keyboardView.keyboard = cityKeyboard
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
                // Removes the single character before the cursor, and does nothing at position 0
                // or on empty text.
                if (editable != null && editable.isNotEmpty() && start > 0) {
                    editable.delete(start - 1, start)
                }
            } else if (primaryCode == -10) {// 粘贴
                val clip = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val primaryClip = clip.primaryClip
                if (primaryClip != null && primaryClip.itemCount > 0) {
                    val item = primaryClip.getItemAt(0)
                    editable.insert(start, item.coerceToText(mActivity))
                }
            } else if (primaryCode == 73 || primaryCode == 79) {// I O 灰色不可输入
                if (mType == KeyBoardConstants.ENGINE) {
                    editable.insert(start, primaryCode.toChar().toString())
                }
            } else if (primaryCode == 81) {// Q
                if (mType != KeyBoardConstants.VIN) {
                    editable.insert(start, primaryCode.toChar().toString())
                }
            } else if (primaryCode in 101..137) {// 汉字
                editable.insert(start, citys[primaryCode - 101])
            } else {
                // Any other code is inserted as the character with that code.
                editable.insert(start, primaryCode.toChar().toString())//输入其他字符
            }
        }

        override fun onText(text: CharSequence?) {}

        override fun swipeLeft() {}

        override fun swipeRight() {}

        override fun swipeDown() {}

        override fun swipeUp() {}
    }

    /**
     * Returning true keeps the keyboard open after done is pressed; false lets it close.
     */
    interface onSureClicklistener {
        fun onClick(v: EditText): Boolean
    }
}
