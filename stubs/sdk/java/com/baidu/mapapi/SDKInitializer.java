// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context the map classes need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The context given to initialize, used to decode marker icons. */
    public static Context getContext() {
        return context;
    }
}
