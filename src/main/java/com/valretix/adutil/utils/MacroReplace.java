package com.valretix.adutil.utils;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.core.ClientProperties;

import java.util.Map;

/**
 * Fills the macros of a DSP ad's values with this app's own values.
 */
public class MacroReplace {

    public static void replaceMacro(Context context, AdData adData) {
        for (Map.Entry<String, String> entry : adData.getValues().entrySet()) {
            entry.setValue(entry.getValue()
                    .replace("__PACKAGE__", context.getPackageName())
                    .replace("__APP_KEY__", ClientProperties.sAppKey));
        }
    }
}
