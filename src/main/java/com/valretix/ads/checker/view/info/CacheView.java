/*
 * Keeps one line per platform id and rewrites the whole text on each status.
 */
package com.valretix.ads.checker.view.info;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.ads.checker.bean.CacheBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存检测: one row per platform with its latest status.
 */
public class CacheView extends BaseInfoView {

    private Map<String, String> mRows = new LinkedHashMap<>();

    public CacheView(Context context) {
        super(context);
    }

    public void refreshPlatformStatus(CacheBean cacheBean) {
        // The LinkedHashMap keeps first-seen order: statuses for ids a, b, then a again leave two
        // lines, with a's updated and still first.
        mRows.put(cacheBean.getId(), cacheBean.getPlatformName() + " [" + cacheBean.getId() + "] " + cacheBean.getStatus());
        mTextView.setText(TextUtils.join("\n", mRows.values()));
    }
}
