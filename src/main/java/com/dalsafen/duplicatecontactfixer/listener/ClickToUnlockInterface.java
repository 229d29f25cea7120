/*
 * Declares the callback that reports which list position was tapped to unlock, with that row's
 * ContactAccountDetails.
 */
package com.dalsafen.duplicatecontactfixer.listener;

import com.dalsafen.duplicatecontactfixer.model.ContactAccountDetails;

public interface ClickToUnlockInterface {

    void clickToUnlock(int position, ContactAccountDetails contactAccountDetails);
}
