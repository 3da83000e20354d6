/*
 * Wires form fields to single-choice dictionary pickers. Both public functions pass a fixed
 * dictionary key and title to initSelect, which first binds a picker from the JSON string cached
 * under "dict-<key>". It then posts a request for that dictionary code and, on success, stores the
 * returned data under the same key and binds again. Both public functions use the grid dialog.
 */
package com.ralrevel.common_eval_sdk.help

import android.app.Activity
import android.view.View
import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.component.dialog.CodeBean
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleDialog
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleGridDialog
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.WindowUtil
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.putString
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView

object FormSelectHelp {
    fun initColorForm(
        context: Activity,
        form: CommonEvalSdkFormView,
        click: (View) -> Unit,
        onSelected: (CodeBean) -> Unit,
    ) {
        // Passes isGrid as true, so the color field opens the grid dialog.
        initSelect(context, "color", "车身颜色", form, true, click, onSelected)
    }

    fun initServiceForm(
        context: Activity,
        form: CommonEvalSdkFormView,
        click: (View) -> Unit,
        onSelected: (CodeBean) -> Unit
    ) {
        initSelect(context, "kdj_use_type", "使用性质", form, true, click, onSelected)
    }

    private fun initSelect(
        context: Activity,
        key: String,
        title: String,
        form: CommonEvalSdkFormView,
        isGrid: Boolean,
        click: (View) -> Unit,
        onSelected: (CodeBean) -> Unit,
    ) {
        // Binds the picker from the cached dictionary; called again after the cache is refreshed.
        fun update() {
            // If toJSONObject yields null, nothing is bound and the form gets no click listener
            // from this call.
            JsonUtil.toJSONObject(getString(context, "dict-$key"))?.let { obj ->
                val list = arrayListOf<CodeBean>()
                // The cached object must hold an array under the same name as the dictionary code;
                // each element's value and label become one CodeBean.
                obj.optJSONArray(key).forEach {
                    list.add(CodeBean(it.optString("value"), it.optString("label")))
                }
                // Both public callers pass true, so the list dialog with setSelect(true) is
                // reached only if a caller passes false.
                when (isGrid) {
                    true -> SelectSingleGridDialog(context, list).setTitle(title).apply {
                        // Each run of update builds a new dialog and replaces the form's click
                        // listener, so after a refresh a tap shows the newer list.
                        form.setOnClickListener {
                            click(it)
                            WindowUtil.hideSoft(context)
                            show(object : SelectSingleGridDialog.SelectCallback {
                                override fun onSelect(pos: Int, bean: CodeBean) {
                                    // The chosen bean's name is written into the form before the
                                    // caller's onSelected runs.
                                    form.text = bean.name
                                    onSelected(bean)
                                }
                            })
                        }
                    }
                    false -> SelectSingleDialog(context, list).setTitle(title).apply {
                        setSelect(true)
                        form.setOnClickListener {
                            click(it)
                            WindowUtil.hideSoft(context)
                            show(object : SelectSingleDialog.SelectCallback {
                                override fun onSelect(pos: Int, bean: CodeBean) {
                                    form.text = bean.name
                                    onSelected(bean)
                                }
                            })
                        }
                    }
                }
            }
        }
        // Binding from the cache first lets the field work before the request answers, and still
        // work if it fails.
        update()
        HttpUtil.Builder("/liyu-sdk/dict/getPageUseDict")
            .target(KDJHttpTarget)
            .params("access_token", Constants.accessToken?.accessToken)
            .params("codes", key)
            .failure {_,msg,_->
                context.toast(msg)
            }
            .success {
                val model = BaseModel(it)
                // Only a response that isSuccess accepts overwrites the cache and rebinds.
                if (model.isSuccess(context)) {
                    putString(context, "dict-$key", model.data)
                    update()
                }
            }.post()
    }
}
