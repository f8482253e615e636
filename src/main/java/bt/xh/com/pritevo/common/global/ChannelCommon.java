/*
 * Fixes which distribution channel string the build uses.
 */
package bt.xh.com.pritevo.common.global;

/*
    渠道
 */
public class ChannelCommon  {

    private static String de = "de";
    private static String tencent  = "tencent";
    private static String ali = "ali";
    private static String baidu = "baidu";
    private static String xiaomi = "xiaomi";
    private static String meizu = "meizu";
    private static String zj = "zj";
    private static String y360 = "y360";
    private static String huawei = "huawei";

    /**
     * Only de is wired in; choosing another channel means pointing this at a different private
     * value above.
     */
    public static final String channel = de;
}
