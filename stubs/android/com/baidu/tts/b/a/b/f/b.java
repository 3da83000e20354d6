// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.b.a.b.f;

import java.util.HashMap;
import java.util.Map;

/** The online engine's settings, kept by name. */
public class b {
    public final Map<String, Object> settings = new HashMap<>();

    public void m(String v) { settings.put("url", v); }
    public void d(String v) { settings.put("apiKey", v); }
    public void e(String v) { settings.put("secretKey", v); }
    public void f(String v) { settings.put("productId", v); }
    public void g(String v) { settings.put("key", v); }
    public void h(String v) { settings.put("speaker", v); }
    public void i(String v) { settings.put("style", v); }
    public void j(String v) { settings.put("background", v); }
    public void k(String v) { settings.put("territory", v); }
    public void l(String v) { settings.put("punctuation", v); }
    public void n(String v) { settings.put("language", v); }
    public void c(String v) { settings.put("proxyHost", v); }
    public void b(String v) { settings.put("protocol", v); }
    public void a(String v) { settings.put("enableDns", v); }
    public void a(int port) { settings.put("proxyPort", port); }
    public void a(com.baidu.tts.f.c v) { settings.put("bitrate", v.code); }
    public void a(com.baidu.tts.f.d v) { settings.put("textEncode", v); }

    /** Sets the audio encoding; 0 is success. */
    public int a(com.baidu.tts.f.b v) {
        settings.put("audioEncode", v.code);
        return 0;
    }
}
