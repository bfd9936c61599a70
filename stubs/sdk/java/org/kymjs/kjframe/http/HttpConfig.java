// Stand-in for KJFrame's HttpConfig: request settings handed to KJHttp.
package org.kymjs.kjframe.http;

public class HttpConfig {
    /** Minutes an answer may be reused. Callers set 0; this stand-in never reuses answers anyway. */
    public int cacheTime = 0;
}
