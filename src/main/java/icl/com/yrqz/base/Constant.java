/*
 * Process-wide static state shared by screens: selected main tab, login flags and loan category
 * values, as plain fields without accessors.
 */
package icl.com.yrqz.base;

import android.content.Context;

public class Constant {
    public static Context nowContext;
    public static StringBuffer addres = new StringBuffer();
    public static int currentTab = 1;// 1首页 2通知 3推荐 4我的
    public static boolean isLogin;
    public static boolean isOut;
    public static boolean isClick;
    public static Long id = 0L;// 贷款分类id
    public static int categoryPosition;
    public static int categoryReloads;
}
