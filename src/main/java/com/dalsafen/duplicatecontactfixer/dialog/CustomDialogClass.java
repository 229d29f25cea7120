/*
 * Shows a dialog that lists contact accounts from the shared DataController map and backs up
 * either all contacts or one account's contacts into a single .vcf file. The create button starts
 * BackupAsyncTask. The task shows a horizontal progress dialog, fetches each contact's vCard from
 * the contacts provider by lookup key and appends it to one timestamped file in the backup folder.
 * When the task finishes or is cancelled, it rescans the backup folder newest first, hands that
 * list to the adapter given by the caller, and closes both dialogs. The user's choice travels
 * through static fields on this class and on BackupRestoreAdapter, so every instance sees the same
 * values.
 */
package com.dalsafen.duplicatecontactfixer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.adapter.BackUpAllContactAdapter;
import com.dalsafen.duplicatecontactfixer.adapter.BackupRestoreAdapter;
import com.dalsafen.duplicatecontactfixer.fragments.BackupAllContactFragment;
import com.dalsafen.duplicatecontactfixer.model.BackUpFileModel;
import com.dalsafen.duplicatecontactfixer.model.BackupRestorePoJo;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Keeps the caller's backup-list adapter so a finished backup can refresh the list behind this
 * dialog.
 */
public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public Activity context;
    public Dialog d;
    ImageView close_alert;
    /**
     * Static and reassigned in every onCreate, so it always points at the radio button of the most
     * recently created dialog.
     */
    public static RadioButton all_radioButton;
    TextView txt_dia;
    /**
     * The create button reads this and resets it to false before starting a backup. Nothing in
     * this class sets it to true.
     */
    public static boolean isAnyAccountSelected;
    public Button create_backup_btn;
    /**
     * Set by tapping the "all" row. doInBackground clears it when it takes the all-contacts path,
     * so a later run backs up one account unless the row is tapped again.
     */
    public static boolean isAllContactBackup;
    private Cursor cursor, backupCursor;
    LinearLayout all_linearLayout;
    RecyclerView backup_recycleView;
    /**
     * One entry per account with a non-null key and value. BackupRestoreAdapter.globalPosition
     * indexes into this list. onPostExecute empties it.
     */
    public ArrayList<BackupRestorePoJo> backupRestorePoJoArrayList = new ArrayList<>();
    /**
     * Rebuilt by getVcfFileName and then assigned as the caller adapter's backUpFileList, so both
     * refer to the same list afterwards.
     */
    private ArrayList<BackUpFileModel> backupAllAdaptorList = new ArrayList<>();
    /**
     * A HashMap copy of the shared account map, so the order of the account list follows hash
     * iteration, not the order of insertion.
     */
    Map<String, BackupRestorePoJo> backupOrRestoreMap = new HashMap<>();
    DataController dataController;
    private ContentResolver cResolver = null;
    private ContentProviderClient mCProviderClient;
    BackupRestoreAdapter backupRestoreAdapter;
    LinearLayout nobackuptext;
    ListView listview;
    BackUpAllContactAdapter backUpAllAdapter;
    /**
     * Set to true by the "all" row. This class never reads it.
     */
    public static boolean isAllRadioButtonSelected;

    public CustomDialogClass(Activity a,BackUpAllContactAdapter backUpAllAdapter,LinearLayout nobackuptext,ListView listview) {
        super(a);
        this.context = a;
        dataController = DataController.getInstance();
        this.backUpAllAdapter = backUpAllAdapter;
        this.nobackuptext=nobackuptext;
        this.listview=listview;

    }

    @Override
    public void onClick(View v) {
        // Whatever view is clicked, the dialog closes.
        if (v.getId() == R.id.create_backup_btn) {
                dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_backup);
        // Sizes the window from the screen. For example, a 1080x2340 screen gives 972 by 2316,
        // since 2340 * 0.99 = 2316.6 and the cast truncates it.
        int dialogBtnWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        int dialogBtnHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.99);
        getWindow().setLayout(dialogBtnWidth, dialogBtnHeight);
        close_alert = findViewById(R.id.close_alert);
        all_radioButton = findViewById(R.id.all_radioButton);
        create_backup_btn = findViewById(R.id.create_backup_btn);
        create_backup_btn.setText(context.getResources().getString(R.string.create_backup));
        backup_recycleView = findViewById(R.id.backup_recycleView);
        all_linearLayout = findViewById(R.id.all_linearLayout);
        txt_dia = findViewById(R.id.txt_dia);
        txt_dia.setText(context.getResources().getString(R.string.select_option_backup));
        // The radio button ignores direct taps, so it is checked only through the row listener
        // below.
        all_radioButton.setClickable(false);

        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        backup_recycleView.setHasFixedSize(true);
        RecyclerView.LayoutManager recylerViewLayoutManager = new LinearLayoutManager(context);
        // setting layout manager
        backup_recycleView.setLayoutManager(recylerViewLayoutManager);
        backupOrRestoreMap.putAll(dataController.contactAccountMap);
        for (Map.Entry<String, BackupRestorePoJo> entry : backupOrRestoreMap.entrySet()) {
            // Entries with a null key or a null value are skipped, so this list can be shorter
            // than the map.
            if (entry.getKey() != null) {
                if (entry.getValue() != null) {
                    BackupRestorePoJo backupRestorePoJo = entry.getValue();
                    backupRestorePoJoArrayList.add(backupRestorePoJo);
                }
            }
        }
        backupRestoreAdapter = new BackupRestoreAdapter(context, backupRestorePoJoArrayList);
        backup_recycleView.setAdapter(backupRestoreAdapter);

        // With no accounts, a toast is shown and the close icon's listener dismisses the dialog.
        if(backupRestorePoJoArrayList.size()==0){
            Toast.makeText(context, context.getResources().getString(R.string.no_contact), Toast.LENGTH_SHORT).show();
           close_alert.performClick();
           close_alert.callOnClick();

        }
        // Selecting "all" unchecks the adapter's last checked account button through its static
        // reference. It then sets a fresh adapter so the rows redraw. Any exception, including a
        // null static reference, is printed and the remaining steps are skipped.
        all_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isAllRadioButtonSelected = true;
                    isAllContactBackup = true;
                    all_radioButton.setChecked(true);
                    BackupRestoreAdapter.radio_button_backup_Global.setChecked(false);
                    backupRestoreAdapter = new BackupRestoreAdapter(context, backupRestorePoJoArrayList);
                    backup_recycleView.setAdapter(backupRestoreAdapter);
                    backupRestoreAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        create_backup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A backup needs at least one account and either an account choice or "all". The
                // task receives the static globalPosition index. The thread-pool executor runs it
                // alongside other AsyncTasks rather than on the serial default executor.
                if (backupRestorePoJoArrayList.size()> 0) {
                    if (isAnyAccountSelected || isAllContactBackup) {
                        isAnyAccountSelected = false;
                        new BackupAsyncTask(BackupRestoreAdapter.globalPosition)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(context, "Please select any account for Backup.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "No Account Found!", Toast.LENGTH_SHORT).show();
                    dismiss();
                }

            }
        });
    }

    /**
     * Runs in this order: onPreExecute shows the progress dialog, doInBackground writes vCards and
     * publishes percentages, then onPostExecute or onCancelled rebuilds the backup list on the UI
     * thread.
     */
    class BackupAsyncTask extends AsyncTask<Void, Integer, Void> {
        private int positionClick;
        /**
         * All vCards of one run are appended to this single file.
         */
        private String backupAllFilePath;
        private ProgressDialog backUpDialog;
        /**
         * Shadows the outer cursor field. It holds the all-contacts query, whose row count is the
         * progress denominator on both paths.
         */
        private Cursor cursor;

        BackupAsyncTask(int position) {
            // The name is folder + "/ContactBackup_" + the last name of the account at
            // globalPosition + the current date text + ".vcf", fixed when the task is built. For
            // example, a time part "10:15" becomes "10-15". The account is read from the static
            // globalPosition here, not from the position argument.
            backupAllFilePath = Utils.backupFolderPath(context) + "/ContactBackup_" + backupRestorePoJoArrayList.get(BackupRestoreAdapter.globalPosition).getLastName() + "_" + changeDateFormatToFileNameFormat() + ".vcf";
            positionClick = position;
        }


        /**
         * Colons from the time part become dashes, so the date can be used in a file name. Returns
         * null when the date text has no colon. String concatenation in the constructor then
         * inserts the text "null" into the file name.
         */
        private StringBuilder changeDateFormatToFileNameFormat() {
            String tempArray = Utils.getDate(System.currentTimeMillis());
            StringBuilder stringBuilder = null;
            if (tempArray.contains(":")) {
                tempArray = tempArray.replace(":", "-");
                stringBuilder = new StringBuilder(tempArray);
            }
            return stringBuilder;
        }

        /**
         * Backs up every contact, in display-name order. For 250 contacts, the fifth one publishes
         * 100 * 5 / 250 = 2 percent.
         */
        private void createBackupForAllFirstInstallation() {
            try {
                final File vcfFolder = new File(Utils.vcfFolderPath(context));
                if (!vcfFolder.exists()) {
                    vcfFolder.mkdirs();
                }

                File backup = new File(Utils.backupFolderPath(context));
                if (!backup.exists()) {
                    backup.mkdirs();
                }

                final String[] projection = {ContactsContract.Contacts.LOOKUP_KEY};
                cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                        null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                Log.e("size ",cursor.getCount() + "");
                // This runs on the worker thread, so the toast is posted to the UI thread.
                // cancel(true) makes the task finish through onCancelled, which refreshes the
                // list.
                if (cursor.getCount() == 0) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.no_contact, Toast.LENGTH_LONG).show();
                        }
                    });
                    backUpDialog.dismiss();
                    cursor.close();
                    BackupAsyncTask.this.cancel(true);
                    return;
                }

                // loop for getting contacts, until the user cancels
                for (int i = 1; !isCancelled() && cursor.moveToNext(); i++) {
                    updateProgressBar(i, cursor.getCount());
                    final String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    get(context, backupAllFilePath, lookupKey);
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Backs up one account. It finds raw contacts whose ACCOUNT_NAME matches the chosen
         * account and whose CONTACT_ID is non-zero, then maps each CONTACT_ID to the contact's
         * lookup key and writes that vCard.
         */
        private void createBackupForFirstInstallation(int positionValue) {
            try {
                final File vcfFolder = new File(Utils.vcfFolderPath(context));
                if (!vcfFolder.exists()) {
                    vcfFolder.mkdirs();
                }

                File backup = new File(Utils.backupFolderPath(context));
                if (!backup.exists()) {
                    backup.mkdirs();
                }

                // On this path the all-contacts query serves only as the progress denominator and
                // the empty check after the loop.
                final String[] projection = {ContactsContract.Contacts.LOOKUP_KEY};
                cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                        null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                // For Raw Contact function
                Cursor rawContactCursor;
                try {
                    cResolver = context.getContentResolver();
                    // One provider client serves every query in the loop. It is released after the
                    // loop.
                    mCProviderClient = cResolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
                    String selection = ContactsContract.RawContacts.ACCOUNT_NAME + "= ? AND " + ContactsContract.RawContacts.CONTACT_ID + " != 0";  // where
                    // The account name comes from the list entry at positionValue, the index
                    // captured when the task was created.
                    String[] params = new String[]{backupRestorePoJoArrayList.get(positionValue).getAccountName()};// params
                    String Order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                    rawContactCursor = mCProviderClient.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.CONTACT_ID}, selection, params, Order);
                } catch (RemoteException r) {
                    r.printStackTrace();
                    rawContactCursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    rawContactCursor = null;
                }

                rawContactCursor.getCount();
                // progress counts every contact written, over the total number of contacts
                int i = 1;
                // loop for getting contacts, until the user cancels
                while (!isCancelled() && rawContactCursor.moveToNext()) {
                    long id = rawContactCursor.getLong(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                    String lookUpKey;
                    String[] projection1 = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
                    Cursor cursor1 = null;
                    try {
                        // RawContacts._ID and Contacts._ID are both the column "_id", so this
                        // selects the contact row whose id equals the raw contact's CONTACT_ID.
                        cursor1 = mCProviderClient.query(ContactsContract.Contacts.CONTENT_URI, projection1, ContactsContract.RawContacts._ID + "= ?  ", // where
                                new String[]{String.valueOf(id)}, null);     // params
                        if (cursor1 != null && cursor1.getCount() > 0) {
                            while (cursor1.moveToNext()) {
                                // The denominator is the count of all contacts. An account holding
                                // 40 of 200 contacts therefore ends at 100 * 40 / 200 = 20
                                // percent.
                                updateProgressBar(i, cursor.getCount());
                                lookUpKey = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                                System.out.println("backup work Rowan raw cursor going for VCF");
                                get(context, backupAllFilePath, lookUpKey);
                                i++;
                            }
                        }
                    } catch (RemoteException r) {
                        r.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor1.close();
                }
                rawContactCursor.close();
                mCProviderClient.release();
                Log.e("size ",cursor.getCount() + "");


                // On this path the empty check runs only after the account's contacts have been
                // processed.
                if (cursor.getCount() == 0) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.no_contact, Toast.LENGTH_LONG).show();
                        }
                    });
                    backUpDialog.dismiss();
                    cursor.close();
                    BackupAsyncTask.this.cancel(true);
                    return;
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lists every file in the backup folder, newest first, with its size in KB and a formatted
         * modified time. Sizes divide by 1000, so 2560 bytes shows as "2.56KB". When the folder is
         * missing or empty, it only hides the account list, and both dialogs stay open.
         */
        private void getVcfFileName() {
            backupAllAdaptorList.clear();
            File[] files = new File(Utils.backupFolderPath(context)).listFiles();
            DecimalFormat df = new DecimalFormat("0.00");
            if (files != null && files.length >= 1) {
                // Sort by last modified date.
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (int i = 0; i < files.length; i++) {
                    String fileSize = df.format(Float.valueOf(files[i].length()) / 1000.0) + "KB";
                    long dateInMS = new Date(files[i].lastModified()).getTime();
                    String modifiedDate = Utils.convertLongToHourMin(dateInMS);
                    backupAllAdaptorList.add(new BackUpFileModel(files[i].getName().trim(), fileSize, "Calculating..", files[i].getParent(), modifiedDate));
                }
                if (backUpAllAdapter != null) {
                    // These are static views of the fragment, switched from the empty state to the
                    // list.
                    BackupAllContactFragment.no_item.setVisibility(View.GONE);
                    BackupAllContactFragment.backUpListView.setVisibility(View.VISIBLE);
                    backUpAllAdapter.backUpFileList = backupAllAdaptorList;
                    backUpAllAdapter.notifyDataSetChanged();
                }
                backUpDialog.dismiss();
                dismiss();
            } else {
                backup_recycleView.setVisibility(View.GONE);
            }
        }

        /**
         * Progress runs from 0 to 100 percent. Because the dialog is not cancelable, only its
         * cancel button can stop the task.
         */
        private void initializeProgressBar() {

            backUpDialog = new ProgressDialog(context);
            backUpDialog.setMessage(context.getString(R.string.full_backup));
            backUpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            backUpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The worker sees the cancel between contacts, closes its cursors and stops;
                    // onCancelled then refreshes the file list.
                    BackupAsyncTask.this.cancel(true);
                    dialog.dismiss();
                }
            });
            backUpDialog.setProgress(0);
            backUpDialog.setMax(100); // Progress Dialog Max Value
            backUpDialog.setCancelable(false);
            backUpDialog.setIndeterminate(false);
            backUpDialog.show();
        }

        private void updateProgressBar(int cursorNo, int totalCursor) {
            // Integer division floors the percent. For example, 2 of 3 gives 200 / 3 = 66.
            int calculateProgress = (100 * cursorNo) / totalCursor;
            publishProgress(calculateProgress);
            // A blank number format hides the "n/100" text beside the bar.
            backUpDialog.setProgressNumberFormat("");
        }


        @Override
        protected Void doInBackground(Void... params) {
            // The flag is read when the worker starts, not when the button is pressed.
            if (isAllContactBackup) {
                isAllContactBackup = false;
                createBackupForAllFirstInstallation();
            } else {
                createBackupForFirstInstallation(positionClick);
            }
            return null;
        }


        /**
         * Appends one contact's vCard to the file. It builds the vCard URI from the lookup key,
         * reads the whole stream and writes it in append mode. Without a descriptor, or when the
         * reported length is zero, it returns without writing. Any exception is printed and only
         * that contact is skipped.
         */
        public void get(Context context, String vcfFileName, String lookUpKey) {
            try {
                AssetFileDescriptor assetFileDescriptor = null;
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookUpKey);

                if (uri != null) {
                    try {
                        assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    }
                    if (assetFileDescriptor == null) {
                        return;
                    }
                    // Read the vCard file into the buffer; the descriptor and both streams are
                    // closed however this ends
                    try (AssetFileDescriptor descriptor = assetFileDescriptor;
                         FileInputStream fileInputStream = assetFileDescriptor.createInputStream()) {
                        // An unknown length is reported as -1, not zero, so such streams are still
                        // read.
                        if (assetFileDescriptor.getLength() == 0) {
                            return;
                        }
                        byte[] buffer = readBytes(fileInputStream);
                        fileInputStream.read(buffer);

                        // Bytes become text and go back to bytes using the platform default
                        // charset.
                        String vCard = new String(buffer);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(vcfFileName, true)) {
                            fileOutputStream.write((vCard).getBytes());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            if (backUpDialog != null && backUpDialog.isShowing()) {
                backUpDialog.dismiss();
            }

            if (backup_recycleView.getVisibility() == View.GONE) {
                backup_recycleView.setVisibility(View.VISIBLE);
            }
            if (backupRestorePoJoArrayList != null) {
                backupRestorePoJoArrayList.clear();
            }
            getVcfFileName();
            BackupAsyncTask.this.cancel(true);
            context.onDetachedFromWindow();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initializeProgressBar();
        }

        /**
         * After cancel(true), onPostExecute will not run, so the file list is refreshed here, once
         * the worker has stopped, to show whatever was written before cancelling.
         */
        @Override
        protected void onCancelled() {
            getVcfFileName();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Receives the percentage from updateProgressBar on the UI thread.
            backUpDialog.setProgress(values[0]);
        }

        /**
         * Reads in 1 KB chunks until the end of the stream. If an IOException occurs partway, it
         * is printed and the bytes read so far are returned.
         */
        public byte[] readBytes(InputStream inputStream) throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
            } catch (IOException i) {
                i.printStackTrace();
            }
            return byteBuffer.toByteArray();
        }
    }
}
