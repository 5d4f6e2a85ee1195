/*
 * Collects settings for the checker window and creates its four panes up front. build() then
 * passes itself to FloatInfoView's constructor and registers the result with CheckPlugin. The two
 * check list setters store their argument in separate fields, and neither parses it here.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;

import com.valretix.ads.checker.view.info.AppInfoView;
import com.valretix.ads.checker.view.info.CacheView;
import com.valretix.ads.checker.view.info.CheckView;
import com.valretix.ads.checker.view.info.LogView;
import com.valretix.adutil.utils.CheckPlugin;

import org.json.JSONObject;

/**
 * Builds the checker window. The check list maps platform names to the class that proves the
 * platform is integrated.
 */
public class FloatInfoBuilder {

    Context context;
    CheckView checkView;
    LogView logView;
    CacheView cacheView;
    AppInfoView appInfoView;
    int width = WindowManager.LayoutParams.MATCH_PARENT;
    int height = WindowManager.LayoutParams.WRAP_CONTENT;
    int backgroundColor = Color.WHITE;
    int textColor = Color.BLACK;
    float textSize = 14;
    JSONObject jsonObject;
    String jsonObjectString;

    /**
     * The panes exist before any setter runs, and AppInfoView's constructor already writes
     * ClientProperties.sAppKey into its text, so that field must be set first.
     */
    public FloatInfoBuilder(Context context) {
        this.context = context;
        checkView = new CheckView(context);
        logView = new LogView(context);
        cacheView = new CacheView(context);
        appInfoView = new AppInfoView(context);
    }

    public FloatInfoBuilder setCheckList(JSONObject checkList) {
        jsonObject = checkList;
        return this;
    }

    public FloatInfoBuilder setCheckList(String checkList) {
        jsonObjectString = checkList;
        return this;
    }

    /**
     * The window also becomes the one CheckPlugin reports the SDK's cache events to.
     */
    public FloatInfoView build() {
        FloatInfoView floatInfoView = new FloatInfoView(this);
        // CheckPlugin holds a single view, so building a second window redirects all later cache
        // events to it.
        CheckPlugin.get().setInfoView(floatInfoView);
        return floatInfoView;
    }
}
