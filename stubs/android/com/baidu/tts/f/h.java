// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.f;

/** Languages. */
public enum h {
    ZH;

    public String a() {
        return name();
    }
}
