package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A home-screen button: its title and the page it opens.
 */
public class ButtonInfo implements Serializable {
    private String title;
    /**
     * Passed to NewsInfoActivity as its "url" extra, with title as its "title".
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
