package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.find;
import static com.nornezo.wasuvideoplayer.TestSupport.idle;
import static com.nornezo.wasuvideoplayer.TestSupport.rowTexts;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CommonFunc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Live TV: the live tab's channel types and channels from the server's live list, a tap on a
 * channel opening the player on its programme, and the cached list when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void liveTabShowsChannelTypesAndTheirChannels() throws Exception {
        TabActivity tab = openLiveTab();

        // the types with channels, in key order (stubs/data/live.json; 轮播 has none)
        assertEquals(Arrays.asList("央视", "卫视", "地方"), childTexts(find(tab, R.id.layout01)));
        ListView list = (ListView) find(tab, R.id.lvData);
        assertEquals(Arrays.asList("中央一台", "中央五台"), rowTexts(list, R.id.tvTitle));
        assertTrue(rowTexts(list, R.id.tvPlayNow).get(0).startsWith("正在直播："));

        // the type tabs page through the types; the switch shows the same channels as a grid
        ((ViewGroup) find(tab, R.id.layout01)).getChildAt(1).performClick();
        tab.findViewById(R.id.btnLiveType).performClick();
        idle();
        AdapterView<?> grid = (AdapterView<?>) currentPage(tab).findViewById(R.id.grid_series);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("东方卫视", "中天综合台"), rowTexts(grid, R.id.tvTitle));
    }

    @Test
    public void channelFromTheLiveCategoryOpensThePlayerOnItsProgramme() throws Exception {
        // categories tab → 直播 → AssertListActivity with the live pages
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.findViewById(R.id.tab2).performClick();
        idle();
        AdapterView<?> categories = (AdapterView<?>) find(tab, R.id.grid_main);
        categories.performItemClick(null, 6, 6);
        Intent listIntent = shadowOf(tab).getNextStartedActivity();
        assertEquals(AssertListActivity.class.getName(), listIntent.getComponent().getClassName());
        AssertListActivity live = Robolectric.buildActivity(AssertListActivity.class, listIntent).setup().get();
        waitFor(() -> find(live, R.id.lvData) != null && ((ListView) find(live, R.id.lvData)).getChildCount() > 0);
        ListView list = (ListView) find(live, R.id.lvData);
        String onAir = rowTexts(list, R.id.tvPlayNow).get(0).replace("正在直播：", "");

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent playerIntent = shadowOf(live).getNextStartedActivity();
        WasuDetailPlayerActivity player = Robolectric.buildActivity(WasuDetailPlayerActivity.class, playerIntent).setup().get();
        waitFor(() -> find(player, R.id.live_detail_listview) != null
                && CommonFunc.getCPlayer().isNowPlaying());

        assertEquals("中央一台", ((TextView) player.findViewById(R.id.tvTitleP)).getText().toString());
        assertTrue(CommonFunc.getCPlayer().getPlayerURL().endsWith("/media/live_12.mp4"));
        // one button a day (stubs/data/live.json "days"), today first, today's programme listed
        List<String> days = childTexts(find(player, R.id.detail_filter));
        assertEquals(3, days.size());
        assertEquals("今天", days.get(0));
        ListView programme = (ListView) find(player, R.id.live_detail_listview);
        List<String> names = rowTexts(programme, R.id.item_live_text);
        assertEquals(9, names.size());
        assertTrue(names.contains("新闻联播"));
        // the row marked as playing is the programme the channel list showed as on air
        assertEquals(onAir, names.get(playingRow(programme)));
    }

    @Test
    public void liveTabShowsCachedChannelsWhenTheServerIsDown() throws Exception {
        openLiveTab();
        StubServer.stop();
        try {
            TabActivity again = openLiveTab();
            assertEquals(Arrays.asList("央视", "卫视", "地方"), childTexts(find(again, R.id.layout01)));
            assertEquals(Arrays.asList("中央一台", "中央五台"), rowTexts((ListView) find(again, R.id.lvData), R.id.tvTitle));
        } finally {
            StubServer.start();
        }
    }

    // ---- helpers

    /** TabActivity as the app opens it, with its live tab chosen and its channel list shown */
    private static TabActivity openLiveTab() throws Exception {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.findViewById(R.id.tab3).performClick();
        waitFor(() -> find(tab, R.id.lvData) != null && ((ListView) find(tab, R.id.lvData)).getChildCount() > 0);
        return tab;
    }

    /** the page of the live pager that is shown */
    private static View currentPage(Activity activity) {
        ViewPager pager = (ViewPager) find(activity, R.id.pager1);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** the texts of the group's children */
    private static List<String> childTexts(View group) {
        List<String> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    private static int playingRow(ListView programme) {
        ListAdapter adapter = programme.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, programme);
            if (row.findViewById(R.id.item_live_playing).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }
}
