// Stand-in for UMeng's FeedbackAgent: the feedback service is not rebuilt, so the request is only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.d("FeedbackAgent", "startFeedbackActivity");
    }
}
