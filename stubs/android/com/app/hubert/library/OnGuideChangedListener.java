// Stand-in for NewbieGuide's listener (see NewbieGuide.java).
package com.app.hubert.library;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
