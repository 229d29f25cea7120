/*
 * Applies the stored language choice, then shows the privacy policy web page in a `WebView` with
 * JavaScript enabled. A non-cancelable spinner dialog stays up while the page loads.
 * `onCreateView` inflates the layout into `view` before calling `exectution`, which reads that
 * field.
 */
package com.dalsafen.duplicatecontactfixer.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

public class PrivacyPolicyFeedback extends Fragment {

    private View view;

    /**
     * Requires `view` to be inflated already; it assigns the `webView` field and attaches the
     * progress client after the load has begun.
     */
    private void exectution() {
        webView = view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://www.vendor.example/privacy-policy");

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress callbacks can arrive after the fragment is detached. getResources()
                // would throw then, so those callbacks only close the spinner.
                if (!isAdded()) {
                    progressDialog.dismiss();
                    return;
                }

                // Shown again on each callback until progress reaches 100. `setProgress(0)`
                // followed by `incrementProgressBy(progress)` leaves the bar at the current value,
                // e.g. 40.
                progressDialog.show();
                progressDialog.setMessage(getResources().getString(R.string.list_wait));
                progressDialog.setProgress(0);
                if (getActivity() != null)
                    getActivity().setProgress(progress * 100);
                progressDialog.incrementProgressBy(progress);

                if (progress == 100 && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {

        // The language index stored under `multilangcode` (default 0) is turned into a language
        // tag and applied before the layout is inflated.
        String lang = Utils.setLangID(Utils.getLanguageSharedPrefrences(getActivity()).getInt("multilangcode", 0));
        Utils.System_out_println("lngg = " + lang);
        Utils.changeLang(lang, getActivity());

        view = inflater.inflate(R.layout.privacy_policy_fragment, container, false);

        exectution();

        return view;
    }


    WebView webView;
}
