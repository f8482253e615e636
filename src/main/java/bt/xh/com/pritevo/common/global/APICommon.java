/*
 * Builds the server endpoint URLs the app calls, all fixed when the class loads. Most entries are
 * ROOT plus a relative path, where ROOT joins SERVER_PATH and the web app folder; two
 * payment-related entries are full URLs and ignore ROOT.
 */
package bt.xh.com.pritevo.common.global;

public class APICommon {

    /**
     * Read once from the system property pritevo.server when the class initialises, falling back
     * to the built-in address, so setting the property after this class loads changes nothing. The
     * value must end with a slash because the paths below are appended without one.
     */
    public final static String SERVER_PATH = System.getProperty("pritevo.server", "https://203.0.113.1:8080/");
    public final static String WEB_APP_PATH = "app-0.0.1-SNAPSHOT/";
    /**
     * Every ROOT-based constant depends on this join, e.g. GET_KEY becomes SERVER_PATH +
     * "app-0.0.1-SNAPSHOT/" + "vip/getKey".
     */
    public final static String ROOT = SERVER_PATH + WEB_APP_PATH;
    public static final String GET_WEBSITE = ROOT + "get/website";
    public static final String GET_KEY = ROOT + "vip/getKey";
    public static final String IS_THROUGH = ROOT + "vip/isthrough";
    public static final String GET_TORRENT = ROOT + "saveFile/get";
    public static final String INVITE_TORRENT = ROOT + "saveFile/set";
    public static final String FINDPWD = ROOT + "userlogin/queryPwd";
    public static final String GET_CARD_MONEY = ROOT + "vip/getCardMoney";
    public static final String ERROR_MESSAGE = ROOT + "insert/errorMessage";
    public static final String ADD_FREE_COUNT = ROOT + "vip/addfreecount";
    public static final String REPORT = ROOT + "report/addReport";
    public static final String GET_NEW_SEARCH = ROOT + "get/getnewsearch";
    public static final String GET_SYS_DATA = ROOT + "syscof/getsysdata";
    public static final String UPDATE_VERSION = ROOT + "version/update";
    public static final String INSERT_VERSION = ROOT + "version/insert";
    public static final String VERSION_INFORM = ROOT + "version/select";
    public static final String DONATE = ROOT + "get/donate";
    public static final String BUG_UPDATE_INFO = ROOT+"bugupdate/getupdate";
    public static final String REGISTER = ROOT+"userlogin/register";
    public static final String LOGIN = ROOT+"userlogin/login";
    public static final String WECHAT_PAY = ROOT+"wechat/apppay";
    public static final String NOTIFY_URL = ROOT+"vip/payfeedback";
    /**
     * Unlike the entries around it, this and the next constant are complete URLs that do not
     * change with SERVER_PATH.
     */
    public static final String RETURN_URL = "https://www.baidu.com";
    public static final String REQUEST_PAY_PAYSAPI = "https://pay.bbbapi.com/?format=json";
    public static final String IS_LOGIN = ROOT+"userlogin/isLogin";
    public static final String REGARD = ROOT+"need/regard";
    public static final String WECHAT_PAY_NOTIFY = ROOT+"wechat/notify";
    public static final String GET_ALI_PAY = ROOT+"pay/getAliPay";
    public static final String GET_VIP_INFO = ROOT+"vip/getvipinfo";
    public static final String FEEDBACK = ROOT+"help/feedback";
    public static final String UPLOAD_HUAWEI_LOG = ROOT+"log/huawei";
    public static final String GET_INVITE_DATA = ROOT+"invite/getinvite";
    public static final String GET_INVITER = ROOT+"inviteuser/getinvite";
    public static final String SET_INVITER = ROOT+"inviteuser/setinviter";
    public static final String STATEMENT = ROOT+"need/statement";
}
