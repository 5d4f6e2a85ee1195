package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * The config's global part. It is valid for validPeriod seconds from the moment it is parsed.
 */
public class GlobalConfig {

    private long mValidPeriod;
    private long mParseTime;

    public GlobalConfig(JSONObject json) {
        mValidPeriod = json.optLong("validPeriod");
        mParseTime = System.currentTimeMillis();
    }

    public boolean isTimeout() {
        return System.currentTimeMillis() - mParseTime > mValidPeriod * 1000;
    }
}
