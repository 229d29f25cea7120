/*
 * Keeps the app's settings in SharedPreferences through one static default-preferences instance.
 * The first Session constructed fills that instance, and every Session and the static setter then
 * share it. The getters and setters store flags, a purchase token, a version code, a date string
 * and a popup time, each under its own fixed key. The static getSharedPrefrences helpers open a
 * separate private file named after the app_name resource, which is a different store from prefs.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsafen.duplicatecontactfixer.R;

/**
 * Class handles the Sharedprefrences.
 */

public class Session {

    /**
     * This is null until the first Session is built, and every method except the two file helpers
     * reads it.
     */
    private static SharedPreferences prefs;

    /**
     * Only the first constructor call sets the store, so a context passed later is not used.
     */
    public Session(Context context) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPrefrences(Context con) {
        return con.getSharedPreferences(con.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPrefrencesEditor(Context con) {
        return con.getSharedPreferences(con.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
    }

    private static boolean prefsCommit() {
        return prefs.edit().commit();
    }

    /**
     * This is static but uses prefs, so it throws NullPointerException if no Session has been
     * constructed.
     */
    public static void setNewEngineForFetchAccount(boolean setNewEngineForFetchAccount) {
        prefs.edit().putBoolean("isNewEngine", setNewEngineForFetchAccount).commit();
        prefsCommit();
    }

    /**
     * Clears only the default preferences. The app-named file from the helpers is left unchanged.
     */
    public void clearSession() {
        prefs.edit().clear().commit();
    }

    public String getCurrentDate() {
        return prefs.getString("currentDate", "");
    }

    public boolean getInstallReferrer() {
        return prefs.getBoolean("installref", false);
    }

    public boolean getNewEngineForFetchAccount() {
        return prefs.getBoolean("isNewEngine", false);
    }

    public long getPopUpTime() {
        return prefs.getLong("DeleteTime", 0);
    }

    public String getPurchaseToken() {
        return prefs.getString("PurchaseToken", "");
    }

    public String getVersionCode() {
        return prefs.getString("VersionCode", "");
    }

    /**
     * It defaults to true, so a fresh install reads true until setFirstRun(false) is stored.
     */
    public boolean isFirstRun() {
        return prefs.getBoolean("isFirstTimeRun", true);
    }

    public boolean isFirstRunPurchased() {
        return prefs.getBoolean("isFirstTimeRunPurchased", false);
    }

    public void setCurrentDate(String Date) {
        prefs.edit().putString("currentDate", Date).commit();
        prefsCommit();
    }

    public void setFirstRun(boolean isFirst) {
        prefs.edit().putBoolean("isFirstTimeRun", isFirst).commit();
        prefsCommit();
    }

    public void setFirstRunPurchased(boolean isFirst) {
        prefs.edit().putBoolean("isFirstTimeRunPurchased", isFirst).commit();
        prefsCommit();
    }

    /**
     * apply writes in the background and returns at once, while the other setters commit and wait
     * for the write.
     */
    public void setInstallReferrer(boolean installref) {
        prefs.edit().putBoolean("installref", installref).apply();
    }

    public void setPopUpTime(long deleteTime) {
        prefs.edit().putLong("DeleteTime", deleteTime).commit();
        prefsCommit();
    }

    public void setPurchaseToken(String token) {
        prefs.edit().putString("PurchaseToken", token).commit();
        prefsCommit();
    }

    public void setVersionCode(String versionCode) {
        prefs.edit().putString("VersionCode", versionCode).commit();
        prefsCommit();
    }


}
