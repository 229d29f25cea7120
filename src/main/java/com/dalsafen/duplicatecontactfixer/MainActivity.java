/*
 * Hosts the main screen: a toolbar, a navigation drawer whose rows map by position to fragments,
 * dialogs or outside screens, and a frame that holds the current fragment. onCreate builds the
 * views and checks the contacts and accounts permissions. Once they are granted, directly or
 * through onRequestPermissionsResult, execution() installs the drawer adapter and opens the home
 * fragment. onResume rebuilds app_modelList, the promoted packages not yet installed, which the
 * promotion dialog pages through. Session and shared preferences hold the last app version, the
 * promotion pop-up deadline, the rate-us timer and the purchased flag, while billing and token
 * callbacks arrive asynchronously.
 */
package com.dalsafen.duplicatecontactfixer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalsafen.duplicatecontactfixer.adapter.CustomPagerAdapter;
import com.dalsafen.duplicatecontactfixer.adapter.DrawerItemAdapter;
import com.dalsafen.duplicatecontactfixer.fragments.AboutFragment;
import com.dalsafen.duplicatecontactfixer.fragments.BackUpFragment;
import com.dalsafen.duplicatecontactfixer.fragments.BackupAllContactFragment;
import com.dalsafen.duplicatecontactfixer.fragments.FaqFragment;
import com.dalsafen.duplicatecontactfixer.fragments.FeedbackFragment;
import com.dalsafen.duplicatecontactfixer.fragments.HomeFragment;
import com.dalsafen.duplicatecontactfixer.fragments.PrivacyPolicyFeedback;
import com.dalsafen.duplicatecontactfixer.fragments.SettingFragment;
import com.dalsafen.duplicatecontactfixer.listener.CustomResultReceiver;
import com.dalsafen.duplicatecontactfixer.model.App_Model;
import com.dalsafen.duplicatecontactfixer.utils.BillingHandler;
import com.dalsafen.duplicatecontactfixer.utils.BillingHandler.BillingHandlerCallBack;
import com.dalsafen.duplicatecontactfixer.utils.Connectivity;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.HeightWrappingViewPager;
import com.dalsafen.duplicatecontactfixer.utils.Session;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the toolbar icons and as the BillingHandler callback, which
 * onCreate registers through setListener.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener, BillingHandlerCallBack {


    /**
     * Sent unchanged as the Authorization header of the POST in pushNotification.
     */
    private static final String AUTH_KEY = "key=YOUR_FCM_SERVER_KEY";
    /**
     * Messaging registration token. It stays null until the getToken task started in onCreate
     * succeeds, and pushNotification reads it for its default and tokens targets.
     */
    private String token;
    /**
     * Pager page currently shown in the promotion dialog, so the know-more button opens the
     * app_modelList entry at this index. onPageSelected updates it, and onResume resets it to 0 to
     * match a fresh pager's first page.
     */
    private int index_of_app;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ListView navigationList;
    private String[] drawerItemTitle;
    /**
     * Icons for the drawer rows, indexed in step with drawerItemTitle and obtained from resources
     * in initalize.
     */
    private TypedArray drawerItemIcon;
    /**
     * Drawer position last run by selectItem. -1 means none, so the next selection of any row runs
     * its action.
     */
    private int selected = -1;
    private DrawerItemAdapter DrawerItemAdapter_object;
    private TextView title;
    private ActionBarDrawerToggle mDrawerToggle;
    public ImageView refreshIcon;
    /**
     * Request code passed to requestPermissions for the three contacts and accounts permissions.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 10;
    private HomeFragment homeFragment;
    private android.app.AlertDialog upgradeAlert;
    private boolean doubleBackToExitPressedOnce = false;
    AlertDialog builder;
    private Dialog dialogExit;
    private Button refresh;

    private boolean isSettingPageOpen;
    private NativeAdView unifiedNativeAdView;
    private NativeAd nativeAd;
    private CheckBox startVideoAdsMuted;
    private TextView videoStatus;
    private ImageView dalsafen_app_ads, upgrade_crown_image;
    private CustomResultReceiver resultReceiver;
    /**
     * Referrer query appended by openPlayStore to the store details URL, so installs from the
     * in-app list carry campaign parameters.
     */
    public static final String Campaigning_ForDalsafenListADS = "&referrer=utm_source%3Dandroid_dcf_ads%26utm_medium%3Dinside_android_app%26utm_term%3Ddcf%26utm_content%3Ddcf_data%26utm_campaign%3Dandroid_dcf_ads%26anid%3Dadmob";
    public static final String Campaigning_ForDalsafenBottomADS = "&referrer=utm_source%3Dandroid_dcf_ads%26utm_medium%3Dinside_android_app%26utm_term%3Ddcf%26utm_content%3Ddcf_data%26utm_campaign%3Dandroid_dcf_ads%26anid%3Dadmob";
    Button btn_know_more;
    ImageView close_button;
    LinearLayout layout_dot;
    private RelativeLayout ll_refresh;
    FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private BillingHandler billingHandler;
    /**
     * Request code for the app-details settings screen; onActivityResult re-runs
     * checkRuntimePermission when that screen returns.
     */
    private int PERMISSION_SETTING = 200;
    private boolean isPermissionDisabled;

    /**
     * True only when READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS are all granted; if any one is
     * missing, the caller requests all three again.
     */
    private boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int thirdPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                thirdPermissionResult == PackageManager.PERMISSION_GRANTED;

    }


    /**
     * Branches on permission state. With all three granted, an existing vcf folder counts as a
     * returning run and goes through check_dalsafen_promotion. A missing folder counts as a first
     * run, so the current version is stored before the home screen opens. Without the permissions,
     * the system prompt is shown instead.
     */
    private void checkRuntimePermission() {
        if (CheckingPermissionIsEnabledOrNot()) {
            Utils.Log("Step->1", "already have permission");

            // Only the existence of the folder from Utils.vcfFolderPath is used here, not its
            // contents.
            File folder = new File(Utils.vcfFolderPath(getApplicationContext()));
            if (folder.exists()) {
                Utils.Log("Step->4", "folder_exits,in onrequestpermission");
                check_dalsafen_promotion();
            } else {
                Utils.Log("Step->4", "folder not exists,in onrequestpermission");
                store_app_version();
                execution();
            }
            Utils.Log("Step->2", "check condition for file vcf,if permission alreadt given");


        } else {

            Utils.Log("Step->1", "take permission");
            // The system shows one prompt covering all three permissions, and the answer comes
            // back to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS,
            }, REQUEST_CODE_ASK_PERMISSIONS);

        }
    }


    /**
     * Compares the version saved in Session with the installed versionName, and saves the
     * installed one when they differ or none is saved. Each branch reached after the package
     * lookup ends in execution(), so home opens whichever path is taken; a NameNotFoundException
     * skips it. When reached from onCreate, onResume has not yet run add_applist, so app_modelList
     * is still empty at this point.
     */
    private void check_dalsafen_promotion() {

        Session session = new Session(this);

        // An empty stored version means nothing was saved yet, so the current versionName is saved
        // before continuing.
        if (session.getVersionCode().equalsIgnoreCase("")) {
            Utils.Log("Step->5", "no value in session");

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                session.setVersionCode(version);

                if (app_modelList != null && app_modelList.size() != 0) {

                    Utils.Log("Step->6", "app_list is not null or zero,show nag");

                    if (!Utils.isPurchasedBuild(this)) {
                        execution();
                    } else {
                        execution();
                    }

                } else {
                    Utils.Log("Step->6", "all apps are already installed,execution method called");
                    execution();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        } else {
            Utils.Log("Step->5", "value in session check for update");

            String version = session.getVersionCode();
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String newversion = pInfo.versionName;

                // equalsIgnoreCase compares the versionName text. For example, installed 2.1
                // against stored 2.0 counts as an update, while 2.0 against 2.0 takes the
                // same-version path.
                if (!version.equalsIgnoreCase(newversion)) {

                    Utils.Log("Step->5", "updated version found");

                    session.setVersionCode(newversion);


                    if (app_modelList != null && app_modelList.size() != 0) {


                            Utils.Log("Step->5", "updated version found,show dialog");

                            if (!Utils.isPurchasedBuild(this)) {
                                execution();

                            } else {
                                execution();
                            }


                    } else {
                        Utils.Log("Step->5", "updated version found,apps are already installed,execution called");
                        execution();
                    }
                } else {

                    Utils.Log("Step->5", "same version found,execution called");

                    // The pop-up time is the deadline that show_virus_dialog writes seven days
                    // after it last showed; 0 means it was never written.
                    long currentTimestamp = System.currentTimeMillis();

                    //now we will check if remaining time in the session

                    if (session.getPopUpTime() != 0) {


                        // Example: with a deadline of T + 604800000 and a current time of T +
                        // 604800001, the deadline has passed, so this branch is taken.
                        if (currentTimestamp > session.getPopUpTime()) {


                            if (app_modelList != null && app_modelList.size() != 0) {


                                if (!Utils.isPurchasedBuild(this)) {
                                    execution();

                                } else {
                                    execution();
                                }


                            } else {
                                execution();
                            }


                        } else {


                            execution();


                        }


                    } else {


                        if (app_modelList != null && app_modelList.size() != 0) {


                            if (!Utils.isPurchasedBuild(this)) {
                                execution();

                            } else {
                                execution();
                            }


                        } else {
                            execution();
                        }


                    }


                }


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token, and an empty stream gives an empty string. A newline is added after each comma,
     * so {"a":1,"b":2} becomes {"a":1, then a newline, then "b":2}.
     */
    private String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next().replace(",", ",\n") : "";
    }


    /**
     * Creates the drawer adapter from the current titles and icons, then selects the home row. It
     * runs once the permission checks pass and again from the promotion and upgrade dialog
     * buttons; each call replaces the adapter.
     */
    private void execution() {
        DrawerItemAdapter_object = new DrawerItemAdapter(MainActivity.this, drawerItemTitle, drawerItemIcon);
        // set ListView adapter
        navigationList.setAdapter(DrawerItemAdapter_object);

        // When selected is already 0, selectItem skips its switch, so only the checked row, the
        // title and the drawer close are applied.
        selectItem(0);

    }


    /**
     * Installs the layout's toolbar as the action bar; initalize depends on toolbar being set
     * first for its ActionBarDrawerToggle.
     */
    private void initToolbar() {
        try {
            //setting toolbar
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getSupportActionBar() is null when no action bar was set, and the catch keeps that
        // NullPointerException from ending onCreate.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, loads the drawer titles and icons, and wires the listeners. It must run
     * after setContentView and initToolbar, because the views come from the layout and the drawer
     * toggle takes toolbar. The home fragment created here is the single instance that selectItem
     * and onBackPressed reuse whenever home is shown.
     */
    private void initalize() {
        title = findViewById(R.id.title);
        mDrawerLayout = findViewById(R.id.drawer);
        drawerItemTitle = getResources().getStringArray(R.array.drawer_item);
        // The typed array is kept for the activity's life, and onResume compares its length with
        // the title count.
        drawerItemIcon = getResources().obtainTypedArray(R.array.drawer_icon);
        navigationList = findViewById(R.id.list_item);
        refreshIcon = findViewById(R.id.refresh_icon);
        ll_refresh = findViewById(R.id.ll_refresh);
        dalsafen_app_ads = findViewById(R.id.dalsafen_app_ads);
        upgrade_crown_image = findViewById(R.id.upgrade_crown_image);

        homeFragment = new HomeFragment();
        refreshIcon.setOnClickListener(this);
        upgrade_crown_image.setOnClickListener(this);
        dalsafen_app_ads.setOnClickListener(this);
        title.setText(getResources().getString(R.string.app_name));
        // The toggle's indicator is synced in onPostCreate, after the drawer's state has been
        // restored.
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectItem(position);
            }
        });

    }

    /**
     * Opens the store details page for packageName with the campaign referrer appended. A context
     * that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added in
     * that case only.
     */
    public static void openPlayStore(Context context, String packageName, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + MainActivity.Campaigning_ForDalsafenListADS));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    // pushing new notification
    private void pushNotification(String toTo) {

        // Builds a messaging payload in three objects: notifcationBody holds the visible fields,
        // notificationData the extra data, and notification the target plus both. toTo picks the
        // target: "topic" sends to one topic, "condition" to a topic expression, "tokens" to a
        // list of registration ids, and any other value to this device's token.
        JSONObject notification = new JSONObject();
        JSONObject notifcationBody = new JSONObject();

        JSONObject notificationData = new JSONObject();


        try {
            notifcationBody.put("title", "Google I/O 2016");
            notifcationBody.put("body", "Firebase Cloud Messaging (App)");
            notifcationBody.put("sound", "default");
            notifcationBody.put("badge", "1");
            notifcationBody.put("click_action", "OPEN_ACTIVITY_1");
            notifcationBody.put("icon", "ic_notification");

            notificationData.put("picture", "https://miro.medium.com/max/1400/1*QyVPcBbT_jENl8TGblk52w.png");

            switch (toTo) {


                case "topic":
                    notification.put("to", "/topics/news");

                    break;

                case "condition":
                    notification.put("condition", "'sport' in topics || 'news' in topics");
                    break;

                case "tokens":
                    // Create a list to send message to
                    JSONArray deviceTokens = new JSONArray();
                    deviceTokens.put("YOUR_DEVICE_REGISTRATION_TOKEN");
                    deviceTokens.put(token);

                    notification.put("registration_ids", deviceTokens);

                    break;


                default:
                    notification.put("to", token);
                    break;
            }

            // Priority and both nested objects are added after the switch, so every target gets
            // the same body and data.
            notification.put("priority", "high");
            notification.put("notification", notifcationBody);
            notification.put("data", notificationData);


        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns before any connection is opened.
            return;
        }


        // Sends the payload by POST with the AUTH_KEY header. getInputStream() waits for the
        // response and throws IOException for error statuses, which the catch below logs.
        String firebase_server_url = "https://fcm.googleapis.com/fcm/send";
        try {
            URL url = new URL(firebase_server_url);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Authorization", AUTH_KEY);
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setDoOutput(true);

            // setDoOutput(true) has to come before getOutputStream(), which opens the request
            // body.
            OutputStream os = connection.getOutputStream();

            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] input = notification.toString().getBytes();

            os.write(input);
            InputStream responseStream = connection.getInputStream();

            convertStreamToString(responseStream);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Offers the slogan and the store link through the system share chooser; selectItem position 5
     * calls it.
     */
    private void shareCallBack() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String playStoreLink = getResources().getString(R.string.slogan_text) + " " + Utils.getPlayStoreLink(this);
        shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Shown when any of the three permissions is refused. Ok opens this app's settings page with
     * PERMISSION_SETTING, so returning from it triggers a fresh check in onActivityResult. Exit
     * finishes the activity. setCancelable(false) leaves these two buttons as the only way out.
     */
    private void showPermissionSettingEnableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(LayoutInflater.from(MainActivity.this).inflate(R.layout.permission_alert_layout, null));
        builder.setTitle(getResources().getString(R.string.app_name)).setCancelable(false).setMessage(R.string.permission_setting);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent1 = new Intent();
                intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent1.setData(uri);
                startActivityForResult(intent1, PERMISSION_SETTING);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the promotion pager over app_modelList. The list must have at least one entry, because
     * the first entry's name sets the initial button label; selectItem calls this only when the
     * list is non-empty. Every button, and the back key, runs execution() around dismissing the
     * dialog.
     */
    private void show_virus_dialog() {
        // 604800000 ms is 7 days (7 × 24 × 60 × 60 × 1000). check_dalsafen_promotion compares this
        // stored time with the current time.
        long connTimestamp = System.currentTimeMillis() + 604800000;
        Session session = new Session(this);
        session.setPopUpTime(connTimestamp);


        View view = getLayoutInflater().inflate(R.layout.virus_nag_layout, null);
        btn_know_more = view.findViewById(R.id.btn_know_more);
        close_button = view.findViewById(R.id.close_button);
        HeightWrappingViewPager viewPager = view.findViewById(R.id.viewpager);
        TextView skip = view.findViewById(R.id.tv_skip);
        layout_dot = view.findViewById(R.id.layout_dot);
        // The dots are hidden only when there is exactly one page; with two or more pages, one dot
        // per page is shown.
        if (app_modelList == null || app_modelList.size() != 1) {
            layout_dot.setVisibility(View.VISIBLE);
        } else {
            layout_dot.setVisibility(View.GONE);
        }
        // The label comes from the first matching substring, checked in this order, and a name
        // that matches none gets start_Scan. Example: a name containing Kids but not Locker gets
        // kids_math.
        String name = app_modelList.get(0).getApp_name();
        if (name.contains("Locker")) {
            btn_know_more.setText(getResources().getString(R.string.lock_chat));
        } else if (name.contains("Kids")) {
            btn_know_more.setText(getResources().getString(R.string.kids_math));
        } else if (name.contains("ABCD")) {
            btn_know_more.setText(getResources().getString(R.string.abcd));
        } else if (name.contains("Social fever")) {
            btn_know_more.setText(getResources().getString(R.string.social_fevr));
        } else if (name.contains("Country Finder")) {
            btn_know_more.setText(getResources().getString(R.string.try_now));
        } else {
            btn_know_more.setText(getResources().getString(R.string.start_Scan));
        }
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this.getApplicationContext(), app_modelList);
        viewPager.setAdapter(customPagerAdapter);
        viewPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Kept in the builder field so the listeners below can dismiss it.
        builder = new AlertDialog.Builder(this).create();
        builder.setView(view);
        builder.setCancelable(false);
        builder.setCancelable(false);
        try {
            // The catch stops an exception from addDot from keeping the dialog from being shown.
            addDot(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Redraws all dots with page i highlighted and repeats the label choice for that
                // page, so the button always matches the visible app.
                addDot(i);


                String name = app_modelList.get(i).getApp_name();
                if (name.contains("Locker")) {

                    btn_know_more.setText(getResources().getString(R.string.lock_chat));
                } else if (name.contains("Kids")) {

                    btn_know_more.setText(getResources().getString(R.string.kids_math));
                } else if (name.contains("ABCD")) {

                    btn_know_more.setText(getResources().getString(R.string.abcd));
                } else if (name.contains("Social fever")) {

                    btn_know_more.setText(getResources().getString(R.string.social_fevr));
                } else if (name.contains("Country Finder")) {

                    btn_know_more.setText(getResources().getString(R.string.try_now));
                } else {

                    btn_know_more.setText(getResources().getString(R.string.start_Scan));
                }

                // Stored so that a know-more click opens the package of the page on screen.
                index_of_app = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Skip and close both go home before dismissing, and neither changes the pop-up deadline
        // set above.
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Utils.Log("Step->7", "skip clicked");
                execution();


                builder.dismiss();

            }
        });

        close_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log("Step->7A", "close clicked");
                execution();

                builder.dismiss();

            }
        });


        // Opens the store page for the visible page's package, then goes home and closes the
        // dialog.
        btn_know_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.Log("Step->7", "button clicked of nag for installation,execution called");

                openPlayStore(
                        MainActivity.this,
                        app_modelList.get(index_of_app).getApp_link(),
                        true);

                execution();
                builder.dismiss();


            }
        });


        // The animation style is set on the window before show(), so the entry animation uses it.
        builder.getWindow().getAttributes().windowAnimations = R.style.DialogTheme_virus;
        builder.show();
        // Every key is consumed by returning true. Back also dismisses the dialog and goes home,
        // since setCancelable(false) would otherwise ignore it.
        builder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    execution();
                }
                return true;
            }
        });


    }

    /**
     * Called on the first-run path of the permission checks, where the vcf folder does not exist.
     */
    private void store_app_version() {
        Session session = new Session(this);

        // Writes only when nothing is stored yet, which gives check_dalsafen_promotion a version
        // to compare against on later runs.
        if (session.getVersionCode().equalsIgnoreCase("")) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                session.setVersionCode(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds one gray dot per app_modelList entry, then colors the dot at selectPosition with
     * the primary color. selectPosition must be below the list size. Example: 3 entries with
     * selectPosition 1 gives gray, primary, gray.
     */
    public void addDot(int selectPosition) {
        TextView dot[] = new TextView[app_modelList.size()];

        layout_dot.removeAllViews();
        for (int i = 0; i < dot.length; i++) {
            dot[i] = new TextView(this);
            // The text is an HTML numeric character reference, which Html.fromHtml turns into a
            // single symbol.
            dot[i].setText(Html.fromHtml("&#9673;"));
            dot[i].setTextSize(15);
            dot[i].setTextColor(getResources().getColor(R.color.darker_gray));
            layout_dot.addView(dot[i]);
        }
        dot[selectPosition].setTextColor(getResources().getColor(R.color.colorPrimary));

    }



    /**
     * Replaces the fragment in the frame and commits. Commit is asynchronous, so the fragment
     * attaches on a later pass of the main thread. The fragmentManager assigned here is the one
     * onBackPressed reuses.
     */
    public void addFragment(Fragment fragment, boolean isAnimate) {
        // get the current fragment manager
        fragmentManager = getSupportFragmentManager();
        // perform the transaction
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }


    /**
     * onCreate replaces app_des, app_name, top_heading and topsub_heading with resource arrays.
     * Together with app_link and app_image they are parallel arrays that add_applist reads at the
     * same index i.
     */
    String[] app_des = new String[15];
    /**
     * Gate packages for entries from index 12 on; entry i uses social_app_installed[i - 12].
     */
    private String[] social_app_installed = new String[]{"com.whatsapp", "com.whatsapp", "com.snapchat.android", "com.instagram.android"};
    private String[] app_name = new String[15];
    private String[] top_heading = new String[15];
    private String[] topsub_heading = new String[15];
    private String[] app_link = new String[]{"com.dalsafen.countryapi", "com.dalsafen.lockerforinstagram", "com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever", "com.dalsafen.checkdatausage", "com.dalsafen.privatebrowsercare", "com.dalsafen.photoscleaner", "com.dalsafen.applocker", "com.dalsafen.duplicatephotosfixer", "com.dalsafen.photosrecovery", "com.duplicatefilefixer", "com.dalsafen.systemoptimizer", "com.dalsafen.lockerforwhatsapp", "com.dalsafen.lockerforsnapappchat"};
    private int[] app_image = new int[]{R.drawable.acf_img, R.drawable.lfi_img, R.drawable.kidsmaths_img, R.drawable.abc_img, R.drawable.sf_img, R.drawable.cdu_img, R.drawable.pbc_img, R.drawable.pc_img, R.drawable.app_locker_img, R.drawable.dpf_img, R.drawable.pr_img, R.drawable.dff_img, R.drawable.sac_img, R.drawable.lfw_img, R.drawable.lfi_img};
    /**
     * Promotion entries for packages not yet installed. The list is rebuilt on each onResume and
     * read by the promotion dialog, the dots and drawer position 8.
     */
    private List<App_Model> app_modelList = new ArrayList<>();

    /**
     * Appends one App_Model for each catalogue entry whose package is not installed. The loop
     * length is app_name.length from the resource array, and the other parallel arrays are read at
     * the same index. Entries 0 to 11 only need their own package to be absent. Nothing is cleared
     * here, so onResume clears the list first to avoid duplicates.
     */
    public void add_applist() {
        int i = 0;
        int j = 0;

        while (i < app_name.length) {
            // entries from index 12 on are only offered when the matching social app is installed
            if (i >= 12) {
                if (appInstalledOrNot(social_app_installed[j])) {
                    if (!appInstalledOrNot(app_link[i])) {
                        App_Model app_model = new App_Model();
                        app_model.setApp_name(app_name[i]);
                        app_model.setApp_des(app_des[i]);
                        app_model.setHeader_top(top_heading[i]);
                        app_model.setSubheader_top(topsub_heading[i]);
                        app_model.setImage(app_image[i]);
                        app_model.setApp_link(app_link[i]);
                        app_modelList.add(app_model);
                    }
                } else {
                    Log.e("", "");
                }

                // j advances for every entry from index 12 on, whether the social app is installed
                // or not, so entry i is gated by social_app_installed[i - 12]. For example, i = 14
                // checks "com.snapchat.android" and, if that is installed, offers
                // "com.dalsafen.lockerforsnapappchat" unless it is already installed.
                j++;

            } else {
                if (!appInstalledOrNot(app_link[i])) {
                    App_Model app_model = new App_Model();
                    app_model.setApp_name(app_name[i]);
                    app_model.setHeader_top(top_heading[i]);
                    app_model.setSubheader_top(topsub_heading[i]);
                    app_model.setApp_des(app_des[i]);
                    app_model.setImage(app_image[i]);
                    app_model.setApp_link(app_link[i]);
                    app_modelList.add(app_model);

                }
            }
            i += 1;
        }
    }

    /**
     * Any NameNotFoundException maps to false. GET_ACTIVITIES only adds activity details to the
     * returned info, which is discarded.
     */
    public boolean appInstalledOrNot(String uri) {

        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }


    /**
     * The stored timer defaults to 0, so when nothing is saved the current time is already past it
     * and the dialog shows. ignoreDialog set to true suppresses it for good. Example: a timer of T
     * + 604800000 with a current time of T + 1000 skips the dialog.
     */
    public void checkTimeForRateDialog() {
        SharedPreferences sharedPreferences = Session.getSharedPrefrences(this);
        long previousTimeInMillis = sharedPreferences.getLong("rateUsDialogTimer", 0);
        boolean ignoreDialog = sharedPreferences.getBoolean("ignoreDialog", false);

        long currentTimeInMillis = System.currentTimeMillis();
        if (currentTimeInMillis >= previousTimeInMillis && !ignoreDialog) {
            showRateUsDialogAfterDelete();
        }
    }

    /**
     * Does nothing when the drawer has not been looked up yet.
     */
    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Starts the purchase flow on this activity. ITEM_ALREADY_OWNED means the purchase already
     * exists, so its details are refreshed, RESULT_OK is set and the activity finishes; any other
     * code is only logged here.
     */
    @Override
    public void launchCallBack(BillingClient mBillingClient, BillingFlowParams billingFlowParams) {
        BillingResult responseCode = mBillingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
        Log.w("responseCode1", "responseCode1 " + responseCode.getResponseCode() + "msg " + responseCode.getDebugMessage());
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingHandler.updatePurchaseDetail(billingHandler.getCurrentPurchase(false));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    /**
     * A resultCode of 2 from any returning screen triggers the rate-us check. Returning from the
     * settings page opened with PERMISSION_SETTING re-checks permissions, which shows the settings
     * dialog again if they are still refused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            checkTimeForRateDialog();
        }
        if (requestCode == PERMISSION_SETTING) {
            checkRuntimePermission();
        }


    }

    /**
     * The order of checks matters. With the home fragment in the frame, the exit prompt shows even
     * if the drawer is open. Otherwise an open drawer closes first, and only then does back go
     * home. Going home resets selected to -1, so tapping any drawer row afterwards runs it.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment) {
            new AdBannerAlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.exitdailoge)).setPositiveButton(getResources().getString(R.string.ok_alert), null).setNegativeButton(getResources().getString(R.string.cancel), null).setFinishOnPositiveOnly(true).show();

        } else if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            // fragmentManager is set by addFragment, which has always run by the time a non-home
            // fragment is in the frame.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame, homeFragment);
            transaction.commit();
            title.setText(R.string.app_name);
            ll_refresh.setVisibility(View.VISIBLE);

            selected = -1;
        }

    }

    /**
     * Compares by identity with the views found in initalize. Refresh calls getAccountNames(true)
     * on the shared home fragment.
     */
    @Override
    public void onClick(View v) {
        if (v == refreshIcon) {
            homeFragment.getAccountNames(true);
        } else if (v == upgrade_crown_image) {
            startActivity(new Intent(this, StartOfferPage.class));
        } else if (v == dalsafen_app_ads) {
            startActivity(new Intent(this, DalsafenApps_MainActivity.class));
        }
    }


    /**
     * Order matters here: isFirstRun runs before super, the language change before setContentView,
     * the text arrays load before onResume needs them in add_applist, initToolbar runs before
     * initalize, and checkRuntimePermission comes after both, since execution() uses the drawer
     * list and titles set up by them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.app.ui.Splash.Activity.isFirstRun(this);
        super.onCreate(savedInstanceState);

        // multilangcode defaults to 0 when never saved, and Utils.setLangID maps the code to the
        // string passed to changeLang.
        int langid = Utils.getLanguageSharedPrefrences(this).getInt("multilangcode", 0);
        String lngg = Utils.setLangID(langid);
        Utils.System_out_println("lngg = " + lngg);
        Utils.changeLang(lngg, MainActivity.this);
        setContentView(R.layout.activity_main);
        app_des = getResources().getStringArray(R.array.app_des);
        app_name = getResources().getStringArray(R.array.app_name);
        top_heading = getResources().getStringArray(R.array.top_main_heading);
        topsub_heading = getResources().getStringArray(R.array.top_main_subheading);
        // Registers this activity for the billing callbacks launchCallBack, onPriceReceived and
        // purchaseDone.
        billingHandler = BillingHandler.getInstance(this);
        billingHandler.setListener(this);
        initToolbar();
        initalize();

        checkRuntimePermission();

        Bundle bd = getIntent().getExtras();
        String a = "";
        if (bd != null) {
            for (String key : bd.keySet()) {
                a = a + key + ": " + bd.get(key) + "\n\n";
            }
        }

        // The token fetch is asynchronous. Until it succeeds, token stays null, and a failure only
        // logs, leaving it null.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get the token
                token = task.getResult();

                Log.d("FCM", "Token received");
            }
        });

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's current open state, which is settled only
        // after onCreate and any state restore.
        mDrawerToggle.syncState();
    }

    @Override
    public void onPriceReceived(List<ProductDetails> productDetailsList) {

    }

    /**
     * Reads grantResults in the order requested in checkRuntimePermission: read contacts, write
     * contacts, accounts. An empty array, which a cancelled request returns, changes nothing. If
     * all are granted, the same folder check as checkRuntimePermission runs after 500 ms and picks
     * the promotion path or the first run; if any is refused, the settings dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0) {
            boolean FirstPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean SecondPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean thirdPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (!isPermissionDisabled) {
                if (!Utils.isPurchasedBuild(this)) {
                    SharedPreferences.Editor sharedPrefrencesEditor = Session.getSharedPrefrencesEditor(this);
                    // Writes IsFirstRun as true only when it is unset or already true, so a stored
                    // false is kept.
                    if (Session.getSharedPrefrences(this).getBoolean("IsFirstRun", true))
                        sharedPrefrencesEditor.putBoolean("IsFirstRun", true).apply();
                }

                if (FirstPermission && SecondPermission && thirdPermission) {
                    // Handler() with no arguments binds to the current thread's looper, which is
                    // the main one here, so the delayed check runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            File folder = new File(Utils.vcfFolderPath(getApplicationContext()));

                            if (folder.exists()) {
                                Utils.Log("Step->4", "folder_exits,in onrequestpermission");
                                check_dalsafen_promotion();
                            } else {
                                Utils.Log("Step->4", "folder not exists,in onrequestpermission");
                                store_app_version();
                                execution();
                            }

                            Utils.Log("Step->3", "check Folder condition in onrequestpermission");

                        }
                    }, 500);


                } else {

                    showPermissionSettingEnableDialog();

                }
            }
        }
    }

    /**
     * Runs on every return to the activity. It dismisses a leftover exit dialog, rebuilds the
     * promotion list so newly installed packages drop out, and in purchased builds hides the
     * upgrade icon and trims the drawer. index_of_app goes back to 0 because a fresh pager starts
     * on its first page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dialogExit !=null){
            dialogExit.dismiss();
        }
        if (app_modelList != null) {
            app_modelList.clear();

            add_applist();
        }

        if (Utils.isPurchasedBuild(this)) {
            upgrade_crown_image.setVisibility(View.GONE);
            // In a purchased build the last drawer title is removed once, a new adapter is set and
            // the home item is selected again. The icon array is left as it is, so the titles are
            // one shorter than the icons after that.
            if (drawerItemTitle.length == drawerItemIcon.length()) {
                List<String> list = new ArrayList<>(Arrays.asList(drawerItemTitle));
                list.remove(drawerItemTitle.length - 1);
                drawerItemTitle = list.toArray(new String[0]);
                DrawerItemAdapter_object = new DrawerItemAdapter(this, drawerItemTitle, drawerItemIcon);
                // set ListView adapter
                navigationList.setAdapter(DrawerItemAdapter_object);
                // selectItem(0) reopens home, so the new adapter starts with the home row checked.
                selectItem(0);
                DrawerItemAdapter_object.notifyDataSetChanged();
            }
        }
        index_of_app = 0;

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * This override is empty and does not call super; only the single-argument onSaveInstanceState
     * above passes state on.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }


    /**
     * Records the purchase as purchased = 1 in the preferences returned by
     * Utils.getSharedPrefrences.
     */
    @Override
    public void purchaseDone(String productId) {
        Utils.getSharedPrefrences(this).edit().putInt("purchased", 1).apply();
    }

    /**
     * Runs the action for a drawer position. A position equal to selected is skipped unless it is
     * 4 or 5, so reselecting a plain fragment row does not add it again. Positions 4 and 9 match
     * no case, so the switch does nothing for them. Example: calling selectItem(3) twice adds
     * SettingFragment once, but both calls check row 3, set the title and close the drawer.
     */
    public void selectItem(int position) {
        if (position != selected || position == 4 || position == 5) {
            switch (position) {

                // Home reuses homeFragment and is the only row that shows the refresh area.
                case 0:
                    addFragment(homeFragment, false);
                    title.setText(R.string.app_name);
                    ll_refresh.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    addFragment(new AboutFragment(), false);
                    // Titles come from drawerItemTitle at the same position, so the row order of
                    // the drawer_item array has to match these case numbers.
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;
                case 2:
                    addFragment(new FaqFragment(), false);
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;
                case 3:
                    addFragment(new SettingFragment(), false);
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;
                // The share and rate rows start other screens and leave the frame as it is.
                case 5:
                    shareCallBack();
                    break;
                case 6:
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getPlayStoreLink(this)));
                    startActivity(intent1);
                    break;
                case 7:
                    addFragment(new FeedbackFragment(), false);
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;
                // With no promotion entries left, a debug_alert dialog offers a button that goes
                // home; otherwise the promotion pager opens. The drawer stays open for this row
                // because position 8 skips the close below.
                case 8:

                    if (app_modelList == null || app_modelList.size() == 0) {

                        View view = getLayoutInflater().inflate(R.layout.debug_alert, null);
                        upgradeAlert = new android.app.AlertDialog.Builder(MainActivity.this).create();
                        upgradeAlert.setView(view);
                        upgradeAlert.setCancelable(true);
                        upgradeAlert.show();
                        // findViewById on the dialog finds the button only after show(), which
                        // creates the dialog's content.
                        Button upgrade = upgradeAlert.findViewById(R.id.upgrade);
                        upgrade.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                execution();

                                upgradeAlert.dismiss();
                            }
                        });
                    } else {
                        show_virus_dialog();
                    }


                    break;

                case 10:
                    addFragment(new BackUpFragment(), false);
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;

                case 11:
                    addFragment(new BackupAllContactFragment(), false);
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;

                case 12:
                    // When offline, the row is not recorded and the drawer closes immediately; the
                    // return skips the selection steps below.
                    if (!Connectivity.isInternetOn(MainActivity.this)) {
                        selected = -1;
                        Toast.makeText(MainActivity.this, R.string.connect_to_internet, Toast.LENGTH_SHORT).show();
                        mDrawerLayout.closeDrawer(Gravity.START);
                        return;
                    }

                    addFragment(new PrivacyPolicyFeedback(), false);
                    title.setText(drawerItemTitle[position]);
                    ll_refresh.setVisibility(View.GONE);
                    break;

                case 13:
                    Intent i = new Intent(MainActivity.this, StartOfferPage.class);
                    i.putExtra("top_clean_flag", true);
                    startActivity(i);
                    break;

            }
        }

        // After 6, 8, 12 or 13 the selection is recorded as -1, so tapping the same item again,
        // or Home, runs it instead of being skipped.
        if (position == 6 || position == 8 || position == 12 || position == 13)
            selected = -1;
        else
            selected = position;

        // Rows 4 and 8 leave the drawer open and the checked row unchanged.
        if (position != 4 && position != 8) {
            navigationList.setItemChecked(position, true);
            setTitle(drawerItemTitle[position]);
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        // Hides the soft keyboard for whichever view has focus, so it does not stay up over the
        // new screen.
        View view = MainActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the exit dialog on each call and keeps it in dialogExit so onResume can dismiss it.
     * Yes resets DataController.SELECTED_TAB and the first-run-purchased flag, then finishes this
     * activity and, through finishAffinity, the activities below it in the task that share its
     * affinity. No only closes the dialog.
     */
    public void showDialog() {

        dialogExit = new Dialog(MainActivity.this);
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExit.setCancelable(false);
        dialogExit.setContentView(R.layout.alert_exit_app);
        final AdView adView = dialogExit.findViewById(R.id.ad_view_new);

        TextView btnYes = dialogExit.findViewById(R.id.btnYes);
        TextView btnNo = dialogExit.findViewById(R.id.btnNo);
        // initialize returns before setup finishes, and the listener ignores completion.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        refresh = dialogExit.findViewById(R.id.btn_refresh);
        startVideoAdsMuted = dialogExit.findViewById(R.id.cb_start_muted);
        videoStatus = dialogExit.findViewById(R.id.tv_video_status);
        // The banner is shown and loaded only in builds that are not purchased.
        if (!Utils.isPurchasedBuild(MainActivity.this)) {
            adView.setVisibility(View.VISIBLE);
            Utils.ShowGoogleAds(adView, MainActivity.this);
        } else {
            adView.setVisibility(View.GONE);
        }


        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                DataController.SELECTED_TAB = -1;
                new Session(MainActivity.this).setFirstRunPurchased(true);
                MainActivity.this.finish();
                MainActivity.this.finishAffinity();

            }
        });

        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });

        dialogExit.show();
        Utils.isPurchasedBuild(MainActivity.this);
    }


    /**
     * A rate dialog with one button. The transparent window background lets the layout's own shape
     * show.
     */
    public void showRateUsDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.rate_us_layout);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * On the first call isFirstTime is still true, so the dialog stays cancelable, the ask-later
     * and already-rated options stay hidden, and the next prompt is scheduled seven days out.
     * Later calls show both options and make the dialog non-cancelable, so one of the three
     * buttons must close it.
     */
    public void showRateUsDialogAfterDelete() {

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        final SharedPreferences.Editor edit = Session.getSharedPrefrencesEditor(this);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.rate_us_after_delete);
        final TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setTypeface(typeface);
        final TextView askLater = dialog.findViewById(R.id.ask_later);
        final TextView description = dialog.findViewById(R.id.description);
        final TextView title = dialog.findViewById(R.id.title);
        description.setTypeface(typeface);
        title.setTypeface(typeface);
        final TextView alreadyRated = dialog.findViewById(R.id.alrdy_rated);
        if (!Session.getSharedPrefrences(this).getBoolean("isFirstTime", true)) {
            askLater.setTypeface(typeface);
            alreadyRated.setTypeface(typeface);
            askLater.setVisibility(View.VISIBLE);
            alreadyRated.setVisibility(View.VISIBLE);
            dialog.setCancelable(false);
        } else {
            // 604800000 ms is seven days; checkTimeForRateDialog compares this timer with the
            // current time.
            edit.putLong("rateUsDialogTimer", System.currentTimeMillis() + 604800000L);
            edit.putBoolean("isFirstTime", false);
            edit.apply();
        }

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        askLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask later pushes the timer seven days from now; for example, a current time of T
                // gives T + 604800000.
                edit.putLong("rateUsDialogTimer", System.currentTimeMillis() + 604800000L);
                edit.apply();
                dialog.dismiss();
            }
        });
        alreadyRated.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting ignoreDialog to true stops checkTimeForRateDialog from ever showing this
                // dialog again.
                Session.getSharedPrefrencesEditor(MainActivity.this).putBoolean("ignoreDialog", true).apply();
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

}
