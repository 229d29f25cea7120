/*
 * Handles an install-referrer intent that arrives wrapped in the "intent" extra. When that intent
 * carries a "referrer", a new thread sends it as a GET request together with the device maker,
 * model and OS version. The same intent is then passed to Analytics' CampaignTrackingReceiver.
 * IntentService runs onHandleIntent on its own worker thread, and the HTTP call runs on yet
 * another thread, so the handler does not wait for it.
 */
package com.dalsafen.duplicatecontactfixer;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dalsafen.duplicatecontactfixer.utils.Utils;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class TrackingService extends IntentService {


    public TrackingService() {
        //this class extends IntentService so we have to call its constructor with the name of IntentService class as paramater
        super(TrackingService.class.getName());
    }

    long nextLong() {
        // Gives a value in [0, 1234567), truncated toward zero; for example, 0.5 gives 617283. It
        // is sent as random_number.
        return (long) (new Random().nextDouble() * 1234567);
    }

    @Override
    protected void onHandleIntent(Intent startIntent) {
        //we get the data from bundle as usual.
        Intent intent = startIntent.getExtras().getParcelable("intent");
        // Without a wrapped intent there is nothing to track, so handling ends quietly.
        if (intent == null) {
            return;
        }
        try {
            if (intent.hasExtra("referrer")) {
                // The referrer is appended as-is after "&", so it must already be in query form,
                // like key=value pairs.
                final String referrer = intent.getStringExtra("referrer");
                Runnable r = new Runnable() {
                    public void run() {
                        HttpResponse response;
                        String responseString;
                        try {
                            //sending referrers to the server as a GET request
                            int productiD = 43;

                            String manufacturer_name = Build.MANUFACTURER;
                            // Spaces are removed because these values go into the URL unencoded;
                            // for example, "Pixel 7 Pro" becomes "Pixel7Pro".
                            if (manufacturer_name.contains(" ")) {
                                manufacturer_name = manufacturer_name.replace(" ", "");

                            }

                            String device_name = Build.MODEL;
                            if (device_name.contains(" ")) {
                                device_name = device_name.replace(" ", "");
                            }
                            String os_version = Build.VERSION.RELEASE;

                            if (os_version.contains(" ")) {
                                os_version = os_version.replace(" ", "");

                            }
                            HttpClient httpClient = new DefaultHttpClient();

                            HttpContext localContext = new BasicHttpContext();
                            // ad_id is always sent empty.
                            HttpGet httpGet1 = new HttpGet(Utils.serverUrl("http://www.vendor.example/InstallTracking.aspx?productId=") + productiD + "&" + referrer + "&device_name=" + device_name + "&os_version=" + os_version + "&random_number=" + nextLong() + "&ad_id=" + "&device_type=" + manufacturer_name);

                            response = httpClient.execute(httpGet1, localContext);

                            responseString = EntityUtils.toString(response.getEntity());
                            Log.d("Response =  ", "Response======" + responseString);
                            httpClient.getConnectionManager().shutdown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                Thread tr = new Thread(r);
                // The request runs in the background without waiting for a result. Its failures
                // are only printed.
                tr.start();
                //as usual I am creating an object of CampaignTrackingReceiver and then calling its onReceive() method passing in the context and intent object
                CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
                // Gives the original referrer intent to the Analytics receiver as well, right
                // after the HTTP thread starts.
                receiver.onReceive(this, intent);
            }

        } catch (Exception e) {
            // Any failure while handling is printed, and the service simply ends this intent.
            e.printStackTrace();
        }
    }

}
