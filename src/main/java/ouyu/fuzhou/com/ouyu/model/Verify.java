package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Reply of verify.php: 0 code sent, 1 bad number, 2 asked too often.
 */
public class Verify implements Serializable {
    /**
     * Any other value is not handled by a named case.
     */
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
