/*
 * UI tests for the query screens: the tiles of QueryActivity and its credit report request dialog,
 * the three attribution modes of QueryQcellcore, and the blacklist lookup of QueryCourtBreakfaith.
 * Dialog fields are set directly and submit is pressed after each change, so the toasts show the
 * dialog's checks in order. ask types into whichever input the current screen reads, then presses
 * its next button.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;

/** Query tools (tiles, credit-report request), attribution query, court blacklist. */
public class QueryTest extends AppTestBase {

    private static QueryActivity tools() throws InterruptedException {
        login();
        QueryActivity q = start(QueryActivity.class);
        settle();
        return q;
    }

    /**
     * Sets the EditText directly on the dialog, without going through the type helper, which takes
     * an activity.
     */
    private static void set(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    /** Taps the request dialog's submit and checks the message it gives. */
    private static void sure(Dialog d, String msg) throws InterruptedException {
        d.findViewById(R.id.btn_sure).performClick();
        settle();
        assertEquals(msg, toast());
    }

    /** Taps a picker field of the dialog and picks the item labelled so. */
    private static void pick(Dialog d, int id, String label) throws InterruptedException {
        d.findViewById(id).performClick();
        settle();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the label's index among the items of the latest alert dialog and clicks that item.
        // The label must be one of the items, and the field must then show it.
        shadowOf(a).clickOnItem(Arrays.asList(shadowOf(a).getItems()).indexOf(label));
        assertEquals(label, ((TextView) d.findViewById(id)).getText().toString());
    }

    @Test
    public void tilesOpenTheirQueries() throws Exception {
        QueryActivity q = tools();
        int[] tiles = {R.id.ll_socialsecurity, R.id.ll_providentfund, R.id.ll_bank_credit, R.id.ll_qcellcore, R.id.ll_dishonest};
        // Parallel to tiles. The first four open QueryQcellcore with type ip_addredd, telphone,
        // id_card and no type; the fifth opens QueryCourtBreakfaith with no type. The check k < 4
        // picks the class.
        String[] types = {"ip_addredd", "telphone", "id_card", null, null};
        for (int k = 0; k < tiles.length; k++) {
            click(q, tiles[k]);
            Intent i = next(q);
            assertEquals((k < 4 ? QueryQcellcore.class : QueryCourtBreakfaith.class).getName(), i.getComponent().getClassName());
            assertEquals(types[k], i.getStringExtra("type"));
        }
    }

    @Test
    public void creditReportRequestChecksEachFieldThenIsSent() throws Exception {
        QueryActivity q = tools();
        click(q, R.id.ll_credit_report);
        Dialog d = ShadowDialog.getLatestDialog();
        // Name and mobile come prefilled. They are cleared so that the later checks for those
        // fields can be reached, starting with the service content.
        assertEquals("张三", ((TextView) d.findViewById(R.id.et_name)).getText().toString());
        assertEquals(MOBILE, ((TextView) d.findViewById(R.id.et_mobile)).getText().toString());
        set(d, R.id.et_name, "");
        set(d, R.id.et_mobile, "");
        sure(d, "请输入您的需要的信用评分报告内容");
        set(d, R.id.et_service, "个人信用评分报告");
        sure(d, "请选择服务类型");
        pick(d, R.id.tv_type, "接受有偿");
        sure(d, "请输入您的姓名");
        set(d, R.id.et_name, "Tom");
        // A Latin name is refused as incorrect, while 张三 passes.
        sure(d, "请输入正确的姓名");
        set(d, R.id.et_name, "张三");
        sure(d, "请输入联系电话");
        set(d, R.id.et_mobile, MOBILE);
        sure(d, "请输入公司全称");
        set(d, R.id.et_corName, "某某科技有限公司");
        sure(d, "请选择所在城市");
        // City and area refuse to open until their parent is chosen, each with its own toast.
        d.findViewById(R.id.tv_city).performClick();
        assertEquals("请先选择省", toast());
        d.findViewById(R.id.tv_area).performClick();
        assertEquals("请先选择市", toast());
        pick(d, R.id.tv_province, "浙江省");
        pick(d, R.id.tv_city, "杭州市");
        pick(d, R.id.tv_area, "西湖区");
        sure(d, "提交成功，客服将尽快与您联系");
        // A successful submit must close the dialog.
        assertFalse(d.isShowing());
    }

    private static void ask(Activity a, String text) throws InterruptedException {
        // QueryQcellcore reads its input from et_addressDetail, and QueryCourtBreakfaith from
        // et_idnumber.
        type(a, a instanceof QueryQcellcore ? R.id.et_addressDetail : R.id.et_idnumber, text);
        click(a, R.id.btn_next);
        settle();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void attributionOfIpMobileAndIdCard() throws Exception {
        login();
        QueryQcellcore a = start(QueryQcellcore.class);
        ask(a, "");
        assertEquals("请输入IP地址", toast());
        ask(a, "58.60.1.2");
        assertEquals("您查询的IP地址所在地为：广东省深圳市 电信", shown(a, R.id.tv_address));
        ask(a, "8.8.8.8");
        assertEquals("未查询到归属地", toast());
        ask(a, "300.1.1.1");
        assertEquals("IP地址格式不正确", toast());
        // Switches to mobile mode. A 10-digit number is refused, and MOBILE resolves to 北京市 中国移动.
        click(a, R.id.tv_mobile);
        ask(a, "1380013800");
        assertEquals("手机号码格式不正确", toast());
        ask(a, MOBILE);
        assertEquals("您查询的手机号所在地为：北京市 中国移动", shown(a, R.id.tv_address));
        click(a, R.id.tv_idcard);
        // In ID card mode, the two numbers differ only in their last character, and only the one
        // ending in 4566 is accepted.
        ask(a, "110105198511204567");
        assertEquals("请输入正确的身份证号码", toast());
        ask(a, "110105198511204566");
        assertEquals("您查询的身份证号码所在地为：北京市朝阳区", shown(a, R.id.tv_address));
    }

    @Test
    public void courtBlacklistHitNotHitAndRefusals() throws Exception {
        // Started without logging in. The name is checked first and then the ID input.
        QueryCourtBreakfaith c = start(QueryCourtBreakfaith.class);
        click(c, R.id.btn_next);
        assertEquals("请输入被执行人姓名/名称", toast());
        type(c, R.id.et_name, "李四");
        click(c, R.id.btn_next);
        assertEquals("请输入身份证号/组织机构代码", toast());
        ask(c, "110105198511204566");
        assertEquals("命中", shown(c, R.id.tv_result));
        type(c, R.id.et_name, "王五");
        ask(c, "110105198511204566");
        assertEquals("未命中", shown(c, R.id.tv_result));
        // A name of a single character is refused before any lookup result is shown.
        type(c, R.id.et_name, "李");
        ask(c, "110105198511204566");
        assertEquals("姓名或名称需要两个以上汉字", toast());
    }
}
