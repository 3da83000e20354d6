/*
 * Holds either one car brand read from JSON, or, through the String constructor, a bare index
 * letter row marked by isChar.
 */
package com.ly.liyu.view.pub.selectcar

import com.fennetra.json.Json

class CarBrandBean{
    var id = ""
    var name = ""
    var logo = ""
    var char = ""
        private set
    var isChar = false
    constructor(json: Json){
        id = json.optString("id")
        name = json.optString("name")
        char=json.optString("initial")
        logo=json.optString("imageFileName")
    }
    constructor(c:String){
        isChar=true
        this.char=c
    }
}
