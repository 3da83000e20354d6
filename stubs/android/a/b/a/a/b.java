// Stand-in for the MNN wrapper's image conversion config (see f.java): mean, normal, source and
// destination formats, filter and wrap.
package a.b.a.a;

public class b {
    public float[] a_5 = {0f, 0f, 0f, 0f};
    public float[] b = {1f, 1f, 1f, 1f};
    public d c_3 = d.RGBA;
    public d d_3 = d.RGBA;
    public e e_3 = e.ZERO;
    public e f = e.ZERO;
}
