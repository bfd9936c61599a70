/*
 * Serializable holder for one page of search results. Stations and lines come in separate lists,
 * and totalPage lets callers tell whether more pages exist.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of search.php: one page of matching stations and lines, and the page count.
 */
public class SearchResultModel implements Serializable {
    private List<Station> stationList;
    private List<Line> lineList;
    /**
     * totalPage counts pages, not items, so it has no relation to the sizes of the two lists.
     */
    private int totalPage;

    public List<Station> getStationList() {
        return stationList;
    }

    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }

    public List<Line> getLineList() {
        return lineList;
    }

    public void setLineList(List<Line> lineList) {
        this.lineList = lineList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
