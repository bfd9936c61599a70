/*
 * Draws the steps of a route plan as a vertical timeline: convert picks each step's icon and text,
 * and getView hides the connector above the first row and below the last. The start and end icons
 * come from the step's 1-based index, and the other icons from its route type.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Route;

public class RouteAdpater extends KJAdapter<Route> {

    private Context mContext;
    public RouteAdpater(AbsListView mListView, List<Route> data, Context context) {
        super(mListView, data, R.layout.plan_list_item_layout);

        mContext = context;

    }

    @Override
    public void convert(AdapterHolder adapterHolder, Route route, boolean isScrolling) {
        ImageView imageView = (ImageView) adapterHolder.getConvertView().findViewById(R.id.imgPoint);
        // getIndex is compared with 1 and with getCount, so indexes are expected to run from 1 to
        // the row count; e.g. with 4 steps, index 4 gets the end icon. Route types other than 1 or
        // 2 set no icon, so a recycled row keeps its old one.
        if (route.getIndex() == 1) {
            imageView.setImageResource(R.mipmap.icon_starting_point);
        } else if (route.getIndex() == getCount()) {
            imageView.setImageResource(R.mipmap.icon_end);
        } else if (route.getRouteType() == 1) {
            imageView.setImageResource(R.mipmap.icon_walk);
        } else if (route.getRouteType() == 2) {
            imageView.setImageResource(R.mipmap.icon_bus_plan);
        }

        // The text is the begin point's description followed directly by the end point's, with
        // nothing between them.
        adapterHolder.setText(R.id.txtPlanDes, route.getBeginPoint().getDec() + route.getEndPoint().getDec());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // With a single row, position 0 is both first and last; this first branch wins, so that
        // row's bottom connector stays visible.
        if (position == 0) {
            view.findViewById(R.id.layoutTop).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            view.findViewById(R.id.layoutTop).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutBottom).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.layoutTop).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
        }

        return view;
    }
}
