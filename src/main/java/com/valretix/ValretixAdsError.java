/*
 * HttpHelper reports an I/O failure as CONFIG_ERROR and an unparsable reply as CONFIG_DATA_ERROR.
 */
package com.valretix;

public enum ValretixAdsError {
    INTERNAL_ERROR,
    CONFIG_DATA_ERROR,
    CONFIG_ERROR
}
