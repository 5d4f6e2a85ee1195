package com.valretix.adutil.network;

/**
 * What a report of the SDK's own ad exchange carries beside the common fields.
 */
public class AdxReportHelper {

    private static final String ADX_DSP_ID = "ValretixAdx";

    public static ReportHelper.Builder addExtraInfo(int blockType, ReportHelper.Builder builder) {
        return builder.setDspId(ADX_DSP_ID);
    }
}
