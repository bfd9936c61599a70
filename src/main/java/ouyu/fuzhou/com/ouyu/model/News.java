/*
 * Serializable news item with no behaviour. id is a String while type is an int, and the getters
 * return the stored values unchanged.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A news item of the home list.
 */
public class News implements Serializable {
    private String id;
    private int type;
    private String title;
    private String subtitle;
    private String mediaName;
    private String imgurl;
    /**
     * url and imgurl are kept as raw strings; nothing here validates or resolves them.
     */
    private String url;
    /**
     * time_stamp is a String, so any ordering or date formatting is done by callers.
     */
    private String time_stamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }
}
