/*
 * Shows the contacts of one account, filters them by name as the user types, groups duplicates,
 * and deletes and merges the duplicates the user has selected. onCreate reads the account from the
 * intent and shows its cached list from DataController, or starts ReadContacts to load it. The
 * find button runs FindDuplicateAsyncTask, which groups copies of the contacts by shared
 * phone-number hashes, or by display-name hash for contacts without numbers, publishes every group
 * of two or more into DataController, and opens DuplicateContactActivity. DeleteDuplicateAsyncTask
 * backs up the selected contacts as vCards, deletes their raw contacts, inserts one merged raw
 * contact per group and finishes with result code 2. State is shared through the DataController
 * singleton, static fields of Utils and ContactRow, and the activity's own fields.
 */
package com.dalsafen.duplicatecontactfixer;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.dalsafen.duplicatecontactfixer.adapter.ContactRow;
import com.dalsafen.duplicatecontactfixer.listener.ContactListener;
import com.dalsafen.duplicatecontactfixer.listener.ViewChangeListener;
import com.dalsafen.duplicatecontactfixer.model.AddressModel;
import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;
import com.dalsafen.duplicatecontactfixer.model.TypeValueModel;
import com.dalsafen.duplicatecontactfixer.utils.ContactDetailsQueryClass;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.ReadContacts;
import com.dalsafen.duplicatecontactfixer.utils.Utils;
import com.dalsafen.duplicatecontactfixer.utils.VCFService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;



/**
 * The activity is its own click listener for the find button and also receives updateView,
 * inBackGround and onClickViewChanged callbacks. Of these, only updateView does any work here.
 */
public class ContactActivityCopy2 extends AppCompatActivity implements View.OnClickListener, ContactListener, ViewChangeListener {

    Toolbar toolbar;
    private TextView title;
    private LinearLayout btn_ll;
    private TextView noContact;
    private Button findDuplicates;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu has been created. Of its
     * users, only onStop checks it for null before use.
     */
    SearchView searchView = null;
    /**
     * findDuplicateContactByNumber reports progress through this field, so onClick assigns the new
     * task here before calling execute.
     */
    FindDuplicateAsyncTask findDuplicateAsyncTask;
    ContactDetailsQueryClass cntctDtlQryObj;
    /**
     * Runs on a different count in each phase. During the search it rises once for every member of
     * each published group, parents included. showDuplicates reads it and then resets it to 0. The
     * delete run sets it again, this time to the number of selected members.
     */
    private int totalDeletes = 0;
    /**
     * It is compared with ContactRow.UNSELECTED_COUNT in showDeleteWarnDialog. No code in this
     * class assigns it, so it keeps its initial value of 0.
     */
    private int DUPLICATE_COUNT = 0;
    DeleteDuplicateAsyncTask deleteDuplicateAsyncTask;
    /**
     * Comes from the intent. It keys DataController.contactMap and limits raw-contact deletes to
     * this account. Together with accountType, it becomes the account of each merged contact that
     * is inserted.
     */
    String accountName;
    String accountType;
    /**
     * Comes from the intent. The toolbar shows it when the account name has no sim or phone
     * marker, and it is forwarded to DuplicateContactActivity.
     */
    String aliasForToolBar;
    /**
     * Holds new wrapper objects built at the start of each search. The search's finally block sets
     * it back to null.
     */
    ArrayList<ContactsWrapper> contactArrayList;
    /**
     * Flat list of every member of every published group. deleteDuplicateContacts rebuilds it on
     * each run and tags each member with its group key.
     */
    ArrayList<ContactsWrapper> duplicateContactsList;
    /**
     * Path of the vCard backup file, built once in initialize from the backup folder and the
     * current date and time. Every backup in this activity's lifetime appends to this same file.
     */
    String filePath;
    ListView contactDetailsListView;
    /**
     * Result of the latest search query, handed to the adapter.
     */
    private ArrayList<ContactsWrapper> searchResultList;
    ContactRow contactRow;
    private LinearLayout here_here_no_ads;
    TextView progressTextmin;


    /**
     * Package names checked by add_applist for app_link indexes 11 and above. Entry j is paired
     * with index 11 + j, so its four entries cover indexes 11 to 14.
     */
    private String[] social_app_installed = {"com.whatsapp", "com.whatsapp", "com.snapchat.android", "com.instagram.android"};
    /**
     * Sized for 15 entries until onResume replaces it with the string-array resource. add_applist
     * loops over its length.
     */
    private String[] app_name = new String[15];
    private String[] app_des = new String[15];
    /**
     * Parallel to app_image, app_name and app_des by index. add_applist reads all four at the same
     * position.
     */
    private String[] app_link = {"com.dalsafen.countryapi", "com.dalsafen.lockerforinstagram", "com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever", "com.dalsafen.checkdatausage", "com.dalsafen.privatebrowsercare", "com.dalsafen.photoscleaner", "com.dalsafen.applocker", "com.dalsafen.duplicatephotosfixer", "com.dalsafen.photosrecovery", "com.duplicatefilefixer", "com.dalsafen.systemoptimizer", "com.dalsafen.lockerforwhatsapp", "com.dalsafen.lockerforsnapappchat"};
    private int[] app_image = {R.drawable.acf_img, R.drawable.loic_icon, R.drawable.kidsmaths_icon, R.drawable.abc_icon, R.drawable.sf_icon, R.drawable.cdu_icon, R.drawable.pbc_icon, R.drawable.pc_icon, R.drawable.app_locker_icon, R.drawable.dpf_latest_icon, R.drawable.pr_icon, R.drawable.dff_app_icon, R.drawable.aso_new_logo, R.drawable.whatsapp_icon, R.mipmap.sc_icon};
    /**
     * The contact that the search loop is placing at that moment. It is a field, but only
     * findDuplicateContactByNumber uses it.
     */
    private ContactsWrapper cloneContact;

    /**
     * Set to the key of each group as the publish loops visit it.
     */
    private int groupId;
    /**
     * The tab index from the intent, -1 when absent. It is copied into
     * DataController.SELECTED_TAB, passed to ReadContacts and forwarded to
     * DuplicateContactActivity.
     */
    int selectedPos;


    /**
     * Maps a group key to the contacts that share phone numbers. It is replaced at the start of
     * each search and set to null in the search's finally block.
     */
    HashMap<Integer, ArrayList<ContactsWrapper>> DuplicateGroup_ByNumber_Map = new HashMap<Integer, ArrayList<ContactsWrapper>>();
    /**
     * Maps a group key to contacts without numbers whose display names hash the same. It has the
     * same lifetime as the number map.
     */
    HashMap<Integer, ArrayList<ContactsWrapper>> DuplicateGroup_ByName_Map = new HashMap<Integer, ArrayList<ContactsWrapper>>();
    /**
     * Key used for the very first contact's group, which always lands in one of the two maps as
     * key 1.
     */
    int indexDuplicateCount;


    /**
     * Running key for published groups. It is increased before each put, so duplicateMap keys
     * start at 1 in each search, and the finally block sets it back to 0.
     */
    int _GroupNumer = 0;

    /**
     * Asks for confirmation with the given message and, on yes, runs the delete. It shows a toast
     * and returns instead when DUPLICATE_COUNT equals ContactRow.UNSELECTED_COUNT. Choosing no
     * only closes the dialog.
     */
    public void showDeleteWarnDialog(String dublicate) {
        if (DUPLICATE_COUNT == ContactRow.UNSELECTED_COUNT) {
            Toast.makeText(this, R.string.please_select_atleast, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(ContactActivityCopy2.this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(dublicate)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        // A new task object is needed for each run because an AsyncTask instance
                        // can be executed only once. It is stored in the field because
                        // deleteDuplicateContacts reaches its dialogs and failed flag through
                        // deleteDuplicateAsyncTask.
                        deleteDuplicateAsyncTask = new DeleteDuplicateAsyncTask();
                        deleteDuplicateAsyncTask.execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The stored language is applied before setContentView, so the
        // layout is inflated with that locale. initialize then reads the intent extras and finds
        // the views, which initToolbar and execution both need.
        super.onCreate(savedInstanceState);
        // Reads the saved language index, defaulting to 0, and converts it into the code that
        // changeLang applies to this activity.
        String l= Utils.setLangID(Utils.getLanguageSharedPrefrences(this).getInt("multilangcode",0));
        Utils.System_out_println("lngg = "+l);
        Utils.changeLang(l,this);
        setContentView(R.layout.activity_contact);
        // Starts loading the interstitial ad that execution or updateView may later ask to show.
        Utils.LoadInterstitialsAds(this, true);

        initialize();
        initToolbar();
        execution();
    }

    /***************************
     * METHODS
     ***********************/
    private void initialize() {

        here_here_no_ads = findViewById(R.id.here_here_no_ads);
        // Tapping this view opens StartOfferPage.
        here_here_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(ContactActivityCopy2.this, StartOfferPage.class));
            }
        });
        LinearLayout linearLayout = findViewById(R.id.ad_holder);
        // Gives the payment check the ad holder and the offer view so that it can set them up for
        // the current purchase state.
        Utils.checkPayment(ContactActivityCopy2.this, linearLayout, this, here_here_no_ads);


        // The file name is the formatted date with its colons turned into hyphens. If the date
        // contains no colon, the helper returns null, and string concatenation then turns the name
        // into "null.vcf".
        filePath = Utils.vcfFolderPath(getApplicationContext()) + "/" + changeDateFormatToFileNameFormat() + ".vcf";
        selectedPos = getIntent().getIntExtra("selected_tab", -1);
        accountName = getIntent().getStringExtra("account_name");
        accountType = getIntent().getStringExtra("account_type");
        aliasForToolBar = getIntent().getStringExtra("alias");
        // Publishes the tab index through a static field of DataController, where other classes
        // can read it. deleteDuplicateContacts resets it to -1 after a run.
        DataController.SELECTED_TAB = selectedPos;
        // Maps phone, email and address type codes to the labels that createDeletedContactVCF
        // writes.
        cntctDtlQryObj = new ContactDetailsQueryClass(getContentResolver());
        findDuplicates = findViewById(R.id.findDuplicates);
        noContact = findViewById(R.id.noContact);
        btn_ll = findViewById(R.id.btn_ll);
        contactDetailsListView = findViewById(R.id.contactDetailsList);
        findDuplicates.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the find button is handled. The search view is collapsed first, then the search
        // task starts and the button is disabled until onPostExecute or onStop enables it again.
        // If searchView is still null, the exception is printed and no search starts.
        if (v.getId() == R.id.findDuplicates)
            try {
                searchView.setIconified(true);
                findDuplicateAsyncTask = new FindDuplicateAsyncTask();
                findDuplicateAsyncTask.execute();
                findDuplicates.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * If this account's contacts are already cached, it resets the static group and item
     * positions, builds the adapter and may show an ad. Otherwise it starts ReadContacts for the
     * account and tab. updateView(false) builds the same adapter when it is called.
     */
    private void execution() {
        if (DataController.getInstance().contactMap.containsKey(accountName)) {
            Utils.group_pos=0;
            Utils.item_pos=0;
            contactRow = new ContactRow(this, accountName);
            contactDetailsListView.setAdapter(contactRow);
            Utils.ShowGoogleInterstitialsAds(this, false);
        } else {
            new ReadContacts(this, accountName, selectedPos).execute();
        }
    }

    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);

        // The order of these checks matters. Any name containing "sim2" also contains "sim", so
        // "sim2" must be tested first. For example, "sim2_local" gives Sim2 and "sim_local" gives
        // Sim1. The alias branch needs aliasForToolBar to be non-null.
        if (accountName.contains("sim2")) {
            title.setText("Sim2");
        } else if (accountName.contains("sim")) {
            title.setText("Sim1");
        } else if (accountName.contains("phone")) {
            title.setText("Phone");
        } else if (!aliasForToolBar.isEmpty()) {
            title.setText(aliasForToolBar);
        } else {
            title.setText(accountName);
        }

        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar becomes the action bar, with a custom back icon as its up button.
        // onOptionsItemSelected handles that button like any other item.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        searchView = (SearchView) search.getActionView();
        // Filters on every text change rather than on submit. Returning false from submit leaves
        // submit handling to the SearchView itself.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                SearchList(s);
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the hint each time the search field is opened.
                searchView.setQueryHint(getResources().getString(R.string.search));
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView perform its default close handling.
                return false;
            }
        });
        return true;
    }

    /**
     * A contact matches when any space-separated word of its display name starts with the query,
     * ignoring case. For example, "Ann Lee" matches "le" through "Lee", and the break adds it only
     * once even if another word would also match. An empty query restores the whole list. With no
     * matches, the list and buttons are hidden and the no-contact text is shown. The adapter keeps
     * its old data in that case.
     */
    private void SearchList(String text) {

        ArrayList<ContactsWrapper> list;
        list = DataController.getInstance().contactMap.get(accountName);
        // The search is skipped while this account's contacts have not been loaded into the cache.
        if (list == null){
            return ;
        }
        searchResultList = new ArrayList<>();
        int textLength = text.length();
        for (int contact = 0; contact < list.size(); contact++) {
            for (String name : list.get(contact).getDisplayName().split(" ")) {
                // Words shorter than the query can't start with it, so the length test skips them
                // before the string compare.
                if (textLength <= name.length()) {
                    if (name.toLowerCase().startsWith(text.toLowerCase())) {
                        searchResultList.add(list.get(contact));
                        break;
                    }
                }
            }

        }
        if (text.length() == 0) {
            searchResultList.clear();
            searchResultList.addAll(list);


        }

        // If the adapter has not been built yet, the exception is caught and printed. The
        // visibility change made just before it stays in place.
        try {
            if (searchResultList.size() == 0) {
                hideListView(View.GONE, View.VISIBLE);
            } else {
                hideListView(View.VISIBLE, View.GONE);
                contactRow.setSearchResult(searchResultList);
                contactRow.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The first value is applied to the list and the button row, the second to the no-contact
     * text. Callers pass opposite values, so exactly one of the two is visible.
     */
    private void hideListView(int visibility, int gone) {
        contactDetailsListView.setVisibility(visibility);
        btn_ll.setVisibility(visibility);
        noContact.setVisibility(gone);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch before normal dispatch, so tapping anywhere closes it.
        Utils.hideKeyboard(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The progress dialog is shown on the main thread, the grouping runs on the worker thread, and
     * then the dialog is closed and the results are shown. The button is enabled again only in
     * onPostExecute, so a second search can't start while one is running.
     */
    class FindDuplicateAsyncTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog findDuplicatePogressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initializeProgressBar();
        }

        private void initializeProgressBar() {
            findDuplicatePogressDialog = new ProgressDialog(ContactActivityCopy2.this);
            findDuplicatePogressDialog.setMessage(getResources().getString(R.string.please_wait_duplicates));
            findDuplicatePogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            findDuplicatePogressDialog.setProgress(0);
            findDuplicatePogressDialog.setMax(100);
            findDuplicatePogressDialog.setCancelable(false);
            findDuplicatePogressDialog.setIndeterminate(false);
            findDuplicatePogressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread with the percentage passed to publishProgress.
            findDuplicatePogressDialog.setProgress(values[0]);
        }

        /**
         * Turns a count into a percentage with integer division. For example, 37 of 200 gives 37 *
         * 100 / 200 = 18. The dialog also shows the raw count, "37/200". max is the list size and
         * is at least 1 whenever the loop runs.
         */
        private void updateProgressBar(int progress, int max) {
            publishProgress(progress * 100 / max);
            findDuplicatePogressDialog.setProgressNumberFormat("" + progress + "/" + max);
        }

        @Override
        protected Void doInBackground(Void... params) {
            findDuplicateContactByNumber();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The steps run in order: close the dialog, open the duplicate screen or show the
            // no-duplicates toast, then re-enable the button.
            if (findDuplicatePogressDialog != null)
                findDuplicatePogressDialog.dismiss();
            showDuplicates();
            findDuplicates.setEnabled(true);
            isPressedSeveralTimes = false;
        }
    }

    /**
     * Groups the copied contacts in one pass. A contact with numbers joins the first number group
     * whose members all share a number with it, and otherwise starts a new group. A contact
     * without numbers joins the first name group whose first member's name hashes the same. Groups
     * of two or more are then published to DataController: name groups first, then number groups.
     * An exception stops the work and is printed, and any groups already published stay in
     * DataController.
     */
    private void findDuplicateContactByNumber() {

        try {
            groupId = 1;
            // New wrapper objects are built from each cached contact's fields. The flags set
            // during publishing therefore land on these wrappers, not on the cached contact
            // objects.
            contactArrayList = new ArrayList<>(DataController.getInstance().contactMap.get(accountName).size());
            for (ContactsWrapper contactsWrapper : DataController.getInstance().contactMap.get(accountName)) {
                ContactsWrapper contactsWrapper1 = new ContactsWrapper(contactsWrapper.getContactId(), contactsWrapper.getDisplayName(), contactsWrapper.getContactTypeWithNumber(), contactsWrapper.getEmailByTypeList(), contactsWrapper.getContactPhoto(), contactsWrapper.getPostalAddressList(), contactsWrapper.getEventDateList(), contactsWrapper.getIMList());
                contactsWrapper1.setPrefix(contactsWrapper.getPrefix());
                contactsWrapper1.setFirstName(contactsWrapper.getFirstName());
                contactsWrapper1.setMiddleName(contactsWrapper.getMiddleName());
                contactsWrapper1.setLastName(contactsWrapper.getLastName());
                contactsWrapper1.setSuffix(contactsWrapper.getSuffix());
                contactsWrapper1.setWebsite(contactsWrapper.getWebsite());
                contactsWrapper1.setOrganisation(contactsWrapper.getOrganisation());
                contactsWrapper1.setNotes(contactsWrapper.getNotes());
                contactsWrapper1.setDataId(contactsWrapper.getDataId());
                contactsWrapper1.setNickName(contactsWrapper.getNickName());
                contactsWrapper1.setLookUpKey(contactsWrapper.getLookUpKey());
                contactsWrapper1.setOrgTitle(contactsWrapper.getOrgTitle());

                contactArrayList.add(contactsWrapper1);
            }


            indexDuplicateCount=1;
            DuplicateGroup_ByNumber_Map = new HashMap<Integer, ArrayList<ContactsWrapper>>();
            DuplicateGroup_ByName_Map = new HashMap<Integer, ArrayList<ContactsWrapper>>();
// The label lets the inner group loops move straight on to the next contact once it has joined a
// group. This skips the code that would start a new group for it.
moveToNext:
            for (int i = 0; i < contactArrayList.size(); i++) {
                if (i != 0) {
                    cloneContact = contactArrayList.get(i);
                    if (cloneContact.getContactTypeWithNumber().size() != 0) {
                        // Re-putting an existing key during the loop changes no structure, so
                        // iteration continues. New groups are added only after the loop has
                        // finished, or after leaving it through continue moveToNext.
                        for (Map.Entry<Integer, ArrayList<ContactsWrapper>> entry : DuplicateGroup_ByNumber_Map.entrySet()) {
                            int key = entry.getKey();
                            ArrayList<ContactsWrapper> val = entry.getValue();

                            ArrayList<TypeValueModel> NumList_Clone_A = cloneContact.getContactTypeWithNumber();
                            // count how many group members share a number with this contact
                            int CommonCount=0;
                            boolean[] memberCounted = new boolean[val.size()];
                            for (int j = 0; j < NumList_Clone_A.size(); j++) {
                                // Stops scanning the contact's numbers once every member has
                                // already matched.
                                if(CommonCount==val.size()){ break; }
                                for (int k = 0; k < val.size(); k++) {
                                    ContactsWrapper contactsWrapper_obj = val.get(k);
                                    ArrayList<TypeValueModel> NumList_Clone_B = contactsWrapper_obj.getContactTypeWithNumber();
                                    for (int m = 0; m < NumList_Clone_B.size(); m++) {
                                        // The break stops at member k's first matching number. The
                                        // flag check keeps a member from being counted again
                                        // through another of the contact's numbers.
                                        if (!memberCounted[k] && NumList_Clone_B.get(m).getCrc64Val() == NumList_Clone_A.get(j).getCrc64Val()) {
                                            memberCounted[k] = true;
                                            CommonCount++;
                                            break;
                                        }
                                    }
                                }
                            }
                            // A contact joins a group only when CommonCount reaches the group
                            // size. The count adds up across all of this contact's numbers, each
                            // member counted once.
                            // Example: the group is {P, Q} and the contact has numbers n1 and n2.
                            // If n1 matches P only and n2 matches Q only, the count reaches 2 and
                            // the contact joins. If only n1 matches P, the count stays at 1 and
                            // the next group is tried.
                            if (CommonCount == val.size()) {
                                val.add(cloneContact);
                                DuplicateGroup_ByNumber_Map.put(key, val);
                                continue moveToNext;
                            }

                        }
                        // no matching group: start a new one
                        ArrayList<ContactsWrapper> newGroupList = new ArrayList<ContactsWrapper>();
                        newGroupList.add(cloneContact);
                        // Keys in each map run from 1 with no gaps, because groups are never
                        // removed. The first contact takes key 1 in its own map. In the other,
                        // empty map, size + 1 also gives 1, and each later group takes the next
                        // number.
                        int temp_key = DuplicateGroup_ByNumber_Map.size() + 1;
                        DuplicateGroup_ByNumber_Map.put(temp_key, newGroupList);
                        // Progress is reported only when a contact starts a new group. A contact
                        // that joins an existing group doesn't move the bar.
                        findDuplicateAsyncTask.updateProgressBar(i, contactArrayList.size());
                    } else {
                        for (Map.Entry<Integer, ArrayList<ContactsWrapper>> entry_1 : DuplicateGroup_ByName_Map.entrySet()) {
                            int key = entry_1.getKey();
                            ArrayList<ContactsWrapper> val = entry_1.getValue();
                            if (val.size() > 0) {
                                // Only the group's first member is compared. Names are trimmed
                                // before hashing, so "Ann " and "Ann" fall into the same group.
                                long Name_CRC1 = Utils.convertCRC64(val.get(0).getDisplayName().trim());
                                long Name_CRC2 = Utils.convertCRC64(cloneContact.getDisplayName().trim());
                                if (Name_CRC1 == Name_CRC2) {
                                    val.add(cloneContact);
                                    DuplicateGroup_ByName_Map.put(key, val);
                                    continue moveToNext;
                                }
                            }
                        }
                        // no matching group: start a new one
                        ArrayList<ContactsWrapper> newGroupList = new ArrayList<ContactsWrapper>();
                        newGroupList.add(cloneContact);
                        int temp_key = DuplicateGroup_ByName_Map.size() + 1;
                        DuplicateGroup_ByName_Map.put(temp_key, newGroupList);
                        findDuplicateAsyncTask.updateProgressBar(i, contactArrayList.size());
                    }

                } else {
                    //if first element has a number
                    if (contactArrayList.get(i).getContactTypeWithNumber().size() != 0) {
                        ArrayList<ContactsWrapper> Item = new ArrayList<ContactsWrapper>();
                        Item.add(contactArrayList.get(i));
                        DuplicateGroup_ByNumber_Map.put(indexDuplicateCount, Item);
                        indexDuplicateCount++;
                        //if first element has only a name
                    } else {
                        ArrayList<ContactsWrapper> Item = new ArrayList<ContactsWrapper>();
                        Item.add(contactArrayList.get(i));
                        DuplicateGroup_ByName_Map.put(indexDuplicateCount, Item);
                        indexDuplicateCount++;
                    }
                }


            }

            _GroupNumer=0;
            // Publishes each name group that has at least two members. The first member becomes
            // the unselected parent, every other member is marked selected, and all of them are
            // visible. Keys continue from _GroupNumer, and this method doesn't clear duplicateMap
            // or headerList before adding.
            for (Map.Entry<Integer, ArrayList<ContactsWrapper>> entry_2 : DuplicateGroup_ByName_Map.entrySet())
            {
                ArrayList<ContactsWrapper> val = entry_2.getValue();
                groupId = entry_2.getKey();

                if(val.size()<2){
                    continue;
                }
                boolean Flag=false;
                for (int i=0;i<val.size();i++) {
                    ContactsWrapper Obj=val.get(i);
                    Obj.setSelected(Flag);
                    Obj.setParent(!Flag);
                    Obj.setVisible(true);

                    Log.e("Name--", Obj.getDisplayName());
                    val.set(i,Obj);
                    // Counts every published member, parent included. showDuplicates later
                    // subtracts the number of headers to get the number of selected members.
                    totalDeletes++;

                    Flag=true;
                }
                _GroupNumer++;
                DataController.getInstance().duplicateMap.put(_GroupNumer,val);
                DataController.getInstance().headerList.add(_GroupNumer);


            }

            // Publishes the number groups the same way. Their keys follow on from the name groups,
            // so with two name groups the first number group gets key 3.
            for (Map.Entry<Integer, ArrayList<ContactsWrapper>> entry_3 : DuplicateGroup_ByNumber_Map.entrySet())
            {
                ArrayList<ContactsWrapper> val = entry_3.getValue();
                groupId = entry_3.getKey();

                if(val.size()<2){
                    continue;
                }
                // Sorts by ContactsWrapper's natural ordering before flags are assigned, so the
                // member that sorts first becomes the group's parent.
                Collections.sort(val);
                boolean Flag=false;
                for (int i=0;i<val.size();i++) {
                    ContactsWrapper Obj=val.get(i);

                    Log.e("Name--", Obj.getDisplayName());
                    Obj.setSelected(Flag);
                    Obj.setParent(!Flag);
                    Obj.setVisible(true);
                    val.set(i,Obj);
                    totalDeletes++;

                    Flag=true;
                }
                _GroupNumer++;
                DataController.getInstance().duplicateMap.put(_GroupNumer,val);
                DataController.getInstance().headerList.add(_GroupNumer);


            }

        }
        catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The copies and both maps are released whether or not an error occurred. The
            // published groups stay reachable through DataController.
            contactArrayList = null;
            _GroupNumer = 0;
            DuplicateGroup_ByNumber_Map = null;
            DuplicateGroup_ByName_Map = null;
        }
    }

    /**
     * Its dialogs are created on the main thread in onPreExecute. The backup dialog appears at
     * once, while the delete and refresh dialogs are prepared for the worker, which swaps them in
     * through runOnUiThread. onPostExecute closes all three, shows the outcome, sets result 2 and
     * finishes.
     */
    class DeleteDuplicateAsyncTask extends AsyncTask<Void, Integer, Void> {
        public ProgressDialog backUpProgressDialog;
        public ProgressDialog deleteProgressDialog;
        public ProgressDialog refreshProgressDialog;
        // Set when the backup, a delete or a merged contact fails, so success is not claimed.
        volatile boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            backUpProgressDialog = new ProgressDialog(ContactActivityCopy2.this);
            backUpProgressDialog.setTitle(getResources().getString(R.string.app_name));
            backUpProgressDialog.setMessage(getResources().getString(R.string.pls_wait_bckup));
            backUpProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            backUpProgressDialog.setCancelable(false);
            backUpProgressDialog.show();

            initializeProgressBar();
            refreshProgressDialog = new ProgressDialog(ContactActivityCopy2.this);
            refreshProgressDialog.setTitle(getResources().getString(R.string.app_name));
            refreshProgressDialog.setMessage(getResources().getString(R.string.refresh_contacts));
            refreshProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            refreshProgressDialog.setCancelable(false);
        }

        private void initializeProgressBar() {
            deleteProgressDialog = new ProgressDialog(ContactActivityCopy2.this);
            deleteProgressDialog.setMessage(getResources().getString(R.string.please_wait));
            deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            deleteProgressDialog.setMax(100);
            deleteProgressDialog.setCancelable(false);
            deleteProgressDialog.setIndeterminate(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            deleteProgressDialog.setProgress(values[0]);
        }

        /**
         * Called from the worker for each member in sortList. For example, 3 of 4 gives 75
         * percent. A total of 0 makes the division throw, and deleteDuplicateContacts catches that
         * and marks the run as failed.
         */
        private void updateProgressBar(int progressCount, int totalCount) {
            publishProgress(progressCount * 100 / totalCount);
            deleteProgressDialog.setProgressNumberFormat("" + progressCount + "/" + totalCount);
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteDuplicateContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (deleteProgressDialog != null)
                deleteProgressDialog.dismiss();
            if (backUpProgressDialog != null)
                backUpProgressDialog.dismiss();
            if (refreshProgressDialog != null)
                refreshProgressDialog.dismiss();

            // On failure it shows a fixed message. Otherwise it shows the backup-created text
            // followed by the vCard path. Result code 2 is the code that onActivityResult passes
            // upward, so the screens below finish as well.
            Toast.makeText(ContactActivityCopy2.this, failed ? "Not every duplicate could be backed up and merged" : "" + getResources().getString(R.string.backup_created) + "" + filePath, Toast.LENGTH_LONG).show();
            Intent output = new Intent();
            setResult(2, output);
            finish();


        }
    }

    /**
     * Backs up the selected contacts, deletes the raw contacts of every group that has a
     * selection, and then inserts one merged contact per group. The backup is written before any
     * deletion starts, and a backup failure ends the run before anything is deleted. Any
     * exception marks the run as failed.
     */
    private void deleteDuplicateContacts() {
        File vcfPath = new File(Utils.vcfFolderPath(getApplicationContext()));
        try {
            // The list and the count of selected contacts are taken from the groups that the
            // search published, each contact carrying its group's number.
            duplicateContactsList = new ArrayList<>();
            totalDeletes = 0;
            for (Map.Entry<Integer, ArrayList<ContactsWrapper>> group : DataController.getInstance().duplicateMap.entrySet()) {
                for (ContactsWrapper member : group.getValue()) {
                    // The group key lets the second loop find each member's merged wrapper in
                    // tempContactMap.
                    member.setGrpId(group.getKey());
                    duplicateContactsList.add(member);
                    if (member.isSelected()) totalDeletes++;
                }
            }
            // Maps a group key to the merged wrapper being built for that group. The first
            // selected member handled in a group creates the entry.
            HashMap<Integer, ContactsWrapper> tempContactMap = new HashMap<Integer, ContactsWrapper>();
            // Selected members come first, so every group that has a selection already has its
            // merged wrapper before that group's unselected members are reached. For example, with
            // parent P unselected and A, B selected: A creates the wrapper, B is merged into it,
            // and P is merged last.
            ArrayList<ContactsWrapper> sortList = new ArrayList<>(duplicateContactsList.size());
            for (ContactsWrapper sort : duplicateContactsList) {
                if (sort.isSelected())
                    sortList.add(sort);
            }

            for (ContactsWrapper sort : duplicateContactsList) {
                if (!sort.isSelected())
                    sortList.add(sort);
            }

            ContentProviderClient mCProviderClient = getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
            if (!vcfPath.exists()) vcfPath.mkdirs();
            // Only the lookup key column is requested, and it is looked up by contact _ID for each
            // contact backed up.
            String[] projection = new String[]{ContactsContract.Contacts.LOOKUP_KEY};
            // back up every selected contact as a vCard before deleting
            for (ContactsWrapper duplicateContact : duplicateContactsList) {
                // Only members that are both selected and visible are written to the backup.
                if (!duplicateContact.isSelected()) continue;
                if (!duplicateContact.isVisible()) continue;
                long contactId = duplicateContact.getContactId();


                try (Cursor cursor = mCProviderClient.query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts._ID + "= ?  ", new String[]{String.valueOf(contactId)}, null)) {
                    get(this, cursor, filePath);
                }

            }
            mCProviderClient.release();


            // Counts the selected members handled. Together with totalDeletes, it drives the
            // progress bar.
            int progressCount = 0;
            // Holds the groups whose unselected member has already been merged. Only the first
            // unselected member of each group, in sortList order, is deleted and merged. A group's
            // other unselected members, and groups with no selected member, are left alone.
            ArrayList<Integer> idList = new ArrayList<>();
            // The backup is finished at this point, so the spinner is swapped for the horizontal
            // delete dialog on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deleteDuplicateAsyncTask.backUpProgressDialog != null)
                        deleteDuplicateAsyncTask.backUpProgressDialog.dismiss();
                    if (deleteDuplicateAsyncTask.deleteProgressDialog != null)
                        deleteDuplicateAsyncTask.deleteProgressDialog.show();
                }
            });
            for (ContactsWrapper updateContact : sortList) {
                if (updateContact.isSelected()) {
                    // Each member is copied before merging. Appends to the number, email and
                    // address lists then go to new lists, not to the member's own.
                    ContactsWrapper tempUpContact = setAndUpdateTempContactWrapper(updateContact);
                    if (!tempContactMap.containsKey(updateContact.getGrpId())) {
                        tempContactMap.put(updateContact.getGrpId(), tempUpContact);
                    } else {
                        // A later selected member is merged as a first update. Its name is
                        // appended after ", " unless it already appears, so A then B gives "A, B".
                        MergeContactWrapper(tempContactMap.get(updateContact.getGrpId()), tempUpContact, false);
                    }
                    // Every raw contact of this contact that belongs to this account is deleted
                    // right after the member is folded into the merged wrapper.
                    deleteRawContact(accountName, tempUpContact.getContactId());
                    progressCount++;

                } else if (tempContactMap.containsKey(updateContact.getGrpId())) {
                    ContactsWrapper tempUpContact = setAndUpdateTempContactWrapper(updateContact);
                    if (!idList.contains(updateContact.getGrpId())) {
                        deleteRawContact(accountName, tempUpContact.getContactId());
                        // The unselected member is merged as a second update, which wraps the
                        // name. For example, parent P merged into "A, B" gives "P(A, B)".
                        MergeContactWrapper(tempContactMap.get(updateContact.getGrpId()), tempUpContact, true);
                        idList.add(updateContact.getGrpId());
                    }

                }
                deleteDuplicateAsyncTask.updateProgressBar(progressCount, totalDeletes);
                // totalDeletes counts the selected contacts, so it is non-zero whenever something
                // is selected. At 100%, the delete dialog is replaced by the refresh dialog.
                int percentageComplete = ((progressCount * 100) / totalDeletes);
                // Once every selected member has been handled, the progress dialog is replaced
                // with the refresh spinner.
                if (percentageComplete == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (deleteDuplicateAsyncTask.deleteProgressDialog != null)
                                deleteDuplicateAsyncTask.deleteProgressDialog.dismiss();
                            if (deleteDuplicateAsyncTask.refreshProgressDialog != null)
                                deleteDuplicateAsyncTask.refreshProgressDialog.show();
                        }
                    });

                }

            }

            /****Re-create one merged contact per group***/


            Iterator it = tempContactMap.keySet().iterator();
            ContactsWrapper ctcWrapper;
            while (it.hasNext()) {
                // The raw Iterator yields Object, so the cast unboxes the Integer group key.
                int key = (int) it.next();
                ctcWrapper = tempContactMap.get(key);
                try {
                    createUpdatedContact(ctcWrapper);
                } catch (Exception e) {
                    // The originals are already deleted: the other groups are still written.
                    e.printStackTrace();
                    deleteDuplicateAsyncTask.failed = true;
                }

            }


            // The account's cached list is removed, so the next visit to this screen reads the
            // contacts from the provider again instead of showing the deleted ones.
            DataController.SELECTED_TAB = -1;

            DataController.getInstance().contactMap.remove(accountName);
        } catch (Exception ex) {
            ex.printStackTrace();
            deleteDuplicateAsyncTask.failed = true;
        }
    }

    /**
     * Writes the vCard of the contact at the cursor's first row, appending it to mFileName. If the
     * cursor is empty, getString throws and lookupKey stays null. A failure while reading or
     * writing is thrown on to the caller.
     */
    public static void get(Context context, Cursor cursor, String mFileName) throws IOException {
        // The same export serves the duplicate backup service.
        VCFService.get(context, cursor, mFileName);
    }

    /**
     * Inserts the merged contact as a new raw contact in this activity's account, together with
     * one data row for each piece of information present. The raw-contact insert is operation 0,
     * and every data row refers back to it because its id is known only after the batch runs. A
     * type string that can't be parsed as an integer throws out of this method, and the caller
     * marks the run as failed. Errors from applyBatch are only printed.
     */
    private void createUpdatedContact(ContactsWrapper updateContact) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();


        // index of the raw contact insert, referenced by the data rows below
        int rawContactInsertIndex = operationList.size();


        operationList.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());

        // The photo is converted to bytes before it is stored in the Photo row.
        if (updateContact.getContactPhoto() != null) {
            operationList.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, Utils.toByteArray(updateContact.getContactPhoto()))
                    .build());

        }

        // Only the display name is written to the structured-name row.
        if (updateContact.getDisplayName() != null) {
            operationList.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, updateContact.getDisplayName())
                            .build());

        }


        if (updateContact.getContactTypeWithNumber() != null) {
            for (TypeValueModel contactTypeWithNumber : updateContact.getContactTypeWithNumber()) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactTypeWithNumber.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(contactTypeWithNumber.getType()))
                        .build());
            }
        } else {
            // This runs on the delete task's worker thread, where a toast can't be shown.
            runOnUiThread(() -> Toast.makeText(ContactActivityCopy2.this, "Contact saved with blank number", Toast.LENGTH_SHORT).show());
        }

        if (updateContact.getEmailByTypeList() != null) {
            for (TypeValueModel contactEmail : updateContact.getEmailByTypeList()) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, contactEmail.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, Integer.parseInt(contactEmail.getType()))
                        .build());

            }
        } else {
            // Shown only when the email list is null, not when it is empty. It is posted to the
            // main thread like the toast for numbers.
            runOnUiThread(() -> Toast.makeText(ContactActivityCopy2.this, "Blank Email Saved!", Toast.LENGTH_SHORT).show());
        }
        if (updateContact.getPostalAddressList() != null) {
            for (AddressModel address : updateContact.getPostalAddressList()) {
                operationList.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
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
        if (updateContact.getEventDateList() != null) {
            for (TypeValueModel birthdayAnniversary : updateContact.getEventDateList()) {
                operationList.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.CommonDataKinds.Event.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthdayAnniversary.getValue())
                                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, birthdayAnniversary.getType() == null ? null : Integer.parseInt(birthdayAnniversary.getType()))
                                .build());
            }
        }
        // Organisation, notes and website are each written when they are non-null, even if empty.
        if (updateContact.getOrganisation() != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, updateContact.getOrganisation()).build());
        }
        if (updateContact.getNotes() != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, updateContact.getNotes())
                    .build());
        }
        if (updateContact.getIMList() != null) {
            for (TypeValueModel imWithType : updateContact.getIMList()) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Im.DATA, imWithType.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, imWithType.getType() == null ? null : Integer.parseInt(imWithType.getType()))
                        .build());
            }
        }
        if (updateContact.getWebsite() != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Website.URL, updateContact.getWebsite())
                    .build());
        }


        try {
            // The whole batch goes to the contacts provider in a single applyBatch call.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new wrapper carrying the contact's id, photo, name parts and details. Numbers,
     * emails and addresses are put into lists created here, so merging adds to these lists. Events
     * and IM lists are passed to the setters as they are. The number, email and address lists must
     * be non-null, or this method throws.
     */
    private ContactsWrapper setAndUpdateTempContactWrapper(ContactsWrapper updateContact) {
        ContactsWrapper tempContactsWrapper = new ContactsWrapper();
        tempContactsWrapper.setContactId(updateContact.getContactId());
        tempContactsWrapper.setContactPhoto(updateContact.getContactPhoto());
        tempContactsWrapper.setDisplayName(updateContact.getDisplayName());

        ArrayList<TypeValueModel> contactTypeWithNumberList = new ArrayList<>(updateContact.getContactTypeWithNumber().size());
        ArrayList<TypeValueModel> emailByTypeList = new ArrayList<>(updateContact.getContactTypeWithNumber().size());
        ArrayList<AddressModel> postalAddressList = new ArrayList<>(updateContact.getPostalAddressList().size());

        for (TypeValueModel numTypeWithNumber : updateContact.getContactTypeWithNumber()) {
            contactTypeWithNumberList.add(numTypeWithNumber);
        }
        tempContactsWrapper.setContactTypeWithNumber(contactTypeWithNumberList);


        for (TypeValueModel emailWithType : updateContact.getEmailByTypeList()) {
            emailByTypeList.add(emailWithType);
        }
        tempContactsWrapper.setEmailByTypeList(emailByTypeList);


        for (AddressModel address : updateContact.getPostalAddressList()) {
            postalAddressList.add(address);
        }
        tempContactsWrapper.setPostalAddressList(postalAddressList);

        /**Name*/
        tempContactsWrapper.setPrefix(updateContact.getPrefix());
        tempContactsWrapper.setFirstName(updateContact.getFirstName());
        tempContactsWrapper.setMiddleName(updateContact.getMiddleName());
        tempContactsWrapper.setLastName(updateContact.getLastName());
        tempContactsWrapper.setSuffix(updateContact.getSuffix());

        /**Organisation*/
        tempContactsWrapper.setOrganisation(updateContact.getOrganisation());
        /** event*/
        tempContactsWrapper.setEventDateList(updateContact.getEventDateList());

        /**Instant Message*/
        tempContactsWrapper.setIMList(updateContact.getIMList());
        /**Others*/
        tempContactsWrapper.setWebsite(updateContact.getWebsite());
        tempContactsWrapper.setNotes(updateContact.getNotes());
        return tempContactsWrapper;
    }

    /**
     * Folds updateContact into the merged wrapper. A first update appends the name after ", "
     * unless it already appears as a substring, so "Ann" is not added to "Anna, Bob". A second
     * update puts the new name in front and the merged names in parentheses. Empty name parts,
     * photo, organisation, website and notes are filled from updateContact. Numbers and emails are
     * added when the list doesn't already contain them. Addresses, IMs and events are appended
     * without that check.
     */
    private void MergeContactWrapper(ContactsWrapper tempContactsWrapper, ContactsWrapper updateContact, boolean isSecondUpdate) {
        if (isSecondUpdate) {
            if (!(tempContactsWrapper.getDisplayName().contains(updateContact.getDisplayName())))
                tempContactsWrapper.setDisplayName(updateContact.getDisplayName() + "(" + tempContactsWrapper.getDisplayName() + ")");
            else
                tempContactsWrapper.getDisplayName().replaceAll(updateContact.getDisplayName() + ", ", "");
        } else {
            if (!(tempContactsWrapper.getDisplayName().contains(updateContact.getDisplayName())))
                tempContactsWrapper.setDisplayName(tempContactsWrapper.getDisplayName() + ", " + updateContact.getDisplayName());
        }


        // Name
        if (tempContactsWrapper.getSuffix() == null || tempContactsWrapper.getSuffix().equals(""))
            tempContactsWrapper.setSuffix(updateContact.getSuffix());
        if (tempContactsWrapper.getPrefix() == null || tempContactsWrapper.getPrefix().equals(""))
            tempContactsWrapper.setPrefix(updateContact.getPrefix());
        if (tempContactsWrapper.getFirstName() == null || tempContactsWrapper.getFirstName().equals(""))
            tempContactsWrapper.setFirstName(updateContact.getFirstName());
        if (tempContactsWrapper.getMiddleName() == null || tempContactsWrapper.getMiddleName().equals(""))
            tempContactsWrapper.setMiddleName(updateContact.getMiddleName());
        if (tempContactsWrapper.getLastName() == null || tempContactsWrapper.getLastName().equals(""))
            tempContactsWrapper.setLastName(updateContact.getLastName());

        // Number
        if (updateContact.getContactTypeWithNumber() != null && updateContact.getContactTypeWithNumber().size() > 0) {
            if (tempContactsWrapper.getContactTypeWithNumber().size() < 0)
                tempContactsWrapper.setContactTypeWithNumber(updateContact.getContactTypeWithNumber());
            else {
                for (TypeValueModel typeValueModel : updateContact.getContactTypeWithNumber()) {
                    if (!tempContactsWrapper.getContactTypeWithNumber().contains(typeValueModel))
                        tempContactsWrapper.getContactTypeWithNumber().add(typeValueModel);
                }
            }
        }
        // Photo
        if (tempContactsWrapper.getContactPhoto() == null) {
            if (updateContact.getContactPhoto() != null)
                tempContactsWrapper.setContactPhoto(updateContact.getContactPhoto());
        }
        // Email
        if (updateContact.getEmailByTypeList() != null && updateContact.getEmailByTypeList().size() > 0) {
            // An empty merged email list takes updateContact's list as a whole. Otherwise only
            // emails not already contained, by equals, are added.
            if (tempContactsWrapper.getEmailByTypeList().size() == 0)
                tempContactsWrapper.setEmailByTypeList(updateContact.getEmailByTypeList());
            else {
                for (TypeValueModel typeValueModel : updateContact.getEmailByTypeList()) {
                    if (!tempContactsWrapper.getEmailByTypeList().contains(typeValueModel))
                        tempContactsWrapper.getEmailByTypeList().add(typeValueModel);
                }
            }
        }
        // Address
        if (updateContact.getPostalAddressList() != null && updateContact.getPostalAddressList().size() > 0) {
            if (tempContactsWrapper.getPostalAddressList().size() < 0)
                tempContactsWrapper.setPostalAddressList(updateContact.getPostalAddressList());
            else {
                for (AddressModel addressModel : updateContact.getPostalAddressList()) {
                    tempContactsWrapper.getPostalAddressList().add(addressModel);
                }
            }
        }
        // Organisation
        if (tempContactsWrapper.getOrganisation().equals("") && !updateContact.getOrganisation().equals(""))
            tempContactsWrapper.setOrganisation(updateContact.getOrganisation());

        // Website
        if (tempContactsWrapper.getWebsite().equals("") && !updateContact.getWebsite().equals(""))
            tempContactsWrapper.setWebsite(updateContact.getWebsite());

        // Instant messaging
        if (updateContact.getIMList() != null && updateContact.getIMList().size() > 0) {
            if (tempContactsWrapper.getIMList().size() < 0)
                tempContactsWrapper.setIMList(updateContact.getIMList());
            else {
                for (TypeValueModel typeValueModel : updateContact.getIMList()) {
                    tempContactsWrapper.getIMList().add(typeValueModel);

                }
            }
        }
        // Notes
        if (tempContactsWrapper.getNotes().equals("") && !updateContact.getNotes().equals(""))
            tempContactsWrapper.setNotes(updateContact.getNotes());

        // Events
       if (updateContact.getEventDateList() != null && updateContact.getEventDateList().size() > 0) {
            if (tempContactsWrapper.getEventDateList().size() < 0)
                tempContactsWrapper.setEventDateList(updateContact.getEventDateList());
            else {
                for (TypeValueModel typeValueModel : updateContact.getEventDateList()) {
                    tempContactsWrapper.getEventDateList().add(typeValueModel);
                }
            }
        }


    }


    /**
     * Deletes every raw contact that belongs to the given aggregate contact id and the given
     * account. Raw contacts of other accounts that are joined to the same contact stay. Errors are
     * printed and not rethrown, so the delete run's failed flag is not set by them.
     */
    private void deleteRawContact(String accountName, long contactId) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentResolver cr = getContentResolver();
        // ArrayList.add returns true whenever the operation is appended, so this value doesn't
        // reflect whether anything was deleted.
        boolean isDeleted = ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?  ", new String[]{String.valueOf(contactId), accountName})
                .build());
        System.out.println("Is delete success = " + isDeleted);
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every colon in the formatted date with a hyphen so the result can be used as a file
     * name. For example, "10:30:15" becomes "10-30-15". If there is no colon, it returns null.
     */
    private StringBuilder changeDateFormatToFileNameFormat() {
        String date = Utils.getDate(System.currentTimeMillis());
        StringBuilder stringBuilder = null;
        if (date.contains(":")) {
            String newDate = date.replace(":", "-");
            stringBuilder = new StringBuilder(newDate);
        }
        return stringBuilder;

    }

    /**
     * Writes a vCard 3.0 entry for each selected, visible contact, overwriting the backup file,
     * with every line ending in CRLF. Null name parts are set to empty strings on the contact
     * objects themselves before the N line is written. An event of type 1 is written as
     * ANNIVERSARY and any other type as BDAY, and the type must parse as an integer. IOExceptions
     * are printed.
     */
    private void createDeletedContactVCF(ArrayList<ContactsWrapper> duplicatContacts) {
        File vcfPath = new File(Utils.vcfFolderPath(getApplicationContext()));
        if (!vcfPath.exists()) vcfPath.mkdirs();
        File tempFile = new File(filePath);
        try {
            tempFile.createNewFile();
            FileWriter fstream = new FileWriter(tempFile);
            for (ContactsWrapper duplicateContact : duplicatContacts) {
                if (!duplicateContact.isSelected()) continue;
                if (!duplicateContact.isVisible()) continue;
                fstream.write("BEGIN:VCARD\r\n");
                fstream.write("VERSION:3.0\r\n");
                if (duplicateContact.getFirstName() == null) {
                    duplicateContact.setFirstName("");
                }
                if (duplicateContact.getLastName() == null) {
                    duplicateContact.setLastName("");
                }
                if (duplicateContact.getMiddleName() == null) {
                    duplicateContact.setMiddleName("");
                }
                if (duplicateContact.getSuffix() == null) {
                    duplicateContact.setSuffix("");
                }
                if (duplicateContact.getPrefix() == null) {
                    duplicateContact.setPrefix("");
                }
                // Fields are written in the order last, first, middle and prefix, separated by
                // semicolons.
                fstream.write("N:" + duplicateContact.getLastName() + ";" + duplicateContact.getFirstName() + ";" + duplicateContact.getMiddleName() + ";" + duplicateContact.getPrefix() + ";" + "\r\n");
                if (duplicateContact.getContactTypeWithNumber() != null) {
                    for (TypeValueModel contactType : duplicateContact.getContactTypeWithNumber()) {
                        fstream.write("TEL;TYPE=" + cntctDtlQryObj.getContactType(contactType.getType()).toUpperCase() + ",VOICE:" + contactType.getValue() + "\r\n");
                    }
                }


                if (duplicateContact.getPostalAddressList() != null) {
                    for (AddressModel postalAddress : duplicateContact.getPostalAddressList()) {
                        fstream.write("ADR;TYPE=" + cntctDtlQryObj.getEmailType(postalAddress.getAddType()).toUpperCase() + ":" + ";" + ";" + postalAddress.getStreet() + " " + postalAddress.getPoBox() + " " + postalAddress.getNeighbourHood() + " " + postalAddress.getCity() + " " + postalAddress.getState() + " " + postalAddress.getCountry() + " " + postalAddress.getPostCode() + "\r\n");
                    }

                }

                if (duplicateContact.getIMList() != null) {
                    for (TypeValueModel imWithType : duplicateContact.getIMList()) {
                        fstream.write("IMPP" + ":" + imWithType.getValue() + "\r\n");
                    }
                }
                if (duplicateContact.getEmailByTypeList() != null) {
                    for (TypeValueModel emailType : duplicateContact.getEmailByTypeList()) {
                        fstream.write("EMAIL;TYPE=" + cntctDtlQryObj.getEmailType(emailType.getType()) + ":" + emailType.getValue() + "\r\n");
                    }
                }
                if (duplicateContact.getEventDateList() != null) {
                    for (TypeValueModel imEvent : duplicateContact.getEventDateList()) {
                        if (Integer.parseInt(imEvent.getType()) == 1)
                            fstream.write("ANNIVERSARY" + ":" + imEvent.getValue() + "\r\n");
                        else
                            fstream.write("BDAY" + ":" + imEvent.getValue() + "\r\n");
                    }
                }


                if (duplicateContact.getOrganisation() != null) {
                    fstream.write("ORG:" + duplicateContact.getOrganisation() + "\r\n");
                }
                if (duplicateContact.getNotes() != null) {
                    fstream.write("NOTE:" + duplicateContact.getNotes() + "\r\n");
                }

                if (duplicateContact.getWebsite() != null) {
                    fstream.write("URL:" + duplicateContact.getWebsite() + "\r\n");

                }

                fstream.write("END:VCARD" + "\r\n");
            }
            fstream.close();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Offers apps that are not installed, adding them to the shared list in ApplicationClass. The
     * first 11 entries are offered whenever they are missing. Each later entry is considered only
     * when its paired package in social_app_installed is installed. j moves on for every index
     * from 11, so index 13 checks entry 2. The loop follows app_name's length, which must not
     * exceed the 15 entries of the other arrays.
     */
    public void add_applist() {

        int j = 0;
        for (int i = 0; i < app_name.length; i++) {
            if (i < 11) {
                if (!appInstalledOrNot(app_link[i])) {
                    CheckInstalledApp_Model checkInstalledApp_model = new CheckInstalledApp_Model();
                    checkInstalledApp_model.setImage(app_image[i]);
                    checkInstalledApp_model.setName(app_name[i]);
                    checkInstalledApp_model.setDes(app_des[i]);
                    checkInstalledApp_model.setLink(app_link[i]);
                    checkInstalledApp_model.setImage_download(R.drawable.download);
                    ApplicationClass.checkInstalledApp_modelsList.add(checkInstalledApp_model);
                }
            } else if (appInstalledOrNot(social_app_installed[j])) {
                if (!appInstalledOrNot(app_link[i])) {
                    CheckInstalledApp_Model checkInstalledApp_model = new CheckInstalledApp_Model();
                    checkInstalledApp_model.setImage(app_image[i]);
                    checkInstalledApp_model.setLink(app_link[i]);
                    checkInstalledApp_model.setName(app_name[i]);
                    checkInstalledApp_model.setDes(app_des[i]);
                    checkInstalledApp_model.setImage_download(R.drawable.download);
                    ApplicationClass.checkInstalledApp_modelsList.add(checkInstalledApp_model);
                }
                j++;
            } else {
                j++;
            }
        }
    }


    /**
     * Asks the package manager for the package's info. Its absence shows up as
     * NameNotFoundException and yields false.
     */
    public boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /***************Duplicate Fixer*************/
    @Override
    protected void onResume() {
        super.onResume();

        // Loads the localized names and descriptions, replacing the 15-slot placeholders that
        // add_applist reads.
        app_name = getResources().getStringArray(R.array.app_name);
        app_des = getResources().getStringArray(R.array.app_des);

        // Empties the shared list of suggested apps each time the screen resumes.
        if (ApplicationClass.checkInstalledApp_modelsList != null)
            ApplicationClass.checkInstalledApp_modelsList.clear();

        // Clears the adapter's map and resets the static item position before redrawing, so the
        // list is rebuilt from the start.
        if (contactRow != null) {
            contactRow.linkedHashMap.clear();
            Utils.item_pos = 0;
            contactRow.notifyDataSetChanged();
        }

    }

    /**
     * Deletes the aggregated contact through its Contacts URI and returns true when at least one
     * row was removed.
     */
    boolean delete(long contactId) {
        Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(contactId));
        return getContentResolver().delete(deleteUri, null, null) > 0;
    }


    @Override
    public void onBackPressed() {
        // The first back press collapses an open search and hides the keyboard, and only a back
        // press with search closed finishes the screen.
        if (!searchView.isIconified()) {
            Utils.hideKeyboard(this);
            searchView.setIconified(true);
        } else {
            finish();
        }
    }

    /**
     * Reset to false when the search task finishes.
     */
    boolean isPressedSeveralTimes = false;

    @Override
    protected void onStop() {
        super.onStop();
        if (searchView != null && !searchView.isIconified()) {
            Utils.hideKeyboard(this);
            searchView.setIconified(true);
        }
        // Enables the find button again when the screen stops, in case a search left it disabled.
        findDuplicates.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, collapses an open search. If the search is
        // already closed, the screen finishes.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void showDuplicates() {
        // totalDeletes counts every published member and headerList has one entry per group, so
        // the difference is the number of selected members. For example, groups of 3 and 2 give 5
        // - 2 = 3 to delete. The counter is then reset to 0 for the next search.
        DataController.getInstance().totalCounts = totalDeletes - DataController.getInstance().headerList.size();
        if (DataController.getInstance().duplicateMap.size() > 0) {
            // Opens the duplicate screen with the same account extras this screen received, using
            // request code 2, which onActivityResult checks for.
            Intent dupIntent = new Intent(this, DuplicateContactActivity.class);
            dupIntent.putExtra("selected_tab", selectedPos);
            dupIntent.putExtra("account_name", accountName);
            dupIntent.putExtra("account_type", accountType);
            dupIntent.putExtra("alias", aliasForToolBar);
            startActivityForResult(dupIntent, 2);
        } else {
            Toast.makeText(this, R.string.no_duplicates, Toast.LENGTH_SHORT).show();
        }
        totalDeletes = 0;
    }

    @Override
    public void updateView(boolean isNotify) {
        // Only a false argument rebuilds the adapter, and only when the contact cache exists. A
        // true argument does nothing.
        if (!isNotify) {
            if (DataController.getInstance().contactMap != null) {
                Utils.group_pos=0;
                Utils.item_pos=0;
                contactRow = new ContactRow(this, accountName);
                contactDetailsListView.setAdapter(contactRow);
                Utils.ShowGoogleInterstitialsAds(this, false);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {


        // Result code 2 is passed upward whatever the request code was, so finishing the duplicate
        // or delete flow closes this screen as well.
        if (resultCode == 2) {
            Intent output = new Intent();
            setResult(2, output);
            finish();//finishing activity
        }
    }

    @Override
    public void inBackGround() {
    }

    @Override
    public void onClickViewChanged(int groupPosition) {

    }


    /*************Duplicate Fixer Ends**************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static unselected counter so the next instance doesn't inherit a count left
        // over from this one.
        ContactRow.UNSELECTED_COUNT = 0;
    }

}
