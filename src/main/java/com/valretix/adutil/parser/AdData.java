package com.valretix.adutil.parser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A DSP ad as the server sends it: its string fields by name.
 */
public class AdData {

    private Map<String, String> mValues = new HashMap<>();

    public void decode(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof String) {
                mValues.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getValues() {
        return mValues;
    }
}
