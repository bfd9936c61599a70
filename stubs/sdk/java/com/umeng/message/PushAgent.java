// Stand-in for UMeng push's PushAgent: the push service is not rebuilt, so the alias is only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void addAlias(String alias, String aliasType) {
        Log.d(TAG, "addAlias " + aliasType + "=" + alias);
    }
}
