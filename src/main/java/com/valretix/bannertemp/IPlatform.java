/*
 * Something identified by a string id from getId.
 */
package com.valretix.bannertemp;

public interface IPlatform {
    String getId();
}
