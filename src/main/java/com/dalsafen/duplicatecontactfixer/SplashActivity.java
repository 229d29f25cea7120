package com.dalsafen.duplicatecontactfixer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.duplicatecontactfixer.utils.Utils;

/**
 * Launcher: applies the stored language, shows the splash, then goes on to the offer page for an unpaid
 * user (which then opens MainActivity) or straight to MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeLang(Utils.setLangID(Utils.getLanguageSharedPrefrences(this).getInt("multilangcode", 0)), this);
        setContentView(R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isPurchasedBuild(SplashActivity.this)) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    Utils.from_splash = true;
                    startActivity(new Intent(SplashActivity.this, StartOfferPage.class).putExtra("top_clean_flag", true));
                }
                finish();
            }
        }, SPLASH_TIME);
    }
}
