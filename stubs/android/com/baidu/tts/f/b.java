// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.f;

/** An audio encoding, as its number. */
public final class b {
    public final int code;

    private b(int code) {
        this.code = code;
    }

    /** A non-numeric value throws NumberFormatException. */
    public static b a(String value) {
        return new b(Integer.parseInt(value));
    }
}
