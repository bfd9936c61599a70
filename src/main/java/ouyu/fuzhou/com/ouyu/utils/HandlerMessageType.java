package ouyu.fuzhou.com.ouyu.utils;

/**
 * Handler Message 类型
 * 
 */
public class HandlerMessageType {
    // 成功
    public static final int TYPE_SUCCESS = 0;
    // 错误
    public static final int TYPE_ERROR = -1;

}
