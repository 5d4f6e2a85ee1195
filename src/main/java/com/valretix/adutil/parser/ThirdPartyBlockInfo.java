/*
 * Parses one thirdBlockList entry: our block id plus two lists built by HttpHelper.parseList.
 * Normal configs carry a rate and Prior configs carry an index, each with a show count. Missing
 * scalar fields fall back to org.json defaults.
 */
package com.valretix.adutil.parser;

import com.valretix.adutil.network.HttpHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * The third-party blocks behind one of our blocks: the Normal configs chosen by rate and the Prior
 * configs chosen by index.
 */
public class ThirdPartyBlockInfo {

    private String blockId;
    private List<BlockConfig> configs;
    private List<PriorBlockConfig> priorConfig;

    public ThirdPartyBlockInfo(JSONObject json) {
        blockId = json.optString("blockId");
        // Either list is null when its array is missing and empty when the array is empty, and
        // non-object entries are dropped. The prior list comes from the key prioritConfig.
        configs = HttpHelper.parseList(json.optJSONArray("configs"), BlockConfig::new);
        priorConfig = HttpHelper.parseList(json.optJSONArray("prioritConfig"), PriorBlockConfig::new);
    }

    public String getBlockId() {
        return blockId;
    }

    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public List<PriorBlockConfig> getPriorConfig() {
        return priorConfig;
    }

    public static class BlockConfig {
        private String thirdPartyName;
        private String thirdBlockId;
        private double rate;
        private int showNumber;

        public BlockConfig(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName");
            thirdBlockId = json.optString("thirdBlockId");
            // optDouble gives NaN for a missing or non-numeric rate, and optInt gives 0 for a
            // missing showNumber.
            rate = json.optDouble("rate");
            showNumber = json.optInt("showNumber");
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public double getRate() {
            return rate;
        }

        public int getShowNumber() {
            return showNumber;
        }
    }

    public static class PriorBlockConfig {
        private String thirdPartyName;
        private String thirdPartyBlockId;
        private int index;
        private int showNumber;

        public PriorBlockConfig(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName");
            // Reads the key thirdPartyBlockId, while BlockConfig reads thirdBlockId, so the two
            // entry kinds name their block fields differently.
            thirdPartyBlockId = json.optString("thirdPartyBlockId");
            // A missing index becomes 0.
            index = json.optInt("index");
            showNumber = json.optInt("showNumber");
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getIndex() {
            return index;
        }

        public int getShowNumber() {
            return showNumber;
        }
    }
}
