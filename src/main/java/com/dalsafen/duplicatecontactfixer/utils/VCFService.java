/*
 * Writes the contacts chosen in the shared duplicate list into one time-stamped .vcf backup file.
 * For each selected and visible contact, createBackup looks up its lookup key by id and hands the
 * cursor to get. get reads that contact's vCard from the contacts provider and appends it to the
 * file, so the contacts land in list order. The list comes from the DataController singleton and
 * must be filled before the service is started.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class VCFService extends IntentService {
    /**
     * Holds the DataController list for the current backup run only.
     */
    private ArrayList<ContactsWrapper> duplicateContactsList;

    public VCFService() {
        super("VCf");
    }

    /**
     * Turns the current date text into a file-name stem by replacing every colon with a dash, so
     * 10:15 becomes 10-15. When the text has no colon, the result is null.
     */
    private StringBuilder changeDateFormatToFileNameFormat() {
        String currentDate = Utils.getDate(System.currentTimeMillis());
        String dateformat1;
        StringBuilder builder = null;
        if (currentDate.contains(":")) {
            dateformat1 = currentDate.replace(":", "-");
            builder= new StringBuilder(dateformat1);
        }

        return builder;
    }

    private void createBackup(){
        // The folder is created first so that the appending stream in get can open a file inside
        // it.
        File backupFile = new File(Utils.vcfFolderPath(getApplicationContext()));
        if (!backupFile.exists()){
            backupFile.mkdirs();
        }
        String backUpPath = Utils.vcfFolderPath(getApplicationContext())+"/"+changeDateFormatToFileNameFormat()+".vcf";

        ContentProviderClient contentProviderClient = getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        // Only the lookup key is needed, because it is what the vCard URI is built from.
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY

        };


        // With no list there is nothing to write, but the client is still released before
        // returning.
        if (DataController.getInstance().duplicateList == null)
        { contentProviderClient.release(); return; }
        duplicateContactsList = DataController.getInstance().duplicateList;
        // Append the vCard of every selected and visible contact to the backup file
        for (ContactsWrapper contactsWrapper : duplicateContactsList) {
            if (contactsWrapper.isSelected() && contactsWrapper.isVisible()){
                long id = contactsWrapper.getContactId();
                // The cursor is closed once the contact is written; a failure is printed here.
                try (Cursor cursor = contentProviderClient.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
                            ContactsContract.Contacts._ID + "= ?  ", new String[]{String.valueOf(id)}, null)) {
                    // The cursor is not moved here; get moves it onto its first row itself.
                    VCFService.get(VCFService.this, cursor, backUpPath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Released once, after every contact has used the same client.
        contentProviderClient.release();


    }


    /**
     * Takes the lookup key from the cursor's first row, fetches that contact's vCard and appends
     * it to filePath. A read or write failure is thrown on to the caller.
     */
    public static void get(Context ctx, Cursor cursor, String filePath) throws IOException {
        // Moves onto the first row. The query filters by one id, so one row is expected.
        cursor.moveToNext();
        String lookupKey = null;
        try {
            lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uri = null;
        try {
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops without writing when no vCard URI could be built.
        if (uri == null) {
            return;
        }
        try (AssetFileDescriptor fd = ctx.getContentResolver().openAssetFileDescriptor(uri, "r");
             FileInputStream fis = fd.createInputStream()) {
            // The stream is read to its end, whatever length the descriptor declares.
            byte[] buf = IOUtils.toByteArray(fis);
            String VCard = new String(buf);
            // Append mode lets each contact's vCard follow the ones already written to the same
            // path.
            try (FileOutputStream mFileOutputStream = new FileOutputStream
                    (filePath, true)) {
                mFileOutputStream.write(VCard.getBytes());
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Serviec ", "Service Finished");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the provider reads and file writes stay off
        // the main thread.
        createBackup();
    }
}
