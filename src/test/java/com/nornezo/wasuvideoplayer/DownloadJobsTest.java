/*
 * Runs the offline-download flows end to end under Robolectric, against the class's stub server
 * and, in one test, a local HttpServer. Screens are built with Robolectric and advanced by hand.
 * pump() stands in for Android by delivering each recorded startService intent to a live service
 * instance, one per service class, and by destroying services that stopped themselves. waitFor()
 * repeats pump and a condition while real time and the main looper's clock move together, because
 * the downloads run on other threads. Results are read from the DownloadingDO, DownloadStoreDO and
 * DownloadStoreSubDO rows, file lengths on disk, broadcasts, notifications and the texts of list
 * rows.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.fetch;
import static com.nornezo.wasuvideoplayer.TestSupport.setNetwork;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.request.builder.TVDetailBuild;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadService;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;
import com.nornezo.wasuvideoplayer.utils.assets_download.ProgressUpdateListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Offline downloads: choosing episodes, the download manager (running / finished), pause and resume, deleting,
 * playing the local file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The length every stub media file is expected to reach, 64 * 1024 = 65536 bytes; finished()
     * treats a download as complete only when its file has this length.
     */
    private static final int MEDIA_SIZE = 64 * 1024;

    private Application app;
    /** Android's side: the services started */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows with each startCommand in pump(), so every delivered start gets a new id, as on a
     * device.
     */
    private int startId = 0;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // singletons the previous test's application left
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "mDb", null);
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "mInstance", null);
        // Static flag on DownloadService, put back to false so it does not carry over between
        // tests.
        ReflectionHelpers.setStaticField(DownloadService.class, "isDialog", false);
        // Constants.downloads is static, so entries left by an earlier test are dropped.
        Constants.downloads.clear();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.callInstanceMethod(app, "initDownloadPath");
        // Each test starts on wifi, with mobile data not yet allowed and external storage mounted;
        // the mobile-data test changes both network settings.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        Constants.isSwitchOn = false;
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void twoChosenEpisodesDownloadInFullAndAreListedAsFinished() throws Exception {
        Activity tv = openTvDownload("1101");
        // Positions 0 and 1 in the episode grid become cids 110101 and 110102, which the waits
        // below check.
        chooseAndStart(tv, 0, 1);

        Activity manager = next(tv, DownloadOperationTabActivity.class, R.id.download_go_more);
        waitFor(() -> finished("110101") && finished("110102"), 30000);
        // The row's url is the local file path, and a full-length file shows the whole download
        // arrived.
        assertEquals(MEDIA_SIZE, new File(row("110101").url).length());
        assertEquals(MEDIA_SIZE, new File(row("110102").url).length());
        // each episode keeps its place in the episode list
        assertEquals(0, sub("110101").ind);
        assertEquals(1, sub("110102").ind);
        // the "download finished" notification opens the player on the local file
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is read by the id the app posts it under.
        android.app.Notification done = shadowOf(nm).getNotification(987654321);
        assertTrue(shadowOf(done).getContentText().toString().startsWith("下载完成"));
        // The content intent is a PendingIntent, and Robolectric keeps the intent it wraps.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(WasuDetailPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("fromLocal", 0));

        manager.findViewById(R.id.tabDownBtn).performClick();
        ListView list = fragmentList(manager, R.id.tabDownBtn);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        // The row is built straight from the adapter, not from a laid-out child, so no layout is
        // needed to read it.
        String row = rowText(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("江南往事"));
        assertTrue(row, row.contains("已下载2集"));
    }

    @Test
    public void varietyIssuesSelectedAllDownloadAndAreListedUnderTheShow() throws Exception {
        // the way the player opens the variety download screen (showVarieyDownload): issues grouped as sonlist gives them
        List<List<com.nornezo.wasuvideoplayer.model.SonListDO>> groups = new ArrayList<>();
        // Each inner JSON array of the response becomes one group of SonListDO objects.
        String json = fetch("http://clientapi.example/Phone/sonlist/id/3702");
        org.json.JSONArray arr = new org.json.JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            List<com.nornezo.wasuvideoplayer.model.SonListDO> g = new ArrayList<>();
            for (int j = 0; j < arr.getJSONArray(i).length(); j++) {
                g.add(new com.nornezo.wasuvideoplayer.model.SonListDO(arr.getJSONArray(i).getJSONObject(j)));
            }
            groups.add(g);
        }
        Bundle bd = new Bundle();
        bd.putString("name", "夜话");
        bd.putString("id", "3702");
        bd.putString("pic", "");
        bd.putString("columnid", "37");
        // The nested ArrayList is Serializable, which the Bundle requires; the cast only satisfies
        // the putSerializable signature.
        bd.putSerializable("URL_VIDEO_LIST", (java.io.Serializable) groups);
        Intent open = new Intent(app, VarietyDownloadActivity.class).putExtras(bd);
        Activity variety = Robolectric.buildActivity(VarietyDownloadActivity.class, open).setup().get();

        // Selecting all picks both issues, so the start button counts 2.
        variety.findViewById(R.id.select_text).performClick();
        TextView start = (TextView) variety.findViewById(R.id.download_count);
        assertEquals("开始下载(2)", start.getText().toString());
        start.performClick();
        // Starting creates one DownloadingDO row per issue.
        waitFor(() -> count(DownloadingDO.class) == 2, 10000);

        Activity manager = next(variety, DownloadOperationTabActivity.class, R.id.download_go_more);
        waitFor(() -> finished("370201") && finished("370202"), 30000);
        ListView list = fragmentList(manager, R.id.tabDownBtn);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        String row = rowText(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("夜话") && row.contains("已下载2集"));

        // opened again, select-all leaves the finished issues out
        Activity again = Robolectric.buildActivity(VarietyDownloadActivity.class, open).setup().get();
        again.findViewById(R.id.select_text).performClick();
        assertEquals("开始下载(0)", ((TextView) again.findViewById(R.id.download_count)).getText().toString());
    }

    @Test
    public void pausedDownloadResumesFromWhereItStopped() throws Exception {
        // the second episode queues, starts in the download manager, its progress seen from the start
        Activity tv = openTvDownload("1102");
        chooseAndStart(tv, 0, 1);
        Activity manager = next(tv, DownloadOperationTabActivity.class, R.id.download_go_more);
        ListView still = fragmentList(manager, R.id.tabStillDownBtn);
        // Waits for the one row in the running list and a percentage above 0 in its progress text;
        // percent gives -1 when no percentage is shown.
        waitFor(() -> still.getAdapter().getCount() == 1 && percent(rowProgress(still)) > 0, 20000);
        // The row's title carries the episode number as one digit, which completes the cid:
        // episode 2 gives 110202.
        String cid = "11020" + rowText(still.getChildAt(0)).replaceAll("(?s).*第(\\d)集.*", "$1");

        // A tap on the row pauses it, and the progress text already shows the pause before the
        // pause broadcast is awaited.
        clickItem(still, 0);
        assertTrue(rowProgress(still), rowProgress(still).contains("下载暂停"));
        waitFor(this::paused, 5000);
        DownloadingDO row = row(cid);
        // Percent done is computed from the stored row, widened to long before multiplying so
        // large sizes cannot overflow int: 32768 of 65536 bytes gives 50.
        int paused = (int) ((long) row.downlength * 100 / row.filesize);
        assertTrue(String.valueOf(paused), paused > 0 && paused < 100);
        // A paused, unfinished file keeps a .threads file beside it; the resume test further down
        // shows that this file is removed once the download completes.
        assertTrue(new File(row.url + ".threads").exists());

        // resumed: progress goes on from where it paused and the file completes
        List<Integer> seen = new ArrayList<>();
        // A second tap on the same row resumes it.
        clickItem(still, 0);
        waitFor(() -> {
            // Only percentages shown while the row reads as downloading are recorded, so the
            // paused value itself is not counted.
            if (rowProgress(still).contains("正在下载")) seen.add(percent(rowProgress(still)));
            return finished(cid);
        }, 20000);
        assertFalse(seen.isEmpty());
        // The first percentage seen after resuming is at least the paused one, so the download did
        // not start again from zero.
        assertTrue(seen + " from " + paused, seen.get(0) >= paused);
        assertEquals(MEDIA_SIZE, new File(row.url).length());
    }

    @Test
    public void pausingTheRunningEpisodeStopsItsFileAndTheWaitingOneDownloads() throws Exception {
        // a series no other test downloads: the paused episode's row keeps listening for its progress
        Activity tv = openTvDownload("22101");
        chooseAndStart(tv, 0, 1);
        Activity manager = next(tv, DownloadOperationTabActivity.class, R.id.download_go_more);
        ListView still = fragmentList(manager, R.id.tabStillDownBtn);
        String[] rows = new String[2];
        waitFor(() -> {
            for (int i = 0; i < 2; i++) rows[i] = rowText(still.getChildAt(i));
            // Exactly one of the two rows must show the waiting text (the != acts as exclusive
            // or), and some percentage above 0 must appear in the joined texts.
            return rows[0].contains("等待中") != rows[1].contains("等待中") && percent(rows[0] + rows[1]) > 0;
        }, 20000);
        // The running row is the one that is not waiting.
        int running = rows[0].contains("等待中") ? 1 : 0;
        // Both cids are built from the episode digit in each row's title.
        String pausedCid = "221010" + rows[running].replaceAll("(?s).*第(\\d)集.*", "$1");
        String waitingCid = "221010" + rows[1 - running].replaceAll("(?s).*第(\\d)集.*", "$1");

        clickItem(still, running);
        waitFor(this::paused, 5000);
        File pausedFile = new File(row(pausedCid).url);
        // A snapshot of the paused file's written bytes, compared again once the other episode has
        // finished.
        long written = written(pausedFile);
        waitFor(() -> finished(waitingCid), 20000);
        // The count is unchanged, so nothing was written to the paused file while the other
        // episode downloaded.
        assertEquals(written, written(pausedFile));
        // The paused file is also well short of complete, by more than 1000 bytes.
        assertTrue(written < MEDIA_SIZE - 1000);
    }

    @Test
    public void deletingAFinishedSeriesRemovesItsRowsAndFiles() throws Exception {
        Activity tv = openTvDownload("1103");
        chooseAndStart(tv, 0);
        waitFor(() -> finished("110301"), 20000);
        File file = new File(row("110301").url);
        assertTrue(file.exists());

        Activity manager = next(tv, DownloadOperationTabActivity.class, R.id.download_go_more);
        manager.findViewById(R.id.tabDownBtn).performClick();
        ListView list = fragmentList(manager, R.id.tabDownBtn);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);

        manager.findViewById(R.id.editFinish).performClick();
        clickItem(list, 0);
        pump();
        // Climbs from the list to the direct child of the content frame, which is the fragment's
        // root view and holds the delete button.
        View fragmentView = list;
        while (((View) fragmentView.getParent()).getId() != R.id.content) fragmentView = (View) fragmentView.getParent();
        fragmentView.findViewById(R.id.btn_select_delete).performClick();
        // Deleting the series must clear all three tables and the file.
        waitFor(() -> count(DownloadStoreDO.class) == 0, 10000);

        assertEquals(0, count(DownloadStoreSubDO.class));
        assertEquals(0, count(DownloadingDO.class));
        assertFalse(file.exists());
        // With no rows left, the list is hidden.
        waitFor(() -> list.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void finishedEpisodeWhoseFileIsGoneLeavesTheFinishedList() throws Exception {
        Activity tv = openTvDownload("1103");
        chooseAndStart(tv, 1);
        waitFor(() -> finished("110302"), 20000);
        // The file is removed behind the app's back before the manager opens.
        assertTrue(new File(row("110302").url).delete());

        Activity manager = next(tv, DownloadOperationTabActivity.class, R.id.download_go_more);
        manager.findViewById(R.id.tabDownBtn).performClick();
        // Opening the finished tab drops the rows whose file is missing.
        waitFor(() -> count(DownloadStoreDO.class) == 0 && count(DownloadingDO.class) == 0, 10000);
    }

    @Test
    public void finishedFileOpensInThePlayerFromItsLocalPath() throws Exception {
        Activity tv = openTvDownload("1104");
        chooseAndStart(tv, 0);
        waitFor(() -> finished("110401"), 20000);

        Activity manager = next(tv, DownloadOperationTabActivity.class, R.id.download_go_more);
        manager.findViewById(R.id.tabDownBtn).performClick();
        ListView list = fragmentList(manager, R.id.tabDownBtn);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);

        clickItem(list, 0);
        // Tapping a finished series opens its episode screen.
        Activity series = nextStarted(manager, DownloadSubTabActivity.class);
        ListView episodes = (ListView) series.findViewById(R.id.local_listview);
        waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 1, 10000);

        clickItem(episodes, 0);
        Intent play = shadowOf(series).getNextStartedActivity();
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("fromLocal", 0));
        // The player is told the file is local and gets the episode id as sid.
        assertEquals("110401", play.getStringExtra("sid"));
        WasuDetailPlayerActivity player = Robolectric.buildActivity(WasuDetailPlayerActivity.class, play).setup().get();
        // The player's mRealPlayUrl field, read by reflection, must become the local file path
        // stored in the row.
        waitFor(() -> row("110401").url.equals(ReflectionHelpers.getField(player, "mRealPlayUrl")), 10000);
    }

    /**
     * The network switches from wifi to mobile data mid-download: the download pauses and asks; the answer
     * allowing mobile data is kept and the download goes on to the end
     */
    @Test
    public void switchingToMobileDataPausesTheDownloadAndAsks() throws Exception {
        Activity tv = openTvDownload("1101");
        chooseAndStart(tv, 2);
        // Waits until bytes have been written, so the network switch happens mid-download.
        waitFor(() -> row("110103").downlength > 0, 10000);

        // The connection type changes and the connectivity broadcast tells the app, as a real
        // network switch would.
        setNetwork(ConnectivityManager.TYPE_MOBILE, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(this::paused, 5000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您正在使用3G/4G网络", shadowOf(dialog).getMessage().toString());
        // A second and a half later, after pumping, the file must still be incomplete, which shows
        // the download really stopped.
        Thread.sleep(1500);
        pump();
        assertFalse(finished("110103"));

        // The negative button is the answer that allows mobile data: afterwards the isSwitchOn
        // preference is "1" and the static flag is true.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        assertEquals("1", SharedPreferencesUtils.getInstance().get("isSwitchOn"));
        assertTrue(Constants.isSwitchOn);
        waitFor(() -> finished("110103"), 20000);
    }

    /**
     * Leaving the guide's last page with "download" ticked: the partner app's package downloads, its notification
     * offers the install, and the installer opens
     */
    @Test
    public void guideLastPageDownloadsThePartnerApp() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        // Jumps to the guide's last page, where the download button and its checkbox are.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        pump();
        View last = guide.findViewById(R.id.btnDownload);
        assertTrue(((android.widget.CheckBox) guide.findViewById(R.id.cbDownload)).isChecked());
        last.performClick();
        File apk = new File(app.getFilesDir(), "download/51120171_17122_3.7.3.0.apk");
        // Waits until every started service has stopped itself and been destroyed by pump, and the
        // package file has its full length.
        waitFor(() -> services.isEmpty() && apk.length() == MEDIA_SIZE, 15000);

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(1020);
        assertEquals("下载完成, 点击安装", shadowOf(n).getContentText().toString());
        // Earlier started activities are skipped until the first ACTION_VIEW intent, whose data
        // path must be the package file.
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    /**
     * The local list (opened by an explicit intent): a series shows how many episodes it has; a single variety
     * issue (its type a category id) is listed too, not deleted as an empty series
     */
    @Test
    public void localListShowsSeriesAndSingleDownloads() throws Exception {
        Activity tv = openTvDownload("1901");
        chooseAndStart(tv, 0);
        waitFor(() -> finished("190101"), 20000);
        // A single issue is added straight through AssertUtils.addDownload, with its category
        // looked up by name and a blank AssetItem.
        RDJJDO issue = detail("370101");
        AssertUtils.addDownload(DataBaseHelper.getInstance(app), Constants.getCategory("综艺", null, null), new AssetItem(), null, issue);
        waitFor(() -> finished("370101"), 20000);

        Activity local = Robolectric.buildActivity(LocalActivity.class, new Intent(app, LocalActivity.class)).setup().get();
        ListView list = (ListView) local.findViewById(R.id.local_listview);
        pump();
        // Two rows are listed: the series and the single issue.
        assertEquals(2, list.getAdapter().getCount());
        String rows = rowText(list.getAdapter().getView(0, null, list)) + rowText(list.getAdapter().getView(1, null, list));
        assertTrue(rows, rows.contains("小龙历险记") && rows.contains("已下载1个视频"));
        assertTrue(rows, rows.contains(issue.name));
        // Both store rows survive opening the list.
        assertEquals(2, count(DownloadStoreDO.class));
    }

    /**
     * The connection drops mid-file: a network error is reported and the download pauses; the next download asks
     * only for the rest (Range) and the file is whole
     */
    @Test
    public void fileDownloaderResumesAPartDoneFile() throws Exception {
        byte[] content = new byte[40000];
        // A fixed byte pattern, so any misplaced or missing byte makes the final comparison fail.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31 + 7);
        List<String> ranges = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/f/movie.mp4", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Every request's Range header is recorded, or "null" when the request has none.
            ranges.add(String.valueOf(range));
            // The start offset is parsed from a header such as bytes=20000-39999; no header means
            // starting from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            byte[] body = Arrays.copyOfRange(content, from, content.length);
            // Ranged requests get a 206 with a Content-Range naming the bytes sent and the total
            // length.
            if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length);
            OutputStream os = ex.getResponseBody();
            // the first range request gets half the rest, then the connection closes
            int send = ranges.size() == 2 ? content.length / 2 : body.length;
            os.write(body, 0, send);
            os.flush();
            ex.close();
        });
        http.start();
        try {
            File dir = new File(app.getFilesDir(), "dl");
            String url = "http://localhost:" + http.getAddress().getPort() + "/f/movie.mp4";
            List<String> events = new ArrayList<>();
            FileDownloader fd = new FileDownloader(app, "c1", "movie", url, dir, 1);
            fd.register_download_receiver(new ProgressUpdateListener() {
                public void on_update(int size) { events.add("update " + size); }
                public void on_failure(String message) { events.add(message); }
                public void on_finish() { events.add("finish"); }
            });
            fd.download();
            // The short reply must be reported with the failure message checked here and with a
            // pause broadcast.
            waitFor(() -> events.contains("网络异常,请点击重试") && paused(), 15000);
            // Exactly the half that arrived is counted as downloaded: 20000 of 40000 bytes.
            assertEquals(content.length / 2, fd.downloaded_size);
            assertTrue(new File(dir, "movie.mp4.threads").exists());

            // The same downloader is started again and must pick up from its saved state.
            fd.download();
            waitFor(() -> events.contains("finish"), 15000);
            // The last request asks only for the rest: bytes=20000-39999.
            assertEquals("bytes=" + content.length / 2 + "-" + (content.length - 1), ranges.get(ranges.size() - 1));
            assertArrayEquals(content, Files.readAllBytes(new File(dir, "movie.mp4").toPath()));
            // Completion removes the .threads state file.
            assertFalse(new File(dir, "movie.mp4.threads").exists());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            http.stop(0);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The way the player opens the episode download screen (showTvDownload): category, asset and series details */
    private Activity openTvDownload(String seriesId) throws Exception {
        AssetItem asset = new AssetItem();
        // The asset points at the series' detail path, and DATA carries the same details as parsed
        // by the app.
        asset.info = "http://clientapi.example/Phone/vodinfo/id/" + seriesId;
        Bundle bd = new Bundle();
        bd.putSerializable("CATEGORY", Constants.getCategory("电视剧", null, null));
        bd.putSerializable("DETAIL", asset);
        bd.putSerializable("DATA", detail(seriesId));
        return Robolectric.buildActivity(TVDownloadActivity.class, new Intent(app, TVDownloadActivity.class).putExtras(bd))
                .setup().get();
    }

    /** The details (vodinfo), parsed by the app's TVDetailBuild */
    private RDJJDO detail(String seriesId) throws Exception {
        RDJJDO[] series = new RDJJDO[1];
        // The handler stores the parsed RDJJDO from msg.obj; a one-element array is used because
        // the lambda cannot assign a local.
        TVDetailBuild build = new TVDetailBuild(new Handler(Looper.getMainLooper(), msg -> {
            series[0] = (RDJJDO) msg.obj;
            return true;
        }));
        Map<String, Object> param = new HashMap<>();
        param.put("id", seriesId);
        // The request is answered later, and waitFor's pumping of the main looper delivers the
        // handler message.
        Request.getInstance().reuqstData(param, 0, null, build);
        waitFor(() -> series[0] != null, 10000);
        return series[0];
    }

    private void chooseAndStart(Activity tv, int... positions) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) tv.findViewById(R.id.series_download_episode_gridview);
        // Each position is tapped in the episode grid, and the start button must then count them,
        // e.g. two positions give a count of 2.
        for (int p : positions) clickItem(grid, p);
        TextView start = (TextView) tv.findViewById(R.id.delete_count);
        assertEquals("开始下载(" + positions.length + ")", start.getText().toString());
        start.performClick();
        // Starting is done once there is one DownloadingDO row per chosen episode.
        waitFor(() -> count(DownloadingDO.class) == positions.length, 10000);
    }

    private <T extends Activity> T next(Activity from, Class<T> cls, int button) throws Exception {
        from.findViewById(button).performClick();
        return nextStarted(from, cls);
    }

    private <T extends Activity> T nextStarted(Activity from, Class<T> cls) throws Exception {
        // Takes the next activity start the screen recorded; a null intent fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // pump delivers any services the new screen started.
        pump();
        return a;
    }

    /** The download manager's list shown once the tab is tapped */
    private ListView fragmentList(Activity manager, int tab) throws Exception {
        manager.findViewById(tab).performClick();
        pump();
        List<View> found = new ArrayList<>();
        // Several fragments may hold a list with this id, so all of them are collected.
        collect(manager.findViewById(R.id.content), R.id.local_listview, found);
        for (View v : found) {
            View p = v;
            boolean shown = true;
            // A list counts as shown only if no view between it and the content frame is GONE and
            // its parent reports isShown.
            while (p != null && p.getId() != R.id.content) {
                if (p.getVisibility() == View.GONE) shown = false;
                p = (View) p.getParent();
            }
            if (shown && ((View) v.getParent()).isShown()) return (ListView) v;
        }
        throw new AssertionError("no list");
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    private void clickItem(AdapterView<?> list, int position) {
        pump();
        // Child indexes start at the first visible position. A missing child means the list has
        // not been laid out, so it is laid out at 1080 by 1920 and read again.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            v = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        assertNotNull(v);
        // Passes the adapter's id for that position, as a real tap would.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        pump();
    }

    /** the visible texts of a list row, joined with '|'; "" for no row */
    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        if (row != null) texts(row, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden text views are left out, so a row's state text counts only while it is shown.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** The progress text of the list's first row on screen */
    private String rowProgress(ListView list) {
        View v = list.getChildAt(0);
        if (v == null) return "";
        return ((TextView) v.findViewById(R.id.local_more_download_progress)).getText().toString();
    }

    private static int percent(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)%").matcher(text);
        // Returns the first number before a percent sign, or -1 when there is none, so a row
        // without a percentage never passes a > 0 check.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The service sent its pause broadcast (a copy of the list: the service's threads add to it) */
    private boolean paused() {
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if ("app.action.download_pause_receiver".equals(i.getAction())) return true;
        }
        return false;
    }

    private DownloadingDO row(String cid) throws Exception {
        return DataBaseHelper.getInstance(app).findFirst(
                com.lidroid.xutils.db.sqlite.Selector.from(DownloadingDO.class).where("cid", "=", cid));
    }

    private DownloadStoreSubDO sub(String cid) throws Exception {
        return DataBaseHelper.getInstance(app).findFirst(
                com.lidroid.xutils.db.sqlite.Selector.from(DownloadStoreSubDO.class).where("cid", "=", cid));
    }

    private boolean finished(String cid) throws Exception {
        DownloadingDO d = row(cid);
        // Complete means the row's process text is the completed state and its file has the full
        // media length, so a row marked done but with a short file does not pass.
        return d != null && "下载已完成".equals(d.process) && new File(d.url).length() == MEDIA_SIZE;
    }

    /** The bytes a download has written into its file, which starts as zeros at full length (the media's bytes are seldom 0) */
    private static long written(File file) throws Exception {
        long n = 0;
        for (byte b : Files.readAllBytes(file.toPath())) if (b != 0) n++;
        return n;
    }

    private long count(Class<?> table) throws Exception {
        return DataBaseHelper.getInstance(app).count(table);
    }


    /**
     * Idles the main thread and, as Android does, hands each startService intent (through a Parcel) to its
     * service; destroys the services that stopped themselves
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void pump() {
        // Runs posted main-thread work first, which may start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Writing the intent to a Parcel and reading it back gives the service its own copy of
            // the extras, as a real delivery does.
            Parcel p = Parcel.obtain();
            started.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(p);
            p.recycle();
            // The unparcelled extras need the test's class loader to rebuild the app's
            // Serializable classes.
            intent.setExtrasClassLoader(getClass().getClassLoader());
            String name = intent.getComponent().getClassName();
            ServiceController c = services.get(name);
            try {
                // One controller per service class: the first start creates the service, and later
                // starts reuse it like a running service.
                if (c == null) {
                    c = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Each start goes through onStartCommand with flags 0 and the next start id.
            c.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Services that called stopSelf are destroyed and forgotten, so their next start creates a
        // fresh instance.
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
                services.remove(name);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The deadline comes from the wall clock; with millis 5000 the loop polls about every 50
        // ms, up to roughly 100 times.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pump still passes.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
            // the main thread's clock follows real time, so postDelayed work (polling, screen updates) runs on time
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
