/*
 * Fetches a product list from a server each time the service is started and hands it to the rest
 * of the app. onStartCommand stores the ResultReceiver from the intent and launches a
 * GetDataFromServerr task. In the background the task posts a JSON request, parses each product
 * into an ApplicationDetailWrapper, downloads product images to external storage, sorts the list
 * and saves it when it is non-empty. Back on the main thread it publishes the list to the
 * DataController singleton, sends STATUS_FINISHED to the receiver and stops the service.
 */
package com.dalsafen.duplicatecontactfixer.LogService;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.MainActivity;
import com.dalsafen.duplicatecontactfixer.model.ApplicationDetailWrapper;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService whose onStartCommand starts a new GetDataFromServerr on every start request and
 * returns START_STICKY. The task stops the service when it is done.
 */
public class DalsafenFamily_Service extends IntentService {

    /**
     * Result code sent to the receiver when a task finishes, whether or not any products were
     * loaded.
     */
    public static final int STATUS_FINISHED = 1;
    /**
     * Shared by all tasks. Each start request overwrites it, and it is read only when a task
     * finishes, so it holds whatever the latest start supplied.
     */
    ResultReceiver receiver;

    public DalsafenFamily_Service() {
        super(DalsafenFamily_Service.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only stores the receiver; the fetch itself is started from onStartCommand.
        receiver = intent.getParcelableExtra("receiver");
    }

    /**
     * Does not call super, so the intent is never queued to the worker thread and onHandleIntent
     * runs here on the main thread. Each call starts its own task, so overlapping starts run
     * concurrent fetches. If the sticky service is restarted with a null intent, reading the extra
     * throws, the catch logs it and no task starts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onHandleIntent(intent);
            new GetDataFromServerr(DalsafenFamily_Service.this, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;

    }


    /**
     * Does the network, parsing and file work in doInBackground and publishes on the main thread
     * in onPostExecute. As an inner class it calls the service's stopSelf.
     */
    public class GetDataFromServerr extends AsyncTask<Void, Void, Void> implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Activity Action Handler Activity Reference Object
         */
        MainActivity actionSelectorActivity_Object;

        /**
         * TAG For LOG
         */
        String mTAG = "HTTPConnectionTask";
        /**
         * ArrayList To Get Application Detail
         */
        ArrayList<ApplicationDetailWrapper> appDetailList;
        /**
         * Application Context
         */
        Context context;
        /**
         * Data controller that receives the loaded application details
         */
        DataController datacntrlr;
        /**
         * Dialog to Show My Apps
         */
        ProgressDialog pdialog;
        /**
         * ListView to Show apps
         */
        ListView list;
        /**
         * Text View To Show When Internet is Not Connected
         */
        TextView noInternetTextView;
        /**
         * Check Whether Is ReFresh Or Not
         */
        boolean Isrefresh;

        /**
         * Constructor to be taken to Initialize Class
         *
         * @param context
         * @param refresh
         */
        public GetDataFromServerr(Context context, boolean refresh) {
            this.context = context;
            datacntrlr = DataController.getInstance();
            // Filled only by doInBackground, so it stays empty when the request or the parse
            // fails.
            appDetailList = new ArrayList<>();
            Isrefresh = refresh;
        }

        /**
         * Returns the saved file path, such as "<external storage>/DalsafenFamily/App.png" for
         * "App.png"; on failure it returns "NoImage", the marker of an app without an image.
         */
        public String DownloadImage(String fileURL, String fileName) {
            String filename = "";
            try {
                URL url = new URL(fileURL);
                URLConnection connection = url.openConnection();
                connection.connect();
                // filename starts as the folder path and becomes the full file path only after the
                // name passes the check below.
                filename = Environment.getExternalStorageDirectory() + "/DalsafenFamily";
                File APPLICATION_ROOT_FOLDER_PATH = new File(filename);
                if (!APPLICATION_ROOT_FOLDER_PATH.exists()) {
                    try {
                        // The result of mkdirs is not checked. If the folder cannot be made,
                        // opening the FileOutputStream throws and the method returns "NoImage".
                        APPLICATION_ROOT_FOLDER_PATH.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                File outputFile = new File(APPLICATION_ROOT_FOLDER_PATH, fileName);
                // Rejects names that resolve outside the folder, such as "../x.png"; the trailing
                // separator also rejects the folder itself and siblings like "DalsafenFamilyX".
                if (!outputFile.getCanonicalPath().startsWith(
                        APPLICATION_ROOT_FOLDER_PATH.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                // This is the same path the canonical check approved; an existing file with that
                // name is overwritten.
                filename = filename + "/" + fileName;
                // Both streams are closed however the copy ends.
                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     OutputStream output = new FileOutputStream(filename)) {
                    // Copies in 1024-byte chunks. read returns -1 at end of stream and may fill
                    // less than the buffer, so only count bytes are written each pass.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    // Flush output
                    output.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                filename = "NoImage";
            }
            return filename;
        }

        @Override
        protected Void doInBackground(final Void... unused) {
            String stoken = "YOUR_STOKEN";
            String result = "";

            /* Make the http calls */

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Utils.url_AppLink);

            try { // Add your data
                JSONObject jsontags = new JSONObject();

                // Add the fields in JSON Format
                jsontags.put("stoken", stoken);

                httpclient.setParams(new BasicHttpParams());
                StringEntity se = new StringEntity(jsontags.toString(), "UTF-8");
                se.setContentType("application/json");
                httppost.setEntity(se);

                HttpResponse response = httpclient.execute(httppost);
                // result stays the empty string if any step here fails. Parsing it below then
                // throws JSONException, which leaves appDetailList empty.
                result = EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the request succeeded, releasing the client's connections.
            httpclient.getConnectionManager().shutdown();

            // try parse the string to a JSON object
            try {
                JSONObject jsonMainObject = new JSONObject(result);

                // optInt yields 0 when "err" is missing or not numeric, so only an explicit 200
                // lets products through.
                int errorFlag = jsonMainObject.optInt("err");

                if (errorFlag == 200) {

                    // Each successful fetch also rewrites the global Utils.url_commonLink from the
                    // server's "dnm" value.
                    Utils.url_commonLink = jsonMainObject.optString("dnm")
                            + Utils.url_commontrackingSUBLink;
                    // getJSONArray throws if "lprods" is absent; the throw is caught below and
                    // leaves the list empty.
                    JSONArray jsonDataArray = jsonMainObject.getJSONArray("lprods");
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        String appDownloadLink, appImage, appRank, appTag, appTitle, appId,
                                appPackageName;
                        boolean appAnnotation = false;

                        // Each product is parsed in its own try, so a missing key or a bad number
                        // skips only that product and the loop continues.
                        try {
                            JSONObject jsonLoopObj = jsonDataArray.getJSONObject(i);
                            appDownloadLink = jsonLoopObj.getString("dlnk");
                            appImage = jsonLoopObj.getString("img");
                            appRank = jsonLoopObj.getString("rnk");
                            appTag = jsonLoopObj.getString("st");
                            appTitle = jsonLoopObj.getString("t");
                            appId = jsonLoopObj.getString("appid");
                            appPackageName = jsonLoopObj.getString("pid");
                            // Counts arrive as strings. For example "42" gives 42, while "42.0"
                            // throws and drops the product.
                            int appNoOfDownlaods = Integer.parseInt(jsonLoopObj.getString("ntd"));
                            long appPhoneAddedDate;
                            String pAdd = jsonLoopObj.getString("pad");
                            boolean appValue = pAdd.contains("+");
                            // The timestamp sits between "(" and the timezone sign
                            if (appValue) {
                                // For "(1500000000000+0530)" this takes the text from just after
                                // "(" up to "+", giving 1500000000000.
                                appPhoneAddedDate = Long.parseLong(pAdd.substring(pAdd.indexOf("(") + 1, pAdd.indexOf("+")));
                            } else {
                                // Without a "+", the first "-" ends the number. If neither sign is
                                // present, indexOf returns -1, substring throws and the product is
                                // skipped.
                                appPhoneAddedDate = Long.parseLong(pAdd.substring(pAdd.indexOf("(") + 1, pAdd.indexOf("-")));
                            }
                            appAnnotation = Integer.parseInt(jsonLoopObj.getString("ant")) == 1;
                            float appRating = Float.parseFloat(jsonLoopObj.getString("rat"));
                            String imgPath = "NoImage";
                            // Images are fetched only for links starting with "http"; any other
                            // value keeps the "NoImage" marker. The title becomes the file name,
                            // so a title that resolves outside the folder also falls back to
                            // "NoImage".
                            if (appImage.startsWith("http")) {
                                imgPath = DownloadImage(appImage, appTitle + ".png");
                            }
                            if (appAnnotation) {
                                // Each product is inserted at the front, so before the sort the
                                // list is in reverse server order.
                                appDetailList.add(0,
                                        new ApplicationDetailWrapper(appDownloadLink, imgPath, appRank,
                                                appTag, appTitle, appId, appPackageName, appNoOfDownlaods,
                                                appPhoneAddedDate, appAnnotation, appRating));
                            } else {
                                appDetailList.add(0,
                                        new ApplicationDetailWrapper(appDownloadLink, imgPath, appRank,
                                                appTag, appTitle, appId, appPackageName, appNoOfDownlaods,
                                                appPhoneAddedDate, appAnnotation, appRating));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The final order comes from ApplicationDetailWrapper's natural ordering, not from the
            // server.
            Collections.sort(appDetailList);

            try {
                // An empty list, as a failed request leaves, does not replace the saved one;
                // Throwable is caught so a failed save still lets the list be delivered.
                if (!appDetailList.isEmpty())
                    Utils.SavingSerializedObject(context, "systweakfamily", appDetailList);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;

        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d(mTAG, "Progress is " + progress[0] + " % done.");
        }

        @Override
        protected void onPostExecute(final Void unused) {
            Log.d(mTAG, "Inside onPostExecute");
            try {
                // Replaces the shared list even when it is empty, so a failed fetch also clears
                // what DataController held.
                datacntrlr.appDetailList = appDetailList;
                Bundle b = new Bundle();
                // The flag is true in every case, so it does not tell the receiver whether any
                // products were found.
                b.putBoolean("DalsafenFamilyWork", true);
                // A null receiver makes this throw; the catch swallows it so that stopSelf still
                // runs.
                receiver.send(STATUS_FINISHED, b);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The work is done, so the service stops, as an IntentService does after its intent.
            stopSelf();
        }

        @Override
        protected void onPreExecute() {
        }

    }
}
