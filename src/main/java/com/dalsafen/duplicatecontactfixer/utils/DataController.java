package com.dalsafen.duplicatecontactfixer.utils;

import com.dalsafen.duplicatecontactfixer.model.ApplicationDetailWrapper;
import com.dalsafen.duplicatecontactfixer.model.BackupRestorePoJo;
import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Data shared between the screens: contacts read per account, the duplicate groups found, the accounts for
 * backup and the apps list.
 */
public class DataController {
    /** The account row last opened on home; -1 when none. */
    public static int SELECTED_TAB = -1;
    /** Marks that contacts were deleted, so no account row stays dimmed. */
    public static final int CONTACT_DELETED = -2;
    /** The kind of duplicates shown: "number", "name", "email" or "zombie". */
    public static String value = "";

    private static DataController instance;

    public HashMap<String, ArrayList<ContactsWrapper>> contactMap = new HashMap<>();
    public LinkedHashMap<Integer, ArrayList<ContactsWrapper>> duplicateMap = new LinkedHashMap<>();
    public ArrayList<Integer> headerList = new ArrayList<>();
    public int totalCounts;
    public ArrayList<ContactsWrapper> duplicateList;
    public HashMap<String, BackupRestorePoJo> contactAccountMap = new HashMap<>();
    public ArrayList<ApplicationDetailWrapper> appDetailList = new ArrayList<>();

    public static DataController getInstance() {
        if (instance == null) instance = new DataController();
        return instance;
    }

    /** The contacts last read; VCFService writes the selected ones of this list. */
    public void setContactList(ArrayList<ContactsWrapper> contactList) {
        duplicateList = contactList;
    }

    public void setContactMap(String accountName, ArrayList<ContactsWrapper> contacts) {
        contactMap.put(accountName, contacts);
    }
}
