/*
 * Matches a free-text city name against the city list in the activity's "data_citys" string and
 * saves the result under LOCATION_KEY. Names go into a SameEngine in list order, so the engine's
 * chosen index points at the matching bean.
 */
package com.ralrevel.common_eval_sdk.component.select_city

import android.app.Activity
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.SameEngine
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.putString
import org.json.JSONObject

object CityGetter {
    const val LOCATION_KEY = "select_city_location"
    const val HISTORY_KEY = "select_city_histories"

    @JvmStatic
    fun get(activity: Activity, city: String): SelectCityBean? {
        val engine = SameEngine(city)
        val data = JsonUtil.toJSONObject(activity.getString("data_citys"))
        val provCities = data.optJSONArray("list")
        val cities = ArrayList<SelectCityBean>()
        provCities.forEach {
            val citys = it.optJSONArray("cities")
            citys.forEach {
                val bean = SelectCityBean(it)
                cities.add(bean)
                // Names must be added in the same order as the beans, so that engine index i
                // refers to cities[i].
                engine.add(bean.name)
            }
        }
        return engine.sameBean.let {
            // Accept the closest city name only above the similarity threshold
            if (it.sameRate > 34) {
                activity.putString(LOCATION_KEY, cities[it.i].json.toString())
                cities[it.i]
            } else {
                // On a miss, the raw input is saved as {"city_name": city} and null is returned.
                activity.putString(LOCATION_KEY, JSONObject().put("city_name", city).toString())
                null
            }
        }
    }
}
