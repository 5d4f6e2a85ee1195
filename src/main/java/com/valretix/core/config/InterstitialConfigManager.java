/*
 * Config holder for the interstitial block type; it adds nothing to ConfigProcessor.
 */
package com.valretix.core.config;

public class InterstitialConfigManager extends ConfigProcessor {
}
