/*
 * Draws each bus line row: its mark from the line table, the names of the first and last stations
 * of its default direction, and that direction's service times and price. The mark found is also
 * written back into the Line item, so the list's data picks it up as rows are drawn.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.widget.AbsListView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.DirectionInfo;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;

/**
 * 线路信息ListView适配器
 */
public class LinesAdapter extends KJAdapter<Line> {

    private final String TAG = LinesAdapter.class.getName();
    private Context mContext;

    public LinesAdapter(AbsListView mListView, List<Line> data, Context context) {
        super(mListView, data, R.layout.line_item_layout);

        mContext = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, Line line, boolean isScrolling) {

        // Looks the line up again by ID; if it is not found, the row keeps whatever name text it
        // had.
        Line mLine = BusInfoUtils.getLineInfoByLineID(mContext, line.getLineID());
        if (mLine != null) {
            adapterHolder.setText(R.id.txtLineName, mLine.getMark());
            line.setMark(mLine.getMark());
        }

        DirectionInfo directionInfo = BusInfoUtils.getDiretionInfoByDirectionID(mContext, line.getDefaultDirectionID());

        if (directionInfo != null) {
            // The direction's station IDs are joined by ";": for "s1;s2;s3" the start is s1 and
            // the end is s3, and a single ID gives the same station at both ends.
            String[] stationIDList = directionInfo.getStationIDList().split(";");
            Station startStation = BusInfoUtils.getStationNameByStationId(mContext, stationIDList[0]);
            Station endStation = BusInfoUtils.getStationNameByStationId(mContext, stationIDList[stationIDList.length - 1]);
            adapterHolder.setText(R.id.txtLineStartName, startStation.getSiteName());
            adapterHolder.setText(R.id.txtLineEndName, endStation.getSiteName());
            // The format string takes the begin time, end time and price, in that order.
            adapterHolder.setText(R.id.txtLineDesc,
                    String.format(mContext.getString(R.string.line_desc_time_info),
                            directionInfo.getBeginTime(), directionInfo.getEndTime(), directionInfo.getPrice()));
        }
    }
}
