/*
 * Static helpers used across the app. The paid state is the "purchased" int in the session
 * preferences; checkPayment, ShowGoogleAds and the interstitial methods each check it, so a paid
 * user loads no ads. Interstitials share one static slot: LoadInterstitialsAds fills it, and
 * ShowGoogleInterstitialsAds shows it, empties it and may load the next one. The other methods
 * cover preferences, language, folders under the app's external files directory, date formats,
 * bitmaps and store links.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.dalsafen.duplicatecontactfixer.ApplicationClass;
import com.dalsafen.duplicatecontactfixer.MainActivity;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: preferences and paid state, language, folders, dates, bitmaps, store links and ads.
 */
public class Utils {

    /** Server URLs; DalsafenFamily_Service replaces url_commonLink with the domain the server names. */
    public static String url_AppLink = serverUrl("https://updateservice1.vendor.example/dalsafenfamily/applist.aspx");
    /**
     * These values are resolved once, when the class loads, so the dalsafen.server property must
     * be set before Utils is first used.
     */
    public static String url_commonLink = serverUrl("https://www.vendor.example");
    public static String url_commontrackingSUBLink = "/tracking.aspx";

    /** The old lifetime product is honoured until this time (1 January 2023 UTC), then consumed. */
    private static final long OLD_LIFETIME_EXPIRY = 1672531200000L;

    public static boolean isDataComingForPrimeUser = false;
    public static boolean from_splash = false;
    public static String folderPath;
    /**
     * group_pos is the scan position of checkInstalledOrNotDuplicates; it moves past installed
     * apps and stays on the app that is returned.
     */
    public static int group_pos = 0;
    public static int item_pos = 0;
    /**
     * Holds at most one loaded interstitial, and is emptied when it is shown.
     */
    private static InterstitialAd interstitialAd;

    /**
     * The maker's servers stand at the hosts the code names; the setting "dalsafen.server" (a base URL such as
     * http://127.0.0.1:8080) points them at another machine.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("dalsafen.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static void Log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void System_out_println(String message) {
        System.out.println(message);
    }

    public static SharedPreferences getSharedPrefrences(Context context) {
        return Session.getSharedPrefrences(context);
    }

    public static SharedPreferences getLanguageSharedPrefrences(Context context) {
        return context.getSharedPreferences("multilangcode", Context.MODE_PRIVATE);
    }

    public static boolean isPurchasedBuild(Context context) {
        // Any value other than 1, including a missing key, counts as unpaid.
        return getSharedPrefrences(context).getInt("purchased", 0) == 1;
    }

    public static boolean isExpired() {
        return System.currentTimeMillis() > OLD_LIFETIME_EXPIRY;
    }

    /** The language code of a position in the language list (multilanguagecode_array). */
    public static String setLangID(int langId) {
        // Reads resources through ApplicationClass.cntxt, so the application's onCreate must have
        // run first.
        String[] codes = ApplicationClass.cntxt.getResources().getStringArray(R.array.multilanguagecode_array);
        // An index outside the array falls back to the first code instead of throwing.
        return codes[langId >= 0 && langId < codes.length ? langId : 0];
    }

    public static void changeLang(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // The configuration is copied before it is changed. updateConfiguration then applies the
        // locale to this context's resources, while setDefault changes the locale for the whole
        // process.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** Banner and no-ads link for an unpaid user; neither for a paid one. */
    public static void checkPayment(Context context, LinearLayout adHolder, Activity activity, View noAdsView) {
        boolean paid = isPurchasedBuild(context);
        // The no-ads view is updated before the holder check, so it changes even when no holder is
        // given.
        if (noAdsView != null) noAdsView.setVisibility(paid ? View.GONE : View.VISIBLE);
        if (adHolder == null) return;
        // Removing old views first stops repeated calls from stacking banners.
        adHolder.removeAllViews();
        adHolder.setVisibility(paid ? View.GONE : View.VISIBLE);
        if (!paid) {
            AdView adView = new AdView(activity);
            adHolder.addView(adView);
            ShowGoogleAds(adView, activity);
        }
    }

    public static void ShowGoogleAds(AdView adView, Activity activity) {
        // Checks the paid state again, so a direct call cannot load an ad for a paid user.
        if (!isPurchasedBuild(activity)) adView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    public static void LoadInterstitialsAds(final Context context, final boolean show) {
        if (isPurchasedBuild(context)) return;
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id), new AdManagerAdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // With show set, the ad is shown as soon as it loads, without loading
                        // another.
                        if (show) ShowGoogleInterstitialsAds(context, false);
                    }
                });
    }

    /** Shows a loaded interstitial to an unpaid user; with reload, loads the next one. */
    public static void ShowGoogleInterstitialsAds(Context context, boolean reload) {
        if (isPurchasedBuild(context)) return;
        // Shows only when an ad is loaded and the context is an activity; otherwise the stored ad
        // waits for a later call.
        if (interstitialAd != null && context instanceof Activity) {
            interstitialAd.show((Activity) context);
            // Emptied after showing, so the same ad is not shown twice.
            interstitialAd = null;
        }
        if (reload) LoadInterstitialsAds(context, false);
    }

    public static String vcfFolderPath(Context context) {
        // getExternalFilesDir can return null when shared storage is not available, and File then
        // treats the child as a relative path.
        return new File(context.getExternalFilesDir(null), "vcf").getAbsolutePath();
    }

    public static String backupFolderPath(Context context) {
        return new File(context.getExternalFilesDir(null), "backup").getAbsolutePath();
    }

    public static String getDate(long millis) {
        // Day first and 24-hour, in the English locale whatever the device language.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    public static String convertLongToHourMin(long millis) {
        // Unlike getDate, this uses 12-hour time with an AM/PM marker in the device locale.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(new Date(millis));
    }

    public static long convertCRC64(String text) {
        return new CRC64().update(text.toCharArray(), text.length());
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the bytes are lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // Crops to the shorter side. Because the shader is not offset, a 300×200 bitmap gives a
        // 200×200 circle cut from its top-left part.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a focused view there is no window token, so the keyboard is left as it is.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isInternetOn(Context context) {
        return Connectivity.isInternetOn(context);
    }

    public static void dismissDialog() {
        utility.hideProgress(null);
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The promoted app at group_pos or after it that is not installed yet, or null. */
    public static CheckInstalledApp_Model checkInstalledOrNotDuplicates(Context context) {
        List<CheckInstalledApp_Model> apps = ApplicationClass.checkInstalledApp_modelsList;
        // group_pos is not reset, so each call resumes where the last one stopped, and at the list
        // end every call returns null. For example, with A installed and B and C not installed,
        // the first call moves to 1 and returns B, and the next call returns B again.
        for (; group_pos < apps.size(); group_pos++) {
            if (!appInstalledOrNot(context, apps.get(group_pos).getLink())) return apps.get(group_pos);
        }
        return null;
    }

    public static void openPlayStore(Context context, String packageName, boolean newTask) {
        MainActivity.openPlayStore(context, packageName, newTask);
    }

    public static String getPlayStoreLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void SavingSerializedObject(Context context, String name, Serializable object) {
        // Overwrites the named file in the app's internal files directory; any exception is
        // printed and not rethrown.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
