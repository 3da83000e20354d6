/*
 * Holds string keys for refresh notifications; whoever sends an event and whoever listens for it
 * must use the same constant, so changing a value here changes which receivers react to it.
 */
package com.ly.liyu.buskeys

//投放消息band key
const val REFRESH_INCOME = "refresh_income"
//提现消息band key
const val REFRESH_WITHDRAW = "refresh_withdraw"
//收益
const val REFRESH_FINANCE = "refresh_finance"
const val REFRESH_MESSAGE = "refresh_message"
//声像签
const val REFRESH_VIDEO_SIGN = "refresh_video_sign"
//通知刷新用户
const val REFRESH_CUSTOMER = "refresh_customer"
//通知刷新电子面单
const val REFRESH_EPD = "refresh_epd"
const val REFRESH_FOUND = "refresh_found"
const val REFRESH_INCOME_COUNT = "refresh_income_count"
const val REFRESH_WITHDRAW_COUNT = "refresh_withdraw_count"
const val REFRESH_VISIT_COUNT = "refresh_visit_count"
const val REFRESH_FINANCE_COUNT = "refresh_income_count"
const val REFRESH_FINANCE_RECORD = "refresh_finance_record"
const val REFRESH_VISIT = "refresh_visit"
const val REFRESH_BIGDATA = "refresh_bigdata"
