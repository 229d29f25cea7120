/*
 * Shows the groups of duplicate contacts found for one account in an expandable list, lets the
 * user choose which entries to remove, then backs up, deletes and merges them. The groups, the
 * header keys and the running count all sit in the shared DataController singleton, which the
 * adapter renders and which the adapter updates through onClickViewChanged when a row is toggled.
 * A delete request passes through an optional rewarded ad for free users, then checkForBackup,
 * then a one-time full backup in BackupAsyncTask, then a confirmation dialog.
 * DeleteDuplicateAsyncTask then runs deleteDuplicateContacts on a worker thread. That method
 * appends vCards of the selected entries to filePath, deletes raw contacts, folds each group into
 * one wrapper and inserts that wrapper as a new raw contact. onCreate must call initialzation
 * before initToolbar, because the toolbar title and file name need the account name and alias read
 * from the intent.
 */
package com.dalsafen.duplicatecontactfixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dalsafen.duplicatecontactfixer.adapter.ContactExpandbleAdapter;
import com.dalsafen.duplicatecontactfixer.adapter.ContactRow;
import com.dalsafen.duplicatecontactfixer.listener.ViewChangeListener;
import com.dalsafen.duplicatecontactfixer.model.AddressModel;
import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;
import com.dalsafen.duplicatecontactfixer.model.TypeValueModel;
import com.dalsafen.duplicatecontactfixer.utils.ContactDetailsQueryClass;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Session;
import com.dalsafen.duplicatecontactfixer.utils.Utils;
import com.dalsafen.duplicatecontactfixer.utils.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Acts as the click listener for its own buttons and as the ViewChangeListener through which the
 * adapter reports how many entries are unselected, so the delete count shown on screen can be
 * recomputed.
 */
public class DuplicateContactActivity extends AppCompatActivity implements View.OnClickListener, ViewChangeListener {

    /**
     * Read from the launching intent in initialzation. accountName selects which raw contacts are
     * deleted and chooses the toolbar title. accountType and accountName together decide which
     * account the merged contact is inserted into.
     */
    String aliasForToolBar, accountName, accountType;
    /**
     * Holds the custom popup built in showPopUp; it is a field so the button lambdas inside that
     * popup can dismiss it after it has been created.
     */
    AlertDialog dialog;
    private ExpandableListView expListView;
    private SearchView searchView;
    /*Variables used*/
    private boolean doubleBackToExitPressedOnce = false;
    private ContentResolver cResolver;
    private Button deleteBtn;
    private TextView noContact, title, marked_count;
    private CheckBox select_all;
    private RelativeLayout delete_relative;
    /**
     * Tab index passed in the intent extra "selected_tab"; it defaults to -1 and is copied into
     * DataController.SELECTED_TAB during initialisation.
     */
    int selectedPos;
    /**
     * totalDeletes is the number of entries currently marked for removal. selectAllMethod and
     * onClickViewChanged recompute it, and it gates the free-user limit and the confirmation
     * dialogs. totalDuplicatesFound is taken from totalCounts once at start and is compared with
     * totalDeletes to decide the select-all checkbox state.
     */
    private int totalDeletes, totalDuplicatesFound = 0;
    private Toolbar toolbar;
    private ContactExpandbleAdapter contactExpandbleAdapter;
    private LinearLayout llPremiumDelete;
    /**
     * Destination for vCards of the entries removed in this run; built in initToolbar from the
     * date and the toolbar title and appended to by createBackUp.
     */
    private String filePath;
    /**
     * Acquired in initialzation for the contacts authority and released in onDestroy.
     */
    private ContentProviderClient mCProviderClient;
    public boolean completeAd;
    /**
     * File that receives a vCard of every contact on the device the first time a delete is
     * attempted.
     */
    private String backupAllFilePath;
    /**
     * Shared between the backup worker, which iterates it, and the backup dialog's cancel button,
     * which closes it so the worker loop stops.
     */
    private Cursor cursor;
    private LinearLayout llFreeDelete;
    private TextView txtFreeDelete, txtDelRewardVideo;

    TextView progressTextmincreate, progressTextmindelete;

    /**
     * Converts stored type codes into vCard type labels when contact details are written out as
     * text.
     */
    ContactDetailsQueryClass cntctDtlQryObj;
    /**
     * Package names checked in add_applist for list positions 11 and up; entry y is paired with
     * app_link[11 + y], so this array needs one entry for each position past 10.
     */
    private String social_app_installed[] = {"com.whatsapp", "com.whatsapp", "com.snapchat.android",
            "com.instagram.android"};
    /**
     * Placeholder arrays of 15 slots; onResume replaces both with the string-array resources, and
     * add_applist takes its loop length from app_name.
     */
    private String[] app_name = new String[15];
    private String[] app_des = new String[15];
    /**
     * Created fresh for each confirmed delete; deleteDuplicateContacts reaches the task's dialogs
     * and failure flag through this field, so it must be assigned before execute is called.
     */
    private DeleteDuplicateAsyncTask deleteDuplicateAsyncTask;
    /**
     * Package names that are listed, in order, alongside app_image, app_name and app_des; the same
     * index in each array describes one entry.
     */
    private String app_link[] = {"com.dalsafen.countryapi", "com.dalsafen.lockerforinstagram",
            "com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever",
            "com.dalsafen.checkdatausage", "com.dalsafen.privatebrowsercare", "com.dalsafen.photoscleaner",
            "com.dalsafen.applocker", "com.dalsafen.duplicatephotosfixer", "com.dalsafen.photosrecovery",
            "com.duplicatefilefixer", "com.dalsafen.systemoptimizer", "com.dalsafen.lockerforwhatsapp",
            "com.dalsafen.lockerforsnapappchat"};
    /**
     * Icon resources aligned by index with app_link, so both arrays must keep the same order and
     * length.
     */
    private int[] app_image = new int[]{R.drawable.acf_img, R.drawable.loic_icon, R.drawable.kidsmaths_icon,
            R.drawable.abc_icon, R.drawable.sf_icon, R.drawable.cdu_icon, R.drawable.pbc_icon,
            R.drawable.pc_icon, R.drawable.app_locker_icon, R.drawable.dpf_latest_icon,
            R.drawable.pr_icon, R.drawable.dff_app_icon,
            R.drawable.aso_new_logo, R.drawable.whatsapp_icon, R.mipmap.sc_icon};

    /**
     * Set when the user asks for an ad-gated delete; the ad callbacks read it so that a failure to
     * load or show the ad still continues to checkForBackup.
     */
    private boolean isSetAd = false;
    /**
     * Last loaded rewarded ad; assigned in onAdLoaded before its full-screen callback is attached
     * and before it is shown.
     */
    public RewardedAd mRewardedAd;
    private LinearLayout here_here_no_ads;

    /*Method to convert dp to pixel*/
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /*Method to merge two contact wrapper*/
    private void MergeContactWrapper(ContactsWrapper mainWrapper, ContactsWrapper subWrapper, boolean isPrimary) {
        // Folds subWrapper into mainWrapper in place; only mainWrapper changes.
        // deleteDuplicateContacts passes isPrimary true for the first unselected entry of a group
        // and false for selected entries. Any exception is printed and swallowed, so fields merged
        // before the failure stay merged and later fields are skipped.
        try {

            // Names equal ignoring case skip all nickname handling. Differing names are gathered
            // into the nickname as a bracketed, comma-separated list so no name is lost when one
            // display name wins.
            if (!mainWrapper.getDisplayName().equalsIgnoreCase(subWrapper.getDisplayName())) {
               /*primary contact: its display name becomes the main display name,
                    the old one is kept in the nick name*/
                if (isPrimary) {

                    // Primary case, worked example: main "Bob" with no nickname and sub "Robert"
                    // with no nickname give nickname " ( Bob ) " and display name "Robert". The
                    // entry the user kept therefore supplies the visible name.
                    if (!subWrapper.getNickName().isEmpty()) {
                        if (!mainWrapper.getNickName().isEmpty()) {
                            // Existing brackets are stripped before re-wrapping so lists do not
                            // nest; main nickname " ( A ) ", sub nickname "B", main name "Bob"
                            // become " (  A  , B , Bob ) ".
                            mainWrapper.setNickName(mainWrapper.getNickName().replaceAll("\\(", ""));
                            mainWrapper.setNickName(mainWrapper.getNickName().replaceAll("\\)", ""));
                            mainWrapper.setNickName(" ( " +
                                    mainWrapper.getNickName() + " , " + subWrapper.getNickName() + " , " + mainWrapper.getDisplayName() + " ) ");
                        } else {
                            mainWrapper.setNickName(" ( " +
                                    subWrapper.getNickName() + " , " + mainWrapper.getDisplayName() + " ) ");
                        }
                    } else if (!mainWrapper.getNickName().isEmpty()) {
                        mainWrapper.setNickName(" ( " + mainWrapper.getNickName() + " , " + mainWrapper.getDisplayName() + " ) ");
                    } else {
                        mainWrapper.setNickName(" ( " + mainWrapper.getDisplayName() + " ) ");
                    }
                    // The display name is replaced only after the old main name has been copied
                    // into the nickname above; swapping the order would lose it.
                    mainWrapper.setDisplayName(subWrapper.getDisplayName());
                } else {
                    // Non-primary case with a bracketed list already present, typically from an
                    // earlier merge in the same group: the list is reopened by turning ")" into "
                    // , " and then extended. A nickname with "(" but no ")" is left as it is.
                    if (mainWrapper.getNickName().contains("(")) {
                        if (mainWrapper.getNickName().contains(")")) {
                            // Worked example: " ( Bob ) " becomes " ( Bob  ,  ". With sub nickname
                            // empty and sub name "Rob" the else branch below appends "Rob ) ",
                            // giving " ( Bob  , Rob ) ".
                            mainWrapper.setNickName(mainWrapper.getNickName().replace(")", " , "));

                            if (!subWrapper.getNickName().isEmpty()) {
                                mainWrapper.setNickName(mainWrapper.getNickName() + subWrapper.getNickName() + " , ");
                            }

                            // When the sub nickname is non-blank and now appears in the list, the
                            // sub display name is appended and the list closed, unless that name
                            // is already part of the main display name. In that case every comma
                            // is removed and the list is closed as it stands.
                            if (mainWrapper.getNickName().trim().contains(subWrapper.getNickName().trim()) && !subWrapper.getNickName().trim().equals("")) {
                                if (!mainWrapper.getDisplayName().trim().contains(subWrapper.getDisplayName().trim()) && !subWrapper.getDisplayName().trim().equals("")) {
                                    mainWrapper.setNickName(mainWrapper.getNickName() + subWrapper.getDisplayName() + " ) ");
                                } else {
                                    mainWrapper.setNickName(mainWrapper.getNickName().replace(",", ""));
                                    mainWrapper.setNickName(mainWrapper.getNickName() + " ) ");
                                }
                            } else {
                                mainWrapper.setNickName(mainWrapper.getNickName() + subWrapper.getDisplayName() + " ) ");
                            }
                        }
                    } else {
                        // Main nickname has no bracket yet: a new list is built from the main
                        // nickname plus the sub name, and the sub nickname when it has one.
                        if (!mainWrapper.getNickName().isEmpty()) {
                            if (!subWrapper.getNickName().isEmpty()) {
                                mainWrapper.setNickName(" ( " +
                                        mainWrapper.getNickName() + " , " + subWrapper.getDisplayName() + " , " + subWrapper.getNickName() + " ) ");
                            } else if (!mainWrapper.getNickName().contains(subWrapper.getDisplayName())) {
                                // Without a sub nickname, the sub name is added only when the main
                                // nickname does not already contain it, so "Rob" merged into
                                // nickname "Rob" changes nothing.
                                mainWrapper.setNickName(" ( " + mainWrapper.getNickName() + " , " + subWrapper.getDisplayName() + " ) ");
                            }
                        } else {
                            if (!subWrapper.getNickName().isEmpty()) {
                                mainWrapper.setNickName(" ( "
                                        + subWrapper.getDisplayName() + " , " + subWrapper.getNickName() + " ) ");
                            } else {
                                // Neither side has a nickname: the sub name alone becomes the
                                // bracketed list, for example " ( Rob ) ".
                                mainWrapper.setNickName(" ( " + subWrapper.getDisplayName() + " ) ");
                            }
                        }
                    }
                }
            }

			/*edit profile photo on main contact*/
            if (isPrimary) {
                // A primary entry's photo replaces the main photo when present. A non-primary
                // entry only fills a missing photo, so the first photo found among selected
                // entries is kept.
                if (subWrapper.getContactPhoto() != null) {
                    mainWrapper.setContactPhoto(subWrapper.getContactPhoto());
                }
            } else {
                if (mainWrapper.getContactPhoto() == null) {
                    if (subWrapper.getContactPhoto() != null) {
                        mainWrapper.setContactPhoto(subWrapper.getContactPhoto());
                    }
                }

            }

			/*if two device contact has contact with different number then add all different number to main contact*/
            if (subWrapper.getContactTypeWithNumber() != null && subWrapper.getContactTypeWithNumber().size() > 0) {
                if (mainWrapper.getContactTypeWithNumber().size() < 0) {
                    mainWrapper.setContactTypeWithNumber(subWrapper.getContactTypeWithNumber());
                } else {
                    // Numbers are added one by one and skipped when List.contains finds them, so
                    // duplicate detection depends on TypeValueModel equality.
                    for (TypeValueModel number : subWrapper.getContactTypeWithNumber()) {
                        if (!mainWrapper.getContactTypeWithNumber().contains(number)) {
                            mainWrapper.getContactTypeWithNumber().add(number);
                        }
                    }

                }
            }

			/*add new email id into main contact if sub contact get new distinct email id*/
            if (subWrapper.getEmailByTypeList() != null && subWrapper.getEmailByTypeList().size() > 0) {
                // An empty main email list takes the sub list; otherwise only emails not already
                // found by contains are appended.
                if (mainWrapper.getEmailByTypeList().size() == 0) {
                    mainWrapper.setEmailByTypeList(subWrapper.getEmailByTypeList());
                } else {
                    for (TypeValueModel model : subWrapper.getEmailByTypeList()) {
                        if (!mainWrapper.getEmailByTypeList().contains(model)) {
                            mainWrapper.getEmailByTypeList().add(model);
                        }
                    }
                }
            }

			/*add all sub addresses to main addresses*/
            if (subWrapper.getPostalAddressList() != null && subWrapper.getPostalAddressList().size() > 0) {
                if (mainWrapper.getPostalAddressList().size() < 0) {
                    mainWrapper.setPostalAddressList(subWrapper.getPostalAddressList());
                } else {
                    // Every sub address is appended with no contains check, unlike numbers and
                    // emails, so the merged contact carries each address from each merged entry.
                    for (AddressModel model : subWrapper.getPostalAddressList()) {
                        mainWrapper.getPostalAddressList().add(model);
                    }

                }
            }

			/*add new website address (main and sub address is not same) to main address*/
            if (subWrapper.getWebsite() != null && subWrapper.getWebsite().size() > 0) {
                if (mainWrapper.getWebsite().size() < 0) {
                    mainWrapper.setWebsite(subWrapper.getWebsite());
                } else {
                    // Website strings are compared by String equality, so "a.com" and "A.com" both
                    // survive.
                    for (String website : subWrapper.getWebsite()) {
                        if (!mainWrapper.getWebsite().contains(website)) {
                            mainWrapper.getWebsite().add(website);
                        }
                    }

                }
            }

			/*add new IM list (main contcat and sub contact have different im list) to main contact*/
            if (subWrapper.getIMList() != null && subWrapper.getIMList().size() > 0) {
                if (mainWrapper.getIMList().size() < 0) {
                    mainWrapper.setIMList(subWrapper.getIMList());
                } else {
                    // IM entries are deduplicated with contains in the same way as numbers.
                    for (TypeValueModel model : subWrapper.getIMList()) {
                        if (!mainWrapper.getIMList().contains(model)) {
                            mainWrapper.getIMList().add(model);
                        }
                    }
                }
            }

			/*if main has no orgnisation name and sub has one then take sub's one*/
            if (mainWrapper.getOrganisation().equals("") && !subWrapper.getOrganisation().equals("")) {
                // Empty main organisation takes the sub value directly, with no separator.
                mainWrapper.setOrganisation(subWrapper.getOrganisation());
            }
			/*otherwise append sub's orgnisation name if main does not contain it*/
            else if (!mainWrapper.getOrganisation().isEmpty() || !subWrapper.getOrganisation().isEmpty()) {

                // Otherwise the sub value is appended after " , " unless main already contains it
                // as a substring. Main "Acme" with sub "Acme Ltd" becomes "Acme , Acme Ltd", while
                // sub "Acme" or an empty sub leaves main unchanged, because contains("") is true.
                if (!mainWrapper.getOrganisation().contains(subWrapper.getOrganisation())) {

                    mainWrapper.setOrganisation(mainWrapper.getOrganisation() + " , " + subWrapper.getOrganisation());
                }
            }

			/*if main has empty orgnisation title and sub has orgnisation title*/
            if (mainWrapper.getOrgTitle().equals("") && !subWrapper.getOrgTitle().equals("")) {
                // Organisation title follows the same rule as organisation: empty main takes sub,
                // otherwise the sub title is appended after " , " unless main already contains it.
                mainWrapper.setOrgTitle(subWrapper.getOrgTitle());
            }
			/*otherwise append sub's orgnisation title if main does not contain it*/
            else if (!mainWrapper.getOrgTitle().isEmpty() || !subWrapper.getOrgTitle().isEmpty()) {

                if (!mainWrapper.getOrgTitle().contains(subWrapper.getOrgTitle())) {

                    mainWrapper.setOrgTitle(mainWrapper.getOrgTitle() + " , " + subWrapper.getOrgTitle());
                }
            }

			/*take sub's notes if main has none, otherwise append them unless main already holds them*/
            if (mainWrapper.getNotes().equals("") && !subWrapper.getNotes().equals("")) {
                // Notes: main "a" and sub "b" give "a , b". An empty sub never appends, because
                // every string contains the empty string.
                mainWrapper.setNotes(subWrapper.getNotes());
            } else if (!mainWrapper.getNotes().contains(subWrapper.getNotes())) {
                mainWrapper.setNotes(mainWrapper.getNotes() + " , " + subWrapper.getNotes());
            }


			/*add all sub event dates to main event dates*/
            if (subWrapper.getEventDateList() != null && subWrapper.getEventDateList().size() > 0) {
                if (mainWrapper.getEventDateList().size() < 0) {
                    mainWrapper.setEventDateList(subWrapper.getEventDateList());
                } else {
                    for (TypeValueModel model : subWrapper.getEventDateList()) {
                        // Event dates are appended without a contains check, so the same birthday
                        // in two merged entries appears twice.
                        mainWrapper.getEventDateList().add(model);
                    }

                }
            }

        } catch (Exception e) {
            // Swallowing here lets deleteDuplicateContacts continue with the rest of the group
            // even if one merge throws on a null field.
            e.printStackTrace();
        }
    }

    /*Method to call on text change listener.
     * search duplicate contact
     * it can searcg by contact name only*/
    private void SearchList(String searchQuery) {
        // Filters the shared duplicateMap into a new map so the adapter can display a subset
        // without the source groups being altered.
        LinkedHashMap<Integer, ArrayList<ContactsWrapper>> map = DataController.getInstance().duplicateMap;

		/*result map*/
        LinkedHashMap<Integer, ArrayList<ContactsWrapper>> resultMap = new LinkedHashMap<>();
        ArrayList<Integer> resultHeaders = new ArrayList<>();

        // A group matches when any word of any member's display name starts with the query,
        // ignoring case. On a match the whole group is kept, not just the matching member; query
        // "jo" matches "Mary Jones" through "Jones".
        int searchKeyLength = searchQuery.length();
        boolean isFound;
        if (searchKeyLength != 0) {
			/*iterate header and search all the child contact from the giver query*/
            for (Integer key : map.keySet()) {
                // Each group gets its own result list, which is filled only when a member matches.
                ArrayList<ContactsWrapper> list = map.get(key);
                ArrayList<ContactsWrapper> resultList = new ArrayList<>();
                isFound = false;
                for (int i = 0; i < list.size(); i++) {
                    ContactsWrapper wrapper = list.get(i);
                    String splitName[];
                    splitName = wrapper.getDisplayName().split(" ");
                    for (String partialName : splitName) {
                        // Words shorter than the query are skipped before the prefix test; with
                        // query "jon" the word "Jo" is never compared.
                        if (searchKeyLength <= partialName.length()) {
                            String matchName = partialName.toLowerCase();
                            String key2 = searchQuery.toLowerCase();
                            if (matchName.startsWith(key2)) {
                                isFound = true;
                                break;
                            }
                        }
                    }
                    if (isFound) {
                        resultList.addAll(list);
                        // Stops scanning members once the group has been copied, so a group whose
                        // members all match is added only once.
                        break;
                    }
                }
                // Only groups with a match keep their key, and resultHeaders keeps the same key
                // order as the source map.
                if (resultList.size() > 0) {
                    resultHeaders.add(key);
                    resultMap.put(key, resultList);
                }
            }
        }
        // An empty query restores the complete map and header list, which is how clearing the
        // search box shows all groups again.
        if (searchKeyLength == 0) {
            resultMap.clear();
            resultHeaders.clear();
            resultMap.putAll(map);
            resultHeaders.addAll(DataController.getInstance().headerList);
        }

        try {
            // No matching group hides the list and delete area and shows the empty message.
            // Otherwise the adapter is given the filtered map and redrawn.
            if (resultMap.size() == 0) {
                noContact.setVisibility(View.VISIBLE);
                expListView.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                delete_relative.setVisibility(View.GONE);
            } else {
                noContact.setVisibility(View.GONE);
                expListView.setVisibility(View.VISIBLE);
                // The delete button stays hidden in both branches; the delete_relative area is the
                // visible delete control on this screen.
                deleteBtn.setVisibility(View.GONE);
                delete_relative.setVisibility(View.VISIBLE);
                contactExpandbleAdapter.setSearchResult(resultMap, resultHeaders);
                contactExpandbleAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Method to change date format because contact backup file format will be different
     * and in contact ui it should be different format for date*/
    private StringBuilder changeDateFormatToFileNameFormat() {
        // Colons in the formatted date are replaced with dashes so the text can be part of a file
        // name; the builder stays null unless the formatted date contains a colon.
        String todaysDate = Utils.getDate(System.currentTimeMillis());
        StringBuilder date = null;
        if (todaysDate.contains(":")) {
            todaysDate = todaysDate.replace(":", "-");
            date = new StringBuilder(todaysDate);
        }
        return date;
    }

    /*Method to check duplicate contact backup and delete*/
    private void checkForBackup() {
        // Two specific account aliases go to an information dialog and nothing is deleted for
        // them. For all other accounts the session flag "appInstallFirstTime", true by default,
        // decides whether a full backup must run before the confirmation dialog.
        if (aliasForToolBar.equalsIgnoreCase("Xiaomi") || aliasForToolBar.equalsIgnoreCase("Mi Account")) {
            showMiCanNotDeleteAlertBox();
        } else {
            SharedPreferences pref = Session.getSharedPrefrences(DuplicateContactActivity.this);
            if (pref.getBoolean("appInstallFirstTime", true)) {
                showBackupAlertBox();
            } else {
                // After the first completed backup the flag is false, so later deletes go straight
                // to the confirmation dialog built in setDeleteCount.
                setDeleteCount();
            }
        }
    }

    /*Method to check contact is selected or not*/
    private boolean containCheckedItem(ArrayList<ContactsWrapper> list) {
        // Returns true as soon as one member is selected. An empty list returns false, so
        // deleteDuplicateContacts leaves that group untouched.
        boolean isItemChecked = false;
        for (ContactsWrapper duplicateItem : list) {
            if (duplicateItem.isSelected()) {
                isItemChecked = true;
                break;
            }
        }
        return isItemChecked;
    }

    /*Method to append the selected visible contacts as vcards to the backup file*/
    private void createBackUp(LinkedHashMap<Integer, ArrayList<ContactsWrapper>> contactMap, ArrayList<Integer> keyList) throws IOException {

        // Groups are looked up by the keys 1 to headerList.size(), so duplicateMap keys must run
        // consecutively from 1. A missing key makes get return null and the loop throw.
        for (int i = 1; i <= keyList.size(); i++) {
            ArrayList<ContactsWrapper> item = contactMap.get(i);
            // Only entries that are both selected and visible are written; each is fetched from
            // the provider by lookup key and appended to filePath by get.
            for (ContactsWrapper wrapper : item) {
                if (wrapper.isSelected() && wrapper.isVisible()) {
                    get(DuplicateContactActivity.this, filePath, wrapper.getLookUpKey());
                }

            }
        }
    }

    /*Method to create file and write all the selected contacts on this file*/
    private void createDeletedContactVCF(LinkedHashMap<Integer, ArrayList<ContactsWrapper>> contactMap, ArrayList<Integer> keyList) {
        File deletedContact = new File(filePath);
        try {
            deletedContact.createNewFile();
            FileWriter fWr = new FileWriter(deletedContact);
            for (int i = 1; i <= keyList.size(); i++) {
                ArrayList<ContactsWrapper> item = contactMap.get(i);
                for (ContactsWrapper wrapper : item) {
                    if (wrapper.isSelected()) {

                        fWr.write("BEGIN:VCARD\r\n");
                        fWr.write("VERSION:4.0\r\n");

                        if (wrapper.getFirstName() == null) {
                            wrapper.setFirstName("");
                        }
                        if (wrapper.getLastName() == null) {
                            wrapper.setLastName("");
                        }
                        if (wrapper.getMiddleName() == null) {
                            wrapper.setMiddleName("");
                        }
                        if (wrapper.getSuffix() == null) {
                            wrapper.setSuffix("");
                        }
                        if (wrapper.getPrefix() == null) {
                            wrapper.setPrefix("");
                        }
                        if (wrapper.getNickName() == null) {
                            wrapper.setNickName("");
                        }

						/*write contact name
						 * lastName;firstName;middleName;prefix;*/
                        fWr.write("N:" + wrapper.getLastName() + ";" + wrapper.getFirstName() + ";" + wrapper.getMiddleName()
                                + ";" + wrapper.getPrefix() + ";" + "\r\n");

                        fWr.write("NICKNAME:" + wrapper.getNickName() + "\r\n");

                        if (wrapper.getContactTypeWithNumber() != null) {
                            for (TypeValueModel typeValueModel : wrapper.getContactTypeWithNumber()) {
                                fWr.write("TEL;" + "TYPE=" + cntctDtlQryObj.getContactType(typeValueModel.getType()) + ",VOICE:" + typeValueModel.getValue() + "\r\n");
                            }
                        }

                        if (wrapper.getPostalAddressList() != null) {
                            for (AddressModel address : wrapper.getPostalAddressList()) {
                                fWr.write("ADR;" + "TYPE=" + cntctDtlQryObj.getEmailType(address.getAddType()) + ":;;" + address.getStreet() + ";" +
                                        address.getCity() + ";" + address.getState() + ";" + address.getPostCode() + ";" + address.getCountry() + "\r\n");
                            }
                        }

                        if (wrapper.getIMList() != null) {
                            for (TypeValueModel typeValueModel : wrapper.getIMList()) {
                                fWr.write("IMPP:" + cntctDtlQryObj.getImType(
                                        typeValueModel.getType()) + ":" + typeValueModel.getValue() + "\r\n");
                            }
                        }

                        if (wrapper.getEmailByTypeList() != null) {
                            for (TypeValueModel typeValueModel : wrapper.getEmailByTypeList()) {
                                fWr.write("EMAIL;" + "TYPE=" + cntctDtlQryObj.getEmailType(typeValueModel.getType()) + ",INTERNET:" + typeValueModel.getValue() + "\r\n");
                            }
                        }

                        if (wrapper.getEventDateList() != null) {
                            for (TypeValueModel model : wrapper.getEventDateList()) {
                                if (Integer.parseInt(model.getType()) == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
                                    fWr.write("ANNIVERSARY:" + model.getValue() + "\r\n");
                                } else {
                                    fWr.write("BDAY:" + model.getValue() + "\r\n");
                                }
                            }
                        }

                        if (wrapper.getOrganisation() != null) {
                            fWr.write("ORG:" + wrapper.getOrganisation() + "\r\n");
                        }

                        if (wrapper.getNotes() != null) {
                            fWr.write("NOTE:" + wrapper.getNotes() + "\r\n");
                        }

                        if (wrapper.getWebsite() != null) {
                            for (String url : wrapper.getWebsite()) {
                                fWr.write("URL:" + url + "\r\n");
                            }
                        }

                        fWr.write("END:VCARD\r\n");
                    }

                }
            }

            fWr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*method to update selected contact using contact wrapper*/
    private void createUpdatedContact(ContactsWrapper oldContact) throws RemoteException, OperationApplicationException {
        // Builds one batch that inserts a brand-new raw contact and all its data rows, then
        // applies it with a single applyBatch call. Parse or provider failures propagate to the
        // caller, which records them.
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        // The raw contact insert is added first at index 0, and every data row uses
        // withValueBackReference to that index so the provider fills in the new raw contact id.
        int BackReferenceIndex = op.size();
        // The merged contact is created in the same account that the duplicates were deleted from,
        // using the type and name taken from the intent.
        op.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());

        // The photo is converted with Utils.toByteArray and stored as a Photo data row.
        if (oldContact.getContactPhoto() != null) {
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, BackReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, Utils.toByteArray(oldContact.getContactPhoto()))
                    .build());
        }

        if (oldContact.getDisplayName() != null) {
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, BackReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, oldContact.getDisplayName())
                    .build());
        }

        // An empty or null nickname produces no nickname row at all.
        if (oldContact.getNickName() != null && !oldContact.getNickName().isEmpty()) {
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, BackReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, oldContact.getNickName())
                    .build());
        }

        if (oldContact.getContactTypeWithNumber() != null) {
            for (TypeValueModel number : oldContact.getContactTypeWithNumber()) {
                // Phone type is parsed with Integer.parseInt, so a non-numeric or null type throws
                // and aborts this contact's whole batch.
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, BackReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(number.getType()))
                        .build());
            }
        } else {
            // This runs on the delete task's worker thread, where a toast can't be shown.
            runOnUiThread(() -> Toast.makeText(this, "Duplicate Contact saved with blank number", Toast.LENGTH_SHORT).show());
        }

        // Each email becomes its own data row; its type is parsed as an integer just like phone
        // types.
        if (oldContact.getEmailByTypeList() != null) {
            for (TypeValueModel email : oldContact.getEmailByTypeList()) {
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, BackReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, Integer.parseInt(email.getType()))
                        .build());
            }
        } else {
            runOnUiThread(() -> Toast.makeText(this, "Blank Duplicate Email Saved!", Toast.LENGTH_SHORT).show());
        }

        if (oldContact.getPostalAddressList() != null) {
            for (AddressModel address : oldContact.getPostalAddressList()) {
                // Address type is parsed only when present; a null type is stored as null.
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, BackReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.getNeighbourHood())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, address.getPoBox())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, address.getAddType() == null ? null : Integer.parseInt(address.getAddType()))
                        .build());
            }
        }

        if (oldContact.getEventDateList() != null) {
            for (TypeValueModel event : oldContact.getEventDateList()) {
                // Events store the raw date text as START_DATE, with the type parsed when present.
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, BackReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.getType() == null ? null : Integer.parseInt(event.getType()))
                        .build());
            }
        }

        if (oldContact.getOrganisation() != null) {
            // A single organisation row carries both the company and the title.
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, BackReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, oldContact.getOrganisation())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, oldContact.getOrgTitle())
                    .build());
        }

        // Notes are written whenever non-null, including the empty string.
        if (oldContact.getNotes() != null) {
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, BackReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, oldContact.getNotes())
                    .build());
        }

        // IM type is stored as the PROTOCOL column, parsed when present.
        if (oldContact.getIMList() != null) {
            for (TypeValueModel im : oldContact.getIMList()) {
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, BackReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getType() == null ? null : Integer.parseInt(im.getType()))
                        .build());
            }
        }

        // Each website string becomes its own Website row.
        if (oldContact.getWebsite() != null) {
            for (String website : oldContact.getWebsite()) {
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, BackReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                        .build());
            }
        }

        // A failure reaches the caller's loop, which marks the run as failed and goes on with the
        // remaining groups.
        cResolver.applyBatch(ContactsContract.AUTHORITY, op);
    }

    /*Method delete duplicate contacts
     * take contact wrapper*/
    private void deleteDuplicateContacts() {

        // Runs on the delete task's worker thread. The order is fixed: backup of the selected
        // entries, then deletion with merging, then creation of one merged contact per group. An
        // exception from the backup stops everything before any contact is deleted.
        LinkedHashMap<Integer, ArrayList<ContactsWrapper>> contactMap = DataController.getInstance().duplicateMap;
        ArrayList<Integer> keyList = DataController.getInstance().headerList;

        try {
            // Holds one merged wrapper per group key; each entry is either seeded by the first
            // processed member or extended by the later ones.
            HashMap<Integer, ContactsWrapper> mergedContactMap = new HashMap<>();
            // An IOException here jumps to the outer catch, which sets failed, so no delete starts
            // without its backup.
            createBackUp(contactMap, keyList);

            // Dialogs can only be changed on the UI thread, so the switch from the backup spinner
            // to the delete progress bar is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deleteDuplicateAsyncTask.backUpProgressDialog != null) {
                        deleteDuplicateAsyncTask.backUpProgressDialog.dismiss();
                    }
                    if (deleteDuplicateAsyncTask.deleteProgressDialog != null) {
                        deleteDuplicateAsyncTask.deleteProgressDialog.show();
                    }

                }
            });

            // mergeIndex starts at 1 so the create dialog reads "1/n" for the first group;
            // deleteIndex counts only selected entries processed so far.
            int mergeIndex = 1, deleteIndex = 0;
            for (int key = 1; key <= keyList.size(); key++) {
                ArrayList<ContactsWrapper> item = contactMap.get(key);
                // Groups with nothing selected are skipped entirely, so none of their members are
                // deleted or recreated.
                if (containCheckedItem(item)) {
                    // Only the first unselected entry of a group is merged and deleted; any later
                    // unselected entries stay on the device as they are.
                    boolean isPrimaryContactFound = true;
                    for (ContactsWrapper wrapper : item) {
                        // Each member is cloned, so setters used during merging act on the clone
                        // rather than on the wrapper held in duplicateMap.
                        ContactsWrapper contactsWrapper = (ContactsWrapper) wrapper.clone();
                        if (contactsWrapper.isSelected()) {

                            /*merge selected contact information with main contact*/
                            if (!mergedContactMap.containsKey(key)) {
                                // Whichever member is processed first seeds the merged wrapper.
                                // For a group [A unselected, B selected, C selected], A seeds it,
                                // B and C merge with isPrimary false, all three are deleted, and
                                // one combined contact is created later.
                                mergedContactMap.put(key, contactsWrapper);
                            } else {
                                ContactsWrapper mainWrapper = mergedContactMap.get(key);
                                MergeContactWrapper(mainWrapper, contactsWrapper, false);
                            }
                            // Deletes by contact id and account; a provider error is printed
                            // inside deleteRawContact and the loop continues.
                            deleteRawContact(accountName, contactsWrapper.getContactId());
                            deleteIndex++;

                        } else {
                            if (isPrimaryContactFound) {
                                /*first time main contact found*/
                                if (!mergedContactMap.containsKey(key)) {
                                    mergedContactMap.put(key, contactsWrapper);
                                } else {
                                    /*merge information of main contact*/
                                    ContactsWrapper mainWrapper = mergedContactMap.get(key);
                                    // When a selected entry came first, the kept entry merges as
                                    // primary, so its display name wins and the selected entry's
                                    // name moves into the nickname.
                                    MergeContactWrapper(mainWrapper, contactsWrapper, true);
                                }
                                // The kept entry is deleted too. Its data survives only through
                                // the merged contact created below, which gets a new id.
                                deleteRawContact(accountName, contactsWrapper.getContactId());
                                isPrimaryContactFound = false;
                            }
                        }
                        // Progress is reported per member against totalDeletes, so the bar moves
                        // in steps of selected entries.
                        deleteDuplicateAsyncTask.updateProgressBar(deleteIndex, totalDeletes);
                    }
                }
            }

            // Posted to the UI thread to swap the delete bar for the create-contacts bar before
            // the insert phase starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deleteDuplicateAsyncTask.deleteProgressDialog != null) {
                        deleteDuplicateAsyncTask.deleteProgressDialog.dismiss();
                    }
                    if (deleteDuplicateAsyncTask.createProgressDialog != null) {
                        deleteDuplicateAsyncTask.createProgressDialog.show();
                    }
                }
            });

            /*after delete and merge contact store new contact in device from merged contact map*/
            for (Integer key : mergedContactMap.keySet()) {
                // HashMap iteration order is unspecified, so merged contacts are not necessarily
                // created in group order; the counter still runs from 1 to the map size.
                deleteDuplicateAsyncTask.updateProgressBarCreateDialog(mergeIndex, mergedContactMap.size());
                try {
                    createUpdatedContact(mergedContactMap.get(key));
                } catch (Exception e) {
                    // The originals are already deleted, so one group that can't be written must
                    // not keep the others from being written.
                    e.printStackTrace();
                    deleteDuplicateAsyncTask.failed = true;
                }
                mergeIndex++;
            }
            // Marks the selected tab as deleted and drops this account's cached entry from
            // DataController.contactMap once all groups have been processed.
            DataController.SELECTED_TAB = DataController.CONTACT_DELETED;
            DataController.getInstance().contactMap.remove(accountName);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the backup or the delete phase throws; the flag changes the final toast
            // in onPostExecute.
            deleteDuplicateAsyncTask.failed = true;
        }

    }

    private void deleteRawContact(String accountName, long ContactId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Removes every raw contact of this aggregate id within the given account; raw contacts
        // belonging to other accounts under the same id are left alone.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? " + " ", new String[]{String.valueOf(ContactId), accountName}).build());
        try {
            // Each delete is sent as its own one-operation batch, so one failed delete does not
            // undo the deletes before it.
            cResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*Method to show list of child under parent header*/
    private void execution() {
        // Attaches the adapter, starts with select-all checked and every group expanded, then
        // labels the delete controls with the current count.
        expListView.setAdapter(contactExpandbleAdapter);
        select_all.setChecked(true);
        expandAll();

        // The singular string is used only for a count of exactly 1 with language code 0. Count 1
        // under another language, or any other count, uses the plural string; for example count 1
        // in language 0 shows delete_duplicate followed by "1".
        if (DataController.getInstance().totalCounts == 1) {
            int selLanguage = Utils.getLanguageSharedPrefrences(DuplicateContactActivity.this).getInt("multilangcode", 0);
            if (selLanguage == 0) {
                deleteBtn.setText(getResources().getString(R.string.delete_duplicate) + DataController.getInstance().totalCounts);
                marked_count.setText(getResources().getString(R.string.delete_duplicate) + DataController.getInstance().totalCounts);
            } else {
                deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
                marked_count.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
            }
        } else {
            deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
            marked_count.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
        }


    }

    /*Method to expand group dynamically*/
    private void expandAll() {
        // Expands every group the adapter currently reports; called again after each search
        // change, because replacing the adapter data collapses nothing back open by itself.
        int count = contactExpandbleAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expListView.expandGroup(i);
        }
    }

    /*Method to initialize toolbar*/

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);

        // "sim2" is tested before "sim" because any name containing "sim2" also contains "sim";
        // "sim2_card" therefore shows "Sim2", not "Sim1".
        if (accountName.contains("sim2")) {
            title.setText("Sim2");
        } else if (accountName.contains("sim")) {
            title.setText("Sim1");
        } else if (accountName.contains("phone")) {
            title.setText("Phone");
        } else {
            // Accounts that are neither SIM nor phone show the alias, or the raw account name when
            // the alias is empty.
            if (!aliasForToolBar.isEmpty()) {
                title.setText(aliasForToolBar);
            } else {
                title.setText(accountName);
            }

        }

        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar becomes the action bar so the search menu and the back arrow handled in
        // onOptionsItemSelected appear on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);

        // Built after the title is set, because the title text is part of the file name: vcf
        // folder, date, underscore, title, ".vcf".
        filePath = Utils.vcfFolderPath(getApplicationContext()) + "/" + changeDateFormatToFileNameFormat() + "_" + title.getText().toString() + ".vcf";
    }

    private void initialzation() {

        // Full-backup path built from the backup folder and today's date with colons replaced.
        backupAllFilePath = Utils.backupFolderPath(getApplicationContext()) + "/ContactBackup" + changeDateFormatToFileNameFormat() + ".vcf";
        cResolver = this.getContentResolver();
        // Intent extras identify the tab and the account whose duplicates are shown; accountName
        // and aliasForToolBar are used by initToolbar, which runs next.
        selectedPos = getIntent().getIntExtra("selected_tab", -1);
        accountName = getIntent().getStringExtra("account_name");
        accountType = getIntent().getStringExtra("account_type");
        aliasForToolBar = getIntent().getStringExtra("alias");

        // Provider client for contacts, held for the life of the screen and released in onDestroy.
        mCProviderClient = cResolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        cntctDtlQryObj = new ContactDetailsQueryClass(this.getContentResolver());

        // Shared tab state is set from the intent so other parts of the app see which tab is open.
        DataController.SELECTED_TAB = selectedPos;


        noContact = findViewById(R.id.noContact);
        deleteBtn = findViewById(R.id.deleteBtn);

        select_all = findViewById(R.id.select_all);
        delete_relative = findViewById(R.id.delete_relative);
        marked_count = findViewById(R.id.marked_count);
        llPremiumDelete = findViewById(R.id.llPremiumDelete);
        llFreeDelete = findViewById(R.id.llFreeDelete);
        txtFreeDelete = findViewById(R.id.txtFreeDelete);
        txtDelRewardVideo = findViewById(R.id.txtDelRewardVideo);

        /*Used to check device screen dimensions*/
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width in pixels places the group indicator near the right edge.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxX = dm.widthPixels;
        totalDuplicatesFound = DataController.getInstance().totalCounts;
        /*Used to display expandable list*/
        expListView = findViewById(R.id.duplicateExpandbleList);

        // Indicator bounds run from 50dp to 10dp left of the right edge; on a 1080-pixel screen
        // with density 3 that is 930 to 1050 pixels.
        expListView.setIndicatorBounds(maxX - GetPixelFromDips(50), maxX - GetPixelFromDips(10));

        // Static adapter positions are reset so a previous screen's selection does not carry over.
        Utils.group_pos = 0;
        Utils.item_pos = 0;
        contactExpandbleAdapter = new ContactExpandbleAdapter(this);
        // totalDeletes starts equal to totalCounts, matching the checked select-all box set in
        // execution.
        totalDeletes = DataController.getInstance().totalCounts;

        /*clickables*/

        select_all.setOnClickListener(this);
        // Four controls share this activity's onClick, which tells them apart by view id.
        deleteBtn.setOnClickListener(this);
        llPremiumDelete.setOnClickListener(this);
        llFreeDelete.setOnClickListener(this);

        // opens the offer page
        here_here_no_ads = findViewById(R.id.here_here_no_ads);
        // Opens the offer screen from the ad-free prompt.
        here_here_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DuplicateContactActivity.this, StartOfferPage.class));
            }
        });
        /*Used to check payemt status*/
        Utils.checkPayment(DuplicateContactActivity.this, findViewById(R.id.ad_holder), DuplicateContactActivity.this, here_here_no_ads);
    }

    /*On click select all method*/
    private void selectAllMethod() {
        // Recomputes the selection of the whole duplicateMap, not just the filtered search view.
        // The counters are reset first and rebuilt from what gets selected.
        LinkedHashMap<Integer, ArrayList<ContactsWrapper>> map = DataController.getInstance().duplicateMap;
        DataController.getInstance().totalCounts = 0;
        totalDeletes = 0;
        ContactExpandbleAdapter.UNSELECTED_COUNT = 0;
        if (select_all.isChecked()) {
            for (Integer key : map.keySet()) {
                ArrayList<ContactsWrapper> list = map.get(key);
                for (ContactsWrapper contact : list) {
                    // Parent entries are never selected or counted, so when a parent is the first
                    // unselected member of its group, deleteDuplicateContacts treats it as the
                    // primary entry that is kept.
                    if (contact.isParent()) {
                        contact.setSelected(false);
                    } else {
                        contact.setSelected(true);
                        DataController.getInstance().totalCounts++;
                    }
                }
            }
            // Checked state means nothing is unselected, so the adapter's unselected counter is
            // zero.
            ContactExpandbleAdapter.UNSELECTED_COUNT = 0;
        } else {
            // Unchecked state clears every entry, parents included, leaving totalCounts at zero.
            for (Integer key : map.keySet()) {
                ArrayList<ContactsWrapper> list = map.get(key);
                for (ContactsWrapper contact : list) {
                    contact.setSelected(false);
                }
            }
            ContactRow.UNSELECTED_COUNT = DataController.getInstance().totalCounts;
        }

        // Same label rule as execution: singular only for a count of 1 in language 0, plural
        // otherwise, including zero.
        if (DataController.getInstance().totalCounts == 1) {
            int selLang = Utils.getLanguageSharedPrefrences(DuplicateContactActivity.this).getInt("multilangcode", 0);
            if (selLang == 0) {
                // Single Delete
                deleteBtn.setText(getResources().getString(R.string.delete_duplicate) + DataController.getInstance().totalCounts);
                marked_count.setText(getResources().getString(R.string.delete_duplicate) + DataController.getInstance().totalCounts);
            } else {
                // plural text
                deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
                marked_count.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
            }
        } else if (DataController.getInstance().totalCounts > 1) {
            // Multiple Delete
            deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
            marked_count.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);

        } else {
            deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
            marked_count.setText(getResources().getString(R.string.delete_duplicates) + DataController.getInstance().totalCounts);
        }

        // totalDeletes is synced to the rebuilt count so the free limit and dialogs use the new
        // selection.
        totalDeletes = DataController.getInstance().totalCounts;
        if (contactExpandbleAdapter != null) {
            contactExpandbleAdapter.notifyDataSetChanged();
        }
    }

    /*Method to show delete count on delet eoption*/
    private void setDeleteCount() {
        // Builds the confirmation text from the prompt, the count and a singular or plural suffix;
        // counts of 0 and 1 both take the singular suffix.
        String stringValue = "";
        if (totalDeletes > 1) {
            stringValue = getResources().getString(R.string.really_want_delete_span) +
                    totalDeletes + getResources().getString(R.string.duplicates);

        } else {
            stringValue = getResources().getString(R.string.really_want_delete_span) +
                    totalDeletes + getResources().getString(R.string.duplicate);

        }

        // Colours the text from the first to the last double quote, end made inclusive by the +1.
        // The resource text must contain a quote, otherwise the start index is -1 and setSpan
        // throws.
        int firstspan = stringValue.indexOf("\"");
        int lastSpan = stringValue.lastIndexOf("\"");
        Spannable wcolor = new SpannableString(stringValue);
        wcolor.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), firstspan, lastSpan + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The dialog itself still refuses to continue when totalDeletes is zero.
        showDeleteWarnDialog(wcolor);
    }

    /*Method to show backup alert on first installation*/
    private void showBackupAlertBox() {
        // Not cancelable and with only a proceed button, so the full backup cannot be skipped on
        // the first delete.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(DuplicateContactActivity.this);

        builder1.setTitle(getResources().getString(R.string.backup_alert)).setCancelable(false)
                .setMessage(R.string.backup_popup_first_del)
                .setPositiveButton(getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Starts the full backup; its onPostExecute clears the first-time flag and
                        // then opens the delete confirmation.
                        new BackupAsyncTask().execute();
                    }
                });
        AlertDialog alert11 = builder1.create();

        alert11.show();
        WindowManager.LayoutParams attrs = alert11.getWindow().getAttributes();
        Button btn = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        // Enlarges the button text after show, since the button only exists once the dialog is
        // shown.
        btn.setTextSize(16f);
    }

    /*Method to show xioami can't delete message*/
    private void showMiCanNotDeleteAlertBox() {
        // Informational only: it tells the user deletion is unavailable for this account and
        // performs no action.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(DuplicateContactActivity.this);

        builder1.setTitle(getResources().getString(R.string.app_name)).setCancelable(false)
                .setMessage(R.string.can_not_del)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();

        alert11.show();
        WindowManager.LayoutParams attrs = alert11.getWindow().getAttributes();
        Button btn = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTextSize(16f);
    }

    /*Method to update contact*/
    private void updateContact(ContactsWrapper oldContact) {
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        try {
            String where = ContactsContract.RawContacts.CONTACT_ID + " = ?";
            String[] whereContact = new String[]{String.valueOf(oldContact.getContactId())};
            Cursor cur = mCProviderClient.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, where, whereContact, null);
            cur.moveToFirst();
            String raw_id = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts._ID));
            cur.close();
            ContentValues values = new ContentValues();
            if (!oldContact.getDisplayName().isEmpty() && oldContact.getDisplayName() != null) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, oldContact.getDisplayName());
                mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
            }

            if (!oldContact.getContactTypeWithNumber().isEmpty() && oldContact.getContactTypeWithNumber() != null) {
                for (TypeValueModel contType : oldContact.getContactTypeWithNumber()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, contType.getType());
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contType.getValue());
                    mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
                }

            }

            if (!oldContact.getEmailByTypeList().isEmpty() && oldContact.getEmailByTypeList() != null) {
                for (TypeValueModel emailType : oldContact.getEmailByTypeList()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, emailType.getType());
                    values.put(ContactsContract.CommonDataKinds.Email.DATA, emailType.getValue());
                    mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }

            if (!oldContact.getPostalAddressList().isEmpty() && oldContact.getPostalAddressList() != null) {
                for (AddressModel addType : oldContact.getPostalAddressList()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addType.getStreet());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addType.getCity());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addType.getCountry());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, addType.getNeighbourHood());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addType.getState());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addType.getPostCode());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, addType.getPoBox());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addType.getAddType() == null ? null : Integer.parseInt(addType.getAddType()));
                    mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }

            if (!oldContact.getEventDateList().isEmpty() && oldContact.getEventDateList() != null) {
                for (TypeValueModel eventType : oldContact.getEventDateList()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, eventType.getValue());
                    values.put(ContactsContract.CommonDataKinds.Event.TYPE, eventType.getType() == null ? null : Integer.parseInt(eventType.getType()));
                    mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }

            if (!oldContact.getOrganisation().isEmpty() && oldContact.getOrganisation() != null) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, oldContact.getOrganisation());
                mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
            }

            if (!oldContact.getNotes().isEmpty() && oldContact.getNotes() != null) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Note.NOTE, oldContact.getNotes());
                mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
            }

            if (!oldContact.getIMList().isEmpty() && oldContact.getIMList() != null) {
                for (TypeValueModel im : oldContact.getIMList()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Im.DATA, im.getValue());
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getType() == null ? null : Integer.parseInt(im.getType()));
                    mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }

            if (!oldContact.getWebsite().isEmpty() && oldContact.getWebsite() != null) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                mCProviderClient.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*Method to update contact using arraylist of content provider operation*/
    private void updateContact2(ContactsWrapper oldContact) {
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        ContentResolver cr;
        cr = getContentResolver();
        if (!oldContact.getDisplayName().isEmpty() && oldContact.getDisplayName() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(oldContact.getContactId()),
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, oldContact.getDisplayName());
            op.add(builder.build());
        }

        if (!oldContact.getContactTypeWithNumber().isEmpty() && oldContact.getContactTypeWithNumber() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            for (TypeValueModel contType : oldContact.getContactTypeWithNumber()) {
                builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(oldContact.getContactId()),
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
                builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, contType.getType());
                builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contType.getValue());
                op.add(builder.build());
            }
        }

        if (!oldContact.getEmailByTypeList().isEmpty() && oldContact.getEmailByTypeList() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            for (TypeValueModel emailType : oldContact.getEmailByTypeList()) {
                builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(oldContact.getContactId()),
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
                builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType.getType());
                builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, emailType.getValue());
                op.add(builder.build());
            }
        }

        if (!oldContact.getPostalAddressList().isEmpty() && oldContact.getPostalAddressList() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);

            for (AddressModel addType : oldContact.getPostalAddressList()) {
                builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(oldContact.getContactId()),
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE});
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addType.getStreet());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addType.getCity());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addType.getCountry());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, addType.getNeighbourHood());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addType.getState());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addType.getPostCode());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, addType.getPoBox());
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addType.getAddType() == null ? null : Integer.parseInt(addType.getAddType()));
                op.add(builder.build());
            }
        }

        if (!oldContact.getEventDateList().isEmpty() && oldContact.getEventDateList() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);

            for (TypeValueModel eventType : oldContact.getEventDateList()) {
                builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(oldContact.getContactId()),
                                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE});
                builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, eventType.getValue());
                builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, eventType.getType() == null ? null : Integer.parseInt(eventType.getType()));
                op.add(builder.build());
            }

        }

        if (!oldContact.getOrganisation().isEmpty() && oldContact.getOrganisation() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(oldContact.getContactId()),
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, oldContact.getOrganisation());
            op.add(builder.build());
        }

        if (!oldContact.getNotes().isEmpty() && oldContact.getNotes() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(oldContact.getContactId()),

                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, oldContact.getNotes());
            op.add(builder.build());
        }

        if (!oldContact.getIMList().isEmpty() && oldContact.getIMList() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            for (TypeValueModel im : oldContact.getIMList()) {
                builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(oldContact.getContactId()),
                                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE});
                builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getValue());
                builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getType() == null ? null : Integer.parseInt(im.getType()));
                op.add(builder.build());
            }
        }

        if (!oldContact.getWebsite().isEmpty() && oldContact.getWebsite() != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(oldContact.getContactId()),

                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Website.URL, oldContact.getWebsite());
            op.add(builder.build());
        }

        try {
            cr.applyBatch(ContactsContract.AUTHORITY, op);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    public void add_applist() {
        /* the first 11 apps are listed when not installed,
         * the rest only when the matching social app is installed*/
        int y = 0;
        // Loops over app_name, which onResume fills from resources; every parallel array must have
        // at least that many entries. y counts positions past 10, so position 13 checks
        // social_app_installed[2].
        for (int i = 0; i < app_name.length; i++) {
            if (i < 11) {
                // The first 11 entries are offered whenever their own package is missing.
                if (!appInstalledOrNot(app_link[i])) {
                    CheckInstalledApp_Model checkInstalledApp_model = new CheckInstalledApp_Model();
                    checkInstalledApp_model.setImage(app_image[i]);
                    checkInstalledApp_model.setName(app_name[i]);
                    checkInstalledApp_model.setDes(app_des[i]);
                    checkInstalledApp_model.setLink(app_link[i]);
                    checkInstalledApp_model.setImage_download(R.drawable.download);
                    // Entries accumulate in the shared ApplicationClass list, which onResume
                    // clears.
                    ApplicationClass.checkInstalledApp_modelsList.add(checkInstalledApp_model);
                }
            } else {
                // Later entries are offered only when the paired package is present and their own
                // package is missing.
                if (appInstalledOrNot(social_app_installed[y])) {
                    if (!appInstalledOrNot(app_link[i])) {
                        CheckInstalledApp_Model checkInstalledApp_model = new CheckInstalledApp_Model();
                        checkInstalledApp_model.setImage(app_image[i]);
                        checkInstalledApp_model.setLink(app_link[i]);
                        checkInstalledApp_model.setName(app_name[i]);
                        checkInstalledApp_model.setDes(app_des[i]);
                        checkInstalledApp_model.setImage_download(R.drawable.download);
                        ApplicationClass.checkInstalledApp_modelsList.add(checkInstalledApp_model);
                    }
                }
                // y advances for every position past 10 whether or not an entry was added, keeping
                // the pairing aligned.
                y++;
            }

        }
    }

    public boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which the catch turns into false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the screen hides the soft keyboard before normal dispatch, so tapping
        // away from the search box closes it.
        Utils.hideKeyboard(DuplicateContactActivity.this);

        return super.dispatchTouchEvent(ev);
    }

    /*Method to write vcf file to the device storage*/
    public void get(Context context, String destinationPath, String lookupKey) throws IOException {
        // Fetches the provider's vCard for one lookup key and appends it to destinationPath.
        // Repeated calls build a single multi-contact file. A read or write failure is thrown on,
        // so that no contact is deleted without its backup.
        final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        if (uri != null) {
            AssetFileDescriptor fd = null;
            try {
                // A null from the resolver makes the method return without writing, so that
                // contact is simply absent from the file.
                fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (fd == null) {
                return;
            }
            // Try-with-resources closes the stream and the descriptor even when writing fails.
            try (AssetFileDescriptor descriptor = fd; FileInputStream in = fd.createInputStream()) {
                // A zero-length vCard is skipped and nothing is appended.
                if (fd.getLength() == 0) {
                    return;
                }
                // The whole vCard is read into memory before being written.
                byte[] buf = readBytes(in);
                in.read(buf);
                String vcard = new String(buf);
                // Opened in append mode, so each call adds one contact after the previous ones
                // instead of replacing the file.
                try (FileOutputStream outputStream = new FileOutputStream(destinationPath, true)) {
                    outputStream.write(vcard.getBytes());
                }
            }
        }
    }

    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Copies in 1024-byte chunks until end of stream; an empty stream yields an empty array.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /*Method to dsipla alert dialog for delete*/
    public void showDeleteWarnDialog(Spannable span) {
        // A zero count only shows a toast; the delete task is never started without a selection.
        if (totalDeletes == 0) {
            Toast.makeText(DuplicateContactActivity.this, R.string.please_select_atleast, Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(DuplicateContactActivity.this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(span)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The field is assigned before execute so deleteDuplicateContacts,
                            // running on the worker, can reach this task's dialogs and flag.
                            deleteDuplicateAsyncTask = new DeleteDuplicateAsyncTask();
                            deleteDuplicateAsyncTask.execute();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
    }

    /* Method to show pop up*/
    public void showPopUp() {

        // Both fonts are loaded from assets each time the popup is built.
        Typeface tf1 = Typeface.createFromAsset(getAssets(),
                "Roboto-Regular.ttf");
        Typeface tf2 = Typeface.createFromAsset(getAssets(),
                "roboto_bold.ttf");


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dup_delete_dialog, null);

        LinearLayout btnSubscription = dialogView.findViewById(R.id.btnSubscription);
        TextView txtRewardVideo = dialogView.findViewById(R.id.txtRewardVideo);
        txtRewardVideo.setTypeface(tf2);
        LinearLayout btnRewardVideo = dialogView.findViewById(R.id.btnRewardVideo);
        TextView txtSubscription = dialogView.findViewById(R.id.txtSubscription);
        txtSubscription.setTypeface(tf2);
        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(tf1);
        TextView txtDes = dialogView.findViewById(R.id.txtDes);
        txtDes.setTypeface(tf1);

        // SetOnClickListener to Subscription button
        btnSubscription.setOnClickListener(view -> {
            startActivity(new Intent(DuplicateContactActivity.this, StartOfferPage.class));
            dialog.dismiss();
        });

        // SetOnClickListener to Reward Video button
        btnRewardVideo.setOnClickListener(view -> {
            if (totalDeletes == 0) {
                Toast.makeText(DuplicateContactActivity.this, R.string.please_select_atleast, Toast.LENGTH_SHORT).show();
            } else {
                // Marks that the user chose the ad path, which the ad callbacks read to decide
                // whether to continue to checkForBackup.
                isSetAd = true;
                utility.showProgress(DuplicateContactActivity.this);
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        // The built dialog is stored in the field that the lambdas above dismiss; they only run
        // after this assignment.
        dialog = builder.create();

        // Transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );

        dialog.show();
    }

    /*Method to load the rewarded video ad and, if asked, show it once loaded*/
    public void loadRewardedVideoAd(final Activity context, final boolean showRewardAd, final boolean isAd) {

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Loads the ad with the unit id from resources. The callbacks below decide whether the
        // delete flow continues: after a load failure, after a show failure, or after dismissal
        // once a reward was earned.
        RewardedAd.load(context, context.getResources().getString(R.string.reward_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        utility.hideProgress(DuplicateContactActivity.this);
                        // On load failure the progress spinner is hidden and, for the delete path
                        // (isAd false, isSetAd true), the user proceeds without watching the ad.
                        if (!isAd && isSetAd) {
                            checkForBackup();
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // The callback is attached before show so dismissal and failure events are
                        // received.
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                super.onAdFailedToShowFullScreenContent(adError);
                                // A failure to display still lets the delete continue when the
                                // user asked for it.
                                if (isSetAd) {
                                    checkForBackup();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                if (completeAd) {
                                    // Continues only after a reward was earned; closing the ad
                                    // early leaves completeAd false and nothing happens. The flag
                                    // is reset so the next ad starts clean.
                                    completeAd = false;
                                    // reward earned, proceed to the delete process
                                    checkForBackup();
                                }
                            }
                        });

                        // Hides the spinner just before the ad takes over the screen.
                        if (showRewardAd && mRewardedAd != null) {
                            utility.hideProgress(DuplicateContactActivity.this);
                            // The reward callback only sets completeAd; the delete flow starts
                            // later, when the ad is dismissed.
                            mRewardedAd.show(context, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem item) {
                                    // Handle the reward.
                                    completeAd = true;
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // An open search is collapsed first and the select-all box shown again; the screen is left
        // only when the search is already closed.
        if (!searchView.isIconified()) {
            Utils.hideKeyboard(DuplicateContactActivity.this);
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
            select_all.setVisibility(View.VISIBLE);
        } else {
            // A second press within two seconds exits and clears the shared tab state to -1.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                DataController.SELECTED_TAB = -1;
                return;
            }
            this.doubleBackToExitPressedOnce = true;

            Toast.makeText(this, R.string.duplicateBack, Toast.LENGTH_SHORT).show();

            // Resets the flag after 2000 ms, so two presses further apart than that only show the
            // toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Purchased builds go straight to checkForBackup. Free builds need a selection and at most
        // 10 entries, and must watch a rewarded ad first.
        if (id == R.id.deleteBtn) {
            if (Utils.isPurchasedBuild(DuplicateContactActivity.this)) {
                // buy package then how to delete normally
                checkForBackup();
            } else {
                //  un buy package then how to delete
                if (totalDeletes == 0) {
                    Toast.makeText(DuplicateContactActivity.this, R.string.please_select_atleast, Toast.LENGTH_SHORT).show();
                } else {
                    // The limit is inclusive: 10 selected entries load the ad, while 11 only show
                    // the limit toast.
                    if (totalDeletes <= 10) {

                        // free to delete 10 duplicate contacts
                        isSetAd = true;
                        utility.showProgress(DuplicateContactActivity.this);
                        // showRewardAd true makes the ad show as soon as it loads; isAd false lets
                        // a load failure continue the delete.
                        loadRewardedVideoAd(DuplicateContactActivity.this, true, false);
                    } else {
                        // more then 10 duplciate then show a message
                        Toast.makeText(DuplicateContactActivity.this, getString(R.string.st_free_del_msg_toast), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } else if (id == R.id.select_all) {
            // select all the select list
            selectAllMethod();
        } else if (id == R.id.llPremiumDelete) {
            // Subscribe to delete duplicate contacts
            startActivity(new Intent(DuplicateContactActivity.this, StartOfferPage.class));
        } else if (id == R.id.llFreeDelete) {
            // For free users with a selection this control goes to checkForBackup directly, with
            // no ad and no 10-entry limit.
            if (Utils.isPurchasedBuild(DuplicateContactActivity.this)) {
                // buy package then how to delete normally
                checkForBackup();
            } else {
                //  un buy package then how to delete
                if (totalDeletes == 0) {
                    Toast.makeText(DuplicateContactActivity.this, R.string.please_select_atleast, Toast.LENGTH_SHORT).show();
                } else {
                    // how to delete button click event
                    checkForBackup();
                }
            }
        }
    }

    @Override
    public void onClickViewChanged(int select) {
        int totalCounts = DataController.getInstance().totalCounts;
        // select is the unselected count from the adapter; with totalCounts 8 and select 3,
        // totalDeletes becomes 5 and the plural label is shown.
        totalDeletes = totalCounts - select;
        if (totalDeletes > 1) {
            // Plural value
            deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + totalDeletes);
            marked_count.setText(getResources().getString(R.string.delete_duplicates) + totalDeletes);
        } else if (totalDeletes == 1) {

            // A single marked entry uses the singular string only in language 0; other languages
            // keep the plural string.
            int selLangID = Utils.getLanguageSharedPrefrences(DuplicateContactActivity.this).getInt("multilangcode", 0);
            if (selLangID == 0) {
                //  singular value only for english
                deleteBtn.setText(getResources().getString(R.string.delete_duplicate) + totalDeletes);
                marked_count.setText(getResources().getString(R.string.delete_duplicate) + totalDeletes);
            } else {
                // Plural value
                deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + totalDeletes);
                marked_count.setText(getResources().getString(R.string.delete_duplicates) + totalDeletes);
            }
        } else {
            // plural value
            deleteBtn.setText(getResources().getString(R.string.delete_duplicates) + totalDeletes);
            marked_count.setText(getResources().getString(R.string.delete_duplicates) + totalDeletes);
        }
        // Select-all shows checked only when the marked count equals the count found at start, so
        // unselecting one entry unchecks it.
        if (totalDeletes == totalDuplicatesFound) {
            select_all.setChecked(true);
        } else {
            select_all.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // for multi languages
        SharedPreferences languageSharedPrefrences = Utils.getLanguageSharedPrefrences(this);
        // The saved language is applied before setContentView so the inflated layout picks up
        // strings in that language.
        int selLanguage = languageSharedPrefrences.getInt("multilangcode", 0);
        String lngg = Utils.setLangID(selLanguage);
        Utils.System_out_println("lngg = " + lngg);
        Utils.changeLang(lngg, this);

        // Init of activity
        setContentView(R.layout.activity_duplicate_contact);
        // initialzation reads the intent and builds the adapter, initToolbar needs the account
        // name and alias from it, and execution needs the adapter.
        Utils.group_pos = 0;
        initialzation();
        initToolbar();
        execution();

    }

    /*toolbar methods*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        MenuItem action_search = menu.findItem(R.id.action_search);
        // searchView is only assigned here; onBackPressed and onOptionsItemSelected dereference it
        // and so rely on the menu having been created.
        searchView = (SearchView) action_search.getActionView();
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the groups and re-expands them, since the adapter
                // receives a new map.
                SearchList(newText);
                expandAll();
                return true;
            }

        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQueryHint(getResources().getString(R.string.search));
                // Select-all is hidden while searching, because selectAllMethod always walks the
                // full duplicateMap rather than the filtered groups.
                select_all.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                expandAll();
                select_all.setVisibility(View.VISIBLE);
                // Returning false lets the SearchView perform its own clear and collapse after the
                // list is expanded again.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Releases the provider client acquired in initialzation.
        mCProviderClient.release();
        // The shared map, headers and counters are cleared so the next duplicate screen starts
        // empty.
        DataController.getInstance().duplicateMap.clear();
        DataController.getInstance().headerList.clear();
        ContactExpandbleAdapter.UNSELECTED_COUNT = 0;
        DataController.getInstance().totalCounts = 0;
        // deleteDuplicateAsyncTask is null when no delete ran; the resulting exception is caught
        // here and the rest of teardown is unaffected.
        try {

            if (deleteDuplicateAsyncTask.deleteProgressDialog != null) {
                deleteDuplicateAsyncTask.deleteProgressDialog.dismiss();
            }

            if (deleteDuplicateAsyncTask.createProgressDialog != null) {
                deleteDuplicateAsyncTask.createProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the back arrow, first closes an open search; only with the
        // search closed does it finish the screen.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
            select_all.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Purchased builds hide the premium option, relabel the free button as an immediate delete
        // and hide the reward-video text.
        if (Utils.isPurchasedBuild(DuplicateContactActivity.this)) {
            // buy package then how to delete normally
            if (llPremiumDelete != null) {
                llPremiumDelete.setVisibility(View.GONE);
                txtFreeDelete.setText(getString(R.string.delete_now));
                txtDelRewardVideo.setVisibility(View.GONE);
            }

        }

        /*Fetch the strings of apps from strings*/

        app_name = getResources().getStringArray(R.array.app_name);
        // App names and descriptions are reloaded here, so add_applist must run after onResume to
        // see real values.
        app_des = getResources().getStringArray(R.array.app_des);
        // The shared suggestion list is emptied on each resume so add_applist rebuilds it without
        // duplicates.
        if (ApplicationClass.checkInstalledApp_modelsList != null)
            ApplicationClass.checkInstalledApp_modelsList.clear();
        if (contactExpandbleAdapter != null) {
            contactExpandbleAdapter.linkedHashMap.clear();
            contactExpandbleAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Writes every contact on the device to backupAllFilePath before the first delete, then opens
     * the delete confirmation.
     */
    class BackupAsyncTask extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog backUpDialog;

        BackupAsyncTask() {
            super();
        }

        private void createBackupForFirstInstallation() {
            try {

                // Both folders are created when missing, including the vcf folder that filePath
                // points into.
                File vcfFolder = new File(Utils.vcfFolderPath(getApplicationContext()));
                if (!vcfFolder.exists()) {
                    vcfFolder.mkdirs();
                }

                File backUPFolder = new File(Utils.backupFolderPath(getApplicationContext()));
                if (!backUPFolder.exists()) {
                    backUPFolder.mkdirs();
                }

                String[] projection = new String[]{ContactsContract.Contacts.LOOKUP_KEY};
                // Only the lookup key is needed; contacts are visited in name order, so the file
                // lists them alphabetically.
                cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection
                        , null
                        , null
                        , ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                Log.e("size ", "" + cursor.getCount());
                // With no contacts the task is cancelled, so onPostExecute never runs, the
                // first-time flag stays true and no confirmation appears.
                if (cursor.getCount() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DuplicateContactActivity.this, R.string.no_contact, Toast.LENGTH_LONG).show();
                        }
                    });
                    backUpDialog.dismiss();
                    cursor.close();
                    cancel(true);
                } else {
                    // 1-based counter so the last contact reports 100 percent.
                    int index = 1;
                    while (cursor.moveToNext()) {
                        updateProgressBar(index, cursor.getCount());
                        // Each lookup key is passed to the wrapper get below, which swallows a
                        // single contact's failure so the rest of the backup continues.
                        String lookup_key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY));
                        get(DuplicateContactActivity.this, backupAllFilePath, lookup_key);
                        index++;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // A failure here, including a closed cursor after cancel, ends the loop; if the
                // task was not cancelled, onPostExecute still reports the backup.
                e.printStackTrace();
            }
        }

        private void initializeProgressBar() {
            backUpDialog = new ProgressDialog(DuplicateContactActivity.this);
            backUpDialog.setMessage(getResources().getString(R.string.backup_string));
            backUpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            backUpDialog.setProgress(0);
            backUpDialog.setMax(100);
            backUpDialog.setCancelable(false);
            // Cancel stops the task and closes the shared cursor, which makes the worker's next
            // cursor call fail and end the loop.
            backUpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BackupAsyncTask.this.cancel(true);
                    if (!cursor.isClosed()) {
                        cursor.close();

                    }
                    dialogInterface.dismiss();
                }
            });
            backUpDialog.setProgress(0);
            backUpDialog.setMax(100);
            backUpDialog.setCancelable(false);
            backUpDialog.setIndeterminate(false);
            backUpDialog.show();
        }

        private void updateProgressBar(int counter, int totalSize) {
            // Percentage of contacts done; counter 3 of 12 gives 3 * 100 / 12 = 25, multiplied
            // before dividing so integer math keeps precision.
            int progress = (counter * 100 / totalSize);
            publishProgress(progress);

            // An empty format hides the "x/y" counter, leaving only the percentage.
            backUpDialog.setProgressNumberFormat("");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            createBackupForFirstInstallation();
            return null;
        }

        /*save contact in a file for delete backup; a failure skips that contact*/
        public void get(Context context, String destinationPath, String lookupKey) {
            try {
                // Delegates to the activity's get but catches its exceptions, unlike the delete
                // path, where a failure must stop the run.
                DuplicateContactActivity.this.get(context, destinationPath, lookupKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // update ui here
            // display toast here
            if (backUpDialog != null && backUpDialog.isShowing()) {
                // Only dismissed when still showing, since the empty-contacts path may already
                // have dismissed it.
                backUpDialog.dismiss();
            }

            Toast.makeText(DuplicateContactActivity.this, getResources().getString(R.string.backup_created)
                    + backupAllFilePath, Toast.LENGTH_SHORT).show();
            // The first-time flag is cleared only after a completed backup, and then the
            // confirmation dialog opens through setDeleteCount.
            Session.getSharedPrefrencesEditor(DuplicateContactActivity.this).putBoolean("appInstallFirstTime", false).apply();
            setDeleteCount();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created and shown on the UI thread before doInBackground starts.
            initializeProgressBar();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the value from publishProgress.
            backUpDialog.setProgress(values[0]);
        }
    }


    /*Asynchronous task used to delete duplicate contact*/

    class DeleteDuplicateAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Three dialogs used in sequence: the backup spinner shown first, then the delete bar,
         * then the create bar. deleteDuplicateContacts switches between them through
         * runOnUiThread.
         */
        public ProgressDialog deleteProgressDialog;
        public ProgressDialog createProgressDialog;
        public ProgressDialog backUpProgressDialog;
        // Set when the backup, a delete or a merged contact fails, so success is not claimed.
        volatile boolean failed;

        DeleteDuplicateAsyncTask() {
            super();
        }

        /**
         * Prepared but not shown; the worker shows it after the backup completes.
         */
        private void initializeProgressBar() {
            deleteProgressDialog = new ProgressDialog(DuplicateContactActivity.this);
            deleteProgressDialog.setMessage(DuplicateContactActivity.this.getString(R.string.please_wait));
            deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            deleteProgressDialog.setMax(100);
            deleteProgressDialog.setCancelable(false);
            deleteProgressDialog.setIndeterminate(false);
        }

        /**
         * Prepared here and shown by the worker before merged contacts are inserted.
         */
        private void initializeProgressBarForCreateContact() {
            createProgressDialog = new ProgressDialog(DuplicateContactActivity.this);

            createProgressDialog.setTitle(getResources().getString(R.string.app_name));
            createProgressDialog.setMessage(DuplicateContactActivity.this.getString(R.string.refresh_contacts));
            createProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            createProgressDialog.setCancelable(false);
            createProgressDialog.setMax(100);
            createProgressDialog.setIndeterminate(false);

        }

        // this function used to update progress of the delete progress bar
        private void updateProgressBar(int counter, int totalSize) {
            try {
                // counter 3 of 12 gives 25 percent. A zero total throws ArithmeticException, which
                // the catch absorbs.
                int progress = (counter * 100 / totalSize);
                publishProgress(progress);
                deleteProgressDialog.setProgressNumberFormat(counter + "/" + totalSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // this function used to update progress of the create contact progress bar
        private void updateProgressBarCreateDialog(int counter, int totalSize) {
            try {
                // Called from the worker for each created group; primary and secondary progress
                // get the same value, so 2 of 4 sets both to 50.
                createProgressDialog.setSecondaryProgress(counter * 100 / totalSize);
                createProgressDialog.setProgress(counter * 100 / totalSize);
                createProgressDialog.setProgressNumberFormat(counter + "/" + totalSize);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Backup, deletion, merging and creation all happen inside this one call.
            deleteDuplicateContacts();
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismisses every dialog that may still be open, reports success with the backup path
            // or a failure message, and finishes.
            Utils.ShowGoogleInterstitialsAds(DuplicateContactActivity.this, false);
            if (deleteProgressDialog != null) {
                deleteProgressDialog.dismiss();
            }

            if (backUpProgressDialog != null) {
                backUpProgressDialog.dismiss();
            }

            if (createProgressDialog != null) {
                createProgressDialog.dismiss();
            }

            Toast.makeText(DuplicateContactActivity.this, failed ? "Not every duplicate could be backed up and merged"
                    : DuplicateContactActivity.this.getString(R.string.backup_created) + filePath, Toast.LENGTH_LONG).show();
            Intent res = new Intent();
            // Returns result code 2 to the launching screen before finishing.
            setResult(2, res);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The backup spinner appears at once; the other two dialogs are only built here.
            backUpProgressDialog = new ProgressDialog(DuplicateContactActivity.this);
            backUpProgressDialog.setTitle(getResources().getString(R.string.app_name));
            backUpProgressDialog.setMessage(DuplicateContactActivity.this.getString(R.string.pls_wait_bckup));
            backUpProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            backUpProgressDialog.setCancelable(false);
            backUpProgressDialog.show();
            initializeProgressBar();
            initializeProgressBarForCreateContact();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Delete progress also moves the create dialog's secondary bar.
            deleteProgressDialog.setProgress(values[0]);
            createProgressDialog.setSecondaryProgress(values[0]);
        }
    }

}
