/*
 * Drives the two backup pages of the main activity through Robolectric: the deleted-contact
 * backups that a duplicate delete writes, and the full backups a user creates from a chooser
 * dialog. Each test starts from Device.setUp(true), which resets the app's singletons and runs
 * AsyncTask work inline, so a click followed by Device.idle() has finished its work before the
 * assertions run. The page helper builds a fresh MainActivity and switches to a drawer item by
 * index. The backUp helper clicks through the create dialog and parses the newest file in the
 * backup folder back into name-and-number strings with ez-vcard.
 */
package com.dalsafen.duplicatecontactfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

/** The deleted-contact backups and the full backup pages. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Contacts permissions are granted so that both pages can read the registered provider.
     */
    @Before
    public void setUp() throws Exception {
        Device.setUp(true);
    }

    /**
     * Opens the page at the given selectItem index. Idling after setup and again after the switch
     * lets posted work, such as list loading, run before callers inspect views. The tests use
     * index 10 for the deleted-contact backup list and 11 for the full backup list.
     */
    private static MainActivity page(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        main.selectItem(item);
        Device.idle();
        return main;
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so its texts and click
     * listeners can be checked without laying out the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void deletedContactBackupsAreListedWithTheirCountAndCanBeRestoredSharedAndDeleted() {
        // The shared flow deletes three duplicates out of seven contacts, which leaves exactly one
        // vCard holding three contacts in the vcf folder.
        DuplicatesTest.deleteDuplicatesOfSeven();
        MainActivity main = page(10);
        ListView list = main.findViewById(R.id.backupFileListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("3 Contacts", ((TextView) row.findViewById(R.id.accountName)).getText().toString());
        // On disk the file name carries an _Phone suffix taken from the account name, while the
        // row shows that name with the suffix removed.
        File file = new File(Utils.vcfFolderPath(main)).listFiles()[0];
        assertTrue(file.getName().endsWith("_Phone.vcf"));
        assertEquals(file.getName().replace("_Phone", ""), ((TextView) row.findViewById(R.id.fileName)).getText().toString());

        // Restore hands the file to a viewer as a content URI under the app's package authority,
        // not as a file path.
        row.findViewById(R.id.restore).performClick();
        Intent restore = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, restore.getAction());
        assertEquals("text/x-vcard", restore.getType());
        assertEquals("content", restore.getData().getScheme());
        assertEquals("com.dalsafen.duplicatecontactfixer", restore.getData().getAuthority());

        // Share wraps a send intent in a chooser, and the streamed URI must equal the one restore
        // used.
        row.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(restore.getData(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks for confirmation first. Its positive button removes the file, and with no
        // backups left the empty-state layout becomes visible.
        row.findViewById(R.id.delFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_backup).getVisibility());
    }

    /**
     * Creates a full backup through the dialog. A null account ticks the all-accounts row;
     * otherwise every row whose type label equals the text is clicked. After the create click it
     * parses the newest file in the backup folder and returns one "name number" string per card.
     * That uses the first phone number, so every card in the file needs at least one number or
     * get(0) throws.
     */
    private static List<String> backUp(MainActivity main, String account) throws Exception {
        main.findViewById(R.id.createBackup).performClick();
        Device.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (account == null) {
            dialog.findViewById(R.id.all_linearLayout).performClick();
        } else {
            RecyclerView accounts = dialog.findViewById(R.id.backup_recycleView);
            // Only children currently attached to the RecyclerView are scanned, so the wanted row
            // must already be laid out in the dialog.
            for (int i = 0; i < accounts.getChildCount(); i++) {
                View child = accounts.getChildAt(i);
                if (account.equals(((TextView) child.findViewById(R.id.accountType)).getText().toString())) child.performClick();
            }
        }
        dialog.findViewById(R.id.create_backup_btn).performClick();
        Device.idle();
        File[] files = new File(Utils.backupFolderPath(main)).listFiles();
        // Newest-first order makes files[0] the backup just written. Two files with the same
        // timestamp could tie, which is why the test below pauses between backups.
        java.util.Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        List<String> cards = new ArrayList<>();
        for (VCard card : Ezvcard.parse(files[0]).all()) {
            cards.add(card.getFormattedName().getValue() + " " + card.getTelephoneNumbers().get(0).getText());
        }
        return cards;
    }

    @Test
    public void fullBackupWritesTheChosenAccountOrAllAndListsTheFiles() throws Exception {
        // Three contacts go into a local phone account and one into an email-named account, which
        // addContact gives a synced account type. A backup of the local account alone must
        // therefore leave the fourth contact out.
        Device.addContact("Phone", "Anna Smith", new String[]{"+14155550101"});
        Device.addContact("Phone", "Bob Jones", new String[]{"+14155550102"});
        Device.addContact("Phone", "Carl White", new String[]{"+14155550103"});
        Device.addContact("dan@example.com", "Dan Green", new String[]{"+14155550104"});
        MainActivity main = page(11);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_backup).getVisibility());

        // The row labelled Localphone stands for the three contacts added under "Phone", so the
        // file holds exactly those three, in insertion order.
        assertEquals(List.of("Anna Smith +14155550101", "Bob Jones +14155550102", "Carl White +14155550103"), backUp(main, "Localphone"));
        ListView list = main.findViewById(R.id.fullBackupListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_backup).getVisibility());

        Thread.sleep(1100); // the next file is newer
        // Backing up all accounts captures all four contacts, and the list now shows both files.
        assertEquals(4, backUp(main, null).size());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void cancelAsTheFullBackupStartsWritesNothing() throws Exception {
        Device.addContact("Phone", "Anna Smith", new String[]{"+14155550101"});
        MainActivity main = page(11);
        // Queuing the runnables instead of running them inline keeps the backup task from starting
        // until after the progress dialog's cancel button is pressed.
        List<Runnable> pending = new ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(pending::add);
        main.findViewById(R.id.createBackup).performClick();
        Device.idle();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.all_linearLayout).performClick();
        choose.findViewById(R.id.create_backup_btn).performClick();
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // before the task has begun
        Device.idle();
        // The queued task runs only now, after the cancel. This shows that a cancel before the
        // task starts closes the dialog and writes no file.
        pending.forEach(Runnable::run);
        Device.idle();
        assertFalse(progress.isShowing());
        File[] written = new File(Utils.backupFolderPath(main)).listFiles();
        // The backup folder may never have been created, in which case listFiles returns null
        // instead of an empty array.
        assertTrue(written == null || written.length == 0);
    }

    @Test
    public void aFileWithoutExtensionInTheBackupFolderIsListedToo() throws Exception {
        // A bare file with no .vcf extension, placed in the deleted-backups folder, still counts
        // as one entry, so the list does not filter by extension.
        File folder = new File(Utils.vcfFolderPath(Device.app()));
        folder.mkdirs();
        new java.io.FileOutputStream(new File(folder, "notes_1")).close();
        assertEquals(1, ((ListView) page(10).findViewById(R.id.backupFileListView)).getAdapter().getCount());
    }
}
