package icl.com.yrqz.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IdCardUtils {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    /** 15位或18位身份证号（18位校验最后一位） */
    public static boolean checkCardId(String id) {
        if (id == null) return false;
        id = id.trim().toUpperCase();
        if (id.matches("\\d{15}")) return birthday("19" + id.substring(6, 12)) != null;
        if (!id.matches("\\d{17}[0-9X]") || birthday(id.substring(6, 14)) == null) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHT[i];
        return CHECK.charAt(sum % 11) == id.charAt(17);
    }

    public static boolean isChineseWord(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5·]+");
    }

    /** 由18位身份证号的出生日期算年龄 */
    public static int parseAge(String id) throws Exception {
        Date birth = birthday(id.substring(6, 14));
        if (birth == null) throw new Exception("出生日期错误");
        Calendar now = Calendar.getInstance(), b = Calendar.getInstance();
        b.setTime(birth);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) age--;
        if (age < 0) throw new Exception("出生日期错误");
        return age;
    }

    private static Date birthday(String yyyyMMdd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            Date d = f.parse(yyyyMMdd);
            return d.after(new Date()) ? null : d;
        } catch (Exception e) {
            return null;
        }
    }
}
