/*
 * Serializable holder for the button list; the list is whatever the parser or setter supplied and
 * stays null until set.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of index.php?request=btns: the home-screen buttons.
 */
public class Buttons implements Serializable {
    private List<ButtonInfo> buttonList;

    public List<ButtonInfo> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<ButtonInfo> buttonList) {
        this.buttonList = buttonList;
    }
}
