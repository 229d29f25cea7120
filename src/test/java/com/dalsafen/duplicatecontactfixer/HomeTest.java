/*
 * Starts MainActivity under Robolectric on a prepared device and checks the home account list, the
 * locks on rows for an unpaid user, the refusal of contact permissions, the exit prompt and the
 * drawer. Each test adds its contacts and accounts through Device after setUp and before building
 * the activity, so they are in place when the activity loads its list. Activities come from
 * main(), which drains the main looper, so the views are filled before anything reads them. The
 * paid state is the "purchased" preference, written with commit before the views that must show it
 * are built.
 */
package com.dalsafen.duplicatecontactfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.fragments.HomeFragment;
import com.dalsafen.duplicatecontactfixer.model.ContactAccountDetails;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start, permissions, the home page's accounts, the drawer and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test adds its own contacts on top of a freshly prepared
        // device.
        Device.setUp(true);
    }

    private static MainActivity main() {
        // setup() takes the activity through create, start and resume in one call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the looper so work posted during start-up has run before the caller inspects
        // views.
        Device.idle();
        return main;
    }

    private static ListView accounts(MainActivity main) {
        // Looked up on every call, so a caller gets whichever list the activity shows at that
        // moment.
        return main.findViewById(R.id.accountDetailsList);
    }

    private static ContactAccountDetails row(ListView list, int i) {
        // Reads the adapter's data item, not a row view, so any position works even if it is not
        // laid out; the cast expects ContactAccountDetails items.
        return (ContactAccountDetails) list.getAdapter().getItem(i);
    }

    @Test
    public void homeListsEachAccountWithItsCountAndRefreshFollowsTheProvider() {
        Device.addContact("bob@example.com", "Zed One", new String[]{"111"});
        Device.addContact("Phone", "Amy Two", new String[]{"222"});
        Device.addContact("Phone", "Amy Three", new String[]{"333"});
        // Three contacts in two accounts: one under the email account and two under Phone, so two
        // rows with counts 1 and 2.
        MainActivity main = main();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        ListView list = accounts(main);
        assertEquals(2, list.getAdapter().getCount());
        // sorted by name, ignoring case
        assertEquals("bob@example.com", row(list, 0).getAccountName());
        // Counts are compared as strings, "1" rather than 1.
        assertEquals("1", row(list, 0).getCount());
        assertEquals("Phone", row(list, 1).getAccountName());
        assertEquals("2", row(list, 1).getCount());

        // A contact added after start-up appears only once the refresh icon is clicked and the
        // looper drained; the first row's count then goes from 1 to 2.
        Device.addContact("bob@example.com", "Zed Four", new String[]{"444"});
        main.refreshIcon.performClick();
        Device.idle();
        assertEquals("2", row(accounts(main), 0).getCount());
    }

    @Test
    public void noAccountIsSaid() {
        MainActivity main = main();
        // With no contacts added no account reaches the list, so the empty text shows and the list
        // is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noAccount).getVisibility());
        assertEquals(View.GONE, accounts(main).getVisibility());
    }

    /** A finger's tap on the middle of the view, delivered through the window as the screen would. */
    private static void tap(MainActivity main, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates: a view at (10, 40) sized 100 by 20 gives
        // (60, 50).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the decor view lets whatever view lies on top at that point take the
        // touch, unlike performClick, which calls one view's listener directly.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same down time with the up 50 ms later, a short press the view treats as a click rather
        // than a long press.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Device.idle();
    }

    @Test
    public void rowsPastTheFirstAreLockedForAnUnpaidUserOnly() {
        Device.addContact("a@example.com", "One", new String[]{"1"});
        Device.addContact("b@example.com", "Two", new String[]{"2"});
        Device.addContact("c@example.com", "Three", new String[]{"3"});
        MainActivity main = main();
        // What each row should open for an unpaid user: the first the contact screen, the two
        // locked ones the offer page.
        String[] opens = {ContactActivityCopy2.class.getName(), StartOfferPage.class.getName(), StartOfferPage.class.getName()};
        for (int i = 0; i < 3; i++) {
            // getChildAt indexes visible children, which match positions here because the list is
            // unscrolled and all three rows are laid out.
            View row = accounts(main).getChildAt(i);
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.rl_lock).getVisibility());
            tap(main, row.findViewById(R.id.accountType)); // the name; on a locked row the lock lies over it
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own tap started.
            assertEquals(opens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // commit writes at once, so the flag is stored before the next activity is built.
        Utils.getSharedPrefrences(main).edit().putInt("purchased", 1).commit();
        // A new activity, so its rows are drawn with the flag set.
        MainActivity paid = main();
        for (int i = 0; i < 3; i++) {
            View row = accounts(paid).getChildAt(i);
            assertEquals(View.GONE, row.findViewById(R.id.rl_lock).getVisibility());
            tap(paid, row.findViewById(R.id.accountType));
            assertEquals(ContactActivityCopy2.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anAccountWithoutContactsSaysSoAndOneWithContactsOpens() {
        Device.addContact("a@example.com", "One", new String[]{"1"});
        // An account with no contacts; it shows as the second row, with count "0".
        shadowOf(android.accounts.AccountManager.get(Device.app())).addAccount(new android.accounts.Account("z@example.com", "com.google"));
        MainActivity main = main();
        assertEquals("0", row(accounts(main), 1).getCount());
        // Row 1 would be locked for an unpaid user, so the flag is set first; each row below is
        // made anew by getView and so is drawn with it set.
        Utils.getSharedPrefrences(main).edit().putInt("purchased", 1).commit();
        accounts(main).getAdapter().getView(1, null, accounts(main)).findViewById(R.id.accountCard).performClick();
        assertEquals(main.getString(R.string.no_contacts), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An empty account shows a toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        accounts(main).getAdapter().getView(0, null, accounts(main)).findViewById(R.id.accountCard).performClick();
        assertEquals(ContactActivityCopy2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsOfferTheSettingsOrExit() {
        // With READ_CONTACTS denied, the activity asks for it at start, which the next line reads
        // back.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = main();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 10, refusing only READ_CONTACTS; that
        // one refusal is enough to bring up the dialog.
        main.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button chooses to leave; once the looper has drained, the activity is
        // finishing.
        Device.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnHomeAsksBeforeClosing() {
        MainActivity main = main();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt uses its own layout, so its message and buttons are found by id rather than
        // through AlertDialog.getButton.
        assertEquals(main.getString(R.string.exitdailoge), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_negative_button).performClick();
        // The negative button only closes the prompt; a second back press shows a new one whose
        // positive button closes the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity main = main();
        ListView drawer = main.findViewById(R.id.list_item);
        // Fourteen rows for an unpaid user; UpgradeAndAppsTest expects 13 once paid.
        assertEquals(14, drawer.getAdapter().getCount());
        String[] titles = main.getResources().getStringArray(R.array.drawer_item);
        // Items that put a page into the frame; each page sets the title bar to the drawer title
        // at the same index.
        int[] pages = {1, 2, 3, 7, 10, 11};
        for (int page : pages) {
            main.selectItem(page);
            Device.idle();
            // getView is non-null only after the fragment has created its views, so this proves
            // the page was inflated.
            assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.frame).getView());
            assertEquals(titles[page], ((TextView) main.findViewById(R.id.title)).getText().toString());
        }
        for (int away : new int[]{6, 12}) { // rate us, privacy policy
            // These items leave the page; selecting item 0 afterwards must still bring home back.
            main.selectItem(away);
            Device.idle();
            main.selectItem(0);
            Device.idle();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        }
        for (int i = 0; i < 2; i++) { // upgrade, and again after coming back from the offer page
            main.selectItem(13);
            // The offer page must start on each selection, so nothing left from the first time
            // blocks the second.
            assertEquals(StartOfferPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.selectItem(8); // our promotions, and again after closing them
        Dialog promotions = ShadowDialog.getLatestDialog();
        promotions.dismiss();
        main.selectItem(8);
        // A new dialog must be showing, not the dismissed one.
        assertTrue(ShadowDialog.getLatestDialog() != promotions && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerRowsKeepTheirKindAndLookAsTheListScrolls() {
        MainActivity main = main();
        Utils.getSharedPrefrences(main).edit().putInt("purchased", 1).commit(); // row 8 hides its name
        ListView drawer = main.findViewById(R.id.list_item);
        // A 300 by 150 drawer shows only a few rows, so scrolling makes the list recycle row views
        // between positions.
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY);
        for (int step = 0; step < 2 * drawer.getCount(); step++) { // down to the end and back up
            // Goes down then back up: with 14 rows, step 14 gives min(14, 27 - 14) = 13 and step
            // 27 gives 0.
            drawer.setSelection(Math.min(step, 2 * drawer.getCount() - 1 - step));
            // Measuring and laying out after each selection makes the list build its children for
            // the new first position.
            drawer.measure(width, height);
            drawer.layout(0, 0, 300, 150);
            for (int c = 0; c < drawer.getChildCount(); c++) {
                // Child c shows adapter position first-visible + c.
                int position = drawer.getFirstVisiblePosition() + c;
                // Rows 4, 8 and 9 are exempt; every other row must show its name whatever recycled
                // view it got.
                if (position != 4 && position != 8 && position != 9)
                    assertEquals(View.VISIBLE, drawer.getChildAt(c).findViewById(R.id.item_name).getVisibility());
            }
        }
        View row8 = drawer.getAdapter().getView(8, null, drawer); // handed on to another row, as the list recycles
        // Row 8's view has its name hidden; used as convertView for row 10, it must have the name
        // shown again rather than keep row 8's state.
        assertEquals(View.VISIBLE, drawer.getAdapter().getView(10, row8, drawer).findViewById(R.id.item_name).getVisibility());
    }
}
