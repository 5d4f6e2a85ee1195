/*
 * Config holder for the video block type; it adds nothing to ConfigProcessor.
 */
package com.valretix.core.config;

public class VideoConfigManager extends ConfigProcessor {
}
