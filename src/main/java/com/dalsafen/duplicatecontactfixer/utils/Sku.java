/*
 * Holds an id string, a type string and a flag for whether details have been received, as public
 * fields set by the constructor.
 */
package com.dalsafen.duplicatecontactfixer.utils;

class Sku {
    public String SkuId;
    public String SkuType;
    public boolean isDetailsReceived;

    public Sku(String SkuId, String SkuType, boolean isDetailsReceived) {
        this.SkuId = SkuId;
        this.SkuType = SkuType;
        this.isDetailsReceived = isDetailsReceived;
    }
}
