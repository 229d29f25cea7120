/*
 * Checks buying and the paid state, the page of the maker's apps fed from MakerServer, the
 * promotions dialog and install tracking. Billing fills its prices from another thread and answers
 * on the main one, so billingSettled waits until BillingHandler knows both prices before any price
 * or paid check. A purchase is injected by calling BillingHandler.onPurchasesUpdated with a
 * hand-made Purchase; paid() then reads the state through Utils.isPurchasedBuild, as the screens
 * do. MainActivity is then expected to drop its crown, upgrade item, row locks and ads on resume,
 * and a newly built one shows no ads.
 */
package com.dalsafen.duplicatecontactfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalsafen.duplicatecontactfixer.model.ApplicationDetailWrapper;
import com.dalsafen.duplicatecontactfixer.utils.BillingHandler;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Utils;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.MakerServer;

/** Upgrade and the paid state, our apps, promotions and install tracking. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndAppsTest {
    @Before
    public void setUp() throws Exception {
        // Prepares the device before each test; the tests then add contacts and packages before
        // building activities.
        Device.setUp(true);
    }

    private static boolean paid() {
        // Uses the app's own check of the paid state, so these assertions follow the same rule as
        // the screens.
        return Utils.isPurchasedBuild(Device.app());
    }

    /** Billing connects from its own thread and answers on the main one; waits, as a user would, until both prices are in. */
    private static void billingSettled() throws InterruptedException {
        // At least two prices, one for each product on the offer page; fewer keeps the wait going.
        Device.waitFor(() -> BillingHandler.getInstance(Device.app()).getPrice().size() >= 2);
    }

    @Test
    public void upgradeShowsThePricesAndAPurchaseFlowLeavesTheUserUnpaid() throws Exception {
        StartOfferPage offer = Robolectric.buildActivity(StartOfferPage.class).setup().get();
        billingSettled();
        // Both prices come from billing, one per product.
        assertEquals("$4.99", ((TextView) offer.findViewById(R.id.yearly_price)).getText().toString());
        assertEquals("$9.99", ((TextView) offer.findViewById(R.id.inapp_price)).getText().toString());
        offer.findViewById(R.id.upgrade_btn).performClick();
        offer.findViewById(R.id.full_time_purchase).performClick();
        Device.idle();
        // Choosing the lifetime option marks it selected, but with no purchase reported by billing
        // the user stays unpaid and the page stays open.
        assertTrue(offer.findViewById(R.id.full_time_purchase).isSelected());
        assertTrue(!paid());
        assertTrue(!offer.isFinishing());
    }

    @Test
    public void aPurchaseThatBillingReportsHidesCrownUpgradeItemLocksAndAds() throws Exception {
        Device.addContact("a@example.com", "One", new String[]{"1"});
        Device.addContact("b@example.com", "Two", new String[]{"2"});
        // The controller is kept so the same activity can be paused and resumed later, as after
        // coming back from another screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        billingSettled();
        assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade_crown_image).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.here_here_no_ads).getVisibility()); // on home
        // An unpaid user gets one ad view added to the holder.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.ad_holder)).getChildCount());
        main.findViewById(R.id.here_here_no_ads).performClick();
        assertEquals(StartOfferPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.upgrade_crown_image).performClick();
        StartOfferPage offer = Device.follow(main);
        // The purchase names the lifetime product and is marked acknowledged; an OK result
        // carrying it must make paid() true and close the offer page.
        BillingHandler.getInstance(offer).onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), List.of(
                new Purchase("{\"productIds\":[\"" + BillingHandler.INAPP_LYF_TIME + "\"],\"purchaseToken\":\"t1\",\"purchaseState\":0,"
                        + "\"acknowledged\":true}", "signature")));
        assertTrue(paid());
        assertTrue(offer.isFinishing());

        // Resuming lets the running MainActivity pick up the new state without being rebuilt.
        controller.pause().resume();
        Device.idle();
        assertEquals(View.GONE, main.findViewById(R.id.upgrade_crown_image).getVisibility());
        // The drawer loses one item, 14 to 13: the upgrade entry.
        assertEquals(13, ((ListView) main.findViewById(R.id.list_item)).getAdapter().getCount());
        ListView accounts = main.findViewById(R.id.accountDetailsList);
        // Row 1, locked while unpaid, is now drawn without its lock.
        assertEquals(View.GONE, accounts.getAdapter().getView(1, null, accounts).findViewById(R.id.rl_lock).getVisibility());
        // Ads are checked on the FAQ page, item 2.
        main.selectItem(2);
        Device.idle();
        assertEquals(View.GONE, main.findViewById(R.id.ad_holder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.here_here_no_ads).getVisibility());
        controller.pause().resume(); // back from another screen: the drawer and the page stay
        Device.idle();
        assertEquals(13, ((ListView) main.findViewById(R.id.list_item)).getAdapter().getCount());
        // A second resume must not rebuild the drawer or send the user back home.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof com.dalsafen.duplicatecontactfixer.fragments.FaqFragment);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly built activity shows no ads either.
        assertEquals(View.GONE, restarted.findViewById(R.id.ad_holder).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.here_here_no_ads).getVisibility());
    }

    @Test
    public void ourAppsShowsTheServersListByRankAndACardOpensTheStoreOrTheApp() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dalsafen.photosrecovery";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // An installed package that also has a launcher activity, so its card should offer to open
        // it.
        shadowOf(Device.app().getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName);
        // The double brace makes an anonymous ResolveInfo whose initializer fills in the launcher
        // activity.
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = installed.packageName;
            activityInfo.name = "Main";
        }});

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dalsafen_app_ads).performClick();
        DalsafenApps_MainActivity apps = Device.follow(main);
        // The apps page starts a service that fetches the list from MakerServer; runStartedService
        // runs it, and it must stop itself when done.
        assertTrue(shadowOf(Device.runStartedService(apps)).isStoppedBySelf());
        // The service fills the shared DataController list, read here directly.
        List<ApplicationDetailWrapper> list = DataController.getInstance().appDetailList;
        // The titles in the order the server ranks them.
        assertEquals(List.of("App Locker", "Duplicate Photos Fixer", "Photos Recovery"),
                list.stream().map(ApplicationDetailWrapper::getTittle).collect(java.util.stream.Collectors.toList()));
        assertEquals("com.dalsafen.applocker", list.get(0).getAppPkgName());

        RecyclerView cards = apps.findViewById(R.id.recycler_view);
        cards.measure(0, 0);
        // Laid out by hand, tall enough for all three cards to exist as children.
        cards.layout(0, 0, 320, 2000);
        assertEquals(3, cards.getAdapter().getItemCount());
        View first = cards.getChildAt(0);
        assertEquals("App Locker", ((TextView) first.findViewById(R.id.title)).getText().toString());
        ImageView icon = first.findViewById(R.id.thumbnail); // Glide fetches it from the server
        // Polls until the image request has set a drawable.
        Device.waitFor(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        first.findViewById(R.id.card_view).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        // A card for an app that is not installed opens its store page with a referrer.
        assertTrue(store.getDataString().startsWith("market://details?id=com.dalsafen.applocker&referrer="));
        View third = cards.getChildAt(2);
        // An installed app with a launcher reads Launch, and its card starts that app.
        assertEquals("Launch", ((TextView) third.findViewById(R.id.category_value)).getText().toString());
        third.findViewById(R.id.card_view).performClick();
        assertEquals(installed.packageName, shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());

        PackageInfo noLauncher = new PackageInfo(); // installed, with no activity to open
        noLauncher.packageName = "com.dalsafen.applocker";
        noLauncher.applicationInfo = new android.content.pm.ApplicationInfo();
        noLauncher.applicationInfo.packageName = noLauncher.packageName;
        shadowOf(Device.app().getPackageManager()).installPackage(noLauncher);
        first.findViewById(R.id.card_view).performClick();
        // Installed but with nothing to launch, the click starts nothing.
        assertNull(shadowOf(apps).getNextStartedActivity());
    }

    @Test
    public void promotionsOfferTheAppsNotInstalledAndKnowMoreOpensTheStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        main.selectItem(8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's button carries the try-now text.
        assertEquals(main.getString(R.string.try_now), ((TextView) dialog.findViewById(R.id.btn_know_more)).getText().toString());
        dialog.findViewById(R.id.btn_know_more).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store link ends with MainActivity's campaign suffix.
        assertEquals("https://play.google.com/store/apps/details?id=com.dalsafen.countryapi" + MainActivity.Campaigning_ForDalsafenListADS,
                store.getDataString());
        // Tapping the button also closes the dialog.
        assertTrue(!dialog.isShowing());

        main.selectItem(8);
        Dialog again = ShadowDialog.getLatestDialog();
        // Skip on a second dialog closes it as well.
        again.findViewById(R.id.tv_skip).performClick();
        assertTrue(!again.isShowing());
    }

    @Test
    public void installTrackingReachesTheServerAndTheCampaignReceiver() throws Exception {
        // Two referrers, with two parameters and with one, to check that the value passes through
        // whole.
        for (String referrer : new String[]{"utm_source=test&utm_medium=banner", "utm_source=mail"}) {
            int before = MakerServer.tracking.size();
            // Addressed to this package only.
            Device.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(Device.app().getPackageName())
                    .putExtra("referrer", referrer)); // as the store does after the install
            Device.idle();
            // The receiver starts a service; running it sends the tracking request, which reaches
            // the server from another thread, hence the wait.
            Device.runStartedService(Device.app());
            Device.waitFor(() -> MakerServer.tracking.size() > before);
            assertEquals(before + 1, MakerServer.tracking.size());
            String query = MakerServer.tracking.get(before);
            // The query keeps the referrer unchanged between the product id and the device name.
            assertTrue(query, query.startsWith("productId=43&" + referrer + "&device_name="));
            // The same referrer also reaches the analytics campaign receiver, read back from its
            // lastReferrer field.
            assertEquals(referrer, CampaignTrackingReceiver.lastReferrer);
        }
    }
}
