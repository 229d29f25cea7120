/*
 * Shows a purchase offer screen with a swipeable pager of feature slides and dot indicators, two
 * purchase options (a yearly subscription and a lifetime one-time purchase), and buttons to buy or
 * to leave. updatePrice stores each option's ProductDetails as that option view's tag and shows
 * its price; it runs in onCreate and again whenever the billing handler calls onPriceReceived.
 * set_purchase_method reads the tag of the selected option and asks the handler to start a
 * purchase. The handler then calls back into launchCallBack to open the billing flow, and into
 * purchaseDone once the purchase completes. Leaving either finishes this activity or, when started
 * with top_clean_flag, opens MainActivity and finishes the task's activities.
 */
package com.dalsafen.duplicatecontactfixer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.dalsafen.duplicatecontactfixer.adapter.CustomPagerAdapterPurchase;
import com.dalsafen.duplicatecontactfixer.utils.BillingHandler;
import com.dalsafen.duplicatecontactfixer.utils.HeightWrappingViewPager;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StartOfferPage extends AppCompatActivity implements BillingHandler.BillingHandlerCallBack {

    private List<FeatureModel> featureModelList;

    private LinearLayout parentlayout;
    /**
     * Parallel to the purchase_heading string array, because set_view_pager reads this array by
     * the heading index. That string array must have at most three entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] app_image = new int[]{
            R.drawable.graphic_six,
            R.drawable.graphic_two,
            R.drawable.graphic_three
    };
    private RelativeLayout full_time_purchase;
    boolean top_clean_flag;
    private Button upgrade_btn;
    private LinearLayout layout_dot;
    private TextView continue_wdout_ads;
    HeightWrappingViewPager viewPager;
    private String[] top_heading;
    BillingHandler billingHandler;
    private ImageView img_close;
    TextView billing_subscription_link;
    private LinearLayout bottom_button, yearly_purchase;
    TextView inapp_price, inapp_title, inapp_discount, yearly_title, yearly_discount, yearly_price, tittle_text;
    /**
     * Passes the selected option's ProductDetails to the handler. The tag stays null until
     * updatePrice has matched that product ID. If neither option is selected, no purchase is
     * started.
     */
    private void set_purchase_method(){
        if (yearly_purchase.isSelected()){
            billingHandler.queryPurchase(false, (ProductDetails) yearly_purchase.getTag());
        } else if (full_time_purchase.isSelected()){
            billingHandler.queryPurchase(false, (ProductDetails) full_time_purchase.getTag());
        }
    }
    private  void set_view_pager(){
        top_heading = getResources().getStringArray(R.array.purchase_heading);
        featureModelList = new ArrayList<>();
        // Pairs heading i with image i to build one slide, e.g. heading 0 with graphic_six.
        for (int i = 0; i < top_heading.length; i++) {
            featureModelList.add(new FeatureModel(top_heading[i], app_image[i]));
        }
        // Draws the indicators before any page is selected. The try only matters when the list is
        // empty, where addDot(0) would index past the end and just log the exception.
        try{
            addDot(0);
        }catch (Exception e){
            e.printStackTrace();
        }
        CustomPagerAdapterPurchase customPagerAdapter = new CustomPagerAdapterPurchase(getApplicationContext(), featureModelList);
        viewPager.setAdapter(customPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the whole dot row so that only the newly selected page's dot is
                // highlighted.
                addDot(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Matches each returned product by ID and ignores other IDs. A null list returns early and
     * leaves both tags and prices unset.
     */
    private void updatePrice() {

        List<ProductDetails> details = billingHandler.getPrice();
        if (details == null) return;
        for (ProductDetails e : details) {
            Log.e("subs", "subs " + e.getProductId());
            switch (e.getProductId()) {
                case "duplicate_contacts_fixer_and_remover_oneyear_program":
                    yearly_purchase.setTag(e);
                    // Uses only the first subscription offer and the first pricing phase of that
                    // offer.
                    yearly_price.setText(((ProductDetails.SubscriptionOfferDetails) e.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    break;
                case "duplicate_contacts_fixer_and_remover_lifetime_program":
                    full_time_purchase.setTag(e);
                    inapp_price.setText(e.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    break;
            }
        }
    }

    /**
     * Recreates one indicator view per feature on every call, all in light blue, then turns the
     * one at page_position white. page_position must be below featureModelList.size().
     */
    public void addDot(int page_position) {
        int length = featureModelList.size();
        TextView[] text = new TextView[length];
        layout_dot.removeAllViews();

        for (int i = 0; i < text.length; i++) {
            text[i] = new TextView(this);
            text[i].setText(Html.fromHtml("&#9673;"));
            text[i].setTextSize(15);
            text[i].setTextColor(getResources().getColor(R.color.light_blue));
            layout_dot.addView(text[i]);
        }
        text[page_position].setTextColor(getResources().getColor(R.color.colorWhite));
    }


    @Override
    public void launchCallBack(BillingClient billingClient, BillingFlowParams billingFlowParams) {
        // launchBillingFlow needs an Activity, so it runs here rather than in the handler.
        // ITEM_ALREADY_OWNED is treated like a finished purchase: it records the current purchase,
        // reports RESULT_OK to the caller and closes. Any other response code is only logged here.
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.w("responseCode1", "responseCode1 " + responseCode + "msg " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingHandler.updatePurchaseDetail(billingHandler.getCurrentPurchase(false));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_starting_offerpage);
        billingHandler = BillingHandler.getInstance(this);
        // The listener is registered before updatePrice runs, so later price and purchase
        // callbacks reach this activity.
        billingHandler.setListener(this);
        img_close = findViewById(R.id.img_close);
        top_clean_flag = getIntent().getBooleanExtra("top_clean_flag", false);
        viewPager=findViewById(R.id.viewpager);
        parentlayout = findViewById(R.id.parentlayout);
        upgrade_btn = findViewById(R.id.upgrade_btn);
        continue_wdout_ads = findViewById(R.id.continue_wdout_ads);
        full_time_purchase = findViewById(R.id.full_time_purchase);
        bottom_button = findViewById(R.id.bottom_button);
        yearly_purchase = findViewById(R.id.yearly_purchase);
        inapp_price = findViewById(R.id.inapp_price);
        inapp_title = findViewById(R.id.inapp_title);
        inapp_discount = findViewById(R.id.inapp_discount);
        yearly_title = findViewById(R.id.yearly_title);
        yearly_discount = findViewById(R.id.yearly_discount);
        yearly_price = findViewById(R.id.yearly_price);
        tittle_text = findViewById(R.id.tittle_text);
        layout_dot = findViewById(R.id.layout_dot);
        // Preselecting yearly makes the upgrade button buy the subscription unless the user picks
        // the lifetime option.
        yearly_purchase.setSelected(true);
        billing_subscription_link = findViewById(R.id.billing_subscription_link);
        billing_subscription_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens the billing link in whatever app handles ACTION_VIEW. Any exception,
                    // such as having no app to handle it, is swallowed.
                    intent.setData(Uri.parse(getResources().getString(R.string.billing_link)));
                    startActivity(intent);
                }catch (Exception e){}

            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // top_clean_flag comes from the launching intent. When set, closing returns to a
                // fresh MainActivity instead of the previous screen.
                if (top_clean_flag){
                    Intent intent = new Intent(StartOfferPage.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAffinity();
                }else {
                    finish();
                }

            }
        });

        bottom_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_button.setBackground(getResources().getDrawable(R.drawable.purchase_item_rectangle));
            }
        });

        yearly_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselects the other option first so that exactly one stays selected. Tapping an
                // option also starts its purchase right away.
                full_time_purchase.setSelected(false);
                yearly_purchase.setSelected(true);
                set_purchase_method();
            }
        });

        full_time_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yearly_purchase.setSelected(false);
                full_time_purchase.setSelected(true);
                set_purchase_method();
            }
        });

        continue_wdout_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (top_clean_flag){
                    Intent intent = new Intent(StartOfferPage.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAffinity();
                }else {
                    finish();
                }
            }
        });


        upgrade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buys whichever option is currently selected.
                set_purchase_method();


            }
        });

        set_view_pager();
        // Fills prices if the handler already has them. Otherwise onPriceReceived fills them when
        // they arrive.
        updatePrice();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onPriceReceived(List<ProductDetails> details) {
        // Ignores the passed list and reads the handler's current list through updatePrice.
        updatePrice();

    }

    @Override
    public void purchaseDone(String purchaseToken) {
        // Stores purchased = 1 in shared preferences.
        Utils.getSharedPrefrences(this).edit().putInt("purchased", 1).apply();
        // If the flow began at the splash screen, the user is sent on to MainActivity. The flag is
        // then reset so later purchases just close this screen.
        if (Utils.from_splash) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
            Utils.from_splash = false;
        } else {
            finish();
        }

    }
}
