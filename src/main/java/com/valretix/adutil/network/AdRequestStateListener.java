/*
 * HttpHelper calls onRequestStart on the caller's thread, then success or failure on the main
 * thread.
 */
package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

public interface AdRequestStateListener {
    void onRequestStart();

    void onRequestSuccess(int blockType, Map<String, Object> map);

    void onRequestFailed(int blockType, ValretixAdsError error);
}
