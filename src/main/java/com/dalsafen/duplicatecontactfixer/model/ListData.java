/*
 * Pairs a public string with a public boolean, both freely mutable.
 */
package com.dalsafen.duplicatecontactfixer.model;

public class ListData {
    public String str;
    public boolean val;

    public ListData(String str, boolean val) {
        this.str = str;
        this.val = val;
    }

}
