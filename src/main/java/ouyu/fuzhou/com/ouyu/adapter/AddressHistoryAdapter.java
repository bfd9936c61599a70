/*
 * Fills each address history row with a Baidu map PoiInfo's name and address, in the order of the
 * list passed to the constructor.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;

/**
 * 选择地址适配器
 */
public class AddressHistoryAdapter extends KJAdapter<PoiInfo> {

    private final String TAG = AddressHistoryAdapter.class.getName();

    private Context mContext;


    public AddressHistoryAdapter(AbsListView listView, List<PoiInfo> dataList, Context context) {
        super(listView, dataList, R.layout.address_history_item_layout);
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, PoiInfo poiInfo, boolean isScrolling) {
        adapterHolder.setText(R.id.txtName, poiInfo.name);
        adapterHolder.setText(R.id.txtDesc, poiInfo.address);
    }

}
