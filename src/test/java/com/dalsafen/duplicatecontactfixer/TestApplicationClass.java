package com.dalsafen.duplicatecontactfixer;

import standin.MakerServer;

/** Robolectric uses this in place of ApplicationClass: the maker's local server runs before the app reads its URLs. */
public class TestApplicationClass extends ApplicationClass {
    @Override
    public void onCreate() {
        try {
            MakerServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
