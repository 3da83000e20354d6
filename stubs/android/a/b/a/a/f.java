// Stand-in for the MNN inference engine's Java wrapper (obfuscated as a.b.a.a in the VIN OCR
// engine; the engine and its native library can't be had): the net, its session and tensors only
// hold the native handles that MNNNetNative gives out.
package a.b.a.a;

public class f {
    public long a_5;

    public f(long netPtr) {
        a_5 = netPtr;
    }

    /**
     * Checks the net has not been released.
     */
    public void a() {
        if (a_5 == 0L) {
            throw new IllegalStateException("MNNNetInstance native pointer is null");
        }
    }

    public b b(long sessionPtr) {
        return new b(sessionPtr);
    }

    /**
     * Session config: forward type, thread count, tensors to keep and output tensors.
     */
    public static class a_2 {
        public int a_5;
        public int b = 4;
        public String[] c;
        public String[] d;
    }

    public class b {
        public long a;

        b(long sessionPtr) {
            a = sessionPtr;
        }

        public a_2 a_2(long tensorPtr) {
            return new a_2(tensorPtr);
        }

        public class a_2 {
            public long b;
            public float[] a;

            a_2(long tensorPtr) {
                b = tensorPtr;
            }
        }
    }
}
