/*
 * Declares one callback, ShowAdsIcon, taking and returning nothing for implementers.
 */
package com.dalsafen.duplicatecontactfixer.services;

public interface DalsafenAdsInterface {

    public void ShowAdsIcon();
}
