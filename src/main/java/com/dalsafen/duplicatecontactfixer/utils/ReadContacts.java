/*
 * Reads every contact of one account on a background thread and builds a ContactsWrapper for each
 * one, holding its phones, emails, IMs, addresses, websites, events, name parts, organisation,
 * note, nickname and photo. onPreExecute shows a progress dialog. doInBackground lists the
 * account's raw contacts, stores each new contact id in the shared field contactId, then reads
 * that contact's Data rows and hands each row by MIME type to a setter that fills a list or a
 * wrapper field. onPostExecute closes the dialog, gives the list to DataController under the
 * account name and tells the listener. The context must be an Activity that implements
 * ContactListener, because it is cast to both.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dalsafen.duplicatecontactfixer.ContactActivityCopy2;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.listener.ContactListener;
import com.dalsafen.duplicatecontactfixer.model.AddressModel;
import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;
import com.dalsafen.duplicatecontactfixer.model.TypeValueModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class ReadContacts extends AsyncTask<Void, Integer, Void> {
    /**
     * Gets one wrapper per contact, in the order the contacts are read. It is handed to
     * DataController only when the task ends without being cancelled.
     */
    private ArrayList<ContactsWrapper> contactList;
    ContentResolver cResolver;
    private ContentProviderClient mCProviderClient;
    /**
     * Holds the id of the contact being read. displayAllContactsByType sets it before calling
     * setContactContractCursor, and that method and setResultsFromPhoneCursor read it instead of
     * taking a parameter, so it must be set before either runs.
     */
    long contactId;
    private PhoneNumberUtil phoneUtil;
    String phoneNumber;
    private Context context;
    private String accountName;
    private ContactListener contactListener;
    private int selectedPos;
    /**
     * Supplies the email ids for contacts that have no Contacts row, and in
     * setResultsFromPhoneCursor.
     */
    ContactDetailsQueryClass cntctDtlQry;
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    /**
     * These are assigned in initializeProgressBar, so they are null until onPreExecute has run.
     */
    TextView progressTextmin, progressTextmax;

    /**
     * The provider client acquired here is released at the end of doInBackground, so an instance
     * serves a single run. Casting the context to ContactListener throws ClassCastException if the
     * caller does not implement it.
     */
    public ReadContacts(Context context, String accountName, int pos) {
        contactList = new ArrayList<>();
        this.context = context;
        cResolver = context.getContentResolver();
        this.accountName = accountName;
        mDialog = new Dialog(context, R.style.Theme_Dialog);
        cntctDtlQry = new ContactDetailsQueryClass(cResolver);

        mCProviderClient = cResolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        contactListener = (ContactListener) context;
        this.selectedPos = pos;
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    /**
     * Reads CONTACT_ID for each raw contact of accountKey. Rows not yet joined to a contact
     * (CONTACT_ID 0) are skipped, and rows are sorted by display name with localized collation.
     * There is no DISTINCT, so a contact with two raw contacts in this account comes twice; it is
     * read and added only the first time.
     */
    private void displayAllContactsByType(final String accountKey) {
        Cursor cursor = null;
        String[] projection = {ContactsContract.Data.CONTACT_ID};
        String selection = ContactsContract.RawContacts.ACCOUNT_NAME + "= ? AND " + ContactsContract.RawContacts.CONTACT_ID + " != 0";
        String[] selectionArgs;
        selectionArgs = new String[]{accountKey};
        String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        try {
            cursor = mCProviderClient.query(ContactsContract.RawContacts.CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        assert cursor != null;
        // The count includes a contact that appears more than once, so the bar reaches 100% on the
        // last raw row. An empty account skips the loop, so the divisions by contactsSize never
        // see zero.
        int contactsSize = cursor.getCount();
        // Counting starts at 1, so the first row shows 1/N and the last shows N/N. With 4 rows,
        // the third shows "75 %" and " 3/4".
        int progressStatus = 1;
        HashSet<Long> readContactIds = new HashSet<>();
        while (cursor.moveToNext()) {
            // The dialog's cancel button makes isCancelled true. The loop then finishes the
            // activity and stops. AsyncTask does not call onPostExecute after a cancel, so the
            // partial list is never delivered.
            if (isCancelled() && contactList != null) {
                ((Activity) (context)).finish();
                break;
            }
            contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            Log.e("Contact_id", "" + contactId);
            // The dialog's text views belong to the UI thread, so the text is set there. An
            // exception is caught and logged, so reading goes on without them.
            try {
                // The lambda needs an effectively final copy. progressStatus is also incremented
                // before the UI thread runs the lambda, so reading the field there could show a
                // later count.
                final int shownStatus = progressStatus;
                ((Activity) context).runOnUiThread(() -> {
                    progressTextmin.setText((shownStatus * 100) / contactsSize + " %");
                    progressTextmax.setText(" " + shownStatus + "/" + contactsSize);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateProgressBar(progressStatus, contactsSize);
            if (readContactIds.add(contactId))
                setContactContractCursor();
            progressStatus++;
        }
        cursor.close();
    }


    /**
     * This runs on the UI thread from onPreExecute, so the bar and text views exist before
     * doInBackground uses them. requestWindowFeature has to come before setContentView, or the
     * Dialog throws.
     */
    private void initializeProgressBar() {
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progressdialog);
        mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mProgressBar = mDialog.findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
        progressTextmin = mDialog.findViewById(R.id.tv_min);
        progressTextmax = mDialog.findViewById(R.id.tv_max);

        Button cancelButton = mDialog.findViewById(R.id.btn_dialog_cancel);
        mProgressBar.setIndeterminate(false);
        LinearLayout ad_banner = mDialog.findViewById(R.id.ad_holder_dialog);
        LinearLayout here = mDialog.findViewById(R.id.here_here_no_ads_dialog);
        AdView mAdView = mDialog.findViewById(R.id.ad_view_new);
        // The banner area opens StartOfferPage over the current screen.
        here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, StartOfferPage.class));
            }
        });

        if (!Utils.isPurchasedBuild(context)) {
                mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        // cancel(true) makes isCancelled true for the reading loop. The context is cast here to
        // ContactActivityCopy2 and finished, so this button expects that activity as its host.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadContacts.this.cancel(true);
                ((ContactActivityCopy2) context).finish();
                mDialog.dismiss();
                Utils.Log("Async Task ", "Cancelled");
            }
        });

        // The back key and outside taps are both blocked. The dialog closes through the cancel
        // button or in onPostExecute.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }


    /**
     * Reads the postal columns of the cursor's current row. Each null part becomes "", so the
     * model holds empty strings, but the type from DATA2 is passed through and can stay null. Each
     * call appends one address, so a contact with two postal rows gets two entries.
     */
    private void setAddressList(Cursor cursor, ArrayList<AddressModel> addressList) {
        String streetName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        String postCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA2));
        String region = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
        String district = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
        String pobox = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));

        if (streetName == null) {
            streetName = "";
        }
        if (city == null) {
            city = "";
        }
        if (country == null) {
            country = "";
        }
        if (postCode == null) {
            postCode = "";
        }
        if (region == null) {
            region = "";
        }
        if (district == null) {
            district = "";
        }
        if (pobox == null) {
            pobox = "";
        }

        AddressModel addressModel = new AddressModel(streetName, city, country, postCode, type, region, district, pobox);
        addressList.add(addressModel);
    }

    /**
     * First looks up the Contacts row of contactId for its lookup key; matching on _ID gives at
     * most one row. It then runs a single Data query over eleven MIME types and routes each row to
     * a setter. Lists are built per contact, and the wrapper is added only after all of its rows
     * are read. When no Contacts row is found, a wrapper with type "0", an empty phone list and
     * emails from cntctDtlQry is added instead.
     */
    private void setContactContractCursor() {
        ArrayList<TypeValueModel> phnList, emailList, imList;
        ArrayList<String> webList;
        ArrayList<AddressModel> addressList;
        ArrayList<TypeValueModel> dates;
        Cursor cursor = null;
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY,
        };
        String selection = ContactsContract.Contacts._ID + "= ?  ";
        String[] selectionArgs;
        selectionArgs = new String[]{String.valueOf(contactId)};
        try {
            cursor = mCProviderClient.query(ContactsContract.Contacts.CONTENT_URI, projection, selection,
                    selectionArgs, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactsWrapper cw = new ContactsWrapper();
                phnList = new ArrayList<>();
                emailList = new ArrayList<>();
                imList = new ArrayList<>();
                addressList = new ArrayList<>();
                webList = new ArrayList<>();
                dates = new ArrayList<>();
                String constactLookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                cw.setLookUpKey(constactLookUpKey);
                // The id is set before the Data rows are read, because setPhoto builds its URI
                // from cw.getContactId().
                cw.setContactId(contactId);
                Cursor names = null;
                try {
                    // contactId is a long, so joining it straight into the selection can only add
                    // digits.
                    names = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[]{
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Photo.PHOTO,
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                                    ContactsContract.CommonDataKinds.Nickname.NAME,
                                    ContactsContract.CommonDataKinds.Email.TYPE,
                                    ContactsContract.CommonDataKinds.Im.DATA,
                                    ContactsContract.CommonDataKinds.Im.TYPE,
                                    ContactsContract.CommonDataKinds.Im.PROTOCOL,
                                    ContactsContract.CommonDataKinds.Note.NOTE,
                                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                                    ContactsContract.CommonDataKinds.Organization.TITLE,
                                    ContactsContract.CommonDataKinds.Website.URL,
                                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                    ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                                    ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                    ContactsContract.CommonDataKinds.Event.TYPE,
                                    ContactsContract.CommonDataKinds.Event.START_DATE,
                            },
                            ContactsContract.Data.CONTACT_ID + " = " + String.valueOf(contactId)
                                    + " AND " + ContactsContract.Data.MIMETYPE + " IN ('"
                                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "', '"
                                    + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "')", null,
                            null);

                    while (names.moveToNext()) {
                        String mime = names.getString(names.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        String display_name = names.getString(names.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if (display_name == null) {
                            display_name = "";
                        }
                        // This is set again for every row, so the value from the last row is the
                        // one kept.
                        cw.setDisplayName(display_name);
                        switch (mime) {
                            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                setPhoneNumber(names, phnList);
                                break;
                            case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                setEmailList(names, emailList);
                                break;
                            case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                                setPhoto(names, cw);
                                break;
                            case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                setStructureName(names, cw);
                                break;
                            case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                                setOrganisationName(names, cw);
                                break;
                            case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                                setImList(names, imList);
                                break;
                            case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                                setNotes(names, cw);
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                                setAddressList(names, addressList);
                                break;
                            case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                                setWebsite(names, webList);
                                break;
                            case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                                setEventList(names, dates);
                                break;
                            case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                                setNickName(names,cw);
                                break;
                        }
                    }
                    // The lists are attached once, after the loop, so each holds every row of its
                    // kind for this contact.
                    cw.setContactTypeWithNumber(phnList);
                    cw.setEmailByTypeList(emailList);
                    cw.setIMList(imList);
                    cw.setEventDateList(dates);
                    cw.setPostalAddressList(addressList);
                    cw.setWebsite(webList);
                    contactList.add(cw);
                    names.close();
                } catch (Exception e) {
                    // a contact that fails to read is left out of the list
                    e.printStackTrace();
                    names.close();
                }
            }
        } else {
            ArrayList<TypeValueModel> tempList = new ArrayList<>();
            // This branch covers an id whose Contacts row is not found by the query, for example a
            // contact removed after the raw contact list was read.
            ContactsWrapper contactWrapper = new ContactsWrapper(contactId, "0", tempList, cntctDtlQry.getEmailIdFromContactId(contactId), null);
            contactList.add(contactWrapper);
        }
        cursor.close();
    }

    /**
     * A null type becomes "1". The address in DATA1 is stored as read, even when null. Each row
     * adds one entry, without any duplicate check.
     */
    private void setEmailList(Cursor names, ArrayList<TypeValueModel> emailList) {
        String emailList1 = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
        String emailType1 = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
        if (emailType1 == null) {
            emailType1 = "1";
            emailList.add(new TypeValueModel(emailType1, emailList1));
        } else {
            emailList.add(new TypeValueModel(emailType1, emailList1));
        }

    }

    /**
     * DATA1 holds the event's start date and DATA2 its type. Both are stored raw, nulls included.
     */
    private void setEventList(Cursor names, ArrayList<TypeValueModel> dates) {

        String dob = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA1));
        String eventType = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA2));
        dates.add(new TypeValueModel(eventType, dob));
    }

    /**
     * In Im, DATA5 is the PROTOCOL column, so the model's type field holds the protocol code, not
     * Im.TYPE.
     */
    private void setImList(Cursor names, ArrayList<TypeValueModel> imList) {

        String imName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA1));
        String imType = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA5));
        imList.add(new TypeValueModel(imType, imName));

    }

    /**
     * A null nickname becomes "". Every Nickname row overwrites the one before, so only the last
     * is kept.
     */
    private void setNickName(Cursor names, ContactsWrapper cw){
        String nickName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA1));
        if (nickName == null){
            nickName = "";
        }
        cw.setNickName(nickName);
    }

    /**
     * As with nicknames, a later note row replaces an earlier one.
     */
    private void setNotes(Cursor names, ContactsWrapper cw) {
        String note = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Note.DATA1));
        if (note == null){
            note = "";
        }
        cw.setNotes(note);
    }

    /**
     * Organization.DATA is the COMPANY column. When there are several organisation rows, the last
     * one's company and title are kept.
     */
    private void setOrganisationName(Cursor names, ContactsWrapper cw) {
        String company = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
        String jobTitle = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));

        if (company == null) {
            company = "";
        }
        if (jobTitle == null) {
            jobTitle = "";
        }
        cw.setOrgTitle(jobTitle);
        cw.setOrganisation(company);
    }

    /**
     * HAS_PHONE_NUMBER is read as a string and parsed to an int, and nothing is added when it is
     * 0. The stored text keeps everything but spaces. The long holds the national number: "+1 650
     * 555 1234" parses to 6505551234. Any exception raised here goes up to the catch in
     * setContactContractCursor and drops the whole contact.
     */
    private void setPhoneNumber(Cursor names, ArrayList<TypeValueModel> phnList) {
        String has_number = names.getString(names.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (Integer.parseInt(has_number) > 0) {
            String phone = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            phone = phone.replace(" ", "");

            int phoneType = names.getInt(names.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            long mNumber;

            if (phone.contains("+")) {
                Phonenumber.PhoneNumber phoneNumber = null;
                try {
                    phoneNumber = phoneUtil.parse(phone, "");
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                // A number the library can't parse is read by its digits, as numbers without "+" are.
                mNumber = phoneNumber != null ? phoneNumber.getNationalNumber() : Long.parseLong(phone.replaceAll("[^\\d]", ""));
            } else {
                // Every character except digits is removed before parsing, so "(987) 654-3210" and
                // "987.654.3210" give 9876543210. A result with no digits throws
                // NumberFormatException and drops the contact.
                mNumber = Long.parseLong(phone.replaceAll("[^\\d]", ""));
            }
            // An entry is skipped when the list already holds one equal under TypeValueModel's
            // equals.
            if (!phnList.contains(new TypeValueModel(String.valueOf(phoneType), phone, mNumber))) {
                phnList.add(new TypeValueModel(String.valueOf(phoneType), phone, mNumber));
            }
        }
    }


    /**
     * This ignores the PHOTO column of the row. It loads the contact's photo through the
     * Contacts/<id>/photo URI instead. An IOException is logged and leaves bitmap null, and that
     * null is stored on the wrapper.
     */
    private void setPhoto(Cursor names, ContactsWrapper cw) {
        Bitmap bitmap = null;
        Uri photoUri;
        photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cw.getContactId());
        Uri imageUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, System.out);

        } catch (IOException e) {
            e.printStackTrace();
        }
        cw.setContactPhoto(bitmap);
    }

    /**
     * Reads the phone rows of contactId that belong to accountName, with one query. A "+" is put
     * in front of any number that lacks one, so its leading digits are taken as a country code:
     * 16505551234 becomes +16505551234, giving country code 1 and national number 6505551234. The
     * finally block adds the wrapper even when parsing fails midway, keeping the numbers read
     * before the failure.
     */
    private void setResultsFromPhoneCursor(String perfType) {
        ArrayList<TypeValueModel> phnList = new ArrayList<>();
        Cursor cursorPhone = null;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
        };
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? ";
        String[] selectionArgs;
        selectionArgs = new String[]{String.valueOf(contactId), accountName};
        try {
            cursorPhone = mCProviderClient.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (cursorPhone != null && cursorPhone.getCount() != 0) {
            cursorPhone.moveToFirst();
            try {
                phoneNumber = "";
                do {
                    phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNumber = phoneNumber.replace(" ", "");

                    int phoneType = cursorPhone.getInt(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    boolean containsPlus = phoneNumber.contains("+");
                    String number = phoneNumber;
                    long mobileNumber;
                    if (!containsPlus) {
                        number = "+" + phoneNumber;
                    }
                    Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(number, "");
                    mobileNumber = phoneNumberObj.getNationalNumber();
                    if (!phnList.contains(new TypeValueModel(String.valueOf(phoneType), phoneNumber, mobileNumber))) {
                        phnList.add(new TypeValueModel(String.valueOf(phoneType), phoneNumber, mobileNumber));
                    }
                } while (cursorPhone.moveToNext());
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                contactList.add(new ContactsWrapper(contactId, perfType, phnList, cntctDtlQry.getEmailIdFromContactId(contactId), null));
                cursorPhone.close();
            }
        } else {
            // No phone rows for this account gives a wrapper with an empty phone list and null
            // emails.
            contactList.add(new ContactsWrapper(contactId, perfType, phnList, null, null));
        }
    }

    private void setStructureName(Cursor names, ContactsWrapper cw) {
        String suffix = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
        String prefix = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
        String firstName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        String middleName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
        String lastName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

        if (prefix == null) {
            prefix = "";
        }
        if (firstName == null) {
            firstName = "";
        }
        if (middleName == null) {
            middleName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        cw.setSuffix(suffix);
        cw.setPrefix(prefix);
        cw.setFirstName(firstName);
        cw.setMiddleName(middleName);
        cw.setLastName(lastName);
    }

    private void setWebsite(Cursor names, ArrayList<String> webList) {
        String website = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA1));
        if (website == null) {
            website = "";
        }
        webList.add(website);

    }

    /**
     * Sets the bar to row × 100 / total. For example, row 3 of 4 gives 75.
     */
    private void updateProgressBar(int totalProgress, int progress) {
        mProgressBar.setProgress((totalProgress * 100) / progress);
    }

    @Override
    protected Void doInBackground(Void... params) {
        displayAllContactsByType(accountName);
        // The client is used only by this reading, so it is released once it ends.
        mCProviderClient.release();
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground has returned, and only when the task was not
     * cancelled.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactList != null) {
            Utils.Log("Lise_size ", "" + contactList.size());
            // The list is stored both as the current list and under the account name, so it can be
            // found later by account.
            DataController.getInstance().setContactList(contactList);
            DataController.getInstance().setContactMap(accountName, contactList);
            // The listener gets the signal to rebuild its view from the data just stored.
            contactListener.updateView(false);

            Utils.ShowGoogleInterstitialsAds(context, false);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        initializeProgressBar();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressBar.setProgress(values[0]);
    }
}
