/*
 * Robolectric tests that drive the app's real activities end to end, each starting from
 * TabActivity and following the intents it starts into the web page, the player and the download
 * service. Robolectric records started activities and services without launching them, so each
 * test rebuilds the next screen itself from getNextStartedActivity or getNextStartedService. The
 * player under test is the shared one from CommonFunc.getCPlayer(), and tests wait on its
 * isNowPlaying() before asserting. Network changes are announced by the network helper. Downloads
 * are checked through the lastSent broadcast log and the DownloadingDO rows that row reads.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.fetch;
import static com.nornezo.wasuvideoplayer.TestSupport.find;
import static com.nornezo.wasuvideoplayer.TestSupport.idle;
import static com.nornezo.wasuvideoplayer.TestSupport.setNetwork;
import static com.nornezo.wasuvideoplayer.TestSupport.shown;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.components.MessageTipDialog;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadService;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * In-app web pages, push notifications, network changes and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPushNetShareTest {

    /**
     * Not a ConnectivityManager type; network() treats it as "no connection" and adds
     * EXTRA_NO_CONNECTIVITY to the broadcast it sends.
     */
    private static final int NONE = -1;

    @BeforeClass
    public static void startServer() {
        // Runs once, before the first test of the class, and is not stopped here, so every test
        // expects it to be serving already.
        StubServer.start();
    }

    @Test
    public void webPageToPlayerOpensThePlayerOnThatChannel() throws Exception {
        // my page's ad opens WebActivity on the server's page
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The switch to the fourth tab is let settle with idle() before the ad view is searched
        // for.
        tab.findViewById(R.id.tab4).performClick();
        idle();
        find(tab, R.id.imageAd).performClick();
        // The ad click only recorded an intent, so that intent is replayed into a real WebActivity
        // to get the page it opens.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webv);
        // Robolectric's WebView renders nothing and only remembers the URL it was asked to load,
        // so the HTML is fetched separately to read its links.
        String page = fetch(shadowOf(view).getLastLoadedUrl());

        // the page's first toPlayer link, run through the script interface as the page's script would
        Matcher link = Pattern.compile("wasu\\.toPlayer\\('([^']+)',(true|false)\\)\">([^<]+)<").matcher(page);
        // Groups are the id argument, the boolean flag and the link text:
        // onclick="wasu.toPlayer('x',true)">Title< gives x, true and Title. The pattern needs no
        // space after the comma.
        assertTrue(link.find());
        // The object the activity registered under the name "wasu"; its type is unknown here, so
        // its methods are found and called by name.
        Object wasu = shadowOf(view).getJavascriptInterface("wasu");
        assertEquals(true, wasu.getClass().getMethod("isWasutv").invoke(wasu));
        // Passes the captured id and the flag parsed from its text, as a tap on that link in the
        // page would.
        wasu.getClass().getMethod("toPlayer", String.class, boolean.class)
                .invoke(wasu, link.group(1), Boolean.parseBoolean(link.group(2)));

        // The player must show the link text as its title and play the live stream; the URL's
        // suffix is all that is compared.
        WasuDetailPlayerActivity player = openPlayer(shadowOf(web).getNextStartedActivity());
        assertEquals(link.group(3), ((TextView) player.findViewById(R.id.tvTitleP)).getText().toString());
        assertTrue(CommonFunc.getCPlayer().getPlayerURL().endsWith("/media/live_12.mp4"));
    }

    @Test
    public void pushIntentOpensThePlayerOnTheItem() throws Exception {
        // Item 1002 opens from a push alone; its film name and 700 stream are what the server
        // returns for that id.
        WasuDetailPlayerActivity player = openFilmByPush("1002");
        assertEquals("雾城疑案", ((TextView) find(player, R.id.film_detail_filmname)).getText().toString());
        assertTrue(CommonFunc.getCPlayer().getPlayerURL().endsWith("/media/1002_700.mp4"));
    }

    @Test
    public void switchToMobileDataPausesTheRunningDownload() throws Exception {
        // The test starts on wifi so that the later switch to mobile data is the change the app
        // reacts to.
        network(ConnectivityManager.TYPE_WIFI);
        WasuDetailPlayerActivity player = openFilmByPush("1002");
        player.findViewById(R.id.btnDownP).performClick();
        assertEquals("缓存任务开始下载", ShadowToast.getTextOfLatestToast());

        // Android runs the download service the app started
        Application app = RuntimeEnvironment.getApplication();
        // The download click started the service only as a recorded intent; it is built here and
        // startCommand(0, 1) delivers that intent with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // A non-zero filesize in the item's row is taken as the sign that the worker has begun.
        waitFor(() -> row("1002").filesize > 0);   // the service's worker has the download

        // wifi drops, then mobile data connects
        network(NONE);
        network(ConnectivityManager.TYPE_MOBILE);

        // the service stops the download and asks; the player pauses and shows its tip
        waitFor(() -> lastSent("app.action.download_pause_receiver") != null);
        // The newest pause broadcast; its download_manager extra is the paused FileDownloader,
        // identified by cid.
        Intent paused = lastSent("app.action.download_pause_receiver");
        assertEquals("1002", ((FileDownloader) paused.getParcelableExtra("download_manager")).cid);
        // An empty list means the service no longer holds the download it was running.
        assertTrue(service.download_store_list.isEmpty());
        assertEquals("下载中", row("1002").process);   // not finished: it waits in the download list
        // The dialog's message is the app's question about using mobile data, shown while the
        // download is paused.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您正在使用3G/4G网络", shadowOf(ask).getMessage().toString());
        assertFalse(CommonFunc.getCPlayer().isNowPlaying());
        assertNotNull(shown(MessageTipDialog.class));
    }

    @Test
    public void shareFromThePlayerReportsItsFailure() throws Exception {
        WasuDetailPlayerActivity player = openFilmByPush("1002");
        // full screen: the device turns to landscape, where the share button is
        player.findViewById(R.id.btnFullL).performClick();
        // Robolectric does not rotate by itself: +land makes resources resolve as landscape, and a
        // copy of the current configuration with landscape orientation is delivered by hand.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(player.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(land);
        idle();
        View share = player.findViewById(R.id.btn_land_share);
        // The share button must be visible in landscape before it is clicked.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        idle();

        // The share panel is a PopupWindow, and getLatestPopupWindow gives the last one shown in
        // the app.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.shareToQQBtn).performClick();
        idle();
        // The toast is the app's message for a failed QQ share, and it is the latest toast after
        // the click.
        assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** TabActivity running, then the intent a notification sends, and the player it opens */
    private static WasuDetailPlayerActivity openFilmByPush(String id) throws Exception {
        // setup() brings TabActivity to resumed, so newIntent reaches it through onNewIntent, as
        // when a notification targets the running activity.
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        Intent push = new Intent(tab.get(), TabActivity.class);
        push.putExtra("notify_type", 1);
        push.putExtra("notify_id", id);
        tab.newIntent(push);
        return openPlayer(shadowOf(tab.get()).getNextStartedActivity());
    }

    private static WasuDetailPlayerActivity openPlayer(Intent intent) throws Exception {
        // Fails the test when the started intent does not target the player screen.
        assertEquals(WasuDetailPlayerActivity.class.getName(), intent.getComponent().getClassName());
        WasuDetailPlayerActivity player = Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent).setup().get();
        // Building the activity does not mean the stream has opened, so the helper blocks until
        // the shared player reports playback.
        waitFor(() -> CommonFunc.getCPlayer().isNowPlaying());
        return player;
    }

    /** the network the device is on (a type, or NONE), announced as Android announces it */
    private static void network(int type) {
        // The new network is set before the broadcast so that receivers querying connectivity
        // during it see the new state.
        setNetwork(type, 0);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (type == NONE) change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        // Lets the receivers' posted work run before the caller asserts on its effects.
        idle();
    }

    private static Intent lastSent(String action) {
        Intent last = null;
        // The app's broadcasts are listed in the order they were sent, so the loop keeps the last
        // match; the result is null when none matched.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) last = sent;
        }
        return last;
    }

    private static DownloadingDO row(String cid) {
        try {
            // findFirst gives null when no row has that cid, so a caller reading a field of the
            // result fails until the row exists.
            return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
                    .findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
        } catch (DbException e) {
            // Rethrown unchecked so that row can be called inside the waitFor lambdas and
            // assertions without a throws clause.
            throw new AssertionError(e);
        }
    }
}
