/*
 * Base fragment that inflates the layout from getLayout, then in onViewCreated builds toast and
 * progress helpers, calls the subclass's onCreated and registers with EventBus. It unregisters in
 * onDestroy.
 */
package com.fennetra.baselibrary.kot.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ly.baselibrary.ui.AppProgress
import com.ly.baselibrary.ui.AppToast
import com.fennetra.ext.java.safe

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), IBaseView {

    protected lateinit var inflater: LayoutInflater
    lateinit var mToast: AppToast
    lateinit var mProgress: AppProgress
    override val toast: AppToast
        get() = mToast
    override val progress: AppProgress
        get() = mProgress
    /**
     * Throws when the fragment is not attached, because activity is then null.
     */
    override val root: Activity
        get() = activity!!
    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onCreateView, so toast and progress throw until the view
        // exists; onCreated runs after both are set.
        mToast = AppToast(activity)
        mProgress = AppProgress(activity)
        onCreated(savedInstanceState)
        safe { EventBus.getDefault().register(this) }
    }

    abstract fun onCreated(savedInstanceState: Bundle?)

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
