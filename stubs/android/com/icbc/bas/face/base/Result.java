// Stand-in for the ICBC BAS face-liveness SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
package com.icbc.bas.face.base;

/** A captured face image, which the app accepts (success) or rejects (fail). */
public class Result {
    public interface Decision {
        void decided(Result result, boolean accepted);
    }

    private final String imagePath;
    private final Decision decision;

    public Result(String imagePath, Decision decision) {
        this.imagePath = imagePath;
        this.decision = decision;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void success() {
        decision.decided(this, true);
    }

    public void fail() {
        decision.decided(this, false);
    }
}
