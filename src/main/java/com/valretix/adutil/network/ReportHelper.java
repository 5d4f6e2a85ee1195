/*
 * Assembles report fields in a Builder and sends them through HttpHelper.request on a new thread.
 * reportBanner and reportSplash stamp the ad type first, and postReport adds the app key. Failures
 * are only logged: nothing retries and no caller hears of them.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts report events as JSON to the server's /report.
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_" + ReportHelper.class.getSimpleName();

    private static ReportHelper sInstance;

    public static synchronized ReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportHelper();
        }
        return sInstance;
    }

    /**
     * Ad type 7: banner.
     */
    public void reportBanner(Builder builder) {
        postReport(builder.setAdType(7));
    }

    /**
     * Ad type 4: splash.
     */
    public void reportSplash(Builder builder) {
        postReport(builder.setAdType(4));
    }

    /**
     * Sends the report on a background thread. Without a server url the report is skipped.
     */
    public void postReport(Builder builder) {
        final String serverUrl = ClientProperties.sServerUrl;
        // Checked before the app key is added, so a skipped report leaves the builder as it was.
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtil.d(TAG, "No server url, report skipped");
            return;
        }
        // The body text is taken here on the caller's thread, so later builder changes don't reach
        // this report. The app key replaces any earlier appKey field.
        final String body = builder.put("appKey", ClientProperties.sAppKey).mReport.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-null body makes this a POST; the reply body is ignored.
                    HttpHelper.request(serverUrl + "/report", body);
                } catch (IOException e) {
                    LogUtil.w(TAG, "Report failed: " + e.getMessage());
                }
            }
        }).start();
    }

    public static class Builder {

        /**
         * There is one object per builder, so posting the same builder again resends every field
         * set so far.
         */
        private JSONObject mReport = new JSONObject();

        public Builder setEventType(String eventType) {
            return put("eventType", eventType);
        }

        public Builder setBlockId(String blockId) {
            return put("blockId", blockId);
        }

        public Builder setDspId(String dspId) {
            return put("dspId", dspId);
        }

        public Builder setDspVersion(String dspVersion) {
            return put("dspVersion", dspVersion);
        }

        public Builder setSspType(int sspType) {
            return put("sspType", sspType);
        }

        public Builder setAdType(int adType) {
            return put("adType", adType);
        }

        /**
         * A failed put is logged and skipped so the chain keeps going; as in org.json, a null
         * value removes the key.
         */
        private Builder put(String key, Object value) {
            try {
                mReport.put(key, value);
            } catch (JSONException e) {
                LogUtil.w(TAG, "Can't put " + key + ": " + e.getMessage());
            }
            return this;
        }
    }
}
