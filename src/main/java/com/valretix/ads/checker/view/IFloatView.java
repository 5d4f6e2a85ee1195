/*
 * Base of the floating windows: the three lifecycle methods only log a debug line with the
 * concrete class name. Subclasses answer whether they are showing and whether they run their own
 * lifecycle.
 */
package com.valretix.ads.checker.view;

import com.valretix.common.utils.LogUtil;

/**
 * A floating window's life: shown, hidden, dismissed. Subclasses call super.
 */
public abstract class IFloatView {

    private static final String TAG = "ValretixAds_" + IFloatView.class.getSimpleName();

    public void onShow() {
        LogUtil.d(TAG, getClass().getSimpleName() + " show");
    }

    public void onHide() {
        LogUtil.d(TAG, getClass().getSimpleName() + " hide");
    }

    public void onDismiss() {
        LogUtil.d(TAG, getClass().getSimpleName() + " dismiss");
    }

    public abstract boolean isShowing();

    public abstract boolean isControlLifeBySelf();
}
