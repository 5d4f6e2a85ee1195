/*
 * Writes one line per check list entry, telling whether the mapped class name loads through the
 * context's class loader. The string form is parsed first; if it isn't a JSON object, the pane
 * shows the parse error instead.
 */
package com.valretix.ads.checker.view.info;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 接入验证: one line per platform, saying whether its class is present.
 */
public class CheckView extends BaseInfoView {

    public CheckView(Context context) {
        super(context);
    }

    public void checkPackage(Context context, JSONObject checkList) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> names = checkList.keys();
        while (names.hasNext()) {
            String name = names.next();
            // optString turns a non-string value, such as a number, into its text.
            String className = checkList.optString(name);
            boolean present;
            try {
                // Only ClassNotFoundException marks a platform absent; loadClass does not
                // initialize the class.
                context.getClassLoader().loadClass(className);
                present = true;
            } catch (ClassNotFoundException e) {
                present = false;
            }
            sb.append(name).append(present ? " 已接入 " : " 未接入 ").append(className).append('\n');
        }
        mTextView.setText(sb.toString());
    }

    public void checkPackage(Context context, String checkList) {
        try {
            checkPackage(context, new JSONObject(checkList));
        } catch (JSONException e) {
            mTextView.setText("检查列表不是有效的 JSON: " + e.getMessage());
        }
    }
}
