package com.dalsafen.duplicatecontactfixer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host registers the device's contacts provider, holding contacts in two accounts, and the
 * maker's local server; then the launcher activity of the manifest starts, and each screen a user passes is written
 * to target/screens: the splash, the offer page, and home after "continue with ads".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Device.setUp(true);
        Device.addContact("alice@example.com", "Anna Smith", new String[]{"+14155550101"}, "anna@example.com");
        Device.addContact("alice@example.com", "Bob Jones", new String[]{"4155550199"});
        Device.addContact("Phone", "Carl White", new String[]{"4155550123"});

        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Device.screenshot(splash, "1-splash");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Activity offer = Device.follow(splash);
        // billing answers on the main thread once it has connected
        Device.waitFor(() -> ((TextView) offer.findViewById(R.id.inapp_price)).getText().length() > 0);
        Device.screenshot(offer, "2-offer");
        offer.findViewById(R.id.continue_wdout_ads).performClick();
        Activity main = Device.follow(offer);
        Device.screenshot(main, "3-home");
        assertTrue(main instanceof MainActivity);
    }
}
