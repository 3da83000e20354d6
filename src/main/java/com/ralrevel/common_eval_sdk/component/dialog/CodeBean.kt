package com.ralrevel.common_eval_sdk.component.dialog

import java.io.Serializable

/**
 * A choice in the SDK's pickers: the code sent to the server and the name shown.
 */
open class CodeBean(@JvmField var code: String = "", @JvmField var name: String? = null) : Serializable {

    fun setCode(code: String) {
        this.code = code
    }

    fun setName(name: String?) {
        this.name = name
    }
}
