// Stand-in for the MNN wrapper's forward type (see f.java).
package a.b.a.a;

public enum a_2 {
    FORWARD_CPU(0);

    public final int a;

    a_2(int a) {
        this.a = a;
    }
}
