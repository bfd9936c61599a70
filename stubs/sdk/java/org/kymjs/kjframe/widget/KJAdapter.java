// Stand-in for KJFrame's KJAdapter: a BaseAdapter over the caller's collection that inflates one row layout and hands each row to convert().
package org.kymjs.kjframe.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int itemLayoutId;
    /** Kept by reference: callers add to the same collection and then call notifyDataSetChanged. */
    private Collection<T> data;

    public KJAdapter(AbsListView view, Collection<T> data, int itemLayoutId) {
        this.inflater = LayoutInflater.from(view.getContext());
        this.data = data;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * isScrolling is always false: the list's single scroll listener is left to its owner
     * (pull-to-refresh uses it), so rows are always filled as when the list is idle.
     */
    public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);

    public void refresh(Collection<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        if (data instanceof List) {
            return ((List<T>) data).get(position);
        }
        Iterator<T> it = data.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }
        return it.next();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = convertView == null
                ? new AdapterHolder(inflater.inflate(itemLayoutId, parent, false))
                : (AdapterHolder) convertView.getTag();
        convert(holder, getItem(position), false);
        return holder.getConvertView();
    }
}
