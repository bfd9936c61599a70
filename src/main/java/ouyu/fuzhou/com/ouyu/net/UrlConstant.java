/*
 * Holds the server endpoints the app calls, as string constants. Most are built by appending a
 * script name, and sometimes a request query, to one shared base address. Endpoints that pick an
 * action pass it as a request query parameter on the same script, so several constants differ only
 * in that value. The about page and the upgrade endpoint are full addresses on their own hosts.
 */
package ouyu.fuzhou.com.ouyu.net;

public class UrlConstant {

    /**
     * Every endpoint except the about page and the upgrade file is prefixed with this value, so
     * changing it moves all of them. It ends with a slash because the appended suffixes are bare
     * script names.
     */
    private static final String BaseURL="http://bus.transit.example/";
    /**
     * Login uses the bare phone script. MODIFY below reuses the same script with request=modify.
     */
    public static final String LOGIN=BaseURL+"phone.php";

    //用户接口
    public static final String MODIFY=BaseURL+"phone.php?request=modify";
    public static final String UPLOADAVATAR=BaseURL+"avatar.php";
    public static final String USERINFO = BaseURL+"userinfo.php?request=index";    //获取用户信息
    public static final String CHANGEUSERINFO = BaseURL+"userinfo.php?request=modify";    //修改用户信息

    //首页接口

    public static final String USER = BaseURL + "user.php";
    public static final String VERIFY = BaseURL + "verify.php";
    public static final String TOOLBAR = BaseURL + "index.php?request=toolbar";
    public static final String BTNS = BaseURL + "index.php?request=btns";
    public static final String NEWS = BaseURL + "index.php?request=news";
    /**
     * Unlike most constants, this is a complete address on a separate host and does not use
     * BaseURL.
     */
    public static final String ABHOUT = "http://www.transit.example/about.html";


    /**
     * 定位模块接口
     */
    public static final String LOCATION = BaseURL + "location.php";
    //地址库接口
    public static final String ADDRESSLIST=BaseURL+"address.php?request=index";    //地址列表
    public static final String ADDRESSADD=BaseURL+"address.php?request=create";    //添加地址
    public static final String ADDRESSUPDATE=BaseURL+"address.php?request=update";    //更新地址
    public static final String ADDRESSDELETE=BaseURL+"address.php?request=delete";    //删除地址

    public static final String WEATHER = BaseURL + "weather.php";
    public static final String LINE = BaseURL + "line.php";
    public static final String DIRECTION = BaseURL + "direction.php";
    public static final String STATION = BaseURL + "station.php";
    public static final String LOCAL_STATE = BaseURL + "localstate.php";

    /**
     * 首页接口
     */
    public static final String NEARBY = BaseURL + "nearby.php";

    //搜索模块接口
    public static final String SEARCH = BaseURL + "search.php";
    //====================================搜索模块END==============================================

    /**
     * 导航服务模块
     */
    public static final String NAVIGATION = BaseURL + "navigation.php";                //线路规划数据获取
    public static final String START_NAVIGATION = BaseURL + "navigation.php?request=start";    //开始导航
    /**
     * Ending navigation goes to the trip script with request=end rather than to the navigation
     * script.
     */
    public static final String EXIT_NAVIGATION = BaseURL + "trip.php?request=end";            //结束导航

    //行程接口
    public static final String TRIP_BaseURL = BaseURL + "trip.php?request=";
    /**
     * Each trip action is the shared trip prefix plus an action word. For example, this resolves
     * to the base address followed by trip.php?request=create.
     */
    public static final String TRIP_CREATE = TRIP_BaseURL + "create";
    public static final String TRIP_LIST = TRIP_BaseURL + "index";
    public static final String TRIP_DELETE = TRIP_BaseURL + "delete";
    public static final String TRIP_UPDATE = TRIP_BaseURL + "update";

    //收藏接口
    public static final String COLLECT=BaseURL+"collect.php?request=index";    //收藏列表
    public static final String ADD_COLLECT=BaseURL+"collect.php?request=create&type=1 ";    //添加收藏
    public static final String DELETE_COLLECT=BaseURL+"collect.php?request=delete&type=1";    //删除收藏


    /**
     * 升级接口
     */
    public static final String UPGRADE_FILE = "http://update.transit.example/upgrade.php?m=upgradeFile";


}
