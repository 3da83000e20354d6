// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.m;

/** The synthesis settings: the online and offline engines' parts and the common values. */
public class b {
    private final com.baidu.tts.b.a.b.f.b online = new com.baidu.tts.b.a.b.f.b();
    private final com.baidu.tts.b.a.b.e.b offline = new com.baidu.tts.b.a.b.e.b();
    public String speed, volume, pitch, openXml;
    public com.baidu.tts.f.j mixMode = com.baidu.tts.f.j.DEFAULT;

    public com.baidu.tts.b.a.b.f.b a() { return online; }
    public com.baidu.tts.b.a.b.e.b b() { return offline; }
    public void a(String v) { speed = v; }
    public void b(String v) { volume = v; }
    public void c(String v) { pitch = v; }
    public void a(com.baidu.tts.f.j v) { mixMode = v; }

    /** Sets whether the text is XML; 0 is success. */
    public int d(String v) {
        openXml = v;
        return 0;
    }
}
