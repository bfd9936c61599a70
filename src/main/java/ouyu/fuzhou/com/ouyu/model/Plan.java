/*
 * Describes one route plan: its Route segments, riding and walk distances, a score and an arrival
 * time string.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

public class Plan implements Serializable, Comparable {

    private List<Route> route;

    private int ridingDistance;

    private int scores;

    private int walkDistance;

    //到达时间
    private String arriveTime;


    public List<Route> getRoute() {
        return route;
    }

    public void setRoute(List<Route> route) {
        this.route = route;
    }

    public int getRidingDistance() {
        return ridingDistance;
    }

    public void setRidingDistance(int ridingDistance) {
        this.ridingDistance = ridingDistance;
    }

    public int getScores() {
        return scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public int getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(int walkDistance) {
        this.walkDistance = walkDistance;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    /**
     * Equality and hashCode use walkDistance alone. Two plans with different routes but the same
     * walk distance are therefore equal, and a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Plan plan = (Plan) o;

        return walkDistance == plan.walkDistance;

    }

    @Override
    public int hashCode() {
        return walkDistance;
    }

    /**
     * Uses raw Comparable, so the argument is cast to Plan and anything else throws
     * ClassCastException. Sorting puts the shortest walk first: walks of 500 and 300 order as 300,
     * 500. Integer.compare also avoids the overflow a subtraction could hit at extreme values.
     */
    @Override
    public int compareTo(Object o) {
        // Plans order by walkDistance, the field equals compares.
        return Integer.compare(walkDistance, ((Plan) o).walkDistance);
    }

}
