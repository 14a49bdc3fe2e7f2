/*
 * Drives the app's browsing screens under Robolectric against a stub server started once for the
 * class: the home feed and its banner, the continue-watching bar, the category grid, and
 * AssertListActivity's pages, filters, paging, guide overlay and category switch. Before each test
 * the static singletons are cleared and static flags reset, so nothing from a previous test's
 * application is reused. Activities opened through open() are torn down afterwards. The helpers
 * lay out adapter views at fixed sizes so their children exist, find views by type or text, tap
 * the nearest clickable ancestor, and poll with TestSupport.waitFor until the loads arrive.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.nextStarted;
import static com.nornezo.wasuvideoplayer.TestSupport.texts;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.components.RecommendLiveView;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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

    /**
     * Controllers of every activity started through open(), so closeScreens can take each one down
     * after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** each test is a fresh start of the app: its singletons bound to this test's application */
    @Before
    public void freshProcess() throws Exception {
        // Pairs of a class and a static field name. Each field is set to null so the singleton is
        // built again against this test's application. A name that does not match a field makes
        // getDeclaredField throw NoSuchFieldException, which fails every test.
        Object[][] singletons = {{PanelManage.class, "panelmgr"}, {SharedPreferencesUtils.class, "mInstance"},
                {DataBaseHelper.class, "mDb"}};
        for (Object[] f : singletons) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Static flags outlive a test, so both are put back to fixed values before each one.
        ViewConfig.isShowHomeHistory = true;
        AssertListActivity.isShowErrorToast = false;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            try {
                // Runs the lifecycle down in order. A screen that throws while closing is skipped,
                // so the remaining ones still close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static void layout(View v, int w, int h) {
        // ListView and GridView create item views only during layout, so helpers measure at an
        // exact size and lay out at the origin before reading children. A height such as 20000
        // leaves room for every row.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** the first view of type c under v */
    static <T extends View> T find(View v, Class<T> c) {
        // Searches depth-first in child order, and v itself counts, so the first match in tree
        // order wins; the result is null when nothing matches.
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
        // The text often sits on a plain TextView inside a clickable row, so after finding it the
        // tap climbs to the first ancestor with a click listener. performClick returning true
        // confirms that a listener ran.
        View v = findText(root, text);
        assertNotNull("no " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    static View findText(View v, String text) {
        // Matches the whole text exactly, not a substring.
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
                // Child indexes count from the first visible item, so the adapter position adds
                // getFirstVisiblePosition(): with position 4 at the top, child 2 is position 6.
                // The child index is passed as the id.
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        // The failure message lists every text the grid shows, to make clear what was there
        // instead.
        throw new AssertionError("no " + text + " in " + texts(grid));
    }

    <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        // setup() brings the activity through create, start and resume to visible, and the
        // controller is kept for teardown.
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        opened.add(ctl);
        return ctl.get();
    }

    AssertListActivity openList(CategoryDO category) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AssertListActivity.class);
        // The list screen takes its category as a serializable CategoryDO under the CATEGORY
        // extra, the same key the feed's more link puts on its intent.
        i.putExtra("CATEGORY", category);
        return open(AssertListActivity.class, i);
    }

    /** the grid of the page the list screen shows, once its first page is in */
    static GridView shownGrid(AssertListActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Pages load from the stub server after the screen opens, so this polls until the current
        // page's fragment has a view whose grid holds at least one item.
        waitFor(() -> {
            GridView g = gridOf(pager);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        // The grid is looked up again because the lambda cannot hand back its result.
        return gridOf(pager);
    }

    private static GridView gridOf(ViewPager pager) {
        if (pager == null || pager.getAdapter() == null) return null;
        // Relies on getItem returning the fragment the pager is showing. While that fragment has
        // no view yet the result is null, and the wait keeps polling.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : (GridView) page.findViewById(R.id.grid_series);
    }

    /** the titles the grid holds, laid out on a tall screen so that every item is drawn */
    static List<String> titles(GridView grid) {
        // A 720 by 20000 layout is tall enough for every item to get a child view; the count check
        // below fails if any item was left undrawn.
        layout(grid, 720, 20000);
        List<String> out = new ArrayList<>();
        // Titles come from the adapter's AssetItem objects in adapter order, not from the drawn
        // text.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((AssetItem) grid.getAdapter().getItem(i)).title);
        assertEquals(out.size(), grid.getChildCount());
        return out;
    }

    static List<String> awaitTitles(GridView grid, int count) throws Exception {
        // Waits for the exact count, e.g. 8 after a year filter cuts 18 items down, so a grid
        // still holding the old page is not read.
        waitFor(() -> grid.getAdapter().getCount() == count);
        return titles(grid);
    }

    static PopupWindow latestPopup() {
        // Robolectric records the popup windows the application shows; this returns the newest
        // one, or null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** a tap on an option of the list's filter popup */
    static void chooseFilter(AssertListActivity a, int rowId, String option) throws Exception {
        View filter = a.findViewById(R.id.series_filter);
        waitFor(() -> {
            // The click is repeated on every poll until a popup is showing, so a click made before
            // the screen can show it does not stall the test.
            filter.performClick();
            return latestPopup() != null
                    && latestPopup().isShowing();
        });
        PopupWindow popup = latestPopup();
        // The option is searched only inside the given row, so matching text in another row of the
        // popup is not tapped.
        tapText(popup.getContentView().findViewById(rowId), option);
        // Dismissing makes the popup stop showing, so the next chooseFilter has to click again
        // before its wait succeeds.
        popup.dismiss();
    }

    // ---------------------------------------------------------------- home feed

    @Test
    public void homeFeedShowsTheServersRowsAndATapOpensThePlayerWithThatAsset() throws Exception {
        TabActivity tab = open(TabActivity.class, null);
        ListView list = (ListView) tab.findViewById(R.id.listview_recomm);
        // The feed list is filled from the stub server, so it is read only once it is visible and
        // has an adapter.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        layout(list, 720, 20000);
        List<String> shown = texts(list);
        // banner, live row, then one row per category, each with the category's most watched assets
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("电视剧", "江南往事", "城市之光", "综艺", "周末大聚会", "电影", "星河彼岸", "资讯")));
        assertNotNull(find(list, RecommendLiveView.class));

        RecommendVerticalView series = null;
        // Picks the vertical row that shows the series category's name; if several do, the last
        // one wins.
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
        // The detail carries the detail path for the tapped asset's id, 1102, and the category
        // travels as DATA.
        assertTrue(detail.info, detail.info.endsWith("/Phone/vodinfo/id/1102"));
        assertEquals("电视剧", ((CategoryDO) player.getSerializableExtra("DATA")).name);

        // The row's more button opens the full list for that category, identified by cid 11.
        series.findViewById(R.id.layout_more).performClick();
        Intent more = nextStarted();
        assertEquals(AssertListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("11", ((CategoryDO) more.getSerializableExtra("CATEGORY")).cid);
    }

    @Test
    public void theAdDownloadDialogShowsAndItsButtonStartsTheDownload() throws Exception {
        TabActivity tab = open(TabActivity.class, null);
        ListView list = (ListView) tab.findViewById(R.id.listview_recomm);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        layout(list, 720, 20000);
        ViewPager banner = find(list, ViewPager.class);
        // the user swipes the banner on to the download ad and taps it
        waitFor(() -> {
            // Moves one page per poll without animation, then lays out again so the new page's
            // views exist before the text search.
            banner.setCurrentItem(banner.getCurrentItem() + 1, false);
            layout(list, 720, 20000);
            return findText(tab.getWindow().getDecorView(), "游戏中心") != null;
        });
        View ad = null;
        // The page is chosen by its AssetItem tag, because the text search only shows that the ad
        // is somewhere in the window.
        for (int i = 0; i < banner.getChildCount(); i++) {
            Object tag = banner.getChildAt(i).getTag();
            if (tag instanceof AssetItem && "游戏中心".equals(((AssetItem) tag).title)) ad = banner.getChildAt(i);
        }
        assertNotNull(ad);
        ad.performClick();
        // Runs the work the click posted to the main thread, after which the dialog is up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("游戏中心", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the test reads the
        // start intent and its URL extra.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadAppService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://downloads.example/game/51120171_17122_3.7.3.0.apk", service.getStringExtra("URL"));
    }

    @Test
    public void continueWatchingBarOpensTheLastPlayedAssetAndTheIconsOpenSearchAndHistory() throws Exception {
        // The history row is saved before the tab opens, because the bar's text is checked
        // straight after creation.
        PlayHistoryDO h = new PlayHistoryDO();
        h.name = "首尔恋曲";
        h.cid = "1103";
        h.pid = "1103";
        h.type = "11";
        h.episode = "110302";
        h.date_time = new Date();
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).save(h);

        TabActivity tab = open(TabActivity.class, null);
        TextView bar = (TextView) tab.findViewById(R.id.txt_history_name);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_history).getVisibility());
        assertEquals("继续观看:首尔恋曲", bar.getText().toString());
        tab.findViewById(R.id.rl_history).performClick();
        Intent player = nextStarted();
        assertEquals(WasuDetailPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(((AssetItem) player.getSerializableExtra("DETAIL")).info.endsWith("/Phone/vodinfo/id/1103"));
        // The episode id goes as sid, while the series id builds the detail path.
        assertEquals("110302", player.getStringExtra("sid"));
        assertEquals("电视剧", ((CategoryDO) player.getSerializableExtra("DATA")).name);
        assertEquals(View.GONE, tab.findViewById(R.id.rl_history).getVisibility());

        tab.findViewById(R.id.top_search).performClick();
        assertEquals(ContentSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        tab.findViewById(R.id.top_history).performClick();
        assertEquals(PlayHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- categories

    @Test
    public void aCategoryInTheGridOpensItsList() throws Exception {
        TabActivity tab = open(TabActivity.class, null);
        tab.findViewById(R.id.tab2).performClick();
        // Idling the main looper lets the tab switch and the category grid fill before it is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) tab.findViewById(R.id.grid_main);
        layout(grid, 720, 4000);
        assertTrue(texts(grid).toString(), texts(grid).containsAll(Arrays.asList("电视剧", "电影", "付费", "直播", "3D")));
        tapGridItem(grid, "电视剧");
        Intent started = nextStarted();
        assertEquals(AssertListActivity.class.getName(), started.getComponent().getClassName());

        // The recorded start intent is launched by hand, because Robolectric only records the
        // start.
        AssertListActivity list = open(AssertListActivity.class, started);
        assertEquals("电视剧", ((TextView) list.findViewById(R.id.top_name)).getText().toString());
        // the newest page: the category's series, latest update first
        assertEquals(Arrays.asList("城市之光", "江南往事", "首尔恋曲", "烽火边城"), titles(shownGrid(list)));
        // the hottest page
        list.findViewById(R.id.tv_tab2).performClick();
        assertEquals(Arrays.asList("江南往事", "城市之光", "首尔恋曲", "烽火边城"), titles(shownGrid(list)));
        tapGridItem(shownGrid(list), "首尔恋曲");
        Intent player = nextStarted();
        assertEquals("首尔恋曲", ((AssetItem) player.getSerializableExtra("DETAIL")).title);
        assertEquals("电视剧", ((CategoryDO) player.getSerializableExtra("DATA")).name);
    }

    @Test
    public void thePaidColumnListsOnlyPaidAssets() throws Exception {
        AssertListActivity list = openList(Constants.getCategory("付费", null, null));
        // 付费 shares cid 1 with 电影 and opens on the hottest page
        assertEquals(Arrays.asList("星河彼岸", "铁甲突围"), titles(shownGrid(list)));
    }

    @Test
    public void filterChoicesNarrowTheListAndCombine() throws Exception {
        AssertListActivity list = openList(Constants.getCategory("资讯", null, null));
        // The unfiltered first page holds 18 items.
        assertEquals(18, titles(shownGrid(list)).size());
        chooseFilter(list, R.id.h_filter3, "2014");
        assertEquals(Arrays.asList("年终盘点：国际要闻", "年终盘点：国内要闻", "春运返乡路", "冬奥申办之路",
                "海外华人过新年", "中韩自贸协定解读", "乡村小学的一天", "去年今日回顾"), awaitTitles(shownGrid(list), 8));
        chooseFilter(list, R.id.h_filter4, "国际");
        assertEquals(Arrays.asList("年终盘点：国际要闻", "海外华人过新年", "中韩自贸协定解读"), awaitTitles(shownGrid(list), 3));
        // clearing the class keeps the year
        chooseFilter(list, R.id.h_filter4, "全部");
        assertEquals(8, awaitTitles(shownGrid(list), 8).size());
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheListAndAFilterStartsAgainAtPageOne() throws Exception {
        AssertListActivity list = openList(Constants.getCategory("资讯", null, null));
        GridView grid = shownGrid(list);
        assertEquals(18, grid.getAdapter().getCount());
        // A 720 by 1280 layout shows only part of the 18 items, so reaching the end needs a real
        // scroll.
        layout(grid, 720, 1280);
        grid.smoothScrollToPosition(17);
        waitFor(() -> {
            // Advancing the main clock by 100 ms per poll lets the smooth scroll animate and
            // settle. The next page's two items then raise the count from 18 to 20.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid.getAdapter().getCount() == 20;
        });
        List<String> all = titles(grid);
        // The appended items sit at positions 18 and 19, after the first page.
        assertEquals("乡村小学的一天", all.get(18));
        assertEquals("去年今日回顾", all.get(19));
        // a filter chosen after paging starts again from its first page
        chooseFilter(list, R.id.h_filter3, "2014");
        // A count of exactly 8 shows the filtered list was reloaded from page one rather than
        // appended to.
        assertEquals(8, awaitTitles(shownGrid(list), 8).size());
    }

    @Test
    public void theGuideOverlayShowsOnTheFirstOpenOnly() throws Exception {
        AssertListActivity first = openList(Constants.getCategory("电影", null, null));
        // The overlay is a direct child of the content frame, and tapping it hides it.
        View guide = guideOf(first);
        assertNotNull(guide);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // A second open of the same category adds no overlay.
        assertNull(guideOf(openList(Constants.getCategory("电影", null, null))));
    }

    private static View guideOf(AssertListActivity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // The overlay is recognised by the resource its background drawable was created from,
            // which Robolectric records.
            if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.guide_asset_list) return v;
        }
        return null;
    }

    @Test
    public void theColumnLinkOpensThe3DListAndTheSwitchStillWorks() throws Exception {
        // the link reaches the screen the way Android resolves it: through the manifest's filters
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("video://column/3d"));
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(AssertListActivity.class.getName(), target.name);
        // The resolved component is set on the link, so the activity is built with the intent
        // Android would deliver.
        link.setClassName(target.packageName, target.name);
        AssertListActivity list = open(AssertListActivity.class, link);
        assertEquals("3D", ((TextView) list.findViewById(R.id.top_name)).getText().toString());
        assertEquals(Arrays.asList("深海奇观3D"), titles(shownGrid(list)));
        list.findViewById(R.id.top_layout).performClick();
        // Tapping the title bar shows a popup whose grid lists the categories to switch to.
        GridView categories = (GridView) latestPopup().getContentView().findViewById(R.id.grid_pop);
        layout(categories, 720, 4000);
        tapGridItem(categories, "动漫");
        assertEquals("动漫", ((TextView) list.findViewById(R.id.top_name)).getText().toString());
        // Switching category reloads the page, so the wait is for the new category's titles.
        waitFor(() -> titles(shownGrid(list)).contains("森林童话"));
        assertEquals(Arrays.asList("小龙历险记", "森林童话"), titles(shownGrid(list)));
    }
}
