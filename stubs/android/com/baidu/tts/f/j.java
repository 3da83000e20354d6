// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.f;

/** Mix modes of online and offline synthesis. */
public enum j {
    DEFAULT
}
