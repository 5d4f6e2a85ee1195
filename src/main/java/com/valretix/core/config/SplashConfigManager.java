/*
 * Config holder for the splash block type; it adds nothing to ConfigProcessor.
 */
package com.valretix.core.config;

public class SplashConfigManager extends ConfigProcessor {
}
