package ouyu.fuzhou.com.ouyu.utils;

public class CommonUtils {

    /**
     * Shared by every caller, so taps on two different buttons within 800 ms also count as fast.
     */
    private static long lastClickTime;

    /**
     * True when called again within 800 ms of the previous call, so a second tap can be ignored.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 800;
        // Updated even on a fast tap, so taps 500 ms apart keep returning true. With the time
        // starting at 0, the first call returns false.
        lastClickTime = time;
        return fast;
    }
}
