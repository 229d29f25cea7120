/*
 * Forwards results delivered to an Android ResultReceiver to an AppReceiver given at construction.
 * Results arrive on the supplied Handler's thread.
 */
package com.dalsafen.duplicatecontactfixer.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class CustomResultReceiver extends ResultReceiver {

    public interface AppReceiver{
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private AppReceiver appReceiver;
    public CustomResultReceiver(Handler handler,AppReceiver appReceiver) {
        super(handler);
        this.appReceiver=appReceiver;
    }
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With a null AppReceiver, results are dropped without error.
        if(appReceiver!=null)
        {
            appReceiver.onReceiveResult(resultCode,resultData);
        }
    }
}
