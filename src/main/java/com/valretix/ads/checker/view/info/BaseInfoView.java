/*
 * Each pane owns a single black-text TextView made in its constructor; subclasses write into
 * mTextView, and getView exposes it for a parent layout.
 */
package com.valretix.ads.checker.view.info;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A pane of the checker window: one text view.
 */
public abstract class BaseInfoView {

    protected TextView mTextView;

    BaseInfoView(Context context) {
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.BLACK);
    }

    public View getView() {
        return mTextView;
    }

    /**
     * Returns the pane so calls can chain.
     */
    public BaseInfoView setLayoutParams(ViewGroup.LayoutParams params) {
        mTextView.setLayoutParams(params);
        return this;
    }
}
