/* Stand-in for an outside library's first-run hook that MainActivity calls (not served): it records the first run. */
package com.app.ui.Splash;

import android.content.Context;

public final class Activity {
    private Activity() {
    }

    public static void isFirstRun(Context context) {
        context.getSharedPreferences("com.app.ui.Splash", Context.MODE_PRIVATE).edit().putBoolean("firstRunDone", true).apply();
    }
}
