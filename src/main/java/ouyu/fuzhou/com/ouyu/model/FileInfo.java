package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Reply of upgrade.php: result 1 when a newer bus-data file exists, with its version, URL and MD5.
 */
public class FileInfo implements Serializable {
    /**
     * Any value other than 1 means no update. Then version, url and md5 carry nothing to use.
     */
    private int result;
    private String version;
    private String url;
    /**
     * FileUtil.getFileMD5 returns lower-case hex, so compare without case or expect lower case.
     */
    private String md5;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
