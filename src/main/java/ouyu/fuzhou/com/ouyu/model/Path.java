/*
 * Describes one step of a path, with duration and distance stored as strings and its points as a
 * list of strings.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

public class Path implements Serializable {

    private String stepDuration;

    private String stepDistance;

    private List<String> stepPoints;

    /**
     * Kept separately from stepPoints; nothing in the class keeps it equal to stepPoints.size().
     */
    private String stepPointsCount;

    public String getStepDuration() {
        return stepDuration;
    }

    public void setStepDuration(String stepDuration) {
        this.stepDuration = stepDuration;
    }

    public List<String> getStepPoints() {
        return stepPoints;
    }

    public void setStepPoints(List<String> stepPoints) {
        this.stepPoints = stepPoints;
    }

    public String getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(String stepDistance) {
        this.stepDistance = stepDistance;
    }

    public String getStepPointsCount() {
        return stepPointsCount;
    }

    public void setStepPointsCount(String stepPointsCount) {
        this.stepPointsCount = stepPointsCount;
    }
}
