package com.valretix.adutil.parser;

/**
 * A native ad bean as the host app hands it to a native platform's show, click and unbindView.
 */
public class NativeAdBeanPro {
}
