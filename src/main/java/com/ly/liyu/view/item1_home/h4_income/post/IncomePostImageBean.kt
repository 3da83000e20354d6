/*
 * Holds one image entry: an isAdd flag, its id and its url.
 */
package com.ly.liyu.view.item1_home.h4_income.post

class IncomePostImageBean(var isAdd: Boolean = true, var id:String = "", var url: String = "")
