/*
 * Declares a callback taking an int flag when a view-changing click occurs.
 */
package com.dalsafen.duplicatecontactfixer.listener;

public interface ViewChangeListener {

    void onClickViewChanged(int isBackUp);
}
