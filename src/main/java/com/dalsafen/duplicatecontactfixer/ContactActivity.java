/*
 * Shows one account's contacts, finds duplicates and, once confirmed, backs up and deletes the
 * chosen ones, then writes one merged contact per group back to the device. The find button runs
 * FindDuplicateAsyncTask, which copies the account's cached contacts from
 * DataController.contactMap and compares every pair in setDuplicateContacts, filling
 * duplicateContactsList with group ids, parent flags and selection flags for showDuplicates to
 * display. The delete button goes through showDialog to DeleteDuplicateAsyncTask, which appends
 * each selected contact's vCard to filePath, deletes raw contacts while MergeContactWrapper folds
 * their data together, and inserts the merged results. Selection counts are shared with the
 * adapter through DUPLICATE_COUNT and the static ContactRow.UNSELECTED_COUNT.
 */
package com.dalsafen.duplicatecontactfixer;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsafen.duplicatecontactfixer.adapter.ContactRow;
import com.dalsafen.duplicatecontactfixer.listener.ContactListener;
import com.dalsafen.duplicatecontactfixer.listener.ViewChangeListener;
import com.dalsafen.duplicatecontactfixer.model.AddressModel;
import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;
import com.dalsafen.duplicatecontactfixer.model.TypeValueModel;
import com.dalsafen.duplicatecontactfixer.utils.ColorGenerator;
import com.dalsafen.duplicatecontactfixer.utils.ContactDetailsQueryClass;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.ReadContacts;
import com.dalsafen.duplicatecontactfixer.utils.Utils;
import com.dalsafen.duplicatecontactfixer.utils.VCFService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;


public class ContactActivity extends AppCompatActivity implements View.OnClickListener , ContactListener, ViewChangeListener{

    /**
     * The find button starts the search; showDuplicates hides it and shows the delete button in
     * its place, and confirming a delete swaps them back.
     */
    private Button deleteBtn,duplicteBtnByNumber;
    private CheckBox selectAll;
    /**
     * prevGrpId keeps the last group id that setDuplicateContacts actually recorded a match under;
     * totalDeletes is the number of rows marked for deletion and serves as the denominator of the
     * delete progress bar.
     */
    private int prevGrpId,totalDeletes = 0;
    private TextView title;
    Toolbar toolbar;
    ListView contactDetailsListView;
    /**
     * The list adapter, rebuilt either over the whole account (by account name) or over
     * duplicateContactsList once a search has found matches.
     */
    ContactRow contactRow;
    String accountName,accountType,aliasForToolBar;
    /**
     * contactArrayList holds fresh working copies for one search and is set back to null when the
     * search ends; duplicateContactsList is created once in initialize and receives every grouped
     * contact from setDuplicateContacts.
     */
    ArrayList<ContactsWrapper> contactArrayList,duplicateContactsList;
    ContactDetailsQueryClass cntctDtlQryObj;
    /**
     * The outer contact of the current comparison round; setDuplicateContacts also sets it when it
     * makes a contact a group parent.
     */
    private ContactsWrapper cloneContact;
    /**
     * Group counter for the search: it starts at 1 and rises by one after each outer contact that
     * is not skipped.
     */
    private int groupId;
    private TextView totalContacts;
    LinearLayout utilityText;
    /**
     * Both task references are kept on the activity because the background methods call back into
     * them for progress and dialogs.
     */
    DeleteDuplicateAsyncTask deleteDuplicateAsyncTask;
    FindDuplicateAsyncTask findDuplicateAsyncTask;
    /**
     * Path of the vCard backup, fixed once when the activity is created; the backup appends to it
     * and the final toast shows it.
     */
    String filePath;
    private View line;
    /**
     * Tab index passed in by the caller, -1 when the extra is absent; it is mirrored into
     * DataController.SELECTED_TAB.
     */
    int selectedPos;


    /**
     * Count of rows that may be deleted, that is the non-parent rows of the result; showDialog
     * compares it with ContactRow.UNSELECTED_COUNT to decide whether anything is selected.
     */
    private int DUPLICATE_COUNT = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // initialize must run first: it reads the intent extras that initToolbar and execution
        // both depend on, and it looks up the views they use.
        initialize();
        initToolbar();
        execution();

    }


    /**
     * Initialize data.
     */
    private void  initialize(){
        // The file name is the current time with colons turned into dashes; if the formatted time
        // holds no colon the helper returns null and the name becomes "null.vcf".
        filePath = Utils.folderPath + "/" + changeDateFormatToFileNameFormat() + ".vcf";
        selectedPos = getIntent().getIntExtra("selected_tab",-1);
        accountName = getIntent().getStringExtra("account_name");
        accountType = getIntent().getStringExtra("account_type");
        aliasForToolBar = getIntent().getStringExtra("alias");
        // Published through DataController for other parts of the app; deleteDuplicateContacts
        // sets it back to -1 after a run.
        DataController.SELECTED_TAB = selectedPos;
        duplicateContactsList = new ArrayList<>();

        // Used only when writing vCard lines, to turn stored type codes into type labels.
        cntctDtlQryObj = new ContactDetailsQueryClass(getContentResolver());
        contactDetailsListView = findViewById(R.id.contactDetailsList);

        duplicteBtnByNumber = findViewById(R.id.findDuplicates);
        deleteBtn = findViewById(R.id.deleteBtn);
        utilityText = findViewById(R.id.utilityTxt);
        line = findViewById(R.id.line);
        selectAll = findViewById(R.id.select_all);

        duplicteBtnByNumber.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        selectAll.setOnClickListener(this);

    }

    /**
     * Set the custom layout to the toolbar
     */
    private void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        // "sim2" is tested before "sim" because any name containing "sim2" also contains "sim";
        // for example "sim2_card" shows Sim2 and "sim_card" shows Sim1. accountName must be
        // non-null, and for any other account the alias extra must be non-null too, since isEmpty
        // is called on it.
        if(accountName.contains("sim2")){
            title.setText("Sim2");
        }
        else if(accountName.contains("sim")){
            title.setText("Sim1");
        }
        else if(accountName.contains("phone")){
            title.setText("Phone");
        }
        else{
            if(!aliasForToolBar.isEmpty()){
                title.setText(aliasForToolBar);
            }
            else{
                title.setText(accountName);
            }

        }
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar must be installed as the action bar before getSupportActionBar returns it;
        // the back icon set here is handled by onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
    }

    private void execution(){
        // Contacts already read for this account are shown at once from the cached map; otherwise
        // ReadContacts loads them in the background, and updateView(false) rebuilds the adapter
        // from the map.
        if(DataController.getInstance().contactMap.containsKey(accountName)){
            contactRow = new ContactRow(this,accountName);
            contactDetailsListView.setAdapter(contactRow);
        }
        else{
            new ReadContacts(ContactActivity.this,accountName,selectedPos).execute();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.findDuplicates) {
                // A fresh task is created on every click because an AsyncTask instance can be
                // executed only once.
                findDuplicateAsyncTask = new FindDuplicateAsyncTask();
                findDuplicateAsyncTask.execute();
        } else if (id == R.id.deleteBtn) {
                showDialog(getString(R.string.really_want_delete));
        } else if (id == R.id.select_all) {
                selectAllMethod();
        }
    }

    private void selectAllMethod() {
        // The count is rebuilt from zero on each toggle, so it always equals the number of
        // non-parent rows, whichever way the box is set.
        DUPLICATE_COUNT = 0;
        // Checked: every non-parent row is selected and every parent deselected, so each group
        // keeps its parent. Example: two groups of one parent and two children give six rows, four
        // selected, DUPLICATE_COUNT 4 and UNSELECTED_COUNT 0.
        if(selectAll.isChecked()){
            for(ContactsWrapper wrapper: duplicateContactsList){
                if(!wrapper.isParent()){
                    DUPLICATE_COUNT++;
                    wrapper.setSelected(true);
                }else{
                    wrapper.setSelected(false);
                }
            }
            totalContacts.setText(getString(R.string.total_contacts) + DUPLICATE_COUNT);
            ContactRow.UNSELECTED_COUNT = 0;
        }
        else{
            // Unchecked: every row is deselected and UNSELECTED_COUNT is set equal to
            // DUPLICATE_COUNT, which makes showDialog refuse the delete until a row is ticked
            // again.
            for(ContactsWrapper wrapper: duplicateContactsList){
                if(!wrapper.isParent()){
                    DUPLICATE_COUNT++;
                }
                wrapper.setSelected(false);
            }
            ContactRow.UNSELECTED_COUNT = DUPLICATE_COUNT;
            totalContacts.setText(getString(R.string.total_contacts) +  DUPLICATE_COUNT);
        }
        // Both branches leave totalDeletes equal to DUPLICATE_COUNT.
        totalDeletes = DUPLICATE_COUNT;
        if(contactRow!=null){
            contactRow.notifyDataSetChanged();
        }
    }
    /**
     * Find duplicates for phone number
     */
    private void findDuplicateContactByNumber(){

        // Runs on the background thread of FindDuplicateAsyncTask; findDuplicateAsyncTask must
        // already be assigned because progress is reported through it.
        groupId = 1;
        // If the account has no entry in the map, get returns null and the NullPointerException is
        // caught below, so the search ends with no groups.
        contactArrayList = new ArrayList<>(DataController.getInstance().contactMap.get(accountName).size());
        cloneContact = new ContactsWrapper();

        try{
        for(ContactsWrapper wrapper : DataController.getInstance().contactMap.get(accountName)){
            // Each cached contact is rebuilt as a new wrapper, so the group, parent, selected and
            // skip flags set during the search land on these objects rather than on the cached
            // ones; the list fields are passed on as returned by the getters.
            ContactsWrapper contactsWrapper = new ContactsWrapper(wrapper.getContactId(),
                    wrapper.getDisplayName(), wrapper.getContactTypeWithNumber(), wrapper.getEmailByTypeList()
                    ,wrapper.getContactPhoto(),wrapper.getPostalAddressList(),wrapper.getEventDateList(),wrapper.getIMList());
            contactsWrapper.setPrefix(wrapper.getPrefix());
            contactsWrapper.setFirstName(wrapper.getFirstName());
            contactsWrapper.setMiddleName(wrapper.getMiddleName());
            contactsWrapper.setLastName(wrapper.getLastName());
            contactsWrapper.setSuffix(wrapper.getSuffix());
            contactsWrapper.setWebsite(wrapper.getWebsite());
            contactsWrapper.setOrganisation(wrapper.getOrganisation());
            contactsWrapper.setNotes(wrapper.getNotes());
            contactArrayList.add(contactsWrapper);
        }

            // Total contact count, used as the denominator of the progress bar.
            int outerMapSize = contactArrayList.size();
        // Each pair is compared once, the inner index always after the outer one; four contacts
        // give six comparisons, and the outer loop stops one short because the last contact has
        // nothing after it.
        for(int outerCount = 0;outerCount < contactArrayList.size() - 1;outerCount++){
                // A contact that has already been placed in a group is not used as an outer anchor
                // again, though later anchors still compare against it as an inner contact.
                if(!contactArrayList.get(outerCount).isSkipNeeded()){

                    cloneContact = contactArrayList.get(outerCount);
                    for(int innerCount = outerCount + 1; innerCount < contactArrayList.size();innerCount++){
                        try{
                            // The contact with more numbers is always passed first
                            if(cloneContact.getContactTypeWithNumber().size() < contactArrayList.get(innerCount).getContactTypeWithNumber().size() ){
                                // The index order follows the list order, so the first index
                                // passed to setDuplicateContacts is always the contact whose
                                // number list is passed first. Example: outer with one number and
                                // inner with two gives i = inner, j = outer.
                                setDuplicateContacts(innerCount,outerCount, contactArrayList.get(innerCount).getContactTypeWithNumber(),cloneContact.getContactTypeWithNumber(), duplicateContactsList,groupId);
                            }
                            else{
                                setDuplicateContacts(outerCount,innerCount,cloneContact.getContactTypeWithNumber(), contactArrayList.get(innerCount).getContactTypeWithNumber(), duplicateContactsList,groupId);
                            }
                        }catch (Exception e){
                            // A failure in one pair is printed and the comparison moves on to the
                            // next inner contact.
                            e.printStackTrace();
                        }
                    }
                    // Progress is the number of anchors handled so far over the total count;
                    // because skipped anchors do not advance groupId, the bar can finish below its
                    // maximum.
                    findDuplicateAsyncTask.updateProgressBar(groupId, outerMapSize);
                    // The id advances even when the anchor matched nothing, so group ids in the
                    // result can have gaps.
                    groupId++;
                }
        }
    }catch (NullPointerException ex){
            ex.printStackTrace();
        }
    finally {
        // Only the working list is dropped; the wrappers added to duplicateContactsList stay
        // reachable through it.
        contactArrayList = null;
        }
    }


    /**
     * Compares contact i (the one with at least as many numbers, smallList) with contact j
     * (maxList) and, on a match, makes i the group parent, kept and unselected, and j a child,
     * selected for deletion, all under groupId. Both contacts get the skip flag so neither is used
     * as an anchor again.
     */
    private void setDuplicateContacts (int i, int j,ArrayList<TypeValueModel> smallList,ArrayList<TypeValueModel> maxList,ArrayList<ContactsWrapper> duplicateContactsList,int groupId){
        try{

            // groupId is a local copy here: when the gap since the last recorded group is exactly
            // 19, only this call uses an id one higher, and the caller's counter is unchanged.
            if(prevGrpId!=groupId){
               if(groupId - prevGrpId==19){
                    groupId = groupId + 1;
                }
            }

            // Contacts without any number are matched by display name alone.
            if(smallList.size() == 0 && maxList.size() == 0){
                // Both names must give the same result from indexOf(0) before their CRC64 values
                // are compared.
                if(!(contactArrayList.get(i).getDisplayName().indexOf(0) == contactArrayList.get(j).getDisplayName().indexOf(0))){
                    return;
                }
                if(Utils.convertCRC64(contactArrayList.get(i).getDisplayName()) == Utils.convertCRC64(contactArrayList.get(j).getDisplayName())){
                    // The contains checks rely on ContactsWrapper equality and stop a contact from
                    // being added twice by this branch.
                    if(!duplicateContactsList.contains(contactArrayList.get(i))) {
                        contactArrayList.get(i).setGrpId(groupId);
                        contactArrayList.get(i).setVisible(true);
                        contactArrayList.get(i).setParent(true);
                        contactArrayList.get(i).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                        // The skip flag keeps this contact from becoming an outer anchor in
                        // findDuplicateContactByNumber.
                        contactArrayList.get(i).setSkipNeeded(true);
                        duplicateContactsList.add(contactArrayList.get(i));
                    }
                    if(!duplicateContactsList.contains(contactArrayList.get(j))) {
                        contactArrayList.get(j).setSelected(true);
                        contactArrayList.get(j).setVisible(true);
                        contactArrayList.get(j).setGrpId(groupId);
                        contactArrayList.get(j).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                        contactArrayList.get(j).setSkipNeeded(true);
                        duplicateContactsList.add(contactArrayList.get(j));
                    }else{
                        // A contact j that is already listed is added again only when it has the
                        // same contact id as i.
                        if(contactArrayList.get(i).getContactId() == contactArrayList.get(j).getContactId()) {
                            contactArrayList.get(j).setSelected(true);
                            contactArrayList.get(j).setVisible(true);
                            contactArrayList.get(j).setGrpId(groupId);
                            contactArrayList.get(j).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                            contactArrayList.get(j).setSkipNeeded(true);
                            duplicateContactsList.add(contactArrayList.get(j));
                        }
                    }
                    // prevGrpId changes only when a match is recorded, which keeps the gap test at
                    // the top of this method counted from the last real group.
                    prevGrpId = groupId;
                }
            }
            else{
                // counter counts CRC64-equal pairs between the two number lists; a match needs it
                // to reach the size of maxList.
                int counter = 0;
                for (int k = 0; k < smallList.size(); k++) {
                    if(maxList.size() > 0){
                        for(int l = 0 ; l < maxList.size() ; l++){
                            if (smallList.get(k).getCrc64Val() == maxList.get(l).getCrc64Val()){
                                counter++;
                            }
                        }
                    }
                    else{
                        // This branch runs only when j has no numbers but i does, and then falls
                        // back to comparing names as above; it repeats for every entry of
                        // smallList, but the contains check on j lets it add j only once.
                        if(contactArrayList.get(i).getDisplayName().indexOf(0) == contactArrayList.get(j).getDisplayName().indexOf(0)) {
                            if (Utils.convertCRC64(contactArrayList.get(i).getDisplayName()) == Utils.convertCRC64(contactArrayList.get(j).getDisplayName())) {
                                if(!duplicateContactsList.contains(contactArrayList.get(j))){
                                    if(!duplicateContactsList.contains(contactArrayList.get(i))){
                                        cloneContact = contactArrayList.get(i);
                                        contactArrayList.get(i).setGrpId(groupId);
                                        contactArrayList.get(i).setVisible(true);
                                        contactArrayList.get(i).setParent(true);
                                        contactArrayList.get(i).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                                        contactArrayList.get(i).setSkipNeeded(true);
                                        duplicateContactsList.add(contactArrayList.get(i));
                                    }else{
                                        // If i already belongs to a different group, the pair is
                                        // dropped, so a contact stays in the first group that
                                        // claimed it and j is not attached to it.
                                        int grpId=duplicateContactsList.get(duplicateContactsList.indexOf(contactArrayList.get(i))).getGrpId();
                                        if(groupId!=grpId){
                                            return;
                                        }
                                    }
                                    contactArrayList.get(j).setVisible(true);
                                    contactArrayList.get(j).setGrpId(groupId);
                                    contactArrayList.get(j).setSelected(true);
                                    contactArrayList.get(j).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                                    contactArrayList.get(j).setSkipNeeded(true);
                                    duplicateContactsList.add(contactArrayList.get(j));
                                    prevGrpId = groupId;
                                }
                            }
                        }
                    }
                }
                // Example: smallList CRCs A, B, C and maxList A, B give counter 2, which is at
                // least 2, so the pair is grouped; maxList A, D gives 1 and no group. A repeated
                // entry counts each time: A, A against A, B also gives 2.
                if(counter >= maxList.size()) {
                    // With an empty maxList the counter is 0 here, so only the name branch above
                    // can group such a pair.
                    if (counter > 0) {
                        if (!duplicateContactsList.contains(contactArrayList.get(i))) {
                            cloneContact = contactArrayList.get(i);
                            contactArrayList.get(i).setGrpId(groupId);
                            contactArrayList.get(i).setParent(true);
                            // The parent is left unselected so it is the contact kept in its
                            // group; children are selected by default.
                            contactArrayList.get(i).setSelected(false);
                            contactArrayList.get(i).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                            contactArrayList.get(i).setSkipNeeded(true);
                            duplicateContactsList.add(contactArrayList.get(i));
                        }else{
                            int grpId=duplicateContactsList.get(duplicateContactsList.indexOf(contactArrayList.get(i))).getGrpId();
                            if(groupId!=grpId){
                                return;
                            }
                        }
                        if(!duplicateContactsList.contains(contactArrayList.get(j))) {
                            contactArrayList.get(j).setGrpId(groupId);
                            contactArrayList.get(j).setSelected(true);
                            contactArrayList.get(j).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                            contactArrayList.get(j).setSkipNeeded(true);
                            contactArrayList.get(j).setParent(false);
                            duplicateContactsList.add(contactArrayList.get(j));
                        }else{
                            // indexOf finds the first equal element, so prevIndex points at the
                            // first occurrence of j in the working list.
                            int prevIndex=contactArrayList.indexOf(contactArrayList.get(j));
                            // j is added a second time only when it shares i's contact id and
                            // already carries this group id; otherwise only its flags change.
                            if(contactArrayList.get(i).getContactId() == contactArrayList.get(j).getContactId() && contactArrayList.get(prevIndex).getGrpId() == groupId){
                                contactArrayList.get(j).setSelected(true);
                                contactArrayList.get(j).setParent(false);
                                contactArrayList.get(j).setGrpId(groupId);
                                contactArrayList.get(j).setColorCode(ColorGenerator.MATERIAL.getColor(groupId));
                                contactArrayList.get(j).setSkipNeeded(true);
                                duplicateContactsList.add(contactArrayList.get(j));
                            }else{
                                contactArrayList.get(j).setSelected(true);
                                contactArrayList.get(j).setParent(false);
                            }

                        }
                        prevGrpId = groupId;
                    }
                }
            }

            // Both contacts are made visible after every comparison, matched or not; visibility
            // matters only for rows that reach duplicateContactsList.
            contactArrayList.get(i).setVisible(true);
            contactArrayList.get(j).setVisible(true);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Show duplicates on UI
     */
    private void showDuplicates(){
            // With nothing found, only a toast appears and the screen stays as it was, with the
            // find button still showing.
            if(duplicateContactsList.size() == 0){
                Toast.makeText(ContactActivity.this, R.string.no_duplicates, Toast.LENGTH_SHORT).show();
            }
            else{
                // Adds one per selected, visible row to DUPLICATE_COUNT, which is 0 in a new
                // activity; two groups of two contacts give 2, one child per group.
                for(ContactsWrapper wrapper : duplicateContactsList){
                    if(wrapper.isSelected() && wrapper.isVisible()){
                        DUPLICATE_COUNT++;
                    }
                }
                utilityText.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                totalContacts.setVisibility(View.VISIBLE);
                totalContacts.setText(getString(R.string.total_contacts) + DUPLICATE_COUNT);
                totalDeletes = DUPLICATE_COUNT;
                // The adapter now shows only the grouped contacts; select-all starts ticked to
                // match the default where every child is selected.
                contactRow = new ContactRow(ContactActivity.this,duplicateContactsList);
                contactDetailsListView.setAdapter(contactRow);
                selectAll.setVisibility(View.VISIBLE);
                selectAll.setChecked(true);
                duplicteBtnByNumber.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.VISIBLE);
            }

    }



    @Override
    public void updateView(boolean isSelect) {
        // Called with false, the adapter is rebuilt over the account's contacts from the cached
        // map; true changes nothing.
        if(!isSelect){
            if(DataController.getInstance().contactMap!=null){
                contactRow = new ContactRow(ContactActivity.this,accountName);
                contactDetailsListView.setAdapter(contactRow);

            }
        }
    }

    public void showDialog(String message) {
        // Equal counts mean no duplicate row is ticked. Example: four duplicates with all four
        // unticked give 4 == 4, so a toast is shown and no dialog opens.
        if(DUPLICATE_COUNT == ContactRow.UNSELECTED_COUNT){
            Toast.makeText(ContactActivity.this, R.string.please_select_atleast,Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder;
        // Both API levels build the dialog the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The click arrives on the UI thread, so runOnUiThread runs the button
                        // swap at once, before the task starts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                duplicteBtnByNumber.setVisibility(View.VISIBLE);
                                deleteBtn.setVisibility(View.GONE);
                            }
                        });
                        // A new task per confirmation, since an AsyncTask instance executes only
                        // once.
                        deleteDuplicateAsyncTask=new DeleteDuplicateAsyncTask();
                        deleteDuplicateAsyncTask.execute();


                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Delete duplicate marked contacts
     */
    private void deleteDuplicateContacts(){


        // Runs on the delete task's background thread; dialogs are therefore shown and dismissed
        // through runOnUiThread.
        try{
            // contctMap maps a group id to the merged wrapper being built for that group; keyList
            // records groups whose unselected row has already been folded in.
            HashMap<Integer, ContactsWrapper> contctMap;
            int newGroupId = 0;
            ArrayList<Integer> keyList = new ArrayList<>();
            int TOTAL_DELETED = 0;

            contctMap = new HashMap<>();
            // Selected rows are placed before unselected ones, so every selected member of a group
            // is already in contctMap when the group's kept row is reached. Example: [P, C1, C2]
            // with P unselected becomes [C1, C2, P].
            ArrayList<ContactsWrapper> contactsWrapperArrayList=new ArrayList<>(duplicateContactsList.size());
            for(ContactsWrapper wrapper : duplicateContactsList){
                if(wrapper.isSelected()){
                    contactsWrapperArrayList.add(wrapper);
                }
            }
            for(ContactsWrapper wrapper : duplicateContactsList){
                if(!wrapper.isSelected()){
                    contactsWrapperArrayList.add(wrapper);
                }
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteDuplicateAsyncTask.backUpProgressDialog.show();
                }
            });

            // One client serves every backup query and is released once they are done.
            ContentProviderClient mCProviderClient = getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);

            // The backup folder is created if missing, since get appends to a file inside it.
            File backUpFile = new File(Utils.folderPath);
            if(!backUpFile.exists()){
                backUpFile.mkdirs();
            }
            // Only the lookup key is requested; get reads it from the cursor's first row.
            String[] cols_1 = new String[]{
                    ContactsContract.Contacts.LOOKUP_KEY
            };
            // Only selected, visible rows are backed up, each one by a query on its contact id,
            // and all of them append to the same file.
            for(ContactsWrapper wrapper : duplicateContactsList){
                if(wrapper.isSelected()){
                    if(wrapper.isVisible()){
                        long r_id = wrapper.getContactId();
                        // A failed backup ends the run here, before anything is deleted.
                        try (Cursor cursor = mCProviderClient.query(ContactsContract.Contacts.CONTENT_URI, cols_1, ContactsContract.Contacts._ID + "= ?  " , new String[]{String.valueOf(r_id)}, null)) {
                            get(ContactActivity.this, cursor, filePath);
                        }
                    }
                }
            }
            mCProviderClient.release();


            // The spinner is swapped for the horizontal delete bar once the backup is complete.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(deleteDuplicateAsyncTask.backUpProgressDialog!=null){
                        deleteDuplicateAsyncTask.backUpProgressDialog.dismiss();
                    }
                    if(deleteDuplicateAsyncTask.deleteProgressDialog!=null){
                        deleteDuplicateAsyncTask.deleteProgressDialog.show();
                    }

                }
            });

            // Worked example for group 3 with children C1, C2 selected and parent P kept: C1
            // starts contctMap[3] and its raw contacts are deleted; C2 is merged into it and
            // deleted; P is deleted and merged with the name override set, and 3 goes into
            // keyList; after the last row one new raw contact is inserted from contctMap[3].
            for (int position = 0; position < contactsWrapperArrayList.size(); position++) {
                try{
                    if(contactsWrapperArrayList.get(position).isSelected()){

                        // Each row is worked on as a copy, so merging never adds data to the
                        // wrappers held in duplicateContactsList.
                        ContactsWrapper temporaryContactWrapper = setAndUpdateTempContactWrapper(contactsWrapperArrayList.get(position));
                        if (contctMap.containsKey(contactsWrapperArrayList.get(position).getGrpId())) {
                            MergeContactWrapper(contctMap.get(contactsWrapperArrayList.get(position).getGrpId()), temporaryContactWrapper, false);
                        } else {
                            // A group id not yet in the map starts a new merged entry.
                            newGroupId = contactsWrapperArrayList.get(position).getGrpId();
                            contctMap.put(contactsWrapperArrayList.get(position).getGrpId(), temporaryContactWrapper);
                        }
                        // The delete is limited to raw contacts of this account; TOTAL_DELETED
                        // counts only selected rows.
                        deleteRawContact(accountName, temporaryContactWrapper.getContactId());
                        TOTAL_DELETED = TOTAL_DELETED + 1;
                    }
                    else if(contctMap.containsKey(contactsWrapperArrayList.get(position).getGrpId())){
                        ContactsWrapper temporaryContactWrapper = setAndUpdateTempContactWrapper(contactsWrapperArrayList.get(position));
                        if(!keyList.contains(contactsWrapperArrayList.get(position).getGrpId())) {
                            // The kept contact is deleted as well, because the merged contact
                            // inserted at the end takes its place.
                            deleteRawContact(accountName, temporaryContactWrapper.getContactId());
                            MergeContactWrapper(contctMap.get(contactsWrapperArrayList.get(position).getGrpId()), temporaryContactWrapper, true);
                            keyList.add(contactsWrapperArrayList.get(position).getGrpId());
                        }
                    }
                    // Progress is selected rows deleted so far over totalDeletes, the count shown
                    // on screen.
                    deleteDuplicateAsyncTask.updateProgressBar(TOTAL_DELETED,totalDeletes);

                    // Each group's kept row comes after all selected rows, so the merged contacts are
                    // inserted at the final row, once every group is complete.
                    if(position == contactsWrapperArrayList.size() - 1){
                        for(ContactsWrapper merged : contctMap.values()){
                            createUpdatedContact(merged);
                        }
                    }
                }catch (Exception ex){
                    // A failure on one row is printed and marks the run as failed, and the loop
                    // carries on with the next row.
                    ex.printStackTrace();
                    deleteDuplicateAsyncTask.failed = true;
                }

            }
            // Dropping the cached list makes the next screen for this account read its contacts
            // again, now without the deleted ones.
            DataController.SELECTED_TAB = -1;
            DataController.getInstance().contactMap.remove(accountName);
        }catch (Exception ex){
            ex.printStackTrace();
            // Any failure outside the per-row loop, including a failed backup, lands here and
            // marks the run as failed.
            deleteDuplicateAsyncTask.failed = true;
        }}

    /**
     * Appends a vCard for each given contact to a file named from the current time; unlike the
     * backup in deleteDuplicateContacts, a failure on one contact is printed and the loop goes on
     * to the next.
     */
    private void createBackUp(ArrayList<ContactsWrapper> selectedContacts) {
        ContentProviderClient mCProviderClient = getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        String file_path = Utils.folderPath + "/" + changeDateFormatToFileNameFormat() + ".vcf";
        String[] cols_1 = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY
        };
        for (int rowIndex = 0; rowIndex < selectedContacts.size(); rowIndex++) {
            long r_id = selectedContacts.get(rowIndex).getContactId();
            try {
                get(ContactActivity.this,mCProviderClient.query(ContactsContract.Contacts.CONTENT_URI, cols_1, ContactsContract.Contacts._ID + "= ?  " , new String[]{String.valueOf(r_id)}, null), file_path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a wrapper carrying the same data as the given one; numbers, emails and addresses go
     * into new lists here, so additions made by MergeContactWrapper land in these lists, while
     * events, IM entries and text fields are passed on as the getters return them.
     */
    private ContactsWrapper setAndUpdateTempContactWrapper(ContactsWrapper wrapperBackup) {
        ContactsWrapper temporaryContactWrapper;
        temporaryContactWrapper = new ContactsWrapper();
        temporaryContactWrapper.setContactId(wrapperBackup.getContactId());
        temporaryContactWrapper.setContactPhoto(wrapperBackup.getContactPhoto());
        temporaryContactWrapper.setDisplayName(wrapperBackup.getDisplayName());
        ArrayList<TypeValueModel> contactTypeNumberList = new ArrayList<>(wrapperBackup.getContactTypeWithNumber().size());
        ArrayList<TypeValueModel> emailTypANdValList = new ArrayList<>(wrapperBackup.getContactTypeWithNumber().size());
        ArrayList<AddressModel> postalAddressTypeValList = new ArrayList<>(wrapperBackup.getPostalAddressList().size());

        for (TypeValueModel tempWrapper1 : wrapperBackup.getContactTypeWithNumber()) {
                contactTypeNumberList.add(tempWrapper1);
        }
        temporaryContactWrapper.setContactTypeWithNumber(contactTypeNumberList);
        for (TypeValueModel tempWrapper1 : wrapperBackup.getEmailByTypeList()) {
            emailTypANdValList.add(tempWrapper1);
        }
        temporaryContactWrapper.setEmailByTypeList(emailTypANdValList);
        for (AddressModel wrapper1 : wrapperBackup.getPostalAddressList()) {
            postalAddressTypeValList.add(wrapper1);
        }
        temporaryContactWrapper.setPostalAddressList(postalAddressTypeValList);
        temporaryContactWrapper.setPrefix(wrapperBackup.getPrefix());
        temporaryContactWrapper.setFirstName(wrapperBackup.getFirstName());
        temporaryContactWrapper.setMiddleName(wrapperBackup.getMiddleName());
        temporaryContactWrapper.setLastName(wrapperBackup.getLastName());
        temporaryContactWrapper.setSuffix(wrapperBackup.getSuffix());
        temporaryContactWrapper.setOrganisation(wrapperBackup.getOrganisation());
        temporaryContactWrapper.setEventDateList(wrapperBackup.getEventDateList());
        temporaryContactWrapper.setIMList(wrapperBackup.getIMList());
        temporaryContactWrapper.setWebsite(wrapperBackup.getWebsite());
        temporaryContactWrapper.setNotes(wrapperBackup.getNotes());
        return temporaryContactWrapper;
    }


    /**
     * Folds wrapper2 into wrapper1, which is the group's accumulating entry; wrapper2 fills gaps
     * and adds entries, and wrapper1 is changed in place.
     */
    private void MergeContactWrapper(ContactsWrapper wrapper1, ContactsWrapper wrapper2,boolean isDeleteSuspected) {

        // A name made only of digits (matches [0-9]+, so "5551234" but not "+1 555") gives way to
        // any name that is not digits only. isDeleteSuspected, passed as true for a group's kept
        // row, also lets that row's name replace a non-numeric one: "Ann B" then becomes "Ann".
        if(wrapper1.getDisplayName().matches("[0-9]+")){
            if(!wrapper2.getDisplayName().matches("[0-9]+")){
                wrapper1.setDisplayName(wrapper2.getDisplayName());
            }
        }else{
            if(isDeleteSuspected){
                if(!wrapper2.getDisplayName().matches("[0-9]+")){
                    wrapper1.setDisplayName(wrapper2.getDisplayName());
                }
            }
        }
        // Name parts are filled only where wrapper1 has none, so the first non-empty value in
        // group order is kept.
        if(wrapper1.getSuffix() == null || wrapper1.getSuffix().equals("")){
            wrapper1.setSuffix(wrapper2.getSuffix());
        }
        if(wrapper1.getPrefix() == null || wrapper1.getPrefix().equals("")){
            wrapper1.setPrefix(wrapper2.getPrefix());
        }
        if(wrapper1.getFirstName() == null || wrapper1.getFirstName().equals("")){
            wrapper1.setFirstName(wrapper2.getFirstName());
        }
        if(wrapper1.getMiddleName() == null || wrapper1.getMiddleName().equals("")){
            wrapper1.setMiddleName(wrapper2.getMiddleName());
        }
        if(wrapper1.getLastName() == null || wrapper1.getLastName().equals("")){
            wrapper1.setLastName(wrapper2.getLastName());
        }

        // Numbers from wrapper2 not already present, by TypeValueModel equality, are appended, so
        // a number shared by two duplicates appears once.
        if(wrapper2.getContactTypeWithNumber()!=null && wrapper2.getContactTypeWithNumber().size()>0){
            if(wrapper1.getContactTypeWithNumber().size() < 0 ){
                wrapper1.setContactTypeWithNumber(wrapper2.getContactTypeWithNumber());
            }else{
                for(TypeValueModel wrapper : wrapper2.getContactTypeWithNumber()){
                    if(!wrapper1.getContactTypeWithNumber().contains(wrapper)){
                        wrapper1.getContactTypeWithNumber().add(wrapper);
                    }
                }
            }
        }

        // The first photo found in the group is kept.
        if(wrapper1.getContactPhoto() == null && wrapper2.getContactPhoto()!=null){
            wrapper1.setContactPhoto(wrapper2.getContactPhoto());
        }
        if(wrapper2.getEmailByTypeList()!=null && wrapper2.getEmailByTypeList().size()>0){
            // When wrapper1 has no emails it takes wrapper2's list itself; otherwise missing
            // emails are appended.
            if(wrapper1.getEmailByTypeList().size() == 0){
                wrapper1.setEmailByTypeList(wrapper2.getEmailByTypeList());
            }else{
                for(TypeValueModel wrapper : wrapper2.getEmailByTypeList()){
                    if(!wrapper1.getEmailByTypeList().contains(wrapper)){
                        wrapper1.getEmailByTypeList().add(wrapper);
                    }
                }
            }
        }
        // Addresses are appended with no equality check, so the same address on two contacts
        // yields two entries.
        if(wrapper2.getPostalAddressList()!=null && wrapper2.getPostalAddressList().size()>0){
            if(wrapper1.getPostalAddressList().size() < 0 ){
                wrapper1.setPostalAddressList(wrapper2.getPostalAddressList());
            }else{
                for(AddressModel wrapper : wrapper2.getPostalAddressList()){
                    wrapper1.getPostalAddressList().add(wrapper);
                }
            }
        }

        // Organisation, website and notes must be non-null on both wrappers; a null throws
        // NullPointerException, which the per-row catch in deleteDuplicateContacts records as a
        // failure.
        if(wrapper1.getOrganisation().equals("") && !wrapper2.getOrganisation().equals("")) {
            wrapper1.setOrganisation(wrapper2.getOrganisation());
        }
        if(wrapper1.getWebsite().equals("") && !wrapper2.getWebsite().equals("")) {
            wrapper1.setWebsite(wrapper2.getWebsite());
        }

        // IM entries and, below, event dates are appended with no equality check, like addresses.
        if(wrapper2.getIMList()!=null && wrapper2.getIMList().size()>0){
            if(wrapper1.getIMList().size()<0){
                wrapper1.setIMList(wrapper2.getIMList());
            }else{
                for(TypeValueModel wrapper : wrapper2.getIMList()){
                    wrapper1.getIMList().add(wrapper);
                }
            }
        }

        if(wrapper1.getNotes().equals("") && !wrapper2.getNotes().equals("")){
            wrapper1.setNotes(wrapper2.getNotes());
        }

        if(wrapper2.getEventDateList()!=null && wrapper2.getEventDateList().size()>0){
            if(wrapper1.getEventDateList().size()<0){
                wrapper1.setEventDateList(wrapper2.getEventDateList());
            }else{
                for(TypeValueModel wrapper : wrapper2.getEventDateList()){
                    wrapper1.getEventDateList().add(wrapper);
                }
            }
        }

    }


    /**
     * Delete the raw contacts of a contact in the given account
     *
     * @param accountTyp account name of the raw contacts
     * @param temporaryContactWrapper contact id
     */
    private void deleteRawContact(String accountTyp, final long temporaryContactWrapper) {
        // Deletes every raw contact of this contact id that belongs to the given account name, so
        // raw contacts of the same contact in other accounts remain. Failures are only printed, so
        // the caller's failed flag is not set by them.
        ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();
        ContentResolver cr = getContentResolver();
        mOperations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?  ", new String[]{
                        String.valueOf(temporaryContactWrapper), accountTyp
                })
                .build());
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, mOperations);
            mOperations.clear();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Insert the merged contact into the device
     *
     * @param contactsWrapper contact to insert
     */
    private void createUpdatedContact(ContactsWrapper contactsWrapper) {
        // Builds one batch that inserts a raw contact in this activity's account and attaches each
        // data row to it.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact insert is operation 0; each data row uses a back reference to that
        // index, so it receives the new raw contact id when the batch is applied.
        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());
        if(contactsWrapper.getContactPhoto()!=null){
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, Utils.toByteArray(contactsWrapper.getContactPhoto()))
                    .build());

        }
        //------------------------------------------------------ Names ------------------------------------------------------
        if (contactsWrapper.getDisplayName() != null) {
            // Phone.NUMBER and StructuredName.DISPLAY_NAME both name the data1 column, so the
            // display name is written to the structured name's display name field.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactsWrapper.getDisplayName())
                    .build());
        }
        //------------------------------------------------------ Number ------------------------------------------------------
        if (contactsWrapper.getContactTypeWithNumber() != null) {
            for (TypeValueModel contactInfoWrapper : contactsWrapper.getContactTypeWithNumber()) {
                // Number and email types are parsed with Integer.parseInt and no null check; a
                // missing or non-numeric type throws, and deleteDuplicateContacts records the
                // failure for that row.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactInfoWrapper.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(contactInfoWrapper.getType()))
                        .build());
            }
        }
        //------------------------------------------------------ Number ------------------------------------------------------
        //------------------------------------------------------ EMAil ------------------------------------------------------
        if (contactsWrapper.getEmailByTypeList() != null) {
            for (TypeValueModel contactInfoWrapper : contactsWrapper.getEmailByTypeList()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, contactInfoWrapper.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, Integer.parseInt(contactInfoWrapper.getType()))
                        .build());
            }
        }
        //------------------------------------------------------ EMAil  ------------------------------------------------------
        //------------------------------------------------------ ADDRESS ------------------------------------------------------

        if (contactsWrapper.getPostalAddressList() != null) {
            for (AddressModel wrapper : contactsWrapper.getPostalAddressList()) {

                // Address, event and IM rows accept a null type and store it as null, but a
                // non-numeric type still throws NumberFormatException.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, wrapper.getStreet())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, wrapper.getCity())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, wrapper.getCountry())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, wrapper.getNeighbourHood())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, wrapper.getState())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, wrapper.getPostCode())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, wrapper.getPoBox())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, wrapper.getAddType() == null ? null : Integer.parseInt(wrapper.getAddType()))
                        .build());


            }
        }

        //------------------------------------------------------ ADDRESS ------------------------------------------------------

        //------------------------------------------------------ EVENTS ------------------------------------------------------
        if(contactsWrapper.getEventDateList()!=null){
            for(TypeValueModel wrapper : contactsWrapper.getEventDateList()){
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, wrapper.getValue())
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, wrapper.getType() == null ? null : Integer.parseInt(wrapper.getType()))
                        .build());
            }

        }
        //------------------------------------------------------ EVENTS ------------------------------------------------------
        //------------------------------------------------------ ORGANISATION ------------------------------------------------------
        if(contactsWrapper.getOrganisation()!=null){
            // Organisation, notes and website rows are added whenever the value is non-null, empty
            // strings included.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contactsWrapper.getOrganisation())
                    .build());
        }
        //------------------------------------------------------ ORGANISATION ------------------------------------------------------
        //------------------------------------------------------ NOTES ------------------------------------------------------
        if(contactsWrapper.getNotes()!=null){
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contactsWrapper.getNotes())
                    .build());
        }

        if(contactsWrapper.getIMList()!=null){
            for(TypeValueModel model : contactsWrapper.getIMList()){
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, model.getValue())
                            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, model.getType() == null ? null : Integer.parseInt(model.getType()))
                            .build());


            }
        }
        if(contactsWrapper.getWebsite()!=null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, contactsWrapper.getWebsite())
                    .build());
        }
        try {
            // One applyBatch call for the whole contact; a failure is only printed.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes a vCard 3.0 entry for each selected, visible contact into filePath; FileWriter opens
     * the file without append, so any earlier content is replaced.
     */
    private void createDeletedContactVCF(ArrayList<ContactsWrapper> contactsWrapperArrayList){
        File backUpFile = new File(Utils.folderPath);
        if(!backUpFile.exists()){
            backUpFile.mkdirs();
        }
        File backUpContactVcfFile = new File(filePath);
        try {
            backUpContactVcfFile.createNewFile();
            FileWriter fw = new FileWriter(backUpContactVcfFile);
            for(ContactsWrapper wrapper : contactsWrapperArrayList) {
                if (wrapper.isSelected() && wrapper.isVisible()) {

                    fw.write("BEGIN:VCARD\r\n");
                    fw.write("VERSION:3.0\r\n");
                    // Null name parts are set to "" on the wrapper itself before the N line is
                    // built, so the line never holds the text "null".
                    if(wrapper.getFirstName() == null){
                        wrapper.setFirstName("");
                    }if(wrapper.getLastName() == null){
                        wrapper.setLastName("");
                    }if(wrapper.getMiddleName() == null){
                        wrapper.setMiddleName("");
                    }if( wrapper.getSuffix() == null){
                        wrapper.setSuffix("");
                    }if(wrapper.getPrefix() == null){
                        wrapper.setPrefix("");
                    }
                    // N is written in the order last;first;middle;prefix; with a trailing
                    // separator.
                    fw.write("N:" + wrapper.getLastName() + ";" + wrapper.getFirstName() + ";" + wrapper.getMiddleName() + ";" + wrapper.getPrefix() + ";" + "\r\n");


                    if (wrapper.getContactTypeWithNumber() != null) {
                        for (TypeValueModel model : wrapper.getContactTypeWithNumber()) {
                            // Type codes are turned into labels by the query helper and
                            // upper-cased, e.g. a label "mobile" gives TYPE=MOBILE,VOICE.
                            fw.write("TEL;" + "TYPE=" + cntctDtlQryObj.getContactType((model.getType())).toUpperCase() + ",VOICE" + ":" + model.getValue() + "\r\n");
                        }
                    }
                    if(wrapper.getPostalAddressList()!=null){
                        for(AddressModel model : wrapper.getPostalAddressList()){
                            // The address parts are joined by spaces into a single value after two
                            // empty components.
                            fw.write("ADR;" +"TYPE="+cntctDtlQryObj.getEmailType(model.getAddType()).toUpperCase() +":"+";"+ ";" + model.getStreet() + " " + model.getPoBox() + " " + model.getNeighbourHood() + " " + model.getCity() + " " + model.getState() + " " +model.getCountry()+ " " + model.getPostCode()+"\r\n");
                        }
                    }
                    if(wrapper.getIMList()!=null){
                        for(TypeValueModel model : wrapper.getIMList()){
                            fw.write("IMPP" + ":" + model.getValue()+"\r\n");
                        }
                    }

                    if (wrapper.getEmailByTypeList() != null) {
                        for (TypeValueModel contactInfoWrapper : wrapper.getEmailByTypeList()) {
                            fw.write("EMAIL;TYPE=" + cntctDtlQryObj.getEmailType(contactInfoWrapper.getType()) + ":" + contactInfoWrapper.getValue() + "\r\n");
                        }
                    }

                    // Event type 1 is written as anniversary, any other type as birthday
                    if(wrapper.getEventDateList()!=null){
                        for(TypeValueModel wrappers : wrapper.getEventDateList()){
                            // Event types are parsed with Integer.parseInt, so a null or
                            // non-numeric type throws NumberFormatException, which is not an
                            // IOException and is not caught here.
                            if(Integer.parseInt(wrappers.getType())==1){
                                fw.write("ANNIVERSARY:"+wrappers.getValue()+"\r\n");
                            }
                            else{
                                fw.write("BDAY:"+wrappers.getValue()+"\r\n");
                            }
                        }
                    }

                    if(wrapper.getOrganisation()!=null){
                        fw.write("ORG:"+wrapper.getOrganisation()+"\r\n");
                    }
                    if(wrapper.getNotes()!=null){
                        fw.write("NOTE:"+wrapper.getNotes()+"\r\n");

                    }if(wrapper.getWebsite()!=null) {
                        fw.write("URL:"+wrapper.getWebsite()+"\r\n");

                    }
                    fw.write("END:VCARD\r\n");
                }

            }

            // The writer is closed only on the normal path; an IOException on the way is printed
            // and the file may be partly written.
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the lookup key from the cursor's first row and appends that contact's vCard to
     * filePath. The file is opened in append mode, so repeated calls build one multi-contact file.
     * A failure while reading or writing is thrown on to the caller.
     */
    public static void get(Context context,Cursor cursor, String filePath) throws IOException {
        // The same export serves the duplicate backup service.
        VCFService.get(context, cursor, filePath);
    }

    /**
     * The bitmap is compressed to JPEG at quality 100 into an in-memory buffer, then inserted into
     * the media store with title "Title"; insertImage returns the new image's URI string, or null
     * when the insert fails.
     */
    public String getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
    }


    /**
     * Change the date fromat to normal file name format
     */
    private StringBuilder changeDateFormatToFileNameFormat() {
        // Colons are replaced because they are not allowed in file names on some storage;
        // "12:30:05" becomes "12-30-05". When the formatted time has no colon, null is returned.
        StringBuilder currentSystemTimeStamp = null;
        String systemTime = Utils.getDate(System.currentTimeMillis());
        if (systemTime.contains(":")) {
            String systemTimeStampWithDash = systemTime.replace(":", "-");
            currentSystemTimeStamp = new StringBuilder(systemTimeStampWithDash);
        }
        return currentSystemTimeStamp;
    }


    /**
     * Back action using custom toolbar icon
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the toolbar's back icon, closes the activity.
        item.getItemId();
        finish();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void inBackGround() {

    }

    /**
     * Interface method to update check box views
     * @param number count of unselected contacts
     */
    @Override
    public void onClickViewChanged(int number) {
        // number is the count of unselected duplicate rows reported by the adapter; five
        // duplicates with two unticked show 3 and set totalDeletes to 3. Any single change unticks
        // select-all.
        totalContacts.setText(getString(R.string.total_contacts) + (DUPLICATE_COUNT-number));
        totalDeletes = DUPLICATE_COUNT - number;
        selectAll.setChecked(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counter is static and outlives the activity, so it is cleared here so that the next
        // screen starts from 0.
        ContactRow.UNSELECTED_COUNT = 0;
    }

    /**
     * Async class to find duplicate contacts
     */
    class FindDuplicateAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Horizontal progress dialog for the search, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        private ProgressDialog findDuplicatePogressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog is created and shown there before
            // the background search begins.
            initializeProgressBar();
        }


        private void initializeProgressBar() {
            findDuplicatePogressDialog = new ProgressDialog(ContactActivity.this);
            findDuplicatePogressDialog.setMessage(getString(R.string.please_wait_duplicates));
            findDuplicatePogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            findDuplicatePogressDialog.setProgress(0);
            findDuplicatePogressDialog.setMax(100);
            findDuplicatePogressDialog.setCancelable(false);
            findDuplicatePogressDialog.setIndeterminate(false);
            findDuplicatePogressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            findDuplicatePogressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (findDuplicatePogressDialog != null) {
                findDuplicatePogressDialog.dismiss();
            }
            // Runs on the UI thread after the search, so showDuplicates can touch views directly.
            showDuplicates();
        }

        private void updateProgressBar(int retrievedRecords, int totalRecords) {
            // Percentage with integer division: 25 of 200 gives 12. totalRecords is never 0 here,
            // because the outer loop reaches this call only when the account has at least two
            // contacts.
            int progress = (retrievedRecords * 100) / totalRecords;
            // publishProgress hands the value to onProgressUpdate on the UI thread.
            publishProgress(progress);
            findDuplicatePogressDialog.setProgressNumberFormat(retrievedRecords + "/" + totalRecords);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The whole search runs off the UI thread; results reach the screen only through
            // onPostExecute.
            findDuplicateContactByNumber();
            return null;
        }
    }

    /**
     * Async class to delete duplicates and create a back up file of the deleted contacts
     */
    class DeleteDuplicateAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Both dialogs are public because deleteDuplicateContacts in the activity shows and
         * dismisses them; backUpProgressDialog is a spinner during the backup and
         * deleteProgressDialog a bar during deletion.
         */
        public ProgressDialog deleteProgressDialog;
        public ProgressDialog backUpProgressDialog;
        // Set when the backup, a delete or a merged contact fails, so success is not claimed.
        volatile boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            backUpProgressDialog = new ProgressDialog(ContactActivity.this);
            backUpProgressDialog.setTitle("Duplicate Contact Fixer");
            backUpProgressDialog.setMessage("Please wait while we prepare contact for delete...");
            backUpProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            backUpProgressDialog.setCancelable(false);
            // The delete bar is created here but shown only after the backup ends, by
            // deleteDuplicateContacts.
            initializeProgressBar();
        }

        private void initializeProgressBar() {
            deleteProgressDialog = new ProgressDialog(ContactActivity.this);
            deleteProgressDialog.setMessage(getString(R.string.please_wait));
            deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            deleteProgressDialog.setProgress(0);
            deleteProgressDialog.setMax(100);
            deleteProgressDialog.setCancelable(false);
            deleteProgressDialog.setIndeterminate(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            deleteProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (deleteProgressDialog != null) {
                deleteProgressDialog.dismiss();
            }
            // The toast names the backup file only when no step failed; in both cases the activity
            // then closes.
            Toast.makeText(ContactActivity.this, failed ? "Not every duplicate could be backed up and merged" : getString(R.string.backup_created) + filePath, Toast.LENGTH_LONG).show();
            finish();
        }

        private void updateProgressBar(int retrievedRecords, int totalRecords) {
            // Percentage with integer division: 3 of 4 deleted gives 75.
            int progress = (retrievedRecords * 100) / totalRecords;
            publishProgress(progress);
            deleteProgressDialog.setProgressNumberFormat(retrievedRecords + "/" + totalRecords);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Backup, deletion and merging all run in this one background call; onPostExecute
            // reads failed afterwards.
            deleteDuplicateContacts();
            return null;
        }
    }
}
