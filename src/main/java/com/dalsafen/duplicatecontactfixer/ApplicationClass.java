package com.dalsafen.duplicatecontactfixer;

import android.app.Application;
import android.content.Context;

import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;

/**
 * The application: keeps its context for code that has none, and the list of promoted apps not installed yet.
 */
public class ApplicationClass extends Application {
    public static Context cntxt;
    public static ArrayList<CheckInstalledApp_Model> checkInstalledApp_modelsList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        cntxt = getApplicationContext();
        Utils.folderPath = Utils.vcfFolderPath(this);
    }
}
