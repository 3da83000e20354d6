/*
 * Keys for storing the fetched city and brand option lists and their version.
 */
@file:JvmName("SDKAddLogicKt")

package com.ralrevel.common_eval_sdk.packages.add

const val DATA_VER_KEY = "data_ver"

const val DATA_CITYS = "data_citys"
const val DATA_BRANDS = "data_brands"
const val DATA_CV_BRANDS = "data_cv_brands"
