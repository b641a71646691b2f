package icl.com.yrqz.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
    public static void showTips(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
