/*
 * Draws each station row with its site name and its distance from the current location. The site
 * found by ID is copied into the Station item (name, latitude and longitude), so the list data
 * gains coordinates as rows are drawn. A station with no matching site gets no text.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Site;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.PointManager;

public class SitesAdpater extends KJAdapter<Station> {

    private Context mContext;

    public SitesAdpater(AbsListView mListView, List<Station> staionList, Context context) {
        super(mListView, staionList, R.layout.site_item_layout);

        mContext = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, Station station, boolean isScrolling) {
        Site site = BusInfoUtils.getSiteInfoBySiteID(mContext, station.getSiteID());

        if (site != null) {
            station.setSiteName(site.getName());
            station.setLat(site.getLat());
            station.setLng(site.getLng());
            adapterHolder.setText(R.id.txtSiteName, site.getName());

            LatLng targetLatLng = new LatLng(site.getLat(), site.getLng());
            LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
            // Straight-line distance between the current location and the site, computed by the
            // Baidu map utility.
            double distance = DistanceUtil.getDistance(currentLatLng, targetLatLng);

            // Both numbers are cut to int: e.g. a distance of 960 shows 960 and 960 / 1.6 / 60 =
            // 10.
            adapterHolder.setText(R.id.txtSiteDesc, String.format(mContext.getString(R.string.bus_site_detail_info),(int)distance, (int) (distance / 1.6 / 60)));
        }


    }

}
