/*
 * Endpoint paths for the app's server, joined to HOST by getURL through plain string
 * concatenation, so each path is used exactly as written.
 */
package icl.com.yrqz.net;

public class SysConfig {
    public static final String HOST = "https://www.app-host.example/app/";
    public static final String getKey = "session/key";
    public static final String passwordLength = "account/password-length";
    public static final String captcha = "captcha";
    public static final String findPwd = "account/find-password";
    public static final String mobileFindPwd = "account/find-password-send-texting";
    public static final String noticeIndex = "notice/index";
    public static final String accountFAQ = "wap/faq";
    public static final String accountdisclaimer = "/wap/disclaimer";
    /**
     * Ends in "recommend=", so a recommendation value goes directly after it.
     */
    public static final String wapRegisterUrl = "/wap/register?recommend=";

    public static String getURL(String path) {
        return HOST + path;
    }
}
