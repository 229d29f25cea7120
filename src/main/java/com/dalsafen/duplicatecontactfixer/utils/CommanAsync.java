/*
 * Runs a listener's contact work on an AsyncTask worker thread and can show a spinner dialog while
 * it runs. The listener comes from casting the fragment or context given to the constructor, so
 * that object must implement ContactListener or construction throws ClassCastException. The call
 * order is onPreExecute (shows the dialog if the flag is set), then doInBackground (calls
 * inBackGround), then onPostExecute on the main thread. onPostExecute dismisses a showing dialog
 * and then calls updateView with the same flag.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.ApplicationClass;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.listener.ContactListener;

public class CommanAsync extends AsyncTask<Void, Void, Void> {

    /**
     * Stays null when the first constructor is used; onPostExecute checks for null before touching
     * it.
     */
    private ProgressDialog progressDialog;
    private ContactListener contactListener;
    boolean isProgressBarRequired;
    String progressDialogMesg = "Please wait..";
    private Context context;

    /**
     * Creates no dialog and keeps the default message, so this form suits callers that pass false
     * for the flag.
     */
    public CommanAsync(Fragment selectAndCleanFrag, boolean isProgressBarRequired) {
        super();
        this.isProgressBarRequired = isProgressBarRequired;
        contactListener = (ContactListener) selectAndCleanFrag;
    }

    public CommanAsync(Fragment baseFragment, boolean isProgressBarRequired, Context context) {
        Utils.Log("Step->5", "comman_constructor_called");
        this.isProgressBarRequired = isProgressBarRequired;
        contactListener = (ContactListener) baseFragment;

        // A null context falls back to the application-wide context. If creating the dialog fails,
        // the exception is only printed and the field stays null.
        try {

            if (context != null) {
                progressDialog = new ProgressDialog(context);
            } else {
                progressDialog = new ProgressDialog(ApplicationClass.cntxt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The message is read from resources only when a context is given; otherwise the field's
        // default text stays.
        if (context != null) {
            progressDialogMesg = context.getResources().
                    getString(R.string.list_wait);
        }

    }

    /**
     * Here the context itself is cast to the listener, so the caller must be a Context that also
     * implements ContactListener.
     */
    public CommanAsync(final boolean isProgressBarRequired,
                       final Context context, final String progressDialogMesg) {
        this.isProgressBarRequired = isProgressBarRequired;
        contactListener = (ContactListener) context;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialogMesg = progressDialogMesg;
    }

    private void initializeProgressBar() {
        Utils.Log("Step->5", "progress bar showed");
        progressDialog.setMessage(progressDialogMesg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key cannot hide the dialog before onPostExecute dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    protected Void doInBackground(final Void... params) {
        Utils.Log("Step->5", "inBackGround_called");
        contactListener.inBackGround();
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // All three branches call updateView exactly once with the flag. Any exception it throws
        // is caught and printed here, not passed to the caller.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    Utils.Log("Step->7", "progress dialog is dismiss called->");
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // A dialog whose window is gone can't be dismissed; the results still show.
                        e.printStackTrace();
                    }
                    Utils.Log("Step->7", "on finish of list fetching");
                    contactListener.updateView(isProgressBarRequired);
                } else {
                    Utils.Log("Step->7", "on finish of list fetching");
                    contactListener.updateView(isProgressBarRequired);
                }
            } else {
                Utils.Log("Step->7", "on finish of list fetching");
                contactListener.updateView(isProgressBarRequired);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With the flag false, no dialog is shown, even when a constructor has created one.
        if (isProgressBarRequired) {
            try {
                initializeProgressBar();
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
    }

}
