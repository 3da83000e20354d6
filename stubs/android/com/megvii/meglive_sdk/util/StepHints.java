// Stand-in for the Megvii MegLive SDK's hint texts (a vendor binary, not served): only what the SDK
// fragment HintAnimationEndListener in src/main/java calls.
package com.megvii.meglive_sdk.util;

public final class StepHints {
    private static final String[] HINTS = {"请正对屏幕", "请保持不动", "请缓慢眨眼"};

    /** The hint of the given step. */
    public static String getHint(int step) {
        return HINTS[step];
    }
}
