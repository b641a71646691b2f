/*
 * UI tests for personal info. MyPersonInfo is started, its operation button leads to
 * MyPersonInfoEdit, and the editor is filled one field at a time, saving after each step so that
 * each refusal toast appears in the order the editor checks. The area fields are chosen through
 * three list screens, each built from the intent started by the one before, and the saved profile
 * is read back in a new MyPersonInfo. The avatar test answers the permission request, the popup
 * button and the photo picker with made-up results, then fetches the uploaded image over HTTP to
 * check its size.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;

import javax.imageio.ImageIO;

import cn.finalteam.galleryfinal.PhotoPickActivity;
import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.AreaBean;
import icl.com.yrqz.entity.LoginBean;
import icl.com.yrqz.utils.Utils;
import okhttp3.Request;
import okhttp3.Response;

/** Personal info viewed, edited (rules, pickers, area lists) and saved; avatar picked and uploaded. */
public class PersonInfoTest extends AppTestBase {
    /**
     * The Robolectric application, used for shadows, system services and the cache directory.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Save, expecting this message. */
    static void save(Activity e, String message) {
        // The toast is asserted straight after the click, without waiting, so this fits refusals
        // raised by the click itself. A successful save uses waitToast instead.
        click(e, R.id.btn_next);
        assertEquals(message, toast());
    }

    static void pick(Activity e, int row, int item) {
        click(e, row);
        // item is a zero-based position in the latest alert dialog. For example, 2 in the
        // education list gives 本科.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static ActivityController<MyPersonInfoEdit> edit() throws InterruptedException {
        MyPersonInfo v = start(MyPersonInfo.class);
        settle();
        click(v, R.id.base_operation);
        // Built through Robolectric rather than start so the controller is kept. The test later
        // needs it to pause and resume the editor.
        ActivityController<MyPersonInfoEdit> c = Robolectric.buildActivity(MyPersonInfoEdit.class, next(v)).setup();
        settle();
        return c;
    }

    @Test
    public void emptyProfileEditedStepByStepAndSaved() throws Exception {
        login("13912345678", "test1234");
        waitFor(() -> Constant.isLogin);
        ActivityController<MyPersonInfoEdit> c = edit();
        MyPersonInfoEdit e = c.get();
        save(e, "请输入真实姓名");
        type(e, R.id.et_name, "李四");
        save(e, "请输入您的年龄");
        // The age field is filled from the ID number. Born on 1988-05-12, the expected age is the
        // whole years from then until today, so the assertion does not go stale.
        type(e, R.id.et_idnumber, "110105198805120034");
        assertEquals("" + Period.between(LocalDate.of(1988, 5, 12), LocalDate.now()).getYears(), text(e, R.id.et_age));
        save(e, "请输入您的职位");
        type(e, R.id.et_position, "会计");
        save(e, "请选择学历");
        pick(e, R.id.ll_educations, 2);
        assertEquals("本科", text(e, R.id.tv_educations));
        save(e, "请选择现居地址");

        click(e, R.id.ll_province_x);
        Activity list = e;
        // Province, city and district are chosen in turn. Each step builds the class named by the
        // intent the previous screen started.
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            Intent i = next(list);
            list = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                    .setup().get();
            settle();
            ListView lv = list.findViewById(R.id.lv_grid);
            for (int k = 0; k < lv.getCount(); k++)
                if (((AreaBean) lv.getItemAtPosition(k)).getAreaName().equals(name)) lv.performItemClick(null, k, k);
            assertTrue(list.isFinishing());
        }
        // The joined area name is asserted only after the editor has been paused and resumed.
        c.pause().resume();
        assertEquals("浙江省杭州市西湖区", text(e, R.id.tv_province_x));
        save(e, "请输入您的现居详细地址");
        type(e, R.id.et_addressDetail, "文三路1号");
        save(e, "请选择收入");
        pick(e, R.id.ll_incomes, 3);

        // After choosing to have a credit card, the saves demand bank, card number, issue date,
        // validity and limit in that order.
        click(e, R.id.tv_has);
        save(e, "请选择发卡行");
        pick(e, R.id.ll_bank, 1);
        assertEquals("中国建设银行", text(e, R.id.tv_bank));
        save(e, "请输入卡号");
        type(e, R.id.et_banknumber, "6217000010001234");
        save(e, "请选择发卡日期");
        click(e, R.id.ll_date);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May and the field shows 2021-05-20.
        d.updateDate(2021, 4, 20);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2021-05-20", text(e, R.id.tv_date));
        save(e, "请输入有效期（年）");
        type(e, R.id.et_validdate, "5");
        save(e, "请输入额度（元）");
        type(e, R.id.et_limit, "30000");
        click(e, R.id.btn_next);
        // The success toast is waited for rather than read at once, and the editor must then be
        // finishing.
        waitToast("保存成功");
        assertTrue(e.isFinishing());

        MyPersonInfo v = start(MyPersonInfo.class);
        settle();
        String[] shown = {text(v, R.id.tv_name), text(v, R.id.tv_educations), text(v, R.id.tv_province_x),
                text(v, R.id.tv_incomes), text(v, R.id.tv_creditcard), text(v, R.id.tv_bank), text(v, R.id.tv_date),
                text(v, R.id.tv_limit)};
        // The income shown is item 3 picked earlier, 5001~8000元. The validity and card number are
        // not among the fields read back.
        assertEquals("[李四, 本科, 浙江省杭州市西湖区, 5001~8000元, 有信用卡, 中国建设银行, 2021-05-20, 30000]",
                java.util.Arrays.toString(shown));
    }

    /** Taps the avatar, then the popup's button, and answers the picker / camera with this result. */
    static void avatar(MyPersonInfoEdit e, int button, Intent result) throws InterruptedException {
        // The button chosen in the popup selects the source: btn_one is answered with a file Uri
        // and btn_two with a bitmap in the data extra. The result goes to the activity that
        // PhotoPickActivity started for result.
        click(e, R.id.iv_head);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        PhotoPickActivity p = Robolectric.buildActivity(PhotoPickActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        settle();
    }

    /** The avatar the server holds now, as an image. */
    static BufferedImage uploaded() throws Exception {
        MainActivity m = start(MainActivity.class);
        settle();
        // The avatar path comes from the login bean stored under userinfo/login and is fetched
        // from the test host with OkGo's OkHttp client. The first byte must be 0xFF, the first
        // byte of a JPEG file. The try block closes the response.
        String path = ((LoginBean) Utils.getBeanFromSp(m, "userinfo", "login")).getAvatar();
        try (Response r = OkGo.client.newCall(new Request.Builder().url("https://www.app-host.example" + path).build()).execute()) {
            byte[] b = r.body().bytes();
            assertEquals((byte) 0xFF, b[0]);
            return ImageIO.read(new ByteArrayInputStream(b));
        }
    }

    @Test
    public void avatarFromGalleryAndCameraUploadedCompressed() throws Exception {
        login();
        Constant.currentTab = 4;
        MyPersonInfoEdit e = edit().get();
        click(e, R.id.iv_head);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Answers the first permission request as if both storage and camera were denied, using
        // the extra keys the platform's permission result intent carries.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        // After a denial, a dialog must explain that photos and SD card writes are needed, before
        // the permissions are granted for the real attempts.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("拍照，写入SD卡"));
        shadowOf(app()).grantPermissions(perms);
        File photo = new File(app().getCacheDir(), "big.png");
        // A 2000x1500 PNG is the gallery pick. The uploaded image must be at most 800 px on both
        // sides, so it was scaled down.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", photo);
        avatar(e, R.id.btn_one, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(((ImageView) e.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
        BufferedImage img = uploaded();
        assertTrue(img.getWidth() <= 800 && img.getHeight() <= 800);

        // The camera result is a 300x200 bitmap, and its upload keeps the width of 300, so an
        // image already under the limit is not enlarged.
        avatar(e, R.id.btn_two, new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(300, uploaded().getWidth());
        ImageView head = start(MainActivity.class).findViewById(R.id.iv_head);
        // A newly started main screen must show the avatar as a bitmap, which happens only after
        // some delay.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
    }
}
