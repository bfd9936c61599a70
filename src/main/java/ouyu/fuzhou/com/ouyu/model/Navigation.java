/*
 * Serializable route-search reply holder. origin and destination are the searched endpoints as
 * Point objects, and planList holds the candidate plans.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of navigation.php: the plans found between origin and destination.
 */
public class Navigation implements Serializable {
    /**
     * Plans are kept in the order received; this class never sorts or filters them.
     */
    private List<Plan> planList;
    private Point origin;
    private Point destination;

    public List<Plan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public Point getOrigin() {
        return origin;
    }

    public void setOrigin(Point origin) {
        this.origin = origin;
    }

    public Point getDestination() {
        return destination;
    }

    public void setDestination(Point destination) {
        this.destination = destination;
    }
}
