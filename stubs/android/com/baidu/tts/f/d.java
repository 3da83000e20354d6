// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.f;

/** Text encodings: the charset name and its number in the protocol. */
public enum d {
    GB18030("GB18030"), BIG5("BIG5"), UTF8("UTF-8");

    private final String charset;

    d(String charset) {
        this.charset = charset;
    }

    public String a() {
        return charset;
    }

    public String b() {
        return String.valueOf(ordinal());
    }

    /** The encoding with the given number or charset name; UTF8 for anything else. */
    public static d a(String value) {
        for (d e : values()) if (e.b().equals(value) || e.charset.equalsIgnoreCase(value)) return e;
        return UTF8;
    }
}
