/*
 * Holds integer request codes that tell returning screen results apart: search start and end
 * position, navigation details, address book and repeat reminder.
 */
package ouyu.fuzhou.com.ouyu.utils;

public class ActivityResultHelper {
    //搜索栏起点位置请求码
    public static final int REQUEST_SEARCH_ACTIVITY_START_POSITION = 101;
    //搜索栏终点位置请求码
    public static final int REQUEST_SEARCH_ACTIVITY_END_POSITION = 102;
    //导航详细信息请求码
    public static final int REQUEST_NAVIGATION_RESULT = 103;
    //请求地址库
    public static final int REQUEST_ADDRESS=104;
    //重复提醒返回信息
    public static final int REQUEST_SET_REPEAT_RESULT = 201;
}
