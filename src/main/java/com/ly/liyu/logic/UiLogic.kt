/*
 * Maps short image codes to Chinese display labels and defines three integer type constants.
 */
package com.ly.liyu.logic

const val TYPE_1 = 1
const val TYPE_2 = 2
const val TYPE_3 = 3

/**
 * Several codes share a label, e.g. "qt" and "WGDCL"; any unmatched code yields an empty string.
 */
fun getImageName(s:String):String{
    return when(s){
        "rlzmz"->"人脸正面照"
        "sfzzm"->"身份证正面"
        "sfzfm"->"身份证反面"
        "rlzmzp"->"人脸正面照片"
        "sfzzfm"->"身份证正反面"
        "sqshsfzzp"->"授权书和身份证照片"
        "zxsqs"->"征信授权书"
        "sczxsqshsfzzp"->"手持征信和身份证照片"
        "sjcxsqs"->"数据查询授权书"
        "qzzp"->"签字照片"
        "WGDCL", "qt" -> "其他"
        "zxsqszp", "sqqzzp"->"授权签字照片"
        else ->""
    }
}
