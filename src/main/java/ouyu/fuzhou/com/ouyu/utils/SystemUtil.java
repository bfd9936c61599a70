package ouyu.fuzhou.com.ouyu.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtil {

    /**
     * Starts an activity from any context; a context that is not an Activity needs a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        // The flag is added to the caller's own intent object, which changes it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * startActivityForResult that logs instead of crashing when no activity answers the intent.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // The failure is only logged, so onActivityResult never comes for this requestCode.
            Log.e("SystemUtil", "no activity for " + intent, e);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window will do, because the token names the window and not the focused
        // view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
