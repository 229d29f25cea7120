/*
 * Opens pages from MainActivity's drawer by index and checks what each does: the language and
 * backup settings, FAQ, about, privacy policy online and offline, feedback checked and sent to
 * MakerServer, and the share and rate intents. setUp builds one activity per test and drains the
 * looper so home has loaded, and open() drains it again after each selection so the page change
 * has happened. offline() clears the active network until a test sets one back. englishAgain
 * resets the JVM default locale after each test, so the language chosen in one test does not carry
 * into the next.
 */
package com.dalsafen.duplicatecontactfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsafen.duplicatecontactfixer.fragments.HomeFragment;
import com.dalsafen.duplicatecontactfixer.fragments.PrivacyPolicyFeedback;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import standin.MakerServer;

/** Settings, FAQ, about, privacy policy, feedback, share and rate, each from its drawer item. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Built anew in setUp for each test; the language test also builds a splash activity of its
     * own.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    @After
    public void englishAgain() {
        Locale.setDefault(Locale.ENGLISH);
    }

    private void open(int item) {
        // selectItem either swaps the fragment in the frame or starts another activity; idling
        // lets either finish.
        main.selectItem(item);
        Device.idle();
    }

    private static AlertDialog dialog() {
        // Cast to the AppCompat dialog so getButton is available; a dialog of another class would
        // throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void offline() {
        // A null active network is what the pages below must treat as offline.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void chosenLanguageIsStoredAndInForceAfterTheRestart() {
        // Item 3 holds the language and backup rows.
        open(3);
        main.findViewById(R.id.rel_lang_tab).performClick();
        ListView languages = dialog().findViewById(R.id.listview);
        // getView with a null convertView builds a row from the adapter's current state; English,
        // at position 0, starts checked with its tick drawn.
        CheckedTextView english = (CheckedTextView) languages.getAdapter().getView(0, null, languages);
        assertTrue(english.isChecked() && english.getCheckMarkDrawable() != null);
        languages.getAdapter().getView(6, null, languages).performClick(); // Français
        // A freshly built view for row 6 is now checked, so the click changed the adapter's state,
        // not just the clicked view.
        assertTrue(((CheckedTextView) languages.getAdapter().getView(6, null, languages)).isChecked());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The chosen row's index is stored; reading with default 0 means a missing value fails the
        // check.
        assertEquals(6, Utils.getLanguageSharedPrefrences(main).getInt("multilangcode", 0));
        // Confirming closes MainActivity and starts SplashActivity, so the app starts again in the
        // new language.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Building the splash from the restart intent lets its start-up apply the stored index,
        // which must give French resources.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void backupChoiceIsStoredShownAgainAndUntickingAsksFirst() {
        open(3);
        main.findViewById(R.id.rel_backup_tab).performClick();
        CheckBox box = dialog().findViewById(R.id.check_delete);
        // No backup choice stored yet, so the box starts unticked.
        assertFalse(box.isChecked());
        box.setChecked(true);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Ticking and confirming stores 1; the default 0 means a missing value fails.
        assertEquals(1, Utils.getSharedPrefrences(main).getInt("create_backup", 0));

        main.findViewById(R.id.rel_backup_tab).performClick();
        AlertDialog backup = dialog();
        box = backup.findViewById(R.id.check_delete);
        // Reopening shows the stored 1 as a tick.
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Unticking alone, with no button pressed, opens a second dialog over the first.
        AlertDialog safety = dialog();
        assertTrue(safety != backup && safety.isShowing());
        safety.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The default 1 makes the check fail unless 0 was written.
        assertEquals(0, Utils.getSharedPrefrences(main).getInt("create_backup", 1));
        // Confirming the second dialog also closes the backup dialog.
        assertFalse(backup.isShowing());
    }

    @Test
    public void faqOpensEachQuestionToItsAnswer() {
        open(2);
        ExpandableListView faq = main.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = faq.getExpandableListAdapter();
        String[] questions = main.getResources().getStringArray(R.array.faq_headersPG1);
        String[] answers = main.getResources().getStringArray(R.array.faq_detailPG1);
        // One group per question.
        assertEquals(questions.length, adapter.getGroupCount());
        for (int i = 0; i < questions.length; i++) {
            TextView question = adapter.getGroupView(i, false, null, faq).findViewById(R.id.lblListHeader);
            // Views built from the adapter with null convertView; each answer is child 0 of its
            // question's group.
            TextView answer = adapter.getChildView(i, 0, true, null, faq).findViewById(R.id.lblListItem);
            assertEquals(questions[i], question.getText().toString());
            assertEquals(answers[i], answer.getText().toString());
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheYear() {
        open(1);
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        // The year is read from the clock as the test runs, so the check holds in any year.
        assertTrue(((TextView) main.findViewById(R.id.copyRight)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void privacyPolicyLoadsOnlineAndIsRefusedOffline() {
        ConnectivityManager manager = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after going offline.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        offline();
        open(12);
        // Offline, the page is refused with a toast and home stays in the frame.
        assertEquals(main.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);

        shadowOf(manager).setActiveNetworkInfo(online);
        open(12);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PrivacyPolicyFeedback);
        // Online, the fragment loads its policy address into the WebView, read back from the
        // shadow.
        assertEquals("https://www.vendor.example/privacy-policy", shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private void type(String title, String email, String text) {
        ((EditText) main.findViewById(R.id.feedbacktitle_edit)).setText(title);
        ((EditText) main.findViewById(R.id.email_edit)).setText(email);
        ((EditText) main.findViewById(R.id.feedbacktbriefedit)).setText(text);
        // Sends the form, then drains the looper so the checks, any upload, its toast and any page
        // change have happened.
        main.findViewById(R.id.feeedback).performClick();
        Device.idle();
    }

    @Test
    public void feedbackIsCheckedThenUploaded() {
        open(7);
        // MakerServer keeps uploads in a list that lasts across tests, so counts are taken
        // relative to this one.
        int before = MakerServer.feedback.size();
        type("Great", "", "Works well");
        assertEquals(main.getString(R.string.err_fieldrequire), ((EditText) main.findViewById(R.id.email_edit)).getError().toString());
        type("Great", "not-an-email", "Works well");
        assertEquals(main.getString(R.string.err_email), ((EditText) main.findViewById(R.id.email_edit)).getError().toString());
        type("", "me@example.com", "Works well");
        // A valid email with no title: the title is flagged and the email's earlier error is
        // cleared, so each send checks the fields afresh.
        assertEquals(main.getString(R.string.err_fieldrequire), ((EditText) main.findViewById(R.id.feedbacktitle_edit)).getError().toString());
        assertNull(((EditText) main.findViewById(R.id.email_edit)).getError());
        // None of the three bad sends reached the server.
        assertEquals(before, MakerServer.feedback.size());

        type("Great", "me@example.com", "Works well");
        assertEquals(before + 1, MakerServer.feedback.size());
        // Each upload is kept as a pair: element 0 a name, element 1 the XML body.
        String xml = MakerServer.feedback.get(before)[1];
        // The body carries the typed fields, with the feedback type set to Suggestion.
        assertTrue(xml, xml.contains("<email>me@example.com</email>") && xml.contains("<feedback_title>Great</feedback_title>")
                && xml.contains("<content>Works well</content>") && xml.contains("<feedback_type>Suggestion</feedback_type>"));
        assertTrue(MakerServer.feedback.get(before)[0].startsWith("DuplicateContactFixer-Feedback"));
        assertEquals(main.getString(R.string.SubmitFeedbacksuccessfully), ShadowToast.getTextOfLatestToast());
        // After a successful send the app returns to home.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);

        open(7);
        // Going offline after the page opens makes the send fail with a toast and no new upload.
        offline();
        type("Great", "me@example.com", "Works well");
        assertEquals(main.getString(R.string.no_internet_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, MakerServer.feedback.size());
    }

    @Test
    public void shareAndRateCarryTheStoreLink() {
        String link = "https://play.google.com/store/apps/details?id=com.dalsafen.duplicatecontactfixer";
        open(5);
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the slogan, one space, then the store link.
        assertEquals(main.getString(R.string.slogan_text) + " " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        open(6);
        // Rate opens the same link directly with ACTION_VIEW.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(link, rate.getDataString());
    }
}
