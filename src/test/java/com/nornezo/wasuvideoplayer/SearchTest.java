/*
 * Robolectric tests of the search screens, run against a stub HTTP server started once for the
 * class. openSearch builds the main TabActivity once per test into the tab field, taps its search
 * icon, and builds ContentSearchActivity from the started intent. SearchActivity and
 * SearchMoreActivity are built straight from intents that name tab. Ads come from Mvad.setAds, and
 * both ad spaces are cleared after each test. The helpers read row texts through adapters, and
 * started drops intents for other screens until it finds the one asked for.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.idle;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Search: ContentSearchActivity as the home page's search icon opens it, and the older SearchActivity / SearchMoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * JUnit makes a new instance for each test, so tab starts as null and the first openSearch
     * builds it. Setting it to null builds a fresh main screen.
     */
    private Activity tab;

    @After
    public void noAds() {
        // Empties both ad spaces, so a later test sees no ads unless it sets its own.
        Mvad.setAds("YOUR_RECOMMEND_AD_SPACE_ID", null);
        Mvad.setAds("YOUR_SEARCH_AD_SPACE_ID", null);
    }

    /** Starts the app's main screen, taps its search icon and opens the screen that starts. */
    private Activity openSearch() throws Exception {
        if (tab == null) {
            tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        }
        idle();
        tab.findViewById(R.id.top_search).performClick();
        Activity s = Robolectric.buildActivity(ContentSearchActivity.class, started(ContentSearchActivity.class)).setup().get();
        // The screen counts as ready once its hot-keyword grid has at least one item.
        waitFor(() -> count(s.findViewById(R.id.grid_search_hot)) > 0);
        return s;
    }

    private Intent started(Class<?> screen) {
        // Skips, and so consumes, any intent for another screen. The test fails when none matches.
        Intent i = shadowOf(tab).getNextStartedActivity();
        while (i != null && !i.getComponent().getClassName().equals(screen.getName())) {
            i = shadowOf(tab).getNextStartedActivity();
        }
        if (i == null) fail(screen.getSimpleName() + " not started");
        return i;
    }

    private static int count(View list) {
        AbsListView l = (AbsListView) list;
        // Zero when no adapter is set yet. For a ListView the adapter count includes its header
        // rows.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    /** The text of view textId in each row the list's adapter shows (a ListView's header rows left out). */
    private static List<String> rows(View list, int textId) {
        AbsListView l = (AbsListView) list;
        List<String> out = new ArrayList<>();
        // Header rows sit first in a ListView's adapter, so reading starts after them; a grid has
        // none.
        int from = l instanceof android.widget.ListView ? ((android.widget.ListView) l).getHeaderViewsCount() : 0;
        for (int i = from; i < count(l); i++) {
            out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> texts(ViewGroup g, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            // A textId of 0 means each child is itself the TextView. Hidden views are left out.
            View v = textId == 0 ? g.getChildAt(i) : g.getChildAt(i).findViewById(textId);
            if (v != null && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static void search(Activity s, int inputId, String keyword) {
        EditText in = s.findViewById(inputId);
        in.setText(keyword);
        // Fires the keyboard's search action through the field, as pressing search on the keyboard
        // would.
        in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void assertPlayerOpened(String title, String category) {
        Intent player = started(WasuDetailPlayerActivity.class);
        assertEquals(title, ((AssetItem) player.getSerializableExtra("DETAIL")).title);
        assertEquals(category, ((CategoryDO) player.getSerializableExtra("DATA")).name);
    }

    @Test
    public void keywordFindsTitlesByTabAndATapOpensThePlayer() throws Exception {
        Activity s = openSearch();
        search(s, R.id.searchInputEditxt, "城");
        View results = s.findViewById(R.id.search_result_lv);
        // A keyword of 城 must give four results under the tabs 全部, 电视剧, 电影 and 资讯, in the listed
        // order.
        waitFor(() -> rows(results, R.id.assets_title_txt).size() == 4);
        assertEquals(Arrays.asList("全部", "电视剧", "电影", "资讯"), texts(s.findViewById(R.id.content_type_tab_layout), 0));
        assertEquals(Arrays.asList("城市之光", "雾城疑案", "烽火边城", "城市早高峰观察"), rows(results, R.id.assets_title_txt));

        ((ViewGroup) s.findViewById(R.id.content_type_tab_layout)).getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList("城市之光", "烽火边城"), rows(results, R.id.assets_title_txt));
        ((AbsListView) results).getAdapter().getView(2, null, (ViewGroup) results).findViewById(R.id.assets_img).performClick();
        assertPlayerOpened("烽火边城", "电视剧");
    }

    @Test
    public void keywordWithNoMatchShowsTheRecommendations() throws Exception {
        Activity s = openSearch();
        search(s, R.id.searchInputEditxt, "没有这部片");
        View results = s.findViewById(R.id.search_result_lv);
        // With no match, the recommendations fill the list and no type tab is built.
        waitFor(() -> count(results) > 1);
        assertEquals(View.VISIBLE, s.findViewById(R.id.item_container).getVisibility());
        assertEquals(0, ((ViewGroup) s.findViewById(R.id.content_type_tab_layout)).getChildCount());
        assertEquals(Arrays.asList("周末大聚会", "江南往事", "城市之光", "星河彼岸", "夜话", "首尔恋曲", "山海行", "铁甲突围"),
                rows(results, R.id.assets_title_txt));
    }

    @Test
    public void emptyKeywordIsRefusedOnBothScreens() throws Exception {
        Activity s = openSearch();
        // The stored history is taken first, so the refused searches can be shown to leave it
        // unchanged.
        String history = SharedPreferencesUtils.getInstance().get("s_history");
        search(s, R.id.searchInputEditxt, "   ");
        idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.searchContentResultLayout).getVisibility());

        // The older screen must refuse a blank keyword too and keep its result list hidden.
        Activity old = Robolectric.buildActivity(SearchActivity.class, new Intent(tab, SearchActivity.class)).setup().get();
        ShadowToast.reset();
        ((EditText) old.findViewById(R.id.search_input)).setText(" ");
        old.findViewById(R.id.search_icon).performClick();
        idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, old.findViewById(R.id.listview_search).getVisibility());
        assertEquals(history, SharedPreferencesUtils.getInstance().get("s_history"));

        // a keyword that makes no valid address is refused with a toast
        search(s, R.id.searchInputEditxt, "100%");
        idle();
        assertEquals("输入的内容有问题哦.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.searchContentResultLayout).getVisibility());
    }

    @Test
    public void historyKeepsTheLastSearchesNewestFirstOnBothScreens() throws Exception {
        Activity s = openSearch();
        s.findViewById(R.id.clearHistoryBtn).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.searchHistoryView).getVisibility());
        // The history keeps each keyword once, newest first, each followed by ~~. 江南 gives 江南~~,
        // 城市 gives 城市~~江南~~, and 江南 again moves to the front, giving 江南~~城市~~.
        for (String k : new String[]{"江南", "城市", "江南"}) {
            search(s, R.id.searchInputEditxt, k);
            // A search counts as done once the type tabs are built.
            waitFor(() -> ((ViewGroup) s.findViewById(R.id.content_type_tab_layout)).getChildCount() > 0);
        }
        assertEquals("江南~~城市~~", SharedPreferencesUtils.getInstance().get("s_history"));

        tab = null; // the app started anew reads the kept history
        assertEquals(Arrays.asList("江南", "城市"), rows(openSearch().findViewById(R.id.grid_search_history), R.id.item_search_hot_name));

        // tab here is the main screen that openSearch just rebuilt.
        Activity old = Robolectric.buildActivity(SearchActivity.class, new Intent(tab, SearchActivity.class)).setup().get();
        ViewGroup his = old.findViewById(R.id.search_his_ly);
        assertEquals(Arrays.asList("江南", "城市"), texts(his, R.id.search_his_name).subList(0, 2));
        ((EditText) old.findViewById(R.id.search_input)).setText("森林");
        old.findViewById(R.id.search_icon).performClick();
        waitFor(() -> old.findViewById(R.id.listview_search).getVisibility() == View.VISIBLE);
        // A search on the older screen is added to the same history, in front of the others.
        assertEquals(Arrays.asList("森林", "江南", "城市"), rows(openSearch().findViewById(R.id.grid_search_history), R.id.item_search_hot_name));
    }

    @Test
    public void suggestionsFollowTheTypedPrefixOnBothScreens() throws Exception {
        Activity s = openSearch();
        View list = s.findViewById(R.id.search_lv);
        ((EditText) s.findViewById(R.id.searchInputEditxt)).setText("城市");
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Only titles that begin with the typed text are suggested.
        assertEquals(Arrays.asList("城市之光", "城市早高峰观察"), rows(list, R.id.title_txt));
        ((EditText) s.findViewById(R.id.searchInputEditxt)).setText("边城"); // inside a title, not its start
        waitFor(() -> list.getVisibility() == View.GONE);
        ((EditText) s.findViewById(R.id.searchInputEditxt)).setText("雾城");
        waitFor(() -> rows(list, R.id.title_txt).equals(Arrays.asList("雾城疑案")));
        ((AbsListView) list).performItemClick(null, 0, 0);
        assertPlayerOpened("雾城疑案", "电影");

        Activity old = Robolectric.buildActivity(SearchActivity.class, new Intent(tab, SearchActivity.class)).setup().get();
        View sugg = old.findViewById(R.id.listview_suggestion);
        ((EditText) old.findViewById(R.id.search_input)).setText("城市");
        waitFor(() -> sugg.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("城市之光", "城市早高峰观察"), rows(sugg, R.id.search_his_sugg_name));
        ((AbsListView) sugg).performItemClick(null, 1, 1);
        waitFor(() -> old.findViewById(R.id.listview_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sugg.getVisibility());
        assertEquals("城市早高峰观察", ((EditText) old.findViewById(R.id.search_input)).getText().toString());
    }

    @Test
    public void adSlotsShowTheirAdsAndTwoResultsTakeTheSearchAdWhicheverArrivesFirst() throws Exception {
        Mvad.setAds("YOUR_RECOMMEND_AD_SPACE_ID", Arrays.asList(ad("精选推广")));
        Mvad.setAds("YOUR_SEARCH_AD_SPACE_ID", Arrays.asList(ad("搜索推广")));
        Activity s = openSearch();
        ViewGroup banner = s.findViewById(R.id.nativeAd_view);
        // The recommend ad fills the banner.
        waitFor(() -> banner.getChildCount() > 0);
        assertEquals("精选推广", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());

        search(s, R.id.searchInputEditxt, "星河");
        View results = s.findViewById(R.id.search_result_lv);
        waitFor(() -> count(results) > 1);
        waitFor(() -> rows(results, R.id.assets_title_txt).size() == 3);
        // The two results are followed by the search ad as a third row. Tapping that row at
        // position 3 (one header row before it) must start no activity.
        assertEquals(Arrays.asList("星河彼岸", "星河彼岸 预告片", "搜索推广"), rows(results, R.id.assets_title_txt));
        ((AbsListView) results).getAdapter().getView(3, null, (ViewGroup) results).findViewById(R.id.layout01).performClick();
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    /** A native ad as the ad SDK hands it over; the stand-in has none of its own. */
    private static IMvNativeAd ad(String title) throws Exception {
        // The content fields are those the ad views read: title, desc, button text, image and
        // logo.
        final JSONObject content = new JSONObject().put("title", title).put("desc", title)
                .put("btntext", "查看").put("contentimg", "http://api.vodservice.example/img/ad.png")
                .put("logo", "http://api.vodservice.example/img/ad.png");
        // The shown and clicked callbacks do nothing.
        return new IMvNativeAd() {
            @Override public JSONObject getContent() { return content; }
            @Override public void onAdShowed() {}
            @Override public void onAdClicked() {}
        };
    }

    @Test
    public void olderSearchShowsResultsFiltersAndMoreOpensThePlayer() throws Exception {
        openSearch();
        Activity old = Robolectric.buildActivity(SearchActivity.class, new Intent(tab, SearchActivity.class)).setup().get();
        waitFor(() -> count(old.findViewById(R.id.grid_search_hot)) > 0);
        ((EditText) old.findViewById(R.id.search_input)).setText("城");
        old.findViewById(R.id.search_icon).performClick();
        // The results are ready once the more button exists.
        waitFor(() -> old.findViewById(R.id.search_more_go) != null);
        int[] titles = {R.id.search_one_title, R.id.search_two_title, R.id.search_three_title};
        assertEquals(Arrays.asList("城市之光", "雾城疑案", "烽火边城"), visibleTexts(old, titles));
        // Filter 4 is hidden for this keyword, and filter 3 narrows the results to 雾城疑案.
        assertEquals(View.GONE, old.findViewById(R.id.search_filter4).getVisibility());
        old.findViewById(R.id.search_filter3).performClick();
        assertEquals(Arrays.asList("雾城疑案"), visibleTexts(old, titles));

        old.findViewById(R.id.search_more_go).performClick();
        // The more screen lists all four results; filter 2 keeps the two series and hides filter
        // 5.
        Activity more = Robolectric.buildActivity(SearchMoreActivity.class, started(SearchMoreActivity.class)).setup().get();
        View grid = more.findViewById(R.id.grid_search_more);
        assertEquals(Arrays.asList("城市之光", "雾城疑案", "烽火边城", "城市早高峰观察"), rows(grid, R.id.search_more_title));
        more.findViewById(R.id.search_more_filter2).performClick();
        assertEquals(Arrays.asList("城市之光", "烽火边城"), rows(grid, R.id.search_more_title));
        assertFalse(more.findViewById(R.id.search_more_filter5).getVisibility() == View.VISIBLE);
        ((AbsListView) grid).performItemClick(null, 1, 1);
        assertPlayerOpened("烽火边城", "电视剧");
    }

    private static List<String> visibleTexts(Activity a, int[] ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            TextView t = a.findViewById(id);
            // Skips title views that are hidden or empty, so only the filled slots are returned.
            if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }
}
