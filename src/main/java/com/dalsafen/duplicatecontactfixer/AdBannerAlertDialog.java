/*
 * Builds and shows a dialog with no title bar from the dialog_with_banner_ad layout. The Builder
 * setters only store the text, listeners and finish flag, and show() reads them all at once, so
 * every setter must be called before show(). Each button first dismisses the dialog and then calls
 * its listener if one was set. The positive button also finishes the host activity when the flag
 * is on. Before the dialog appears, Utils.checkPayment fills the ad view for an unpaid user.
 */
package com.dalsafen.duplicatecontactfixer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.utils.Utils;

/**
 * An alert with a banner ad below its message (dialog_with_banner_ad). With finishOnPositiveOnly, the
 * positive button closes the activity that showed it.
 */
public class AdBannerAlertDialog {

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * When true, a positive click finishes the activity after the listener has run; the
         * negative button never finishes it.
         */
        private boolean finishOnPositiveOnly;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setFinishOnPositiveOnly(boolean finish) {
            finishOnPositiveOnly = finish;
            return this;
        }

        public Dialog show() {
            final Dialog dialog = new Dialog(activity);
            // Must come before setContentView, because asking for a window feature after content
            // is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_with_banner_ad);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            Button positive = dialog.findViewById(R.id.dialog_positive_button);
            Button negative = dialog.findViewById(R.id.dialog_negative_button);
            // A text that was never set is null, so the button shows as empty but stays visible.
            positive.setText(positiveText);
            negative.setText(negativeText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the listener runs while the dialog is
                    // already closing.
                    dialog.dismiss();
                    if (positiveListener != null) positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    // Runs after the listener, so the listener can still use the activity.
                    if (finishOnPositiveOnly) activity.finish();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeListener != null) negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            // No no-ads view is passed, so only the banner holder is filled or hidden, according
            // to the paid state.
            Utils.checkPayment(activity, dialog.findViewById(R.id.dialog_ad_view), activity, null);
            dialog.show();
            return dialog;
        }
    }
}
