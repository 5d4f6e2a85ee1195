package com.valretix;

public class ValretixAds {

    /**
     * How a splash ad ended: skipped by the user or its time was over.
     */
    public enum FinishState {
        SKIPPED,
        COMPLETED
    }
}
