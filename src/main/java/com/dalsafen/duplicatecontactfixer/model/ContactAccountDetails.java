/*
 * Describes one contact account by name, type, alias, a count kept as a string, and a display
 * name. It supplies a case-insensitive comparator on that display name. Only tempAccountName can
 * be changed after construction.
 */
package com.dalsafen.duplicatecontactfixer.model;

import java.util.Comparator;

public class ContactAccountDetails {
    private String accountName;
    private String accountType;
    private String accountAlias;
    private String count;
    private String tempAccountName;

    public ContactAccountDetails(String accountName, String accountType, String accountAlias, String count, String tempAccountName) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.accountAlias = accountAlias;
        this.count = count;
        this.tempAccountName = tempAccountName;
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

    public String getCount() {
        return count;
    }

    public String getTempAccountName() {
        return tempAccountName;
    }

    public void setTempAccountName(String tempAccountName) {
        this.tempAccountName = tempAccountName;
    }
  /**
   * Upper-cases both tempAccountName values before comparing, so ordering ignores letter case.
   * Both values must be non-null, or toUpperCase throws NullPointerException.
   */
  public static Comparator<ContactAccountDetails> contactComprator = new Comparator<ContactAccountDetails>() {
        @Override
        public int compare(ContactAccountDetails o1, ContactAccountDetails o2) {
            return o1.getTempAccountName().toUpperCase().compareTo(o2.getTempAccountName().toUpperCase());
        }

    };

}
