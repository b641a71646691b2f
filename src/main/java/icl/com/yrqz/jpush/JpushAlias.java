/*
 * Sets this device's JPush alias and records the outcome in shared preferences. setAlias checks
 * the alias and posts it to mHandler, whose handler calls JPushInterface.setAliasAndTags with no
 * tags. mAliasCallback then clears or writes the yrqzsettag preference, or re-posts the alias
 * after a delay on code 6002. Every step uses the static Constant.nowContext, so a screen must
 * have set it first.
 */
package icl.com.yrqz.jpush;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import icl.com.yrqz.base.Constant;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.Set;

public class JpushAlias {
    /**
     * Holds the last value passed to setAlias, including null.
     */
    static String myalias;
    private static final int MSG_SET_ALIAS = 1001;
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // An empty alias clears the whole yrqzsettag store instead of writing an
                    // entry.
                    if ("".equals(alias)) {
                        Utils.clearSP(Constant.nowContext, "yrqzsettag");
                    } else {
                        // The key is tag plus the stored customerId. For example, customerId 42
                        // gives key tag42 with value success, and a missing id gives the bare key
                        // tag.
                        Utils.saveSP(Constant.nowContext, "yrqzsettag", "tag" + Utils.getStringSP(Constant.nowContext, "yrqz", "customerId", ""), "success");
                    }
                    break;
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    Utils.saveSP(Constant.nowContext, "yrqzsettag", "tag" + Utils.getStringSP(Constant.nowContext, "yrqz", "customerId", ""), "error");
                    break;
            }
        }
    };

    public static void setAlias(String alias) {
        JpushAlias.myalias = alias;
        if (alias == null) {
            ShowToast.showTips("别名为空", Constant.nowContext);
            return;
        }
        if (alias == null) {
            ShowToast.showTips("别名为空", Constant.nowContext);
            return;
        }
        // An empty alias skips the format check and is still sent, which leads to the empty-alias
        // branch of the callback.
        if (!alias.isEmpty() && !ExampleUtil.isValidTagAndAlias(alias)) {
            ShowToast.showTips("别名格式错误", Constant.nowContext);
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Created during class initialization with no explicit Looper, so it binds to the looper of
     * the thread that first touches JpushAlias, and that thread must have one.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(Constant.nowContext, (String) msg.obj, null, mAliasCallback);
                    break;
                default:

            }
        }
    };
}
