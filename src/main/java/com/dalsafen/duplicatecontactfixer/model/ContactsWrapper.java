/*
 * Represents one contact in memory: name parts, phone, email, address, event and IM lists, and
 * organisation data. It also holds UI flags for selection, visibility and parent rows. Identity
 * for equals and hashCode is contactId alone. Natural ordering ranks contacts with more phone
 * numbers first, then more emails. The copy constructor, clone and the list setters share list
 * objects by reference, so changing a list through one wrapper changes it for every wrapper
 * holding it.
 */
package com.dalsafen.duplicatecontactfixer.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContactsWrapper implements Cloneable, Comparable<ContactsWrapper> {

    /**
     * UI state flags; only isParent has no explicit default, and it starts false like the others.
     */
    private boolean isParent;
    private boolean isSelected = false;
    private boolean isVisible = false;
    private boolean isSeeMore = false;
    private long contactId;

    /**
     * Each list starts empty and non-null, but constructors and setters can replace it with any
     * list, including null.
     */
    private ArrayList<TypeValueModel> contactTypeWithNumber = new ArrayList<>();
    private ArrayList<TypeValueModel> emailByTypeList = new ArrayList<>();
    private ArrayList<TypeValueModel> eventDateList = new ArrayList<>();
    private ArrayList<TypeValueModel> IMList = new ArrayList<>();
    private ArrayList<String> webSiteList = new ArrayList<>();
    private ArrayList<AddressModel> postalAddressList = new ArrayList<>();
    /**
     * String fields start as "", so reading them before a setter never returns null; dataId is the
     * exception and starts null.
     */
    private String displayName = "";
    private String IM = "";
    private String eventDate = "";
    private String orgTitle = "";
    private String organisation = "";
    private String website = "";
    private String postalAddress="";
    private int colorCode =0;
    private String lookUpKey = "";
    private String dataId;
    private String firstName = "";
    private String lastName = "";
    private String middleName = "";
    private String suffix = "";
    private String prefix = "";
    private String nickName = "";
    private String notes = "";
    private Bitmap contactPhoto;
    private int grpId;
    private boolean skipNeeded;
    private int type;

    /**
     * Leaves every field at its declared default: empty lists, "" strings, zero ids and false
     * flags.
     */
    public ContactsWrapper() {
    }

    /**
     * Stores the given lists themselves, not copies, and leaves the address, event and IM lists at
     * their empty defaults.
     */
    public ContactsWrapper(long contactId, String displayName, ArrayList<TypeValueModel> contactTypeWithNumber, ArrayList<TypeValueModel> emailByTypeList, Bitmap contactPhoto) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.contactTypeWithNumber = contactTypeWithNumber;
        this.emailByTypeList = emailByTypeList;
        this.contactPhoto = contactPhoto;
    }

    /**
     * Like the shorter constructor but also takes the address, event and IM lists, again storing
     * the references as given.
     */
    public ContactsWrapper(long contactId, String displayName, ArrayList<TypeValueModel> contactTypeWithNumber, ArrayList<TypeValueModel> emailByTypeList, Bitmap contactPhoto,
                           ArrayList<AddressModel> postalAddressList, ArrayList<TypeValueModel> eventDateList, ArrayList<TypeValueModel> IMList) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.contactTypeWithNumber = contactTypeWithNumber;
        this.emailByTypeList = emailByTypeList;
        this.contactPhoto = contactPhoto;
        this.postalAddressList=postalAddressList;
        this.eventDateList=eventDateList;
        this.IMList=IMList;
    }

    /**
     * Copies most fields from contact, and lists are shared, not duplicated. isSeeMore and
     * skipNeeded are not copied and stay false. Fields are read directly, so contact must be
     * non-null.
     */
    public ContactsWrapper(ContactsWrapper contact) {
        this.contactTypeWithNumber = contact.contactTypeWithNumber;
        this.emailByTypeList = contact.emailByTypeList;
        this.displayName = contact.displayName;
        this.isSelected = contact.isSelected;
        this.isParent = contact.isParent;
        this.isVisible = contact.isVisible;
        this.contactId = contact.contactId;
        this.postalAddress=contact.postalAddress;
        this.IM=contact.IM;
        this.eventDate=contact.eventDate;
        this.eventDate=contact.eventDate;
        this.orgTitle=contact.orgTitle;
        this.lookUpKey=contact.lookUpKey;
        this.organisation=contact.organisation;
        this.notes=contact.notes;
        this.website=contact.website;
        this.dataId=contact.dataId;
        this.nickName=contact.nickName;
        this.firstName=contact.firstName;
        this.lastName=contact.lastName;
        this.middleName=contact.middleName;
        this.suffix=contact.suffix;
        this.prefix=contact.prefix;
        this.postalAddressList=contact.postalAddressList;
        this.webSiteList=contact.webSiteList;
        this.eventDateList=contact.eventDateList;
        this.IMList=contact.IMList;
        this.colorCode=contact.colorCode;
        this.contactPhoto=contact.contactPhoto;
        this.grpId=contact.grpId;
        this.type = contact.type;
    }

    /**
     * Two wrappers are equal exactly when their contactId values match, whatever their names,
     * numbers or flags, so list.contains or remove finds any wrapper with that id.
     */
    @Override
    public boolean equals(Object fourCall) {
        if (fourCall instanceof ContactsWrapper) {
            ContactsWrapper other = (ContactsWrapper) fourCall;
            return (other.getContactId() == getContactId());
        } else {
            return false;
        }
    }

    /** Equal wrappers, with the same contactId, hash alike, as hash sets and maps need. */
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 by XOR; for contactId 5 the result is 5, and ids
        // differing only above bit 31 still hash differently in most cases.
        return (int) (contactId ^ (contactId >>> 32));
    }

    /**
     * Sorting puts contacts with more phone numbers first; on a tie, more emails first. Example: A
     * has 3 numbers and B has 1, so Integer.compare(1, 3) gives -1 and A precedes B. A null phone
     * list on either side, or a null email list when phone counts tie, returns 0 and treats the
     * two as equal.
     */
    @Override
    public int compareTo(ContactsWrapper o) {
        if (getContactTypeWithNumber() == null ||
                o.getContactTypeWithNumber() == null) return 0;
        if (getContactTypeWithNumber().size () == o.getContactTypeWithNumber().size ()){
            if (getEmailByTypeList() == null ||
                    o.getEmailByTypeList() == null) return 0;
            return Integer.compare(o.getEmailByTypeList().size(), getEmailByTypeList().size());
        }else return Integer.compare(o.getContactTypeWithNumber().size(), getContactTypeWithNumber().size());
    }


    /**
     * Object.clone makes a shallow copy: every field, including isSeeMore and skipNeeded, is
     * copied, but lists and the photo are the same objects. The class implements Cloneable, so
     * CloneNotSupportedException is not thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getColorCode() {
        return colorCode;
    }

    public long getContactId() {
        return contactId;
    }

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }

    public ArrayList<TypeValueModel> getContactTypeWithNumber() {
        return contactTypeWithNumber;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<TypeValueModel> getEmailByTypeList() {
        return emailByTypeList;
    }

    public String getEventDate() {
        return eventDate;
    }

    public ArrayList<TypeValueModel> getEventDateList() {
        return eventDateList;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGrpId() {
        return grpId;
    }

    public String getIM() {
        return IM;
    }

    public ArrayList<TypeValueModel> getIMList() {
        return IMList;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNotes() {
        return notes;
    }

    public String getOrgTitle() {
        return orgTitle;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getPostalAddress() {
        return postalAddress;
    }

    public ArrayList<AddressModel> getPostalAddressList() {
        return postalAddressList;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns webSiteList, not the website string field; website is only copied by the copy
     * constructor and has no getter.
     */
    public ArrayList<String> getWebsite() {
        return webSiteList;
    }

    public boolean isParent() {
        return isParent;
    }

    public boolean isSeeMore() {
        return isSeeMore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isSkipNeeded() {
        return skipNeeded;
    }

    public boolean isVisible() {
        return isVisible;
    }


    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public void setContactTypeWithNumber(ArrayList<TypeValueModel> contactTypeWithNumber) {
        this.contactTypeWithNumber = contactTypeWithNumber;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmailByTypeList(ArrayList<TypeValueModel> emailByTypeList) {
        this.emailByTypeList = emailByTypeList;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventDateList(ArrayList<TypeValueModel> eventDateList) {
        this.eventDateList = eventDateList;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGrpId(int grpId) {
        this.grpId = grpId;
    }

    public void setIM(String IM) {
        this.IM = IM;
    }

    public void setIMList(ArrayList<TypeValueModel> IMList) {
        this.IMList = IMList;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrgTitle(String orgTitle) {
        this.orgTitle = orgTitle;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    public void setPostalAddressList(ArrayList<AddressModel> postalAddressList) {
        this.postalAddressList = postalAddressList;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSeeMore(boolean seeMore) {
        isSeeMore = seeMore;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSkipNeeded(boolean skipNeeded) {
        this.skipNeeded = skipNeeded;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Replaces webSiteList by reference; the separate website string is not touched.
     */
    public void setWebsite(ArrayList<String> webSiteList) {
        this.webSiteList = webSiteList;
    }
}
