package com.valretix.ads.checker.view.info;

import android.content.Context;

import com.valretix.common.utils.PackageUtil;
import com.valretix.core.ClientProperties;

/**
 * The app's own info: its name, package and app key, and the config id.
 */
public class AppInfoView extends BaseInfoView {

    private Context mContext;

    public AppInfoView(Context context) {
        super(context);
        mContext = context;
        setConfigId("");
    }

    public void setConfigId(String configId) {
        mTextView.setText("应用: " + PackageUtil.getAppName(mContext)
                + "\n包名: " + mContext.getPackageName()
                + "\nAppKey: " + ClientProperties.sAppKey
                + "\n配置ID: " + configId);
    }
}
