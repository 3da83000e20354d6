// Stand-in for the Umeng push SDK (a push service that can't be had here): only the members this app calls.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title = "";
    public String text = "";
    public Map<String, String> extra = new HashMap<>();
}
