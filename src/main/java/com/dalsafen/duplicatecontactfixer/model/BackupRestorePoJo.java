/*
 * Holds one account's backup and restore row: account identity, an int count, a display name, a
 * last name and a checkbox state, with setters for the mutable parts. It also carries a shared
 * comparator for ContactAccountDetails lists.
 */
package com.dalsafen.duplicatecontactfixer.model;

import java.util.Comparator;

public class BackupRestorePoJo {
    private String accountName;
    private String accountType;
    private String accountAlias;
    private int count;
    private String tempAccountName;
    String lastName;
    boolean checkBox;

    public BackupRestorePoJo(String accountName, String accountType, String accountAlias, int count, String tempAccountName, boolean checkBox,String lastName) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.accountAlias = accountAlias;
        this.count = count;
        this.tempAccountName = tempAccountName;
        this.checkBox = checkBox;
        this.lastName=lastName;
    }

    public String getAccountAlias() {
        return accountAlias;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }
    public boolean getCheckBox() {
        return checkBox;
    }
    public int getCount() {
        return count;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTempAccountName() {
        return tempAccountName;
    }

    public void setAccountAlias(String accountAlias) {
        this.accountAlias = accountAlias;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTempAccountName(String tempAccountName) {
        this.tempAccountName = tempAccountName;
    }

    /**
     * Sorts ContactAccountDetails, not this class, by tempAccountName after toUpperCase, so "bob"
     * and "Bob" compare equal and "alice" sorts before "Bob". It uses the same rule as
     * ContactAccountDetails.contactComprator. A null tempAccountName throws NullPointerException.
     */
    public static Comparator<ContactAccountDetails> comprator = new Comparator<ContactAccountDetails>() {
        @Override
        public int compare(ContactAccountDetails o1, ContactAccountDetails o2) {
            return o1.getTempAccountName().toUpperCase().compareTo(o2.getTempAccountName().toUpperCase());
        }

    };
}
