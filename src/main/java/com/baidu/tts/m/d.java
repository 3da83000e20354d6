package com.baidu.tts.m;

public class d<T> extends com.baidu.tts.n.a_2<T> {

    /**
     * The three string settings below start at "5" until p, q or r replace them.
     */
    private String a = "5";

    private String b_4 = "5";

    private String c_3 = "5";

    private String d_3 = com.baidu.tts.f.h.ZH.a();

    private com.baidu.tts.f.d e = com.baidu.tts.f.d.UTF8;

    private String f = "0";

    public String w() {
        return e.a();
    }

    public String x() {
        return e.b();
    }

    /**
     * encode must not be null, because w() and x() call methods on it.
     */
    public void a(com.baidu.tts.f.d encode) {
        this.e = encode;
    }

    public String y() {
        return d_3;
    }

    public void n(String language) {
        this.d_3 = language;
    }

    public void o(String value) {
        this.f = value;
    }

    public String z() {
        return f;
    }
    
    /**
     * A null value or one beyond the long range, such as "9223372036854775808", also gives 0; "12"
     * gives 12.
     */
    public long A() {
        long ret = 0L;
        try {
            ret = Long.parseLong(f);
        } catch (Exception e) {
            // a non-numeric value falls back to 0
        }
        return ret;

    }

    public String B() {
        return a;
    }

    public void p(String value) {
        this.a = value;
    }

    public String C() {
        return b_4;
    }

    public void q(String value) {
        this.b_4 = value;
    }

    public String D() {
        return c_3;
    }

    public void r(String value) {
        this.c_3 = value;
    }
}
