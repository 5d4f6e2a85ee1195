/*
 * Appends each bean as one "time text" line; a bean whose time was never set prints null as its
 * time.
 */
package com.valretix.ads.checker.view.info;

import android.content.Context;

import com.valretix.ads.checker.bean.LogBean;

/**
 * 调用详情: the call log, newest last.
 */
public class LogView extends BaseInfoView {

    public LogView(Context context) {
        super(context);
    }

    public void addLog(LogBean logBean) {
        mTextView.append(logBean.getTime() + " " + logBean.getText() + "\n");
    }
}
