// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.b.a.b.e;

import java.util.HashMap;
import java.util.Map;

/** The offline engine's settings, kept by name. */
public class b {
    public final Map<String, Object> settings = new HashMap<>();

    public void b(String v) { settings.put("sampleRate", v); }
    public void d(String v) { settings.put("textDatPath", v); }
    public void e(String v) { settings.put("speechDatPath", v); }
    public void f(String v) { settings.put("licenseFilePath", v); }
    public void g(String v) { settings.put("appCode", v); }
    public void h(String v) { settings.put("spec", v); }
    public void n(String v) { settings.put("language", v); }

    /** Sets the custom synthesis; 0 is success. */
    public int c(String v) {
        settings.put("customSynth", v);
        return 0;
    }

    /** Sets the vocoder optimization; 0 is success. */
    public int a(String v) {
        settings.put("vocoderOptimization", v);
        return 0;
    }
}
