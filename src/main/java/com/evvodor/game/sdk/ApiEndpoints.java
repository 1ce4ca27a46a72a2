/*
 * Holds the server addresses and request constants the SDK uses. Two host strings are read once
 * from system properties when the class loads, and every path constant begins with a slash and
 * holds no host. getBaseUrl picks one of the two hosts on each call, using the debug flag of the
 * current settings, so flipping debug mode later changes where every later URL points. ParamKeys
 * names the keys shared by intent bundles and query strings; RechargeActivity, for instance, reads
 * its payment Bundle under PAY_INFO and reuses SERVER_ID, ROLE_ID, PRODUCT, EXTRA_INFO and AMOUNT
 * both as bundle keys and as URL parameter names.
 */
package com.evvodor.game.sdk;

/**
 * 记录了SDK需要使用的一些URL地址，包括SDK服务和支付网页地址
 */
public class ApiEndpoints {

    /**
     * 正式环境host; the system property sdk.prod.host replaces it
     */
    public static final String PROD_HOST = System.getProperty("sdk.prod.host", "https://api.sdk-prod.example");
    /**
     * 开发环境host; the system property sdk.dev.host replaces it
     */
    public static final String DEV_HOST = System.getProperty("sdk.dev.host", "http://dev.sdk-test.example");

    /**
     * Builds no URL itself: callers append a version segment and a path to the returned host.
     * Because the hosts carry no trailing slash and the paths start with one, the concatenation
     * yields exactly one separator.
     */
    public static String getBaseUrl() {
        // The settings are fetched on every call rather than cached, so GameSDK must already hold
        // a settings object here, and a later setDebug call takes effect on the next URL built.
        if (GameSDK.getSettings().isDebug()) {
            // Debug mode sends all requests to the development host, which defaults to plain http
            // unless the sdk.dev.host property overrides it.
            return DEV_HOST;
        } else {
            // Any non-debug configuration, including the default where isDebug is false, resolves
            // to the production host or its sdk.prod.host override.
            return PROD_HOST;
        }
    }

    //region SDK请求服务接口 =================================================

    /**
     * 快速注册
     */
    public static final String QUICK_REG_LOGIN_PATH = "/v5/quick/reg_login.do";

    /**
     * GUMP账号注册
     */
    public static final String GUMP_REG_PATH = "/v5/gump/reg.do";

    /**
     * GUMP账号登录
     */
    public static final String GUMP_LOGIN_PATH = "/v5/gump/login.do";

    /**
     * SessionKey验证
     */
    public static final String SESSION_KEY_CHECK_PATH = "/v5/check/session_key.do";

    /**
     * FB登录接口
     */
    public static final String FACEBOOK_LOGIN_PATH = "/facebook/loginsdk.do";

    /**
     * VK登录接口
     */
    public static final String VK_LOGIN_PATH = "/v5/vk/login.do";

    /**
     * FB参数接口
     */
    public static final String FACEBOOK_PARAM_PATH = "/v1/facebookparam.do";

    /**
     * 支付接口
     */
    public static final String PAY_PATH = "/p/pay.do";

    /**
     * SDK接口初始化
     */
    public static final String SDK_INIT_PATH = "/v2/init/sdk.do";

    /**
     * HTML支付地址
     */
    public static final String WIDE_INDEX_PATH = "/v1/aclcsdk/wide/index.do";

    /**
     * MyCard计费信息查询接口
     */
    public static final String MYCARD_BILLING_INFO_PATH = "/v1/pay/mycard_billing_info.do";

    /**
     * GUMP账号修改密码接口
     */
    public static final String MOD_PASSWD_PATH = "/v5/user/mod_passwd.do";

    /**
     * GUMP账号重设密码接口
     */
    public static final String RESET_PASSWD_PATH = "/v5/user/reset_passwd.do";

    /**
     * FB初始化数据接口
     */
    public static final String FACEBOOK_INIT_LOGIN_PATH = "/v5/facebook/init_login.do";

    /**
     * FB校验接口
     */
    public static final String FACEBOOK_CHECK_LOGIN_PATH = "/v5/facebook/checklogin.do";

    /**
     * 内容显示开关参数获取
     */
    public static final String CONTENT_DISPLAY_SWITCH_PATH = "/content_display_switch.do";

    /**
     * Google Play支付查询接口
     */
    public static final String GP_PAY_PATH = "/v1/pay/gp.do";


    /**
     * Google初始化数据接口
     */
    public static final String GOOGLE_INIT_LOGIN_PATH = "/v5/google/init_login.do";

    /**
     * Google客户端数据校验
     */
    public static final String GOOGLE_CLIENT_LOGIN_PATH = "/v5/google/client_login.do";

    /**
     * WECHAT服务端数据获取AccessToken
     */
    public static final String WECHAT_ACCESS_TOKEN_PATH = "/wechat/update/accesstoken.do";

    /**
     * WECHAT校验接口
     */
    public static final String WECHAT_LOGIN_PATH = "/v5/check/wechat_login.do";

    /**
     * LINE初始化数据接口
     */
    public static final String LINE_INIT_LOGIN_PATH = "/v5/line/init_login.do";

    /**
     * LINE校验数据接口
     */
    public static final String LINE_LOGIN_PATH = "/v5/check/line_login.do";

    /**
     * SDK订单生成接口
     */
    public static final String ORDER_GENERATE_PATH = "/v1/order/generate.do";

    /**
     * Google初始化接口
     */
    public static final String INIT_GOOGLE_PATH = "/v1/init_google.do";
    /**
     * 支付基础数据接口
     */
    public static final String PAY_BASE_DATA_PATH = "/v2/pay/baseData.do";

    /**
     * 应用兑换接口
     */
    public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";

    //endregion

    public static final class ParamKeys {
        /**
         * Google key
         */
        public static String GP_KEY = "gp_key";

        /**
         * Google商品ID
         */
        public static String GP_SKU_ID = "gp_skuId";

        /**
         * 用户邮箱地址
         */
        public static String EMAIL = "email";
        /**
         * 密码
         */
        public static String PASSWORD = "passwd";
        /**
         * 一些参数、字段是否加密参数
         */
        public static String ENCRYPT = "encrypt";
        /**
         * 设备号id
         */
        public static String DEVICE_ID = "deviceId";
        /**
         * 旧密码
         */
        public static String OLD_PASSWORD = "oldPwd";
        /**
         * 新密码
         */
        public static String NEW_PASSWORD = "newPwd";
        /**
         * 包含用户态信息的字段
         */
        public static String AC_INFO = "acInfo";

        /**
         * 包含订单id的字段
         */
        public static final String ORDER_ID = "orderId";
        /**
         * 包含错误code的字段
         */
        public static String CODE = "code";
        /**
         * 包含错误信息的字段
         */
        public static String MESSAGE = "msg";

        /**
         * 包含应用ID的字段
         */
        public static final String APP_ID = "appId";
        /**
         * appKey参数
         */
        public static final String APP_KEY = "appKey";
        /**
         * 设备类型参数
         */
        public static final String FROM = "from";

        /**
         * 包含用户ID的字段
         */
        public static final String USER_ID = "userId";

        /**
         * mycard序列号
         */
        public static String SERIAL_NO = "serialNo";

        /**
         * mycard密码
         */
        public static String PIN_NO = "pinNo";

        /**
         * 包含渠道ID的字段
         */
        public static final String CHANNEL_ID = "channelId";
        /**
         * 包含子支付id的字段
         */
        public static String SUB_PAY_GATE_ID = "subPayGateId";

        /**
         * 包含订单id的字段
         */
        public static String OID = "oid";

        /**
         * 包含服务id的字段
         */
        public static String SERVICE_ID = "serviceId";
        /**
         * 包含用户Token的字段
         */
        public static final String SESSION_KEY = "sessionKey";
        /**
         * 传递计费信息的key
         */
        public static String PAY_INFO = "payInfo";

        /**
         * 包含支付方式的字段
         */
        public static String PAYMENT = "payment";
        /**
         * 支付金额参数
         */
        public static String AMOUNT = "amount";
        /**
         * 销售物品参数
         */
        public static String PRODUCT = "product";
        /**
         * 玩家游戏中的角色ID参数
         */
        public static String ROLE_ID = "roleId";
        /**
         * 游戏服务器编号参数
         */
        public static String SERVER_ID = "serverId";
        /**
         * 订单信息参数
         */
        public static String EXTRA_INFO = "extraInfo";

        /**
         * 请求的URL
         */
        public static String URL = "url";
        /**
         * 请求URL对应的参数
         */
        public static String URL_QUERY = "url_query";
        /**
         * 包名
         */
        public static String PACKAGE_NAME = "package_name";
        /**
         * 游戏版本参数
         */
        public static String GAME_VERSION = "game_ver";
        /**
         * 操作系统参数
         */
        public static String OS = "os";
    }

    /**
     * Result codes in the 100000 range, separate from Android's Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0) that RechargeActivity.startPayment switches on, so the two sets must not
     * be compared with each other.
     */
    public static final class ResultCode {
        /**
         * 成功
         */
        public static final int RESULT_OK = 100000;
        /**
         * 取消
         */
        public static final int RESULT_CANCELED = 100010;
        /**
         * 失败
         */
        public static final int RESULT_FAILED = 100011;
        /**
         * PENDING
         */
        public static final int RESULT_PENDING = 100012;
        /**
         * 网络出错
         */
        public static final int RESULT_NETWORK_ERROR = 100015;
        /**
         * 请求超时
         */
        public static final int RESULT_TIMEOUT = 100016;
    }

    /**
     * Holder for a single process-wide counter, reached statically without any instance.
     */
    public static final class PendingState {
        /**
         * Starts at zero as a static int; it is neither volatile nor atomic, so increments from
         * several threads need outside synchronization to stay exact.
         */
        public static int pendingCount;
    }
}
