/*
 * Config holder for the native block type; it adds nothing to ConfigProcessor.
 */
package com.valretix.core.config;

public class NativeConfigManager extends ConfigProcessor {
}
