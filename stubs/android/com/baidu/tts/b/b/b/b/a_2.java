// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.b.b.b.b;

/** The player's notification setting. */
public class a_2 {
    public String notificationsPerSecond;

    public void a(String v) {
        notificationsPerSecond = v;
    }
}
