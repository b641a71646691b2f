/*
 * Exercises the loan screens against the backend: the recommended categories on tab 3, LoanList
 * with its category strip, paged loading and pull-to-refresh, and LoanDetail's apply button
 * feeding MyApplications. Constant.id carries the chosen category between screens, and LoanList
 * reads it when started without an intent. Pulls are simulated by raw touch events on the refresh
 * layout. Each pull is followed by settle so the page request and its callbacks finish.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;

/** Recommend → LoanList (paging, refresh, category switch) and LoanDetail apply → my applications. */
public class LoanTest extends AppTestBase {

    /**
     * Rows sit inside the RecyclerView's first child, the same nesting that rows() counts.
     */
    private static View row(View r, int i) {
        return ((ViewGroup) ((ViewGroup) r).getChildAt(0)).getChildAt(i);
    }

    /**
     * The category strip has the same nesting, and its first row holds one view per category.
     */
    private static View category(LoanList l, int i) {
        return ((ViewGroup) row(l.findViewById(R.id.rc_category), 0)).getChildAt(i);
    }

    private static boolean chosen(LoanList l, int i) {
        return category(l, i).findViewById(R.id.tv_line).getVisibility() == View.VISIBLE;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger drag over the view: dy > 0 pulls down, dy < 0 pulls up. */
    private static void pull(View v, int dy) throws InterruptedException {
        // Down, move and up share one x and are 50 ms apart, so the layout sees a single drag of
        // dy pixels.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    @Test
    public void recommendedCategoryOpensItsProducts() throws Exception {
        Constant.currentTab = 3;
        MainActivity m = start(MainActivity.class);
        settle();
        ListView cats = m.findViewById(R.id.lv_data);
        assertEquals(3, cats.getCount());
        cats.getChildAt(1).performClick();
        // Tapping the second category stores id 2 before LoanList is started.
        assertEquals(Long.valueOf(2), Constant.id);
        Intent i = next(m);
        assertEquals(LoanList.class.getName(), i.getComponent().getClassName());
        LoanList l = start(LoanList.class, i);
        settle();
        RecyclerView list = l.findViewById(R.id.lv_data);
        assertTrue(chosen(l, 1));
        assertFalse(chosen(l, 0));
        assertEquals(2, rows(list));
        assertEquals("卡卡贷", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void pagesLoadMoreToTheEndRefreshAndSwitchCategory() throws Exception {
        Constant.id = 1L;
        LoanList l = start(LoanList.class);
        settle();
        RecyclerView list = l.findViewById(R.id.lv_data);
        View refresh = l.findViewById(R.id.refreshLayout);
        // Category 1 has 11 products, so the first page shows 10 and the second page only one.
        assertEquals(10, rows(list));
        // Scrolling by 1 << 20 pixels passes any content height and leaves the list at its end,
        // where a pull up loads more.
        list.scrollTo(0, 1 << 20);
        offline(() -> pull(refresh, -200)); // that page is asked again by the next load more
        assertEquals(10, rows(list));
        list.scrollTo(0, 1 << 20);
        pull(refresh, -200);
        assertEquals(11, rows(list));
        assertEquals("应急贷", text(row(list, 10), R.id.tv_title));
        list.scrollTo(0, 1 << 20);
        // With all 11 shown, a further pull up adds no rows.
        pull(refresh, -200);
        assertEquals(11, rows(list));
        list.scrollTo(0, 0);
        // Pulling down at the top refreshes back to the first page of 10.
        pull(refresh, 200);
        assertEquals(10, rows(list));
        category(l, 2).performClick();
        settle();
        assertEquals(Long.valueOf(3), Constant.id);
        assertTrue(chosen(l, 2));
        assertEquals(1, rows(list));
        assertEquals("安居分期", text(row(list, 0), R.id.tv_title));
    }

    /**
     * An explicit intent by package and class name, carrying the product id the screen loads.
     */
    private static LoanDetail detail(long id) throws InterruptedException {
        LoanDetail d = start(LoanDetail.class, new Intent().setClassName("icl.com.yrqz", LoanDetail.class.getName())
                .putExtra("productId", id));
        settle();
        return d;
    }

    @Test
    public void applyJumpsOrDownloadsAndIsListedInMyApplications() throws Exception {
        login();
        MyApplications a = start(MyApplications.class);
        settle();
        // Before any application is made, the no-data view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
        LoanDetail d = detail(101);
        assertEquals("￥5000", text(d.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals("500-5000元", text(d.getWindow().getDecorView(), R.id.tv_amounts));
        assertEquals("18-55周岁，有稳定收入", text(d.getWindow().getDecorView(), R.id.tv_condition));
        // Product 101 opens inside the app: WebPathHelper's static title and path receive the
        // product name and its web address.
        click(d, R.id.btn_next);
        settle();
        assertEquals(WebPathHelper.class.getName(), nextName(d));
        assertEquals("闪电借", WebPathHelper.title);
        assertEquals("https://www.loanapp.example/wap/product?id=101", WebPathHelper.path);
        d = detail(102);
        // Product 102 instead hands its APK address to an ACTION_VIEW intent.
        click(d, R.id.btn_next);
        settle();
        Intent i = next(d);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.loanapp.example/upload/apk/product-102.apk", i.getDataString());
        a = start(MyApplications.class);
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.ll_nodata).getVisibility());
        RecyclerView list = a.findViewById(R.id.lv_data);
        // Both applications are listed, with the later one, product 102, first.
        assertEquals(2, rows(list));
        assertEquals("急用钱", text(row(list, 0), R.id.tv_title));
        assertEquals("闪电借", text(row(list, 1), R.id.tv_title));
    }
}
