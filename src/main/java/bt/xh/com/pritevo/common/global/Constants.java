/*
 * Shared keys and codes for login state, payment and registration, plus an app id chosen by
 * package name.
 */
package bt.xh.com.pritevo.common.global;

import bt.xh.com.pritevo.ApplicationData;
import bt.xh.com.pritevo.common.util.PrefsUtil;

public class Constants {

    /*登录key*/
    public static final String SP_IS_LOGIN_KEY = "isLogin";
    public static final int WECHAT_PAY = 4096;
    /*登录的sharedPrefs用户名字段*/
    public static final String SP_LOGIN_USER_NAME_KEY = "login_info_name";
    public static final String SP_LOGIN_INFO = "loginInfo";
    /**
     * Evaluated when the class first loads, so ApplicationData.appContext must already be set by
     * then; the first id is picked only when the package name equals bt.xh.com.btdownloadcloud.
     */
    public static final String APP_ID = PrefsUtil.getPackageName(ApplicationData.appContext).equals("bt.xh.com.btdownloadcloud") ? "WECHAT_APP_ID_PLACEHOLDER_1":"WECHAT_APP_ID_PLACEHOLDER_2"; //appid
    public static final int REGESTER_CODE =  4097;
    public static final String EMAIL_NAME = "email";
    public static final String DATE_SYS = "click_send_date";

    public static final String WARN_TEXT = "warn";
}
