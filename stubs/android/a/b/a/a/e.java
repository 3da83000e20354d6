// Stand-in for the MNN wrapper's wrap mode of image conversion (see f.java).
package a.b.a.a;

public enum e {
    ZERO(1);

    public final int a;

    e(int a) {
        this.a = a;
    }
}
