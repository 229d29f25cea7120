/*
 * Holds one product id and type for BillingHandlerDemo to query, plus a flag recording whether its
 * details arrived.
 */
package com.dalsafen.duplicatecontactfixer.utils;

class SkuDemo {

    public SkuDemo(String SkuId, String SkuType, boolean isDetailsReceived) {
        this.SkuId = SkuId;
        this.SkuType = SkuType;
        this.isDetailsReceived = isDetailsReceived;
    }

    public String SkuId;
    public String SkuType;
    public boolean isDetailsReceived = false;
}
