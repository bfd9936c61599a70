// Stand-in for the Baidu search SDK's PoiSearch, i.e. the place-search server: searches PlaceList and
// answers the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    static final int PAGE_CAPACITY = 10; // the SDK's default page size

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the city whose name or address contains the keyword; page pageNum of 10. */
    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        if (PlaceList.CITY.equals(option.city)) {
            for (PoiInfo place : PlaceList.places()) {
                if (matches(place, option.keyword)) {
                    found.add(place);
                }
            }
        }
        answer(found, option.pageNum, PAGE_CAPACITY);
    }

    /** Places within radius metres of the point whose name or address contains the keyword, nearest first. */
    public void searchNearby(final PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : PlaceList.places()) {
            if (matches(place, option.keyword)
                    && DistanceUtil.getDistance(option.location, place.location) <= option.radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
        // Always the first page. This stub's nearby option carries no page number, unlike the
        // SDK's PoiNearbySearchOption, which has pageNum.
        answer(found, 0, option.pageCapacity);
    }

    /** Results still pending are dropped. */
    public void destroy() {
        listener = null;
    }

    private static boolean matches(PoiInfo place, String keyword) {
        return keyword == null || place.name.contains(keyword) || place.address.contains(keyword);
    }

    private void answer(List<PoiInfo> found, int pageNum, int pageCapacity) {
        int from = Math.min(found.size(), pageNum * pageCapacity);
        int to = Math.min(found.size(), from + pageCapacity);
        final PoiResult result = from < to
                ? new PoiResult(SearchResult.ERRORNO.NO_ERROR, new ArrayList<>(found.subList(from, to)))
                : new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }
}
