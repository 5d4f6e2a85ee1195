package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * One of our blocks and its daily impression limit, 0 for none.
 */
public class AppBlockInfo {

    private String blockId;
    private int impressionLimit;

    public AppBlockInfo(JSONObject json) {
        blockId = json.optString("blockId");
        impressionLimit = json.optInt("impressionLimit");
    }

    public String getBlockId() {
        return blockId;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }
}
