// Stand-in for the vendor UI-support library: collects system-UI visibility flags and applies
// them to the view; the vendor-only features (translucent background, rounded corners) are
// reported as unsupported.
package com.velnenor.ui.support;

import android.view.View;

public class SystemUiVisibilityWrapper {

    private final View mView;
    private int mSet;
    private int mCleared;

    private SystemUiVisibilityWrapper(View view) {
        mView = view;
    }

    public static SystemUiVisibilityWrapper newInstance(View view) {
        return new SystemUiVisibilityWrapper(view);
    }

    public SystemUiVisibilityWrapper setVisibilityFlag(int flag, boolean value) {
        if (value) {
            mSet |= flag;
            mCleared &= ~flag;
        } else {
            mCleared |= flag;
            mSet &= ~flag;
        }
        return this;
    }

    public boolean supportsTranslucentBackground() {
        return false;
    }

    public boolean supportsTranslucentBackgroundOpacity(int opacity) {
        return false;
    }

    public SystemUiVisibilityWrapper setTranslucentBackground(boolean translucent) {
        return this;
    }

    public SystemUiVisibilityWrapper setTranslucentBackgroundOpacity(int opacity) {
        return this;
    }

    public boolean supportsRoundedCorners() {
        return false;
    }

    public SystemUiVisibilityWrapper setRoundedCorners(boolean rounded) {
        return this;
    }

    public void apply() {
        mView.setSystemUiVisibility((mView.getSystemUiVisibility() | mSet) & ~mCleared);
    }
}
