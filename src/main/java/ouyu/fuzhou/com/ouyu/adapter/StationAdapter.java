/*
 * Binds each LineStation of a bus line to a list row showing the station name, how many of its
 * buses are in state "1" and in state "2", and an orange name when the station's status flag is
 * set. getView post-processes the row built by the base adapter to hide the connector line above
 * the first row and below the last, so the stations read as one continuous line.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.LineStation;

public class StationAdapter extends KJAdapter<LineStation> {
    private Context mContext;
    public StationAdapter(AbsListView view, List<LineStation> mDatas, Context context) {
        super(view, mDatas, R.layout.line_detail_item_layout);
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, LineStation item, boolean isScrolling) {
        holder.setText(R.id.txtLineSiteName, item.getStation().getSiteName());
        List<Bus> busList = item.getBusList();
        int numTravel = 0, numArrive = 0;
        // Rows are recycled, so both count layouts are hidden explicitly; otherwise a reused view
        // could still show another station's counts.
        if (busList.size() == 0) {
            holder.getView(R.id.layoutBusLineTravel).setVisibility(View.GONE);
            holder.getView(R.id.layoutBusLineArrive).setVisibility(View.GONE);
        } else {
            // States other than "1" and "2" count toward neither total; for example states
            // "1","2","1","3" give numTravel 2 and numArrive 1.
            for (int i = 0; i < busList.size(); i++) {
                Bus bus = busList.get(i);
                if (bus.getState().equals("1")){
                    numTravel++;
                }else if (bus.getState().equals("2")){
                    numArrive++;
                }
            }
            // Each layout is shown only for a nonzero count and set to GONE otherwise, again
            // because a recycled row may have it visible.
            if (numArrive != 0) {
                holder.getView(R.id.layoutBusLineArrive).setVisibility(View.VISIBLE);
                holder.setText(R.id.txtLineBusArrvieInfo, String.format(mContext.getString(R.string.arrive_num_info),
                        numArrive));
            } else {
                holder.getView(R.id.layoutBusLineArrive).setVisibility(View.GONE);
            }

            if (numTravel != 0) {
                holder.getView(R.id.layoutBusLineTravel).setVisibility(View.VISIBLE);
                holder.setText(R.id.txtLineBusTravelInfo, String.format(mContext.getString(R.string.travel_num_info),
                        numTravel));
            } else {
                holder.getView(R.id.layoutBusLineTravel).setVisibility(View.GONE);
            }
        }

        // Replaces the plain name set at the top of convert with an orange HTML version; that
        // plain setText resets a recycled row, so no else branch is needed.
        if (item.getStationStatus()) {
            TextView view = holder.getView(R.id.txtLineSiteName);
            String colorStr = "<font color=\"#ffa500\">" + item.getStation().getSiteName() + "</font>";
            view.setText(Html.fromHtml(colorStr));
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = super.getView(position, convertView, parent);
        // With a single row the first branch wins, leaving the top line invisible and the bottom
        // line visible.
        if (position == 0) {
            rootView.findViewById(R.id.viewTopLine).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.viewBottomLine).setVisibility(View.VISIBLE);
        } else if (position == (getCount() - 1)) {
            rootView.findViewById(R.id.viewTopLine).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewBottomLine).setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.viewTopLine).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewBottomLine).setVisibility(View.VISIBLE);
        }
        return rootView;
    }
}
