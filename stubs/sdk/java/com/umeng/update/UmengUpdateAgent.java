// Stand-in for UMeng's UmengUpdateAgent: the update service is not rebuilt; a check always finds no update, so no dialog shows and the listener is never called.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        Log.d(TAG, "setUpdateAutoPopup " + autoPopup);
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        Log.d(TAG, "setDialogListener");
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
    }

    public static void update(Context context) {
        Log.d(TAG, "update: no update");
    }
}
