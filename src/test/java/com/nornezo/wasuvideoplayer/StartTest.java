/*
 * Robolectric tests of app start-up against StubServer, which the class starts once and which the
 * second test stops and restarts around the app. Before each test, freshInstall nulls the static
 * self-typed fields of SharedPreferencesUtils and DiskCacheHelper, so no instance from the
 * previous test stays referenced from them. The tests launch the manifest's launcher activity
 * through launch. nextStarted then pumps the looper via TestSupport.waitFor until some activity is
 * started, and the test builds that activity itself from the captured intent. feedColumns and
 * serverColumns reduce the shown list and the raw server JSON to column names, so the two can be
 * compared directly.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.fetch;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.nornezo.sdk.models.item.ColumnDataItem;
import com.nornezo.wasuvideoplayer.utils.DiskCacheHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The start: launcher → guide on a first run → tabs; launcher → tabs with the home feed after; the server down at start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Endpoint that serverColumns reads directly and that assertNotAnswering probes to confirm the
     * server is down.
     */
    private static final String HOME2 = "http://clientapi.videoportal.example/Phone/home2";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Each test is a fresh install: the app's singletons must not keep the previous test's files. */
    @Before
    public void freshInstall() throws Exception {
        for (Class<?> c : new Class<?>[]{SharedPreferencesUtils.class, DiskCacheHelper.class}) {
            // Only fields whose declared type is the class itself are cleared; f.set(null, null)
            // needs them to be static.
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    // Needed because the fields need not be public.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void firstRunShowsGuideWhoseButtonOpensTabsAndSecondRunGoesStraightToTheHomeFeed() throws Exception {
        // The welcome activity chooses the path by itself; nextStarted waits, up to TestSupport's
        // timeout, for it to start the next screen.
        Activity welcome = launch();
        Intent next = nextStarted(welcome);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // Start-up must also have written this preference, read back as the string "0".
        assertEquals("0", SharedPreferencesUtils.getInstance().get("PLAYER_BRIGHTNESS"));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Only the last page is set; the pages in between are never visited.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.cbDownload).performClick(); // declines the game download offered with the button
        guide.findViewById(R.id.btnDownload).performClick();
        assertEquals(TabActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        // The guide must finish itself and record through isFirstIn that the first run is over.
        assertTrue(guide.isFinishing());
        assertEquals("FALSE", SharedPreferencesUtils.getInstance().get("isFirstIn"));

        // Same process and same preferences, so this launch has to start TabActivity directly.
        Intent second = nextStarted(launch());
        assertEquals(TabActivity.class.getName(), second.getComponent().getClassName());
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, second).setup().get();
        // Non-column rows are left out on both sides, by the column_type checks in serverColumns
        // and by the ColumnDataItem filter in feedColumns, so order and names must match exactly.
        assertEquals(serverColumns(), feedColumns(tabs));
        assertEquals(View.GONE, tabs.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void serverDownAtStartToastsWithoutCacheAndShowsTheCachedFeed() throws Exception {
        StubServer.stop();
        try {
            // With the server stopped and the cache helper's instance cleared by freshInstall, the
            // tab screen must toast the loading error and show its empty view.
            assertNotAnswering();
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.home_data_loading_error)));
            assertEquals(View.VISIBLE, tabs.findViewById(R.id.empty_view).getVisibility());

            // One successful load with the server up, then a stop, so the third TabActivity must
            // show the same columns without reaching the server.
            StubServer.start();
            List<String> columns = feedColumns(Robolectric.buildActivity(TabActivity.class).setup().get());
            StubServer.stop();
            assertNotAnswering();
            // Clears earlier toasts, so the assertFalse below sees only toasts from the third
            // screen.
            ShadowToast.reset();
            assertEquals(columns, feedColumns(Robolectric.buildActivity(TabActivity.class).setup().get()));
            assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.home_data_loading_error)));
        } finally {
            // Restarts the server even when an assertion failed, so it runs for whatever runs next
            // in this class.
            StubServer.start();
        }
    }

    /** The launcher's tap: the activity the manifest names for MAIN/LAUNCHER. */
    private static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the looper and the app's timers until the activity starts another one. */
    private static Intent nextStarted(final Activity a) throws Exception {
        // A one-element array lets the lambda keep the intent it polls; getNextStartedActivity
        // consumes the intent, so it is captured on the same call that tests it.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The columns of the home feed's list, once the feed is drawn. */
    private static List<String> feedColumns(TabActivity tabs) throws Exception {
        final ListView list = (ListView) tabs.findViewById(R.id.listview_recomm);
        // Rows are read only once the list is visible and has an adapter.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter rows that are not ColumnDataItem are skipped.
            if (item instanceof ColumnDataItem) {
                names.add(((ColumnDataItem) item).column_name);
            }
        }
        return names;
    }

    /** The column rows of the server's home feed (banner and live recommendations aside). */
    private static List<String> serverColumns() throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray cols = new JSONArray(fetch(HOME2));
        for (int i = 0; i < cols.length(); i++) {
            JSONObject c = cols.getJSONObject(i);
            // Rows whose column_type is lbt or zbtj are skipped, matching the rows the adapter
            // does not hold as columns.
            if (!"lbt".equals(c.getString("column_type")) && !"zbtj".equals(c.getString("column_type"))) {
                names.add(c.getString("column_name"));
            }
        }
        // At least two columns are required, so the comparison cannot pass on a trivially short
        // feed.
        assertTrue(names.size() > 1);
        return names;
    }

    private static void assertNotAnswering() {
        // Passes only when opening a stream throws IOException; any successful connection means
        // the stop has not taken effect.
        try {
            new URL(HOME2).openStream().close();
        } catch (java.io.IOException expected) {
            return;
        }
        throw new AssertionError("the server still answers");
    }
}
