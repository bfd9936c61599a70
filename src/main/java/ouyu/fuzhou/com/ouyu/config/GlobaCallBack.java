/*
 * Receives getGlobaData's outcome: a success message or a failure text.
 */
package ouyu.fuzhou.com.ouyu.config;

public interface GlobaCallBack {
    abstract public void onSuccess(String msg);

    abstract public void onFailure(String msg);
}
