/*
 * Fetches a product list from a server in the background and keeps it as ApplicationDetailWrapper
 * objects. onPreExecute shows a spinner dialog on the UI thread. doInBackground then posts a JSON
 * body to Utils.url_AppLink and parses the reply. For each entry it saves the image to external
 * storage through DownloadImage; it then sorts the list and hands it to
 * Utils.SavingSerializedObject when it is not empty. onPostExecute closes the dialog and gives the
 * same list to the shared DataController, so appDetailList is the state passed from the background
 * step to the UI step.
 */
package com.dalsafen.duplicatecontactfixer.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.MainActivity;
import com.dalsafen.duplicatecontactfixer.R;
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

import org.apache.http.HttpEntity;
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

public class GetDataFromServer extends AsyncTask<Void, Void, Void> implements Serializable {

    private static final long serialVersionUID = 1L;
    String mTAG = "HTTPConnectionTask";
    boolean Isrefresh;
    Context context;
    /**
     * Taken from the DataController singleton at construction; onPostExecute writes the result
     * into it.
     */
    DataController datacntrlr;
    /**
     * Filled only by doInBackground and read by onPostExecute after it, so the two steps never
     * touch it at the same time.
     */
    ArrayList<ApplicationDetailWrapper> appDetailList;
    ListView list;
    TextView noInternetTextView;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; because it is not cancelable,
     * onPostExecute is the only place here that closes it.
     */
    ProgressDialog pdialog;
    MainActivity actionSelectorActivity_Object;

    public GetDataFromServer(Context ctx, boolean Isrefresh, MainActivity object) {
        super();
        context = ctx;
        datacntrlr = DataController.getInstance();
        appDetailList = new ArrayList<>();
        this.Isrefresh = Isrefresh;
        actionSelectorActivity_Object = object;
    }

    // downloads the image at the given url into the DalsafenFamily folder
    public String DownloadImage(String url, String FileName) {
        // Holds the folder path, then the full file path, and becomes "NoImage" if any step
        // throws, so callers get either a path under the folder or that marker.
        String downloadedImagePath = "";
        try {

            URL downloadUrl = new URL(url);
            // The connection is opened before any folder is made, so an unreachable URL returns
            // "NoImage" without touching storage.
            URLConnection urlConnection = downloadUrl.openConnection();
            urlConnection.connect();
            // create a new folder
            downloadedImagePath = Environment.getExternalStorageDirectory() + "/DalsafenFamily";
            File folder = new File(downloadedImagePath);
            // have the object build the directory structure, if needed.
            if (!folder.exists()) {
                try {
                    // A failed mkdirs only returns false; the error then shows up when the output
                    // stream cannot be opened, which is caught below and gives "NoImage".
                    folder.mkdirs();
                } catch (Exception e) {
                    // creating the folder failed
                    e.printStackTrace();
                }
            }
            // creating a path for the downloaded file
            downloadedImagePath = downloadedImagePath + "/" + FileName;
            File imageFile = new File(downloadedImagePath);
            // The separator is appended so that a name resolving outside the folder, such as
            // "../x.png", or into a sibling such as "DalsafenFamilyX", fails the prefix test and
            // ends as "NoImage".
            if (!imageFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid image file name: " + FileName);
            }
            // both streams are closed however the download ends
            try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                 OutputStream outputStream = new FileOutputStream(downloadedImagePath)) {
                // downloading the file from the server
                byte[] bytes = new byte[1024];
                // Copies up to 1024 bytes per pass; read returns -1 only at the end of the stream,
                // and the count written is the count read.
                int read;
                // reading the input stream data and putting to output
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                // making sure that the download is done
                outputStream.flush();
            }
        } catch (Exception es) {
            es.printStackTrace();
            // no image was saved: the marker of an app without an image
            downloadedImagePath = "NoImage";
        }
        return downloadedImagePath;
    }

    // this is the main function for making the networking call
    @Override
    protected Void doInBackground(Void... params) {
        // Stays empty when the request throws; new JSONObject on an empty string then throws
        // JSONException, the list stays empty and nothing is saved.
        String result = "";

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // create the request
        HttpPost httpPost = new HttpPost(Utils.url_AppLink);
        try {

            JSONObject jsonObject = new JSONObject();
            //add token in request
            jsonObject.put("stoken", "YOUR_SERVICE_TOKEN");

            //make POST request to the given URL
            httpClient.setParams(new BasicHttpParams());
            // The request body is the one-field JSON object, sent as UTF-8 with a JSON content
            // type.
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            se.setContentType("application/json");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // receive response as a string
            HttpEntity entity = httpResponse.getEntity();
            result = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            // the response stays empty
            e.printStackTrace();
        } catch (Exception ef) {
            ef.printStackTrace();
        }
        // Runs on success and on failure alike, because both catch blocks above fall through to
        // it.
        httpClient.getConnectionManager().shutdown();
        try {
            // optInt gives 0 when "err" is missing or not a number, so only a reply with an
            // explicit 200 is read further.
            JSONObject jsno = new JSONObject(result);
            // making sure that the data is not failing
            if (jsno.optInt("err") == 200) {
                // saving the common tracking link
                Utils.url_commonLink = jsno.optString("dnm") + Utils.url_commontrackingSUBLink;
                // A missing "lprods" array throws here and is caught by the outer handler, which
                // leaves the list empty.
                JSONArray applist = jsno.getJSONArray("lprods");
                for (int i = 0; i < applist.length(); i++) {
                    // Each entry has its own try, so a bad field drops only that entry and the
                    // loop carries on with the next.
                    try {
                        JSONObject root = applist.getJSONObject(i);
                        String donlink = root.getString("dlnk");

                        String imgUrl = root.getString("img");

                        String Iscrmstimg = imgUrl;
                        String ranks = root.getString("rnk");
                        String status = root.getString("st");
                        String apptitle = root.getString("t");
                        String appid = root.getString("appid");
                        String packagename = root.getString("pid");
                        // The download count arrives as a string; a non-numeric value throws
                        // NumberFormatException and the entry is skipped.
                        int numericdownld = Integer.parseInt(root.getString("ntd"));
                        String publisheddate = root.getString("pad");
                        boolean isPlus = publisheddate.contains("+");
                        long timeinmilli;
                        // the timestamp sits between "(" and the offset sign
                        if (isPlus) {
                            // Example: "/Date(1500000000000+0530)/" yields the text between "("
                            // and "+", so the value is 1500000000000.
                            timeinmilli = Long.parseLong(publisheddate.substring(publisheddate.indexOf("(") + 1, publisheddate.indexOf("+")));
                        } else {
                            // With no "+", the first "-" ends the number; if neither sign is
                            // present, indexOf returns -1, substring throws, and the entry is
                            // skipped.
                            timeinmilli = Long.parseLong(publisheddate.substring(publisheddate.indexOf("(") + 1, publisheddate.indexOf("-")));
                        }
                        boolean anti = false;
                        // Only the integer 1 sets anti; any other integer leaves it false, and
                        // non-numeric text skips the entry.
                        if (Integer.parseInt(root.getString("ant")) == 1) {
                            anti = true;
                        }
                        float rating = Float.parseFloat(root.getString("rat"));
                        // Only values starting with "http", https included, are downloaded; the
                        // file is named after the title, so two entries with the same title write
                        // the same file.
                        if (Iscrmstimg.startsWith("http")) {

                            Iscrmstimg = DownloadImage(Iscrmstimg, apptitle + ".png");
                        } else {
                            Iscrmstimg = "NoImage";
                        }
                        if (anti) {
                            // Each entry is inserted at index 0, so before sorting the list is in
                            // reverse server order.
                            appDetailList.add(0, new ApplicationDetailWrapper(donlink, Iscrmstimg, ranks, status, apptitle, appid, packagename,
                                    numericdownld, timeinmilli, anti, rating));
                        } else {
                            appDetailList.add(0, new ApplicationDetailWrapper(donlink, Iscrmstimg, ranks, status, apptitle, appid, packagename,
                                    numericdownld, timeinmilli, anti, rating));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception ef) {
            ef.printStackTrace();
        }
        // Ordering comes from ApplicationDetailWrapper's own compareTo, which runs even when the
        // list is empty.
        Collections.sort(appDetailList);
        try {
            // an empty list, as a failed request leaves, does not replace the saved one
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
    protected void onPostExecute(Void result) {
        Log.d(mTAG, "Inside onPostExecute");
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
        try {
            // Hands over this task's list object itself, including an empty one after a failed
            // request.
            datacntrlr.appDetailList = appDetailList;
        } catch (Exception es) {
            es.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // The context must be able to show a dialog, since the dialog is shown at once on the UI
        // thread.
        pdialog = new ProgressDialog(context);
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdialog.setMessage(context.getResources().getString(R.string.refresh));
        pdialog.show();
        // Back presses cannot close the spinner while the download runs.
        pdialog.setCancelable(false);

    }
}
