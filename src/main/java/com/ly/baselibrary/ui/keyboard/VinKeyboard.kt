/*
 * Stands in for the system soft keyboard on one EditText, using a KeyboardView inflated from a
 * layout and attached to the bottom of the activity's content frame. Taps on the field, focus
 * gained by the field and the done button drive showKeyboard and hideKeyboard, and isShow plus
 * whether mParent has a parent keep those calls from repeating. While the keyboard is shown, the
 * content frame's first child is shrunk by the keyboard's height so the field stays visible, and
 * it is restored on hide. Key presses edit the field's text at the cursor directly.
 */
package com.ly.baselibrary.ui.keyboard

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.ly.baselibrary.R
import com.fennetra.ext.java.delay
import java.lang.reflect.InvocationTargetException

/**
 * Must be built after setContentView, because the init block reads the first child of
 * android.R.id.content and its layout params.
 */
class VinKeyboard(
    private val mActivity: Activity, // 依赖的activity
    private val mET: EditText
)
{

    private lateinit var keyboardView: KeyboardView

    private var isShow = false//键盘是否已经显示

    /**
     * Told true before the keyboard is attached and false before it is removed.
     */
    private var listener: SoftInputBugFixedUtil.onSoftInputChangeListener? = null

    // 依赖的键盘布局
    private val mParent = LayoutInflater.from(mActivity).inflate(R.layout.layout_vin_keyboard, null) as ViewGroup

    private val mContentView: FrameLayout = mActivity.findViewById(android.R.id.content)

    private val mChildOfContent: View
    private val frameLayoutParams: FrameLayout.LayoutParams

    private var mOnSureClicklistener:onSureClicklistener?=null

    init {
        // The done button hides the keyboard unless the registered listener returns true.
        mParent.findViewById<View>(R.id.tv_kb_done).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if(mOnSureClicklistener!=null){
                    if(mOnSureClicklistener!!.onClick(mET)){
                        return
                    }
                }
                hideKeyboard()
            }
        })

        //控制软键盘是否可用
        setSystemKeyboardEnable(false)

        //点击返回事件
        mET.setOnKeyListener(object : View.OnKeyListener {
            // The back key is consumed only on ACTION_UP while the keyboard is shown; ACTION_DOWN
            // and back while hidden fall through to normal handling.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        if (isShow) {
                            hideKeyboard()
                            return true
                        }
                    }
                }
                return false
            }
        })

        //点击事件
        mET.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                showKeyboard()
            }
        })

        //添加键盘
        val keyboard = Keyboard(mActivity, R.xml.engine_keyboard)
        keyboardView = mParent.findViewById(R.id.keyboard_view)
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        //设置键盘按钮监听
        keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {

            }

            override fun onRelease(code: Int) {
            }

            // Every edit is made at selectionStart, so only the cursor position matters and any
            // selected range is not replaced.
            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                val editable = mET.text
                val start = mET.selectionStart
                when (primaryCode) {
                    -5 // 回退键
                    -> if (editable != null && editable.isNotEmpty() && start > 0) {
                        editable.delete(start - 1, start)
                    }
                    -10// 粘贴
                    -> {
                        val clipboard = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = clipboard.primaryClip
                        if (clip != null && clip.itemCount > 0) {
                            // Only the first clip item is pasted, converted to text.
                            editable.insert(start, clip.getItemAt(0).coerceToText(mActivity))
                        }
                    }
                    else -> editable.insert(start, Character.toString(primaryCode.toChar()))
                }
            }

            override fun onText(text: CharSequence) {
            }

            override fun swipeLeft() {

            }

            override fun swipeRight() {

            }

            override fun swipeDown() {

            }

            override fun swipeUp() {

            }
        })

        //监听窗口焦点
        mChildOfContent = mContentView.getChildAt(0)
        mChildOfContent.viewTreeObserver.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener{
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                // A null new focus is ignored, so losing focus to nothing leaves the keyboard as
                // it was.
                if (newFocus==null){
                    return
                }
                if (newFocus==mET&&!isShow){
                    showKeyboard()
                }else{
                    if (newFocus!=mET&&isShow){
                        hideKeyboard()
                    }
                }
            }
        })
        // The cast holds because this child sits directly inside the content FrameLayout; the same
        // params object is later changed in place to resize it.
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    fun setOnSoftInputChangeListener(listener: SoftInputBugFixedUtil.onSoftInputChangeListener) {
        this.listener = listener
    }

    fun setOnSureClicklistener(sureClicklistener:onSureClicklistener){
        this.mOnSureClicklistener = sureClicklistener
    }

    /**
     * 控制系统软键盘的开启或关闭
     * @param enable
     */
    private fun setSystemKeyboardEnable(enable: Boolean) {
        try {
            // Failures are only printed, so on a failed lookup the system keyboard may still open
            // on focus; showKeyboard also hides it each time.
            val method = mET.javaClass.getMethod("setShowSoftInputOnFocus", Boolean::class.java)
            method.isAccessible = true
            method.invoke(mET, enable)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        // The parent check also blocks a second show during the delay, when the view is already
        // added but isShow is still false.
        if (isShow || mParent.parent != null)
            return
        if (listener != null) {
            listener!!.change(true)
        }
        hideSystemKeyboard(mActivity, mET)
        val flp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        flp.gravity = Gravity.BOTTOM
        mContentView.addView(mParent, flp)
        // mParent.height is zero until a layout pass has run, so the flag and the resize wait for
        // this delayed block rather than following addView directly.
        delay(150L) {
            isShow = true

            moveEditShow(mActivity)
        }
    }



    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        if (!isShow)
            return

        if (listener != null)
            listener!!.change(false)

        moveEditHide(mActivity)

        mContentView.removeView(mParent)

        isShow = false
    }

    private fun moveEditShow(activity: Context) {
        val contentHeight = computeUsableHeight(activity)
        // For example, a usable height of 1920 and a keyboard height of 600 give the content child
        // 1320.
        frameLayoutParams.height = contentHeight - mParent.height
        mChildOfContent.requestLayout()
    }

    private fun moveEditHide(activity: Context) {
        val contentHeight = computeUsableHeight(activity)
        frameLayoutParams.height = contentHeight
        mChildOfContent.requestLayout()
    }

    private fun computeUsableHeight(activity: Context): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        // Visible frame height plus the status bar height; a frame from top 63 to bottom 1920 with
        // a 63 status bar gives 1920.
        return r.bottom - r.top + SoftInputBugFixedUtil.getStatusHeight(activity)
    }

    private fun hideSystemKeyboard(context: Context, v: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Returning true from onClick keeps the keyboard open; false lets the done button hide it.
     */
    interface onSureClicklistener{
        fun onClick(v:EditText):Boolean
    }

}
