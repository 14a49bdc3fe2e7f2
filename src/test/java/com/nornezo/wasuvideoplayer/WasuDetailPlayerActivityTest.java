/*
 * Robolectric tests of WasuDetailPlayerActivity over StubServer, each opening the screen from the
 * intent another screen starts. fromList opens AssertListActivity for a category, taps the row
 * showing a title and returns the captured intent, which open then uses to build the player.
 * ShadowVideoSurfaceView gives each SurfaceView a holder with a real Surface, and open calls the
 * registered callbacks' surfaceCreated so playback can begin. Checks read the shared player
 * through CommonFunc.getCPlayer and stored rows through DataBaseHelper. Every controller built is
 * kept in opened, and closeScreens destroys the ones still alive after each test.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.nextStarted;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.wasuvideoplayer.model.CollectDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.visualon.OSMPPlayer.VOOSMPType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The detail and player screen, opened the way the app opens it, over the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WasuDetailPlayerActivityTest.ShadowVideoSurfaceView.class)
public class WasuDetailPlayerActivityTest {

    /** Robolectric's surface holder has no Surface; a device's has one once the surface is created. */
    @Implements(SurfaceView.class)
    public static class ShadowVideoSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadow, returned from both getHolder and getFakeSurfaceHolder, so the
         * callbacks the activity registers through getHolder are the ones open later triggers.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // The Surface is created once and returned on every getSurface call.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * Controllers of every screen a test built, in order, for closeScreens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Screens already destroyed, such as the list screens fromList tears down itself, are
            // skipped.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // idle(200) runs the looper twice, so work posted while destroying runs before the next
        // test.
        idle(200);
    }

    @Test
    public void filmOpensWithItsDetailsAndPlaysItsUrl() throws Exception {
        WasuDetailPlayerActivity a = open(fromList("电影", "山海行"));
        // Waits until the detail name is filled and the shared player is playing a URL containing
        // the film's media path.
        waitFor(() -> text(a, R.id.film_detail_filmname).equals("山海行") && isPlaying("/media/1001_"));

        assertEquals("导演 : 周明", text(a, R.id.film_detail_filmdirector));
        assertEquals("山海行", text(a, R.id.tvTitleP));
        // The duration text has its own wait, since it is filled only after the title is.
        waitFor(() -> text(a, R.id.tvDurationL).equals("1:30:00"));
        assertEquals(View.GONE, a.findViewById(R.id.view_center_loading).getVisibility());
    }

    @Test
    public void seriesSwitchesToTheEpisodePicked() throws Exception {
        WasuDetailPlayerActivity a = open(fromList("电视剧", "江南往事"));
        waitFor(() -> isPlaying("/media/110101_"));

        AdapterView<?> episodes = (AdapterView<?>) a.findViewById(R.id.series_detail_episode_gridview);
        int second = -1;
        // The episode labelled 2 is found by its text, not by index; the click passes that index
        // as both position and id.
        for (int i = 0; i < episodes.getCount(); i++) {
            if (text(episodes.getChildAt(i), R.id.episode_num).equals("2")) second = i;
        }
        episodes.performItemClick(episodes.getChildAt(second), second, second);

        // Switching must change both the played media and the title bar.
        waitFor(() -> isPlaying("/media/110102_") && text(a, R.id.tvTitleP).equals("江南往事 第2集"));
    }

    @Test
    public void varietyLoadsItsEpisodeGroups() throws Exception {
        WasuDetailPlayerActivity a = open(fromList("综艺", "周末大聚会"));
        waitFor(() -> isPlaying("/media/370104_"));

        ViewGroup groups = (ViewGroup) a.findViewById(R.id.series_detail_episode_range);
        // Group buttons are read in order, with the first group's issues shown first.
        assertEquals("2015", ((TextView) groups.getChildAt(0)).getText().toString());
        assertEquals("2014", ((TextView) groups.getChildAt(1)).getText().toString());
        AdapterView<?> issues = (AdapterView<?>) a.findViewById(R.id.listview_detail_amuse);
        assertEquals("20151017期", text(issues.getChildAt(0), R.id.item_name));

        groups.getChildAt(1).performClick();
        // idle(300) gives three looper runs before the issues list is read again for the second
        // group.
        idle(300);
        assertEquals("20141227期", text(issues.getChildAt(0), R.id.item_name));
    }

    @Test
    public void secondOpenResumesAtTheSavedPosition() throws Exception {
        WasuDetailPlayerActivity first = open(fromList("电影", "雾城疑案"));
        waitFor(() -> isPlaying("/media/1002_") && text(first, R.id.tvDurationL).equals("1:30:00"));
        // Touching 0.4 of the bar on the 1:30:00 film seeks to 0.4 × 5,400,000 ms = 2,160,000 ms,
        // shown as 36:00; leaving by Back must store that position in the play history row.
        dragSeekBar(first, 0.4f);
        waitFor(() -> text(first, R.id.tvLeftCurrentTime).equals("36:00"));
        back(first);

        PlayHistoryDO saved = DataBaseHelper.getInstance(null)
                .findFirst(Selector.from(PlayHistoryDO.class).where("episode", "=", "1002"));
        assertEquals(2160000, saved.current_time);

        WasuDetailPlayerActivity second = open(fromList("电影", "雾城疑案"));
        // The reopened screen must put the shared player at exactly the saved 2,160,000 ms.
        waitFor(() -> isPlaying("/media/1002_") && CommonFunc.getCPlayer().getCurrentPosition() == 2160000);
        waitFor(() -> text(second, R.id.tvLeftCurrentTime).equals("36:00"));
    }

    @Test
    public void favouriteStaysAfterTheScreenCloses() throws Exception {
        WasuDetailPlayerActivity first = open(fromList("电影", "初夏来信"));
        waitFor(() -> isPlaying("/media/1004_"));
        // The favourite is tapped while playing; after Back a CollectDO row with the film's name
        // must exist.
        first.findViewById(R.id.btnFavP).performClick();
        back(first);

        CollectDO fav = DataBaseHelper.getInstance(null)
                .findFirst(Selector.from(CollectDO.class).where("name", "=", "初夏来信"));
        assertNotNull(fav);
        WasuDetailPlayerActivity second = open(fromList("电影", "初夏来信"));
        waitFor(() -> isPlaying("/media/1004_"));
        // On reopen both the text button and the star must show the favourite state; the star is
        // checked by the resource its drawable was created from.
        assertEquals("已收藏", text(second, R.id.btnRightFav));
        ImageButton star = (ImageButton) second.findViewById(R.id.btnFavP);
        assertEquals(R.drawable.player_topp_btn_fav_p, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void paidFilmStopsAfterTheTrialAndOffersLoginOrVip() throws Exception {
        // Login and VIP keys are removed so the test runs as a user with neither.
        SharedPreferencesUtils.getInstance().remove(SharedPreferencesUtils.USERID_KEY);
        SharedPreferencesUtils.getInstance().remove(SharedPreferencesUtils.VIP_STATUS_KEY);
        WasuDetailPlayerActivity a = open(fromList("电影", "星河彼岸"));
        waitFor(() -> isPlaying("/media/1003_"));
        View vip = a.findViewById(R.id.viewVipLogin);
        assertEquals(View.GONE, vip.getVisibility());

        // A seek to 10% of the bar must end the trial: the login/VIP panel shows and the shared
        // player is left paused.
        dragSeekBar(a, 0.1f);
        waitFor(() -> vip.getVisibility() == View.VISIBLE);
        assertEquals(VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, CommonFunc.getCPlayer().getPlayerStatus());
        assertEquals("VIP会员免费看", text(a, R.id.txt_msg));

        // Both buttons must start LoginUserActivity; nextStarted consumes each intent, so the
        // second check sees only the one from btn_vip.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginUserActivity.class.getName(), nextStarted().getComponent().getClassName());
        a.findViewById(R.id.btn_vip).performClick();
        assertEquals(LoginUserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void varietyFavouriteOpensFromTheFavouritesList() throws Exception {
        WasuDetailPlayerActivity a = open(fromList("综艺", "夜话"));
        waitFor(() -> isPlaying("/media/370202_"));
        a.findViewById(R.id.btnFavP).performClick();
        back(a);

        // the favourites list builds the column URL on its own content host
        ActivityController<HistoryActivity> favourites = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Added so closeScreens destroys the favourites screen too.
        opened.add(favourites);
        AdapterView<?>[] list = new AdapterView<?>[1];
        int[] pos = {-1};
        // The favourite is found by its issue name in the favourites list, and the intent its
        // click starts opens the player.
        waitFor(() -> (list[0] = findItem(favourites.get().getWindow().getDecorView(), "20151015期", pos)) != null);
        list[0].performItemClick(list[0].getChildAt(pos[0]), pos[0], pos[0]);
        WasuDetailPlayerActivity b = open(nextStarted());

        waitFor(() -> isPlaying("/media/370202_") && text(b, R.id.amuse_detail_filmname).equals("栏目 : 夜话"));
        AdapterView<?> issues = (AdapterView<?>) b.findViewById(R.id.listview_detail_amuse);
        // Exactly two issues must be listed for the column.
        assertEquals(2, issues.getCount());
    }

    @Test
    public void relatedTabOfASeriesEpisodeShowsTheRelatedPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wasutv://tv/id/110102"));
        // setClass makes the link explicit and no extras are added, so the episode reaches the
        // screen only through the data URI.
        link.setClass(RuntimeEnvironment.getApplication(), WasuDetailPlayerActivity.class);
        WasuDetailPlayerActivity a = open(link);
        waitFor(() -> isPlaying("/media/110102_") && text(a, R.id.tvTitleP).equals("江南往事 第2集"));

        // The related tab is tapped, then given 1000 ms (ten looper runs) to move the pager.
        a.findViewById(R.id.detail_filter3).performClick();
        idle(1000);
        ViewPager pages = (ViewPager) a.findViewById(R.id.detail_vp);
        View page = a.findViewById(R.id.film_detail_related_gridview);
        while (page.getParent() != pages) page = (View) page.getParent();
        assertEquals(pages.getCurrentItem() * pages.getWidth(), page.getLeft());
    }

    @Test
    public void liveLinkWithoutExtrasOpensTheScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("video://live/id/1"));
        link.setClass(RuntimeEnvironment.getApplication(), WasuDetailPlayerActivity.class);
        // The screen must not finish itself when a live link carries no extras.
        assertFalse(open(link).isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the category's list screen, taps the item with this title, and returns the intent it starts. */
    private Intent fromList(String category, String title) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AssertListActivity.class);
        // The list screen gets its category only through the CATEGORY extra, built from the
        // category name alone.
        i.putExtra("CATEGORY", Constants.getCategory(category, null, null));
        ActivityController<AssertListActivity> list = Robolectric.buildActivity(AssertListActivity.class, i).setup();
        opened.add(list);
        AdapterView<?>[] grid = new AdapterView<?>[1];
        int[] pos = {-1};
        // Rows arrive asynchronously, so the search repeats inside waitFor until a visible adapter
        // view shows the title.
        waitFor(() -> {
            grid[0] = findItem(list.get().getWindow().getDecorView(), title, pos);
            return grid[0] != null;
        });
        grid[0].performItemClick(grid[0].getChildAt(pos[0]), pos[0], pos[0]);
        // The click's intent is taken before the list is destroyed; closeScreens later skips this
        // controller as already destroyed.
        Intent started = nextStarted();
        list.pause().stop().destroy();
        return started;
    }

    /** The first visible adapter view that holds a row showing this title. */
    private static AdapterView<?> findItem(View v, String title, int[] pos) {
        // Hidden subtrees are skipped, so a list on a hidden page cannot match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            for (int k = 0; k < av.getChildCount(); k++) {
                if (shows(av.getChildAt(k), title)) {
                    // Child index k counts from the first visible row, so adding
                    // getFirstVisiblePosition gives the adapter position; e.g. child 2 with first
                    // visible 5 is position 7.
                    pos[0] = av.getFirstVisiblePosition() + k;
                    return av;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                AdapterView<?> found = findItem(g.getChildAt(k), title, pos);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View v, String title) {
        // A row matches if any TextView inside it shows exactly the title; contentEquals compares
        // against the CharSequence as it is.
        if (v instanceof TextView) return title.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (shows(((ViewGroup) v).getChildAt(k), title)) return true;
            }
        }
        return false;
    }

    /** Starts the player with the intent, and lets the system create its video surface. */
    private WasuDetailPlayerActivity open(Intent intent) {
        ActivityController<WasuDetailPlayerActivity> c = Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent)
                .setup();
        opened.add(c);
        // setup has already run the activity through resume; the surface is then reported as
        // created to each callback registered on the holder, as a device does once the surface
        // exists.
        SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.svVideo);
        SurfaceHolder holder = surface.getHolder();
        ShadowSurfaceView shadow = org.robolectric.shadow.api.Shadow.extract(surface);
        for (SurfaceHolder.Callback cb : shadow.getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return c.get();
    }

    /** A finger put down on the seek bar at this fraction of its width, and lifted. */
    private static void dragSeekBar(WasuDetailPlayerActivity a, float fraction) {
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBarL);
        // x is placed inside the padded track: width 400 with paddings 20 and 20 at fraction 0.4
        // gives 20 + 0.4 × 360 = 164.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart in event time, with no move between
        // them.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void back(WasuDetailPlayerActivity a) {
        // onKeyDown is called directly, then 300 ms of looper runs let the work posted by the back
        // handling finish.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    private static boolean isPlaying(String urlPart) {
        CPlayer p = CommonFunc.getCPlayer();
        // True only while the shared player exists, has a URL containing urlPart and reports
        // PLAYING; the trailing underscore in the parts keeps e.g. /media/1001_ from matching
        // /media/10010.
        return p != null && p.getPlayerURL() != null && p.getPlayerURL().contains(urlPart)
                && p.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
    }

    private static String text(View root, int id) {
        TextView t = (TextView) root.findViewById(id);
        // A missing view reads as empty, so waits keep polling instead of throwing.
        return t == null ? "" : t.getText().toString();
    }

    private static String text(WasuDetailPlayerActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void idle(long ms) {
        // One TestSupport.idle for each started 100 ms, so both idle(300) and idle(250) run the
        // looper three times.
        for (long t = 0; t < ms; t += 100) {
            TestSupport.idle();
        }
    }
}
