/*
 * Exercises the contact list of one account and the duplicates screen reached from it: search
 * filtering, grouping by number and by name, the tick rules, the delete-and-merge flow with its
 * backup, and the free-delete limits. Contacts are seeded into the registered provider through
 * Device, the account screen is built from an explicit intent, and findDuplicates follows the
 * activity it starts. deleteDuplicatesOfSeven is shared with BackupTest, whose deleted-backup
 * checks rely on the three-contact file this flow writes. Assertions read the provider back
 * directly, so they check what the app wrote and not only what it shows.
 */
package com.dalsafen.duplicatecontactfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.dalsafen.duplicatecontactfixer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/** An account's contacts, search, find duplicates, and their delete and merge. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {
    /**
     * Every seeded contact goes into this account name. addContact types it as a local phone
     * account, which matches the account_type extra that openAccount sends.
     */
    private static final String ACCOUNT = "Phone";

    @Before
    public void setUp() throws Exception {
        Device.setUp(true);
    }

    /**
     * Seeds seven contacts: three duplicate pairs and one single. The first pair shares a number
     * written with and without a country code. The second shares a number written with different
     * spacing; one of them has a photo and the other has an extra number. The third pair has
     * identical names and no numbers.
     */
    private static void addAccountOfSeven() {
        Device.addContact(ACCOUNT, "Ravi Kumar", new String[]{"+91 98765 43210"}, "ravi@example.com");
        Device.addContact(ACCOUNT, "Ravi K", new String[]{"98765 43210"}, "ravi.k@example.com");
        Device.addPhoto(Device.addContact(ACCOUNT, "Emma Brown", new String[]{"+44 20 7946 0958"}));
        Device.addContact(ACCOUNT, "Emma B", new String[]{"+442079460958", "+447700900123"});
        Device.addContact(ACCOUNT, "Sam Lee", new String[0]);
        Device.addContact(ACCOUNT, "Sam Lee", new String[0]);
        Device.addContact(ACCOUNT, "Zoe Park", new String[]{"+15551230000"});
    }

    /**
     * Opens the account's contacts screen on tab 0, passing the account name and type as extras.
     * The tests pass an empty alias for a normal account and a named alias for an account kind
     * that may not delete.
     */
    static ContactActivityCopy2 openAccount(String alias) {
        Intent intent = new Intent(Device.app(), ContactActivityCopy2.class).putExtra("selected_tab", 0)
                .putExtra("account_name", ACCOUNT).putExtra("account_type", "com.android.localphone").putExtra("alias", alias);
        ContactActivityCopy2 contacts = Robolectric.buildActivity(ContactActivityCopy2.class, intent).setup().get();
        Device.idle();
        return contacts;
    }

    /**
     * Clicks the find button and returns the activity it started, or null if nothing was started.
     */
    static DuplicateContactActivity findDuplicates(ContactActivityCopy2 contacts) {
        contacts.findViewById(R.id.findDuplicates).performClick();
        Device.idle();
        return Device.follow(contacts);
    }

    /**
     * Returns the display names of all aggregated contacts, sorted and with duplicates kept, so
     * both the count and the order of survivors can be compared as one list.
     */
    private static List<String> rawContactNames() {
        List<String> names = new ArrayList<>();
        try (Cursor c = Device.app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /**
     * Returns the numbers of the contacts with this exact display name, sorted so the comparison
     * does not depend on insertion order.
     */
    private static List<String> numbersOf(String name) {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = Device.app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{name}, ContactsContract.CommonDataKinds.Phone.NUMBER)) {
            while (c.moveToNext()) numbers.add(c.getString(0));
        }
        return numbers;
    }

    /**
     * Presses a button on the newest AlertDialog and drains the looper, so its handler's work,
     * including opening any next dialog, is done before the next click.
     */
    private static void click(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        Device.idle();
    }

    @Test
    public void accountContactsAreListedAndSearchNarrowsThemByName() {
        addAccountOfSeven();
        ContactActivityCopy2 contacts = openAccount("");
        ListView list = contacts.findViewById(R.id.contactDetailsList);
        // All seven rows show, including both same-name contacts, so the list does not merge
        // duplicates.
        assertEquals(7, list.getAdapter().getCount());
        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) contacts.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The query matches only the two names that contain "em", and an empty query restores all
        // seven.
        search.setQuery("em", false);
        assertEquals(2, list.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void findDuplicatesShowsTheNumberAndNameGroups() {
        addAccountOfSeven();
        Device.addContact(ACCOUNT, "Lucie Moreau", new String[]{"06.12.34.56.78"}); // dots, national 612345678
        // This number differs from the previous one only in punctuation and country code, so the
        // two must fall into one group. Together with the seed's three pairs that makes four
        // groups.
        Device.addContact(ACCOUNT, "Lucie M", new String[]{"+33 6 12 34 56 78"});
        ContactActivityCopy2 contacts = openAccount("");
        assertEquals(9, ((ListView) contacts.findViewById(R.id.contactDetailsList)).getAdapter().getCount());
        DuplicateContactActivity duplicates = findDuplicates(contacts);
        ExpandableListView groups = duplicates.findViewById(R.id.duplicateExpandbleList);
        assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
        // Each of the four groups holds exactly two contacts: the pairs do not leak into one
        // another.
        for (int g = 0; g < 4; g++) assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(g));
    }

    @Test
    public void noDuplicatesGivesItsToast() {
        Device.addContact(ACCOUNT, "One", new String[]{"+15551230001"});
        Device.addContact(ACCOUNT, "Two", new String[]{"+15551230002"});
        ContactActivityCopy2 contacts = openAccount("");
        // Two contacts with different names and numbers form no group, so the click stays on this
        // screen and shows a toast instead of starting the duplicates activity.
        contacts.findViewById(R.id.findDuplicates).performClick();
        Device.idle();
        assertEquals(contacts.getString(R.string.no_duplicates), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Seven contacts with three duplicate pairs, deleted as a user does from the duplicates screen. */
    static DuplicateContactActivity deleteDuplicatesOfSeven() {
        // Each click below idles, so the next confirmation dialog already exists when it is
        // pressed.
        addAccountOfSeven();
        ContactActivityCopy2 contacts = openAccount("");
        DuplicateContactActivity duplicates = findDuplicates(contacts);
        duplicates.findViewById(R.id.deleteBtn).performClick(); // unpaid, 3 selected: through the rewarded ad
        Device.idle();
        click(DialogInterface.BUTTON_POSITIVE); // first delete: the full backup first
        click(DialogInterface.BUTTON_POSITIVE); // yes, delete
        return duplicates;
    }

    @Test
    public void deleteBacksUpTheDuplicatesAndMergesEachGroup() throws Exception {
        DuplicateContactActivity duplicates = deleteDuplicatesOfSeven();
        // The duplicates screen closes with result code 2, and the same code is fed to the main
        // screen at the end of this test.
        assertTrue(duplicates.isFinishing());
        assertEquals(2, shadowOf(duplicates).getResultCode());

        // One member of each pair is gone, and the single contact remains.
        assertEquals(List.of("Emma B", "Ravi K", "Sam Lee", "Zoe Park"), rawContactNames());
        // The survivor keeps its own two numbers and gains no copy of the deleted member's number,
        // which matches the first one once spaces are removed.
        assertEquals(List.of("+442079460958", "+447700900123"), numbersOf("Emma B"));
        // The photo that belonged to the deleted member is now found on the survivor.
        try (Cursor photo = Device.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"photo"},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "Emma B"}, null)) {
            assertTrue(photo.moveToFirst() && photo.getBlob(0).length > 0);
        }

        // The three deleted contacts are written to one vCard before they are removed, each with
        // its own number count: one, one and zero.
        File[] deleted = new File(Utils.vcfFolderPath(Device.app())).listFiles();
        assertEquals(1, deleted.length);
        List<VCard> cards = Ezvcard.parse(deleted[0]).all();
        assertEquals(3, cards.size());
        List<String> backedUp = new ArrayList<>();
        for (VCard card : cards) backedUp.add(card.getFormattedName().getValue() + " " + card.getTelephoneNumbers().size());
        assertTrue(backedUp.containsAll(List.of("Emma Brown 1", "Ravi Kumar 1", "Sam Lee 0")));

        // Both addresses are still in the provider even though one of their contacts was deleted.
        List<String> emails = new ArrayList<>();
        try (Cursor c = Device.app().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, ContactsContract.CommonDataKinds.Email.ADDRESS)) {
            while (c.moveToNext()) emails.add(c.getString(0));
        }
        assertEquals(List.of("ravi.k@example.com", "ravi@example.com"), emails);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request 2 with result 2 makes a fresh main screen show a dialog that contains the
        // ask-later view.
        main.onActivityResult(2, 2, null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ask_later));
    }

    @Test
    public void aContactWithAnUntypedAddressIsMergedWithItsDuplicate() {
        // The address row has no type column, and its contact shares a number with the next one.
        // This adds a fourth pair to the seed's three, and the merge has to handle a postal row
        // with no type.
        android.content.ContentValues address = new android.content.ContentValues(); // saved without a type
        address.put(ContactsContract.Data.RAW_CONTACT_ID, Device.addContact(ACCOUNT, "Ann A", new String[]{"+15551239999"}));
        address.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        address.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, "1 Main Street");
        Device.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, address);
        Device.addContact(ACCOUNT, "Ann B", new String[]{"+15551239999"});
        DuplicateContactActivity duplicates = deleteDuplicatesOfSeven();
        // The contact that holds the address survives alongside the seed's four, and the last
        // toast reports the backup.
        assertEquals(List.of("Ann A", "Emma B", "Ravi K", "Sam Lee", "Zoe Park"), rawContactNames());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(duplicates.getString(R.string.backup_created)));
    }

    @Test
    public void ticksKeepOneContactPerGroupAndCountTheDeletes() {
        addAccountOfSeven();
        DuplicateContactActivity duplicates = findDuplicates(openAccount(""));
        ExpandableListView groups = duplicates.findViewById(R.id.duplicateExpandbleList);
        android.widget.Button delete = duplicates.findViewById(R.id.deleteBtn);
        // The button text is the label with the delete count appended: three pairs with one ticked
        // contact each gives 3.
        assertEquals(duplicates.getString(R.string.delete_duplicates) + 3, delete.getText().toString());

        // Ticking the other child of group 0 would leave that group with no unticked contact, so
        // the tick is refused with a toast and the count stays at 3.
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.delCheckbox).performClick();
        assertEquals("Atleast 1 contact must be unselected in each group", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(duplicates.getString(R.string.delete_duplicates) + 3, delete.getText().toString());

        // Unticking the ticked child lowers the count to 2, and select all ticks one per group
        // again.
        groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups).findViewById(R.id.delCheckbox).performClick();
        assertEquals(duplicates.getString(R.string.delete_duplicates) + 2, delete.getText().toString());
        duplicates.findViewById(R.id.select_all).performClick();
        assertEquals(duplicates.getString(R.string.delete_duplicates) + 3, delete.getText().toString());

        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) duplicates.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "rav" matches one group, "nobody" matches none and shows the empty view, and an empty
        // query restores all three groups.
        search.setQuery("rav", false);
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        search.setQuery("nobody", false);
        assertEquals(View.VISIBLE, duplicates.findViewById(R.id.noContact).getVisibility());
        search.setQuery("", false);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void moreThanTenFreeDeletesAreRefusedAndMiAccountsCannotDelete() {
        // Twelve identical names form one group with eleven contacts ticked, which is more than
        // the ten free deletes allow, so delete only shows a toast.
        for (int i = 0; i < 12; i++) Device.addContact(ACCOUNT, "Same Name", new String[0]);
        DuplicateContactActivity duplicates = findDuplicates(openAccount(""));
        duplicates.findViewById(R.id.deleteBtn).performClick();
        assertEquals(duplicates.getString(R.string.st_free_del_msg_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A screen opened under the other alias refuses the free delete with a dialog whose
        // message says the contacts cannot be deleted.
        DuplicateContactActivity mi = findDuplicates(openAccount("Xiaomi"));
        mi.findViewById(R.id.llFreeDelete).performClick();
        Device.idle();
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(mi.getString(R.string.can_not_del), message.getText().toString());
    }
}
