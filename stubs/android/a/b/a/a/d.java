// Stand-in for the MNN wrapper's image formats (see f.java).
package a.b.a.a;

public enum d {
    RGBA(0), RGB(1), GRAY(10);

    public final int a;

    d(int a) {
        this.a = a;
    }
}
