package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before the cast rounds non-negative results to the nearest pixel instead of
        // truncating. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. Negative dp values
        // still truncate toward zero.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Makes a ListView (placed inside a ScrollView) as tall as all its rows, headers and footers
     * included, so it shows every row without scrolling itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // A spec of 0 means UNSPECIFIED with size 0 in both directions, so each row reports
            // its own natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only the gaps between rows get a divider, so count - 1 of them. The max keeps an empty
        // adapter at height 0 rather than minus one divider.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
