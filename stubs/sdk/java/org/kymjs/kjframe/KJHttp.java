// Stand-in for KJFrame's KJHttp: real HTTP through HttpURLConnection (so the JVM proxy settings apply) on a background pool, callbacks on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class KJHttp {
    static final int TIMEOUT_MS = 15000;
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KJHttp");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public KJHttp() {
    }

    /** Answers are never cached, so the config's cacheTime has nothing to change. */
    public KJHttp(HttpConfig config) {
    }

    public void get(String url, HttpCallBack callBack) {
        request(url, null, null, callBack);
    }

    public void post(String url, HttpParams params, HttpCallBack callBack) {
        request(url, params, null, callBack);
    }

    /** useCache is accepted as callers pass it; every request goes to the network. */
    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request(url, params, null, callBack);
    }

    /** GETs url into the file at storeFilePath; onSuccess gets that path. */
    public void download(String storeFilePath, String url, HttpCallBack callBack) {
        request(url, null, new File(storeFilePath), callBack);
    }

    private void request(final String url, final HttpParams params, final File target, final HttpCallBack cb) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onPreStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                String message;
                try {
                    HttpURLConnection conn = open(url);
                    if (params != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(params.encode().getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    message = code + " " + conn.getResponseMessage();
                    if (code / 100 == 2) {
                        if (target != null) {
                            copy(conn.getInputStream(), new FileOutputStream(target));
                            body = target.getPath();
                        } else {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            copy(conn.getInputStream(), bytes);
                            body = bytes.toString("UTF-8");
                        }
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    code = -1;
                    message = e.toString();
                }
                final int fCode = code;
                final String fBody = body;
                final String fMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fBody != null) {
                            cb.onSuccess(fBody);
                        } else {
                            cb.onFailure(fCode, fMessage);
                        }
                        cb.onFinish();
                    }
                });
            }
        });
    }

    /** Opens url (spaces sent as %20) with the bounded timeouts. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    /** Copies in to out and closes both. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
