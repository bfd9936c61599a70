/*
 * Base class for the app's activities. It reports resume and pause to Umeng analytics and tells
 * the application when the app as a whole goes to the background or comes back. onStop clears
 * isActive only when no foreground process of this package remains, and the next onResume sets it
 * again and calls enterForeground.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.ActivityManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.kymjs.kjframe.KJActivity;

import ouyu.fuzhou.com.ouyu.OuyuApplication;

public abstract class OYBaseActivity extends KJActivity {

    /**
     * Each activity keeps its own flag. It starts true so that the first resume does not report a
     * return to the foreground.
     */
    private boolean isActive = true;

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            isActive = false;
            ((OuyuApplication)getApplicationContext()).enterBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!isActive) {
            isActive = true;
            ((OuyuApplication)getApplicationContext()).enterForeground(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Scans running processes for one named like this package with IMPORTANCE_FOREGROUND. A null
     * process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null){
            return isForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }

        }
        return isForeground;
    }
}
