/*
 * Shows and hides a modal, untitled spinner dialog over an activity. The dialog is held in one
 * static field shared by both methods. A caller pairs showProgress with a later hideProgress.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.dalsafen.duplicatecontactfixer.R;

import java.util.Objects;

public class utility {
    /**
     * A single shared dialog: a second showProgress first dismisses the one before, so
     * hideProgress always closes the only one showing.
     */
    private static Dialog dialog;

    /**
     * Does nothing when no dialog has been shown yet or the current one is already hidden.
     */
    public static void hideProgress(Activity activity) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public static void showProgress(Activity activity) {
        // Closes any earlier spinner so that the field never loses track of a dialog that is still
        // showing.
        hideProgress(activity);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.link_color), PorterDuff.Mode.SRC_IN);
        dialog = new Dialog(activity);
        // The title feature must be requested before setContentView adds the content view.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        // Back presses and outside taps cannot close it, so it stays up until hideProgress is
        // called.
        dialog.setCancelable(false);
        // A transparent window leaves only the tinted spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
