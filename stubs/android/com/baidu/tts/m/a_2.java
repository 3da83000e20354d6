// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.m;

/** The player settings. */
public class a_2 {
    private final com.baidu.tts.b.b.b.b.a_2 notifications = new com.baidu.tts.b.b.b.b.a_2();
    public int streamType;

    public com.baidu.tts.b.b.b.b.a_2 a() { return notifications; }
    public void a(int v) { streamType = v; }
}
