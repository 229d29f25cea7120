/*
 * Test host helpers shared by the Robolectric tests. They reset the app to a fresh-process state,
 * register ContactsProvider under its authority, start MakerServer, and seed contacts the way the
 * system contacts app would. setUp must run before each test: it nulls static singletons by
 * reflection and makes AsyncTask work run inline on the calling thread, after which tests drain
 * the main looper with idle. follow and runStartedService turn intents recorded by Robolectric
 * into real activity or service instances, and screenshot renders a view to a PNG file.
 */
package com.dalsafen.duplicatecontactfixer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.MakerServer;

/** The host's part for the start and the tests: the device's contacts provider, the maker's server, permissions. */
public final class Device {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process: the app's singletons start empty. Registers the contacts provider and starts the local server;
     * AsyncTasks run in order on the calling thread.
     */
    public static void setUp(boolean grantContacts) throws Exception {
        // Each pair names a class and a static field, which is set to null so the next access
        // rebuilds it. Because the names are strings, renaming a class or field fails here at run
        // time with ClassNotFoundException or NoSuchFieldException, not at compile time.
        for (String[] field : new String[][]{{"com.dalsafen.duplicatecontactfixer.utils.DataController", "instance"},
                {"com.dalsafen.duplicatecontactfixer.utils.BillingHandler", "instance"},
                {"com.dalsafen.duplicatecontactfixer.utils.Session", "prefs"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            // setAccessible lets the write reach non-public fields. Passing null as the target
            // works because these fields are static.
            f.setAccessible(true);
            f.set(null, null);
        }
        // This static list outlives a single test in the same JVM, so it is cleared by hand.
        ApplicationClass.checkInstalledApp_modelsList.clear();
        MakerServer.start();
        // Content resolver calls to this authority are routed to ContactsProvider for the rest of
        // the test.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        // Running AsyncTask runnables directly makes background work finish inside the click that
        // starts it. A test can override the executor again, as the backup cancel test does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (grantContacts) {
            // Granting is optional so that a caller can test the path where permissions are
            // denied.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /** Adds a contact with its name, numbers and emails to an account, as the device's contacts app would. */
    public static long addContact(String account, String name, String[] numbers, String... emails) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, account);
        // An account name containing @ gets the com.google type and any other gets the local phone
        // type; for example, "Phone" becomes com.android.localphone.
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.contains("@") ? "com.google" : "com.android.localphone");
        // The raw contact id is parsed from the returned URI and links every data row below to
        // this contact.
        long id = ContentUris.parseId(app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        // Passing 0 means the name row is written without a type column.
        insert(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, 0);
        for (String number : numbers) insert(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, CommonDataKinds.Phone.TYPE_MOBILE);
        for (String email : emails) insert(id, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, CommonDataKinds.Email.TYPE_HOME);
        // The returned raw id is what addPhoto expects.
        return id;
    }

    /** Gives a contact a photo: a small red square. */
    public static void addPhoto(long rawId) {
        // An 8 by 8 red bitmap is encoded as PNG at full quality, so the stored photo blob is
        // never empty.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(android.graphics.Color.RED);
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        row.put(CommonDataKinds.Photo.PHOTO, png.toByteArray());
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * Writes one data row with the value in DATA1 and the type in DATA2. A type of 0 leaves DATA2
     * unset, which is how addContact stores names.
     */
    private static void insert(long rawId, String mime, String value, int type) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, mime);
        row.put(ContactsContract.Data.DATA1, value);
        if (type != 0) row.put(ContactsContract.Data.DATA2, type);
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * Runs the tasks that are due now on the paused main looper. Delayed posts still wait until
     * the clock moves.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, as a user waits, until the condition holds or about three seconds have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of a 10 ms sleep give the roughly three seconds. On timeout the loop returns
        // quietly, so callers must assert the condition themselves.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // The started intent is looked up on the activity first and then on the application,
        // because a start through the application context is recorded there. If neither holds one,
        // the method returns null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(app()).getNextStartedActivity();
        if (next == null) return null;
        try {
            // The target class is loaded from the intent's component, so callers must pass an
            // activity that started an explicit intent.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            // setup runs create, start and resume, and the new activity receives next as its own
            // intent.
            ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the service that the given context asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static Service runStartedService(Context from) throws ClassNotFoundException {
        // The service intent is read from the application's record of started services.
        Intent next = shadowOf(app()).getNextStartedService();
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
        // Calls create and then startCommand with flags 0 and start id 1, matching a service's
        // first start.
        Service service = Robolectric.buildService(type, next).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * Idling first lets pending layout and drawing work run before the view is captured.
     */
    public static File screenshot(View view, String name) throws IOException {
        idle();
        // Width and height are floored at 1 because createBitmap rejects a zero size, which a view
        // that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory, and mkdirs creates the folder on
        // first use.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
