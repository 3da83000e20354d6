/*
 * Keeps named values in SharedManager and exposes them as properties of one object, with no copy
 * held in memory. Each getter reads SharedManager under a key string equal to the property's name,
 * and each setter writes back under that same key, so the next get returns what was last put.
 * String properties use getString/putString, and the two time-like values use getLong/putLong.
 * Some getters pass a default text for keys not yet written, while the rest rely on
 * SharedManager's own fallback.
 */
package com.ly.baselibrary.model

import com.ly.baselibrary.actor.SharedManager

/**
 * As a Kotlin object there is a single shared instance, so two writes to the same key leave
 * whichever put ran last.
 */
object CacheModel {

    /**
     * Every property whose name ends in Count defaults to "{}", so a read before any write yields
     * that empty-object text instead of SharedManager's fallback. Changing a key string here
     * leaves data already stored under the old key unread.
     */
    var homeCount: String
        get() = SharedManager.getString("homeCount", "{}")
        set(s) = SharedManager.putString("homeCount", s)

    var orderCount: String
        get() = SharedManager.getString("orderCount", "{}")
        set(s) = SharedManager.putString("orderCount", s)


    // 通用数据缓存
    var provinces: String
        get() = SharedManager.getString("provinces")
        set(s) = SharedManager.putString("provinces", s)

    /**
     * carBrands, allRegions and toolsData default to "[]" instead, giving callers an empty-array
     * text on first read.
     */
    var carBrands: String
        get() = SharedManager.getString("carBrands", "[]")
        set(s) = SharedManager.putString("carBrands", s)

    var allRegions: String
        get() = SharedManager.getString("allRegions", "[]")
        set(s) = SharedManager.putString("allRegions", s)

    var toolsData: String
        get() = SharedManager.getString("toolsData", "[]")
        set(s) = SharedManager.putString("toolsData", s)

    /**
     * Read with getLong and no default argument, so an unwritten key returns whatever
     * SharedManager's getLong falls back to.
     */
    var noticeMsgTime: Long
        get() = SharedManager.getLong("noticeMsgTime")
        set(s) = SharedManager.putLong("noticeMsgTime", s)

    /**
     * Like noticeMsgTime, this stores a plain Long, and nothing here fixes its unit or origin.
     */
    var lastNetError: Long
        get() = SharedManager.getLong("lastNetError")
        set(time) = SharedManager.putLong("lastNetError", time)


    /**
     * From here on the string properties pass no default to getString, so an unset key gives
     * SharedManager's fallback for getString.
     */
    var bigdataData: String
        get() = SharedManager.getString("bigdataData")
        set(s) = SharedManager.putString("bigdataData", s)

    var epdData: String
        get() = SharedManager.getString("epdData")
        set(s) = SharedManager.putString("epdData", s)

    var foundData: String
        get() = SharedManager.getString("foundData")
        set(s) = SharedManager.putString("foundData", s)

    var customerData: String
        get() = SharedManager.getString("customerData")
        set(s) = SharedManager.putString("customerData", s)


    var videoSignData: String
        get() = SharedManager.getString("videoSignData")
        set(s) = SharedManager.putString("videoSignData", s)

    /**
     * videoSignData and videoSignData0 are separate keys, so writing one leaves the other
     * untouched. The same holds for the numbered variants below, such as visitData5 and
     * visitData7.
     */
    var videoSignData0: String
        get() = SharedManager.getString("videoSignData0")
        set(s) = SharedManager.putString("videoSignData0", s)

    var visitCount: String
        get() = SharedManager.getString("visitCount", "{}")
        set(s) = SharedManager.putString("visitCount", s)

    var visitData: String
        get() = SharedManager.getString("visitData")
        set(s) = SharedManager.putString("visitData", s)

    var visitData5: String
        get() = SharedManager.getString("visitData5")
        set(s) = SharedManager.putString("visitData5", s)

    var visitData7: String
        get() = SharedManager.getString("visitData7")
        set(s) = SharedManager.putString("visitData7", s)

    var visitData6: String
        get() = SharedManager.getString("visitData6")
        set(s) = SharedManager.putString("visitData6", s)

    var visitData2: String
        get() = SharedManager.getString("visitData2")
        set(s) = SharedManager.putString("visitData2", s)

    var icbcData0: String
        get() = SharedManager.getString("icbcData0")
        set(s) = SharedManager.putString("icbcData0", s)

    var icbcData1: String
        get() = SharedManager.getString("icbcData1")
        set(s) = SharedManager.putString("icbcData1", s)

    /**
     * incomeCount follows the same "{}" default as the other Count properties, while its
     * incomeData siblings have none.
     */
    var incomeCount: String
        get() = SharedManager.getString("incomeCount", "{}")
        set(s) = SharedManager.putString("incomeCount", s)

    var incomeData: String
        get() = SharedManager.getString("incomeData")
        set(s) = SharedManager.putString("incomeData", s)

    var incomeData0: String
        get() = SharedManager.getString("incomeData0")
        set(s) = SharedManager.putString("incomeData0", s)


    var incomeData1: String
        get() = SharedManager.getString("incomeData1")
        set(s) = SharedManager.putString("incomeData1", s)

    var incomeData14: String
        get() = SharedManager.getString("incomeData14")
        set(s) = SharedManager.putString("incomeData14", s)


    var message2Data: String
        get() = SharedManager.getString("message2Data")
        set(s) = SharedManager.putString("message2Data", s)

    var message3Data: String
        get() = SharedManager.getString("message3Data")
        set(s) = SharedManager.putString("message3Data", s)

    var message4Data: String
        get() = SharedManager.getString("message4Data")
        set(s) = SharedManager.putString("message4Data", s)

    var message5Data: String
        get() = SharedManager.getString("message5Data")
        set(s) = SharedManager.putString("message5Data", s)

    var message6Data: String
        get() = SharedManager.getString("message6Data")
        set(s) = SharedManager.putString("message6Data", s)

    var message7Data: String
        get() = SharedManager.getString("message7Data")
        set(s) = SharedManager.putString("message7Data", s)


    /**
     * The finance group matches the income group key for key: a Count with "{}" plus Data, Data0,
     * Data1 and Data14 with no default.
     */
    var financeCount: String
        get() = SharedManager.getString("financeCount", "{}")
        set(s) = SharedManager.putString("financeCount", s)

    var financeData: String
        get() = SharedManager.getString("financeData")
        set(s) = SharedManager.putString("financeData", s)

    var financeData0: String
        get() = SharedManager.getString("financeData0")
        set(s) = SharedManager.putString("financeData0", s)

    var financeData1: String
        get() = SharedManager.getString("financeData1")
        set(s) = SharedManager.putString("financeData1", s)

    var financeData14: String
        get() = SharedManager.getString("financeData14")
        set(s) = SharedManager.putString("financeData14", s)


    /**
     * withdrawCount defaults to "{}" like the other Count keys.
     */
    var withdrawCount: String
        get() = SharedManager.getString("withdrawCount", "{}")
        set(s) = SharedManager.putString("withdrawCount", s)

    /**
     * A new property needs a key not used above, since a repeated key would make two properties
     * read and overwrite the same stored value.
     */
    var withdrawData: String
        get() = SharedManager.getString("withdrawData")
        set(s) = SharedManager.putString("withdrawData", s)

}
