// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.f;

/** A bit rate, as its number. */
public final class c {
    public final int code;

    private c(int code) {
        this.code = code;
    }

    public static c a(String value) {
        return new c(Integer.parseInt(value));
    }
}
