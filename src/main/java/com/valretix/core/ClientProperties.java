package com.valretix.core;

import android.content.Context;

/**
 * Set by the host app before it uses the SDK.
 */
public class ClientProperties {

    public static Context sApplicationContext;

    public static String sAppKey;

    /**
     * Base URL of the config and report server, such as "http://host:port". There is no default:
     * while it is unset, config requests fail and reports are skipped.
     */
    public static String sServerUrl;
}
