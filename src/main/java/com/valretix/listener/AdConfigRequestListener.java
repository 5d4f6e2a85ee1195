/*
 * Told, with the block id, when a block's config request has finished.
 */
package com.valretix.listener;

public interface AdConfigRequestListener {
    void onFinished(String blockId);
}
