/*
 * Declares a two-step callback: background work, then a view update with a visibility flag.
 */
package com.dalsafen.duplicatecontactfixer.listener;

public interface ContactListener {

    void inBackGround();

    void updateView(boolean isVisibility);
}
