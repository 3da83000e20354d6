/*
 * Mutable state for one image slot: either a plus-button flag or an image's id, URLs and code.
 */
package com.ly.liyu.view.item1_home.h12_finance.post

class FinancePostImageBean(
        var isAdd: Boolean = true,//是否显示加号
        var id: String = "",
        var url: String = "",
        var returnUrl: String = "",
        var urlCode: String = ""
)
