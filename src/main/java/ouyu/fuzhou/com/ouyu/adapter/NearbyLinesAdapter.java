/*
 * Lists the bus lines that pass a site, taking its rows from a LineSiteResult, and lets each row
 * switch its line between two directions. Each row shows the line mark, the name of its current
 * direction and a detail text that BusInfoUtils builds from the result and that direction.
 * Switching changes the Line item's default direction in place and redraws from the result's line
 * list, so the new direction stays in that data.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.db.ContactsDataBase;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.LineSiteResult;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;

/**
 * 查看相应站点ListView 适配器
 */
public class NearbyLinesAdapter extends KJAdapter<Line> {

    private final String TAG = NearbyLinesAdapter.class.getName();

    private Context mContext;
    private LineSiteResult lineSiteResult;

    public NearbyLinesAdapter(AbsListView mListView, LineSiteResult lineSiteResult, Context context, ContactsDataBase dataBase) {
        super(mListView, lineSiteResult.getLineList(), R.layout.nearby_line_item_layout);

        mContext = context;
        this.lineSiteResult = lineSiteResult;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, final Line line, boolean isScrolling) {

        adapterHolder.setText(R.id.txtLineName, line.getMark());
        adapterHolder.setText(R.id.txtLineDirection, String.format(mContext.getString(R.string.bus_direction_name), BusInfoUtils.getBusDirectionName(mContext, line.getDefaultDirectionID())));

        List<String> listStr = BusInfoUtils.getBusLineDetailInfo(mContext, lineSiteResult, line.getDefaultDirectionID());
        // A single string is shown as it is; otherwise the first two fill the detail format and
        // any further strings are not shown.
        if (listStr.size() == 1) {
            adapterHolder.setText(R.id.txtLineDesc, listStr.get(0));
        } else {
            adapterHolder.setText(R.id.txtLineDesc, String.format(mContext.getString(R.string.bus_line_detail_info), listStr.get(0), listStr.get(1)));
        }

        ImageView imgChangeDirection = adapterHolder.getView(R.id.imgChangeDirection);
        imgChangeDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    //换方向
                Line mLine = BusInfoUtils.getLineInfoByLineID(mContext, line.getLineID());
                // An unknown line leaves this empty, which splits into one element, so the length
                // check below skips the switch.
                String directionIDList = "";
                if (mLine != null) {
                    directionIDList = mLine.getDirectionIDList();
                }
                String[] directionIDListArray = directionIDList.split(";");
                if (directionIDListArray.length > 1) {
                    // Only the first two IDs are used: e.g. with "d1;d2", a current d1 becomes d2,
                    // and anything else, including d2, becomes d1.
                    if (directionIDListArray[0].equals(line.getDefaultDirectionID())) {
                        line.setDefaultDirectionID(directionIDListArray[1]);
                    } else {
                        line.setDefaultDirectionID(directionIDListArray[0]);
                    }
                    //刷新
                    refresh(lineSiteResult.getLineList());
                }
            }
        });
    }
}
