package com.nornezo.wasuvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.components.RecommendVerticalView;
import com.nornezo.wasuvideoplayer.config.ViewConfig;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.services.DownloadAppService;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Home feed, category grid and a category's asset lists, run as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** each test is a fresh start of the app: its singletons bound to this test's application */
    @Before
    public void freshProcess() throws Exception {
        for (String[] f : new String[][]{{"com.nornezo.wasuvideoplayer.panel.PanelManage", "panelmgr"},
                {"com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils", "mInstance"},
                {"com.nornezo.wasuvideoplayer.utils.DataBaseHelper", "mDb"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        ViewConfig.isShowHomeHistory = true;
        AssertListActivity.isShowErrorToast = false;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** idles the main looper until cond holds (about 10 s at most) */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** the visible texts under v, in order */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** the first view of type c under v */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** a tap on the text: the nearest clickable view that holds it */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** a tap on the grid's item with that text */
    static void tapGridItem(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(text)) {
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(grid));
    }

    static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        opened.add(ctl);
        return ctl.get();
    }

    AssertListActivity openList(CategoryDO category) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AssertListActivity.class);
        i.putExtra("CATEGORY", category);
        return open(AssertListActivity.class, i);
    }

    /** the grid of the page the list screen shows, once its first page is in */
    static GridView shownGrid(AssertListActivity a) throws Exception {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        waitFor(() -> {
            GridView g = gridOf(pager);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        return gridOf(pager);
    }

    private static GridView gridOf(ViewPager pager) {
        if (pager == null || pager.getAdapter() == null) return null;
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : (GridView) page.findViewById(R.id.grid_series);
    }

    /** the titles the grid holds, laid out on a tall screen so that every item is drawn */
    static List<String> titles(GridView grid) {
        layout(grid, 720, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((AssetItem) grid.getAdapter().getItem(i)).title);
        assertEquals(out.size(), grid.getChildCount());
        return out;
    }

    static List<String> awaitTitles(GridView grid, int count) throws Exception {
        waitFor(() -> grid.getAdapter().getCount() == count);
        return titles(grid);
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** a tap on an option of the list's filter popup */
    static void chooseFilter(AssertListActivity a, int rowId, String option) throws Exception {
        View filter = a.findViewById(R.id.series_filter);
        waitFor(() -> {
            filter.performClick();
            return latestPopup() != null
                    && latestPopup().isShowing();
        });
        PopupWindow popup = latestPopup();
        tapText(popup.getContentView().findViewById(rowId), option);
        popup.dismiss();
    }

    // ---------------------------------------------------------------- home feed

    @Test
    public void homeFeedShowsTheServersRowsAndATapOpensThePlayerWithThatAsset() throws Exception {
        TabActivity tab = open(TabActivity.class, null);
        ListView list = (ListView) tab.findViewById(R.id.listview_recomm);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        layout(list, 720, 20000);
        List<String> shown = texts(list);
        // banner, live row, then one row per category, each with the category's most watched assets
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("电视剧", "江南往事", "城市之光", "综艺", "周末大聚会", "电影", "星河彼岸", "资讯")));
        assertNotNull(find(list, com.nornezo.wasuvideoplayer.components.RecommendLiveView.class));

        RecommendVerticalView series = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof RecommendVerticalView && texts(row).contains("电视剧")) series = (RecommendVerticalView) row;
        }
        assertNotNull(series);
        tapText(series, "城市之光");
        Intent player = nextStarted();
        assertEquals(WasuDetailPlayerActivity.class.getName(), player.getComponent().getClassName());
        AssetItem detail = (AssetItem) player.getSerializableExtra("DETAIL");
        assertEquals("城市之光", detail.title);
        assertTrue(detail.info, detail.info.endsWith("/Phone/vodinfo/id/1102"));
        assertEquals("电视剧", ((CategoryDO) player.getSerializableExtra("DATA")).name);

        series.findViewById(R.id.layout_more).performClick();
        Intent more = nextStarted();
        assertEquals(AssertListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("11", ((CategoryDO) more.getSerializableExtra("CATEGORY")).cid);
    }
}
