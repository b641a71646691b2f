/*
 * Hosts the four tab pages as fragments in one container, creating each on first use and hiding
 * the others instead of replacing them. Constant.currentTab picks the page: onResume applies it
 * and onClick updates it, so RegisterActitity setting it to 4 opens the 我的 page. onResume also
 * sets the push alias for the stored customer while the login flag is on and the stored tag result
 * is not "success".
 */
package icl.com.yrqz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.fragment.FragmentHome;
import icl.com.yrqz.fragment.FragmentLoan;
import icl.com.yrqz.fragment.FragmentMsg;
import icl.com.yrqz.fragment.FragmentMy;
import icl.com.yrqz.jpush.JpushAlias;
import icl.com.yrqz.utils.Utils;

/** 主页：首页 / 通知 / 推荐 / 我的，由 Constant.currentTab 选择 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final int[] tabIds = {R.id.tv_tab_home, R.id.tv_tab_msg, R.id.tv_tab_loan, R.id.tv_tab_my};
    /**
     * Indexed 0 to 3 like tabIds; an entry is null until that tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[4];
    /**
     * Tab number (1 to 4) last shown; 0 after creation or recreation, so the first showTab always
     * runs a transaction.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        for (int id : tabIds) findViewById(id).setOnClickListener(this);
        // 重建时取回系统已恢复的页面，不再重复添加
        if (savedInstanceState != null)
            for (int i = 0; i < 4; i++) fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String customerId = Utils.getStringSP(this, "yrqz", "customerId", "");
        // The alias is set again on each resume while the value stored under "tag" + customerId is
        // not "success"; the whole yrqzsettag file is cleared first.
        if (Constant.isLogin && !TextUtils.isEmpty(customerId) && !"success".equals(Utils.getSP(this, "yrqzsettag", "tag" + customerId, ""))) {
            Utils.clearSP(this, "yrqzsettag");
            JpushAlias.setAlias(customerId);
        }
        showTab(Constant.currentTab);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 4; i++) {
            if (tabIds[i] == v.getId()) {
                // The 我的 tab (index 3) needs login; without it LoginActivity opens and the current
                // tab stays.
                if (i == 3 && !Constant.isLogin) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                Constant.currentTab = i + 1;
                showTab(i + 1);
            }
        }
    }

    private void showTab(int tab) {
        // Out-of-range numbers fall back to the first page: showTab(0) or showTab(5) shows index
        // 0, though current keeps the raw number.
        int i = tab < 1 || tab > 4 ? 0 : tab - 1;
        // Re-selecting the shown tab does nothing, unless its fragment is still null.
        if (current == tab && fragments[i] != null) return;
        current = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every existing fragment is hidden first, the target included, which is then shown again
        // or added.
        for (Fragment f : fragments) if (f != null) ft.hide(f);
        if (fragments[i] == null) {
            fragments[i] = i == 0 ? new FragmentHome() : i == 1 ? new FragmentMsg() : i == 2 ? new FragmentLoan() : new FragmentMy();
            // The tag "tab" + i is the one onCreate looks up after recreation.
            ft.add(R.id.fl_content, fragments[i], "tab" + i);
        } else {
            ft.show(fragments[i]);
        }
        ft.commit();
        for (int k = 0; k < 4; k++) ((TextView) findViewById(tabIds[k])).setTextColor(ContextCompat.getColor(this, k == i ? R.color.main_color : R.color.text_san));
    }
}
