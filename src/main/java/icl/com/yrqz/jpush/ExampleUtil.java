/*
 * Checks a push alias or tag: non-null, non-empty, allowed characters only.
 */
package icl.com.yrqz.jpush;

public class ExampleUtil {
    /** 别名/标签只能由字母、数字、下划线、汉字和 !@#$&*+=.| 组成 */
    public static boolean isValidTagAndAlias(String s) {
        return s != null && s.matches("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
    }
}
