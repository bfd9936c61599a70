/*
 * Shows each navigation history entry as a row with its start and end names, taken straight from
 * the NavigationHistory objects in the list given to the constructor; the adapter keeps no other
 * state.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.widget.AbsListView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.NavigationHistory;

/**
 * 导航历史ListView 适配器
 */
public class NavigationHistoryAdapter extends KJAdapter<NavigationHistory> {

    private final String TAG = NavigationHistoryAdapter.class.getName();

    private Context mContext;

    public NavigationHistoryAdapter(AbsListView mListView, List<NavigationHistory> data, Context context) {
        super(mListView, data, R.layout.navigation_history_item_layout);

        mContext = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, NavigationHistory navigationHistory, boolean isScrolling) {
        // No lookup or formatting is done; the names appear as stored.
        adapterHolder.setText(R.id.txtStartName, navigationHistory.getStartName());
        adapterHolder.setText(R.id.txtEndName, navigationHistory.getEndName());
    }
}
