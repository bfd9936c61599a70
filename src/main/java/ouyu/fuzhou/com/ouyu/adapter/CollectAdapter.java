/*
 * Lists the user's saved stops and bus lines, naming each row from the local bus data, and in edit
 * mode deletes a row when it is tapped. A deletion removes the entry from the same list the
 * adapter draws and deletes the stored record through CollectManager. It then recomputes the
 * ListView's height and redraws. Edit mode is one flag shared by all rows, set through
 * setShowDelete.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.Site;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.CollectManager;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;

public class CollectAdapter extends KJAdapter<Collect> {

    private final String TAG = CollectAdapter.class.getName();

    private Context mContext;
    /**
     * The same list passed to the superclass; removing an item from it is how a deleted row leaves
     * the view.
     */
    private List<Collect> mCollectList;
    /**
     * The list whose height is recomputed after a deletion; the constructor casts the given view,
     * so it must be a ListView.
     */
    private ListView mView;

    private boolean isShowDelete = false; //编辑状态


    public CollectAdapter(AbsListView view, List<Collect> data, Context context) {
        super(view, data, R.layout.collect_item_layout);

        mContext = context;
        mCollectList = data;
        mView = (ListView) view;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, final Collect collect, boolean isScrolling) {
        // Type 1 looks up a site by stop ID and type 2 a line by line ID (an ID the bus data no
        // longer holds gets no name); other types leave the previous text in a recycled row.
        switch (collect.getType()) {
            case 1: //站点
                Site site = BusInfoUtils.getSiteInfoBySiteID(mContext, collect.getStopid());
                adapterHolder.setText(R.id.txtCollectName, site == null ? "" : site.getName());
                break;
            case 2: //公交线路
                Line line = BusInfoUtils.getLineInfoByLineID(mContext, collect.getLineid());
                adapterHolder.setText(R.id.txtCollectName, line == null ? "" : line.getMark());
                break;
        }

        ImageView imgDelete = adapterHolder.getView(R.id.imgDelete);
        if (isShowDelete) {
            imgDelete.setVisibility(View.VISIBLE);
            // In edit mode a tap anywhere on the row deletes it.
            adapterHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCollectList.remove(collect); //移除数据
                    // Deletes the stored record by the same line ID, stop ID and type that this
                    // row's Collect carries.
                    CollectManager.getInstance(mContext).deleteCollectData(collect.getLineid(), collect.getStopid(), collect.getType());
                    //重新计算listview高度
                    ScreenUtil.setListViewHeightBasedOnChildren(mView);
                    // Redraws after the height change, so the list shows one row fewer.
                    notifyDataSetChanged();
                }
            });
        } else {
            imgDelete.setVisibility(View.GONE);
            // Recycled rows may still carry a delete listener from edit mode; clearing it and the
            // clickable flag stops a tap from deleting anything outside edit mode.
            adapterHolder.getConvertView().setOnClickListener(null);
            adapterHolder.getConvertView().setClickable(false);
        }
    }

    /**
     * Sets the mode for every row at once and redraws, so each row's listener is attached or
     * cleared in convert.
     */
    public void setShowDelete(boolean showDelete) {
        this.isShowDelete = showDelete;
        notifyDataSetChanged();
    }
}
