/*
 * Declares the callback that receives a built list of ApplicationDetailWrapper entries.
 */
package com.dalsafen.duplicatecontactfixer.listener;

import com.dalsafen.duplicatecontactfixer.model.ApplicationDetailWrapper;

import java.util.ArrayList;

public interface GetDalsafenFamilyApps {

    void getapps(ArrayList<ApplicationDetailWrapper> applicationlist);
}
