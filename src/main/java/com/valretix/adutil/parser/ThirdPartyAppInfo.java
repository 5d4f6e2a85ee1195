/*
 * Holds one platform's name, app key and app secret as read from a thirdPartyAppInfo entry of the
 * aggregation config.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * A third-party platform's app key and secret for this app.
 */
public class ThirdPartyAppInfo {

    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    /**
     * optString yields an empty string for a missing field, so no getter returns null.
     */
    public ThirdPartyAppInfo(JSONObject json) {
        thirdPartyName = json.optString("thirdPartyName");
        thirdPartyAppkey = json.optString("thirdPartyAppkey");
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret");
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }
}
