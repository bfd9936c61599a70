// Stand-in for KJFrame's HttpCallBack: the steps of one KJHttp request, all called on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    public void onPreStart() {
    }

    /** Body of a 2xx answer (UTF-8); for KJHttp.download the path of the stored file. */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came (I/O error). */
    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
