/*
 * Result of an asynchronous request: success with any number of extra results, or failure with a
 * code and message.
 */
package com.valretix.core;

public interface RequestCallback {
    void onComplete(Object... extras);

    void onError(int errorCode, String errorMsg);
}
