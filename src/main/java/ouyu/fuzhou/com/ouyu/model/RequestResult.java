package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A plain reply carrying only a result code (0 success).
 */
public class RequestResult implements Serializable {
    /**
     * Any non-zero value is a failure.
     */
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
