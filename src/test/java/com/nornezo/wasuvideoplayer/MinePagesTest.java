/*
 * Robolectric tests that drive the app's "my" tab and the screens it opens, with a stub HTTP
 * server started once for the class. Before each test the app singletons are reset through
 * reflection, so the preferences, the database and the panel stack start fresh for this test's
 * application. Each test seeds state through SharedPreferencesUtils keys and DataBaseHelper rows,
 * builds TabActivity, clicks views, and follows each started intent by building the next activity
 * from it with open. Player visits go through PanelManage.PushView, and openPlayer returns only
 * once the player has written a play-history row for the opened id.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.idle;
import static com.nornezo.wasuvideoplayer.TestSupport.rowText;
import static com.nornezo.wasuvideoplayer.TestSupport.setNetwork;
import static com.nornezo.wasuvideoplayer.TestSupport.shown;
import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.components.ExitDialog;
import com.nornezo.wasuvideoplayer.components.MessageDialog;
import com.nornezo.wasuvideoplayer.model.CollectDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.MyItemDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelInfo;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** My page, favourites, play history, settings, about, feedback and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void freshApp() {
        // singletons outlive a test in the same JVM: bind them to this test's application
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "mDb", null);
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PanelManage.class, "panelmgr", null);
        ReflectionHelpers.setStaticField(ShowMessage.class, "toastmsg", null);
        ReflectionHelpers.setStaticField(Request.class, "instance", null);
        // Every test begins on Wi-Fi; tests that need a mobile or missing connection switch it
        // afterwards.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // MyApplication wrote its default download path into the old preferences, before the reset above
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initDownloadPath");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void myPageShowsTheUserCountsLatestPlaysAndOpensEachScreen() throws Exception {
        // A VIP user: the VIP badge and the expiry line are asserted below.
        login("10001", "alice", "30", "1");
        DbUtils db = DataBaseHelper.getInstance(null);
        // Three plays at 1000, 2000 and 3000 ms after the epoch, so 新片 is the newest and 旧片 the
        // oldest.
        play(db, "旧片", 1000);
        play(db, "中间片", 2000);
        play(db, "新片", 3000);
        db.save(collect("1101", "11", "江南往事"));
        // The two download rows differ only in their process text, and the count below expects
        // both to be counted.
        db.save(downloading("a", "下载已完成"));
        db.save(downloading("b", "下载中"));

        TabActivity tabs = myPage();
        assertEquals("alice", text(tabs.getWindow(), R.id.txt_username));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.img_user_vip).getVisibility());
        assertTrue(text(tabs.getWindow(), R.id.txt_time_title).startsWith("会员到期时间："));
        assertEquals(View.GONE, tabs.findViewById(R.id.layout_logout).getVisibility());
        assertEquals("1", text(tabs.getWindow(), R.id.txt_fav_count));
        assertEquals("2", text(tabs.getWindow(), R.id.txt_down_count));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.txt_down_tip).getVisibility());

        ListView lv = (ListView) tabs.findViewById(R.id.lvData);
        // Position 0 is the header row. Position 1 holds a MyItemDO whose desc counts all three
        // plays, while only the two newest plays follow at 2 and 3. Position 4 is a menu row
        // again, so 旧片 is not listed.
        assertEquals("共3个播放记录", ((MyItemDO) lv.getItemAtPosition(1)).desc);
        assertEquals("新片", ((PlayHistoryDO) lv.getItemAtPosition(2)).name);
        assertEquals("中间片", ((PlayHistoryDO) lv.getItemAtPosition(3)).name);
        assertTrue(lv.getItemAtPosition(4) instanceof MyItemDO);

        // Each pair is a menu label and the simple class name of the activity that tapping it must
        // start.
        String[][] menu = {{"最近在看", "PlayHistoryActivity"}, {"加入会员", "VipProductsActivity"},
                {"会员卡激活", "VipActivateCodeActivity"}, {"个人设置", "SettingActivity"},
                {"用户反馈", "FeedbackActivity"}, {"商务合作", "AboutActivity"}};
        for (String[] m : menu) {
            clickMenu(lv, m[0]);
            // The label is the assertion message, so a failure names the row. started consumes the
            // intent, so each click is checked against its own intent and not against an earlier
            // one.
            assertEquals(m[0], "com.nornezo.wasuvideoplayer." + m[1], started(tabs).getComponent().getClassName());
        }
        tabs.findViewById(R.id.layout_fav).performClick();
        assertEquals(HistoryActivity.class.getName(), started(tabs).getComponent().getClassName());
        tabs.findViewById(R.id.layout_down).performClick();
        assertEquals(DownloadOperationTabActivity.class.getName(), started(tabs).getComponent().getClassName());
    }

    @Test
    public void favouriteAddedInThePlayerIsListedRefreshedOpenedAndDeleted() throws Exception {
        // The controller is kept so that the my page can be shown again after the player is left.
        ActivityController<TabActivity> tabsCtl = tabs();
        TabActivity tabs = tabsCtl.get();
        ActivityController<WasuDetailPlayerActivity> player = openPlayer(tabs, "电视剧", "1101");
        // Taps the player's favourite button, which must add the CollectDO row counted on the my
        // page.
        player.get().findViewById(R.id.btnFavP).performClick();
        leave(player);

        myPageOf(tabsCtl);
        assertEquals("1", text(tabs.getWindow(), R.id.txt_fav_count));
        tabs.findViewById(R.id.layout_fav).performClick();
        HistoryActivity favs = open(tabs, HistoryActivity.class).get();
        final ListView lv = (ListView) favs.findViewById(R.id.history_listview);
        // serializeStatic refreshes a series favourite to its latest episode
        waitFor(() -> lv.getCount() == 1 && "110106".equals(rowText(lv, 0, R.id.local_more_item_text)));
        assertTrue(rowText(lv, 0, R.id.local_more_item_title).startsWith("江南往事"));

        // Taps the only favourite with a freshly built row view. The intent must carry the
        // favourite's id as pid and the refreshed episode as sid.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent play = started(favs);
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1101", play.getStringExtra("pid"));
        assertEquals("110106", play.getStringExtra("sid"));

        favs.findViewById(R.id.edit).performClick();
        favs.findViewById(R.id.btn_select_all).performClick();
        // The select-all step runs first, so the delete then removes every row. The screen then
        // shows its empty view and the CollectDO table holds nothing.
        idle();
        favs.findViewById(R.id.btn_select_delete).performClick();
        assertEquals(View.VISIBLE, favs.findViewById(R.id.all_none).getVisibility());
        assertEquals(0, DataBaseHelper.getInstance(null).count(CollectDO.class));
    }

    @Test
    public void playHistoryListsTheLastPlaysNewestFirstAndResumesOne() throws Exception {
        ActivityController<TabActivity> tabsCtl = tabs();
        TabActivity tabs = tabsCtl.get();
        // Two player visits, 1001 first and then 1002; the history must list the later one, 雾城疑案,
        // at the top.
        leave(openPlayer(tabs, "电影", "1001"));
        leave(openPlayer(tabs, "电影", "1002"));

        ListView my = myPageOf(tabsCtl);
        clickMenu(my, "最近在看");
        PlayHistoryActivity history = open(tabs, PlayHistoryActivity.class).get();
        ListView lv = (ListView) history.findViewById(R.id.history_listview);
        assertEquals(2, lv.getCount());
        assertEquals("雾城疑案", rowText(lv, 0, R.id.local_more_item_title));
        assertEquals("山海行", rowText(lv, 1, R.id.local_more_item_title));

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent play = started(history);
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1002", play.getStringExtra("sid"));
        // The resumed item's info address is the one openPlayer built for id 1002.
        assertTrue(((AssetItem) play.getSerializableExtra("DETAIL")).info.endsWith("/vodinfo/id/1002"));
    }

    @Test
    public void settingsClearTheCacheAndTheirChoicesPersistForTheDownloadAndPlayer() throws Exception {
        // The whole settings test runs on an LTE mobile connection.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        TabActivity tabs = myPage();
        clickMenu((ListView) tabs.findViewById(R.id.lvData), "个人设置");
        SettingActivity settings = open(tabs, SettingActivity.class).get();
        // A file placed in the cache directory must be gone after the cache-clear row is tapped.
        File cached = new File(settings.getCacheDir(), "pic.tmp");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.layout_cache_clear).performClick();
        assertFalse(cached.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        ImageView mobileSwitch = (ImageView) settings.findViewById(R.id.setting_switch);
        mobileSwitch.performClick();
        // the state shows only through the image the screen sets: nothing is drawn over it
        assertNull(mobileSwitch.getDrawable());
        // The switch is judged by the drawable resource its background was created from.
        assertEquals(R.drawable.setting_switch_on, shadowOf(mobileSwitch.getBackground()).getCreatedFromResId());
        // Tapping the storage row selects the external-storage download folder held in chosen.
        settings.findViewById(R.id.layoutStorage).performClick();
        settings.findViewById(R.id.player_continue_switch).performClick();
        String chosen = Environment.getExternalStorageDirectory() + "/wasu/download/";

        // a restart: the switches and the storage place are read back from the preferences alone
        Constants.isSwitchOn = false;
        // Dropping the preference and panel singletons makes the next reads go through fresh
        // instances. The asserted values can then come only from what the settings screen stored.
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PanelManage.class, "panelmgr", null);
        assertEquals("1", SharedPreferencesUtils.getInstance().get("isSwitchOn"));
        assertEquals(chosen, SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH"));
        assertEquals(true, SharedPreferencesUtils.getInstance().get("isSwitchPlayerContinue", false));
        TabActivity again = tabs().get();
        ActivityController<WasuDetailPlayerActivity> player = openPlayer(again, "电影", "1001");
        // The download started from the new player must be placed under the storage folder chosen
        // earlier. The row is looked up by its cid and its url is the failure message.
        player.get().findViewById(R.id.btnDownP).performClick();
        DownloadingDO row = DataBaseHelper.getInstance(null).findFirst(
                Selector.from(DownloadingDO.class).where("cid", "=", "1001"));
        assertTrue(row.url, row.url.startsWith(chosen));
    }

    @Test
    public void logoutClearsTheUserAndMyPageShowsTheLoginEntryAgain() throws Exception {
        // A non-VIP user, whose name must show on the my page.
        login("10002", "bob", "0", "0");
        ActivityController<TabActivity> tabsCtl = tabs();
        TabActivity tabs = tabsCtl.get();
        ListView my = myPageOf(tabsCtl);
        assertEquals("bob", text(tabs.getWindow(), R.id.txt_username));
        clickMenu(my, "个人设置");
        SettingActivity settings = open(tabs, SettingActivity.class).get();
        assertEquals("退出登录", text(settings.getWindow(), R.id.txt_logout));
        settings.findViewById(R.id.layoutLogout).performClick();
        // After logout the same row changes its label to the login text, and both user keys read
        // as null.
        assertEquals("登录", text(settings.getWindow(), R.id.txt_logout));
        assertNull(SharedPreferencesUtils.getInstance().get("USERID"));
        assertNull(SharedPreferencesUtils.getInstance().get("USERNAME"));

        back(settings);
        assertTrue(settings.isFinishing());
        // Pausing and resuming the tabs stands for returning from settings. Only then must the my
        // page show its logged-out layout.
        tabsCtl.pause().resume();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.layout_login).getVisibility());
    }

    @Test
    public void filledFeedbackWithAnAlbumImageIsHandedOn() throws Exception {
        TabActivity tabs = myPage();
        clickMenu((ListView) tabs.findViewById(R.id.lvData), "用户反馈");
        final FeedbackActivity fb = open(tabs, FeedbackActivity.class).get();
        // Replies are counted relative to this starting size, so any reply already in the
        // conversation does not affect the checks.
        int before = new FeedbackAgent(fb).getDefaultConversation().getReplyList().size();

        fb.findViewById(R.id.check_text_q2).performClick();
        ((EditText) fb.findViewById(R.id.other_problem_eidt)).setText("缓冲太慢");
        ((EditText) fb.findViewById(R.id.contacts_edit)).setText("13812345678");
        // The image button opens a popup; its album entry must start an ACTION_PICK intent for a
        // result.
        fb.findViewById(R.id.operateImg).performClick();
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.take_photo_from_album).performClick();
        Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a real PNG as the picked image. The preview is then waited for, since it is set
        // only once the image is loaded.
        shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(fb))));
        waitFor(() -> ((android.widget.ImageView) fb.findViewById(R.id.feedbackImg)).getDrawable() != null);

        fb.findViewById(R.id.fbSubmitBtn).performClick();
        final FeedbackAgent agent = new FeedbackAgent(fb);
        // Submitting must add two replies: the text one and then the image one.
        final int wanted = before + 2;
        waitFor(() -> agent.getDefaultConversation().getReplyList().size() == wanted);
        List<Reply> replies = agent.getDefaultConversation().getReplyList();
        String problem = text(fb.getWindow(), R.id.check_text_q2);
        // The text reply joins the checked problem's label and the typed text with a comma.
        assertEquals(problem + ",缓冲太慢", replies.get(before).content);
        assertEquals("image_reply", replies.get(before + 1).content_type);
        // The image reply's url must point to a non-empty file.
        assertTrue(new File(Uri.parse(replies.get(before + 1).url).getPath()).length() > 0);
        assertEquals("13812345678", agent.getUserInfo().getContact().get("phone"));
        assertTrue(fb.isFinishing());
    }

    @Test
    public void aboutOpensFromTheMenuAndBackPopsItThroughPanelManage() throws Exception {
        TabActivity tabs = myPage();
        clickMenu((ListView) tabs.findViewById(R.id.lvData), "商务合作");
        AboutActivity about = open(tabs, AboutActivity.class).get();
        assertEquals("V" + Constants.versionName, text(about.getWindow(), R.id.tv_version));
        // PanelManage's last activity is the screen on top; after BACK it must fall back to the
        // tabs.
        assertTrue(PanelManage.getInstance().getLastWyActivity() == about);

        back(about);
        assertTrue(about.isFinishing());
        assertTrue(PanelManage.getInstance().getLastWyActivity() == tabs);
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void backTwiceOnTheTabsExitsTheAppAndADayLaterOffersThePartnerAppItFetched() throws Exception {
        TabActivity tabs = tabs().get();
        // the online parameters name the partner app; the category tab's AppDownload fetches it
        Context app = RuntimeEnvironment.getApplication();
        // The partner app's name arrives through the online parameters, so the test waits until
        // that parameter is non-empty.
        waitFor(() -> !OnlineConfigAgent.getInstance().getConfigParams(app, "ANDROID_APPS_DOWNLOAD").isEmpty());
        tabs.findViewById(R.id.tab2).performClick();
        // The fetched package is expected under this exact name in the app directory.
        File apk = new File(Constants.mAppDir + "51120171_17122_3.7.3.0.apk");
        waitFor(apk::exists);

        back(tabs);
        // The first BACK only warns, and the second finishes the tabs and kills the process.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        back(tabs);
        assertTrue(tabs.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // started again a day after that exit: BACK twice offers to install the downloaded app
        SharedPreferencesUtils.getInstance().put("LastTipTime", System.currentTimeMillis() - 25 * 3600 * 1000L + "");
        // A new panel stack stands for the restarted app.
        ReflectionHelpers.setStaticField(PanelManage.class, "panelmgr", null);
        TabActivity again = tabs().get();
        back(again);
        back(again);
        Dialog offer = shown(ExitDialog.class);
        assertEquals("游戏中心", ((TextView) offer.findViewById(R.id.umeng_update_title)).getText().toString());
        assertEquals("精品游戏合集，安装即玩。", ((TextView) offer.findViewById(R.id.umeng_update_content)).getText().toString());
        // With the offer shown, the second BACK no longer finishes the tabs.
        assertFalse(again.isFinishing());
        // The button under this id is the one that starts the install: an ACTION_VIEW of the
        // fetched package file with the package-archive MIME type.
        offer.findViewById(R.id.umeng_update_id_cancel).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void mobileUsersInTheRegionAreOfferedTheTvApp() throws Exception {
        // The IMSI is a static field, so it is saved here and restored in finally for the tests
        // that follow.
        String imsi = Constants.imsi;
        Constants.imsi = "460011234567890";
        try {
            // The offer is expected for this IMSI on a UMTS mobile connection, once the tabs are
            // up.
            setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
            tabs();
            waitFor(() -> shown(MessageDialog.class) != null);
            Dialog offer = shown(MessageDialog.class);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zj_download_dialog),
                    ((TextView) offer.findViewById(R.id.umeng_update_content)).getText().toString());
            // Accepting stores WASUTV_DOWNLOAD as "1" and starts a service whose NID extra is
            // 1019.
            offer.findViewById(R.id.umeng_update_id_ok).performClick();
            assertEquals("1", SharedPreferencesUtils.getInstance().get("WASUTV_DOWNLOAD"));
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(1019, service.getIntExtra("NID", 0));
        } finally {
            Constants.imsi = imsi;
        }
    }

    // ------------------------------------------------------------------ rules and slips

    @Test
    public void headerRowOpensNothingAndThePasswordDialogLabelsItsButtons() throws Exception {
        // The channel is a static field, so it is saved and restored in finally.
        int channel = Constants.wasu_channel;
        Constants.wasu_channel = 10002;
        try {
            login("10001", "user_13812345678", "0", "0");
            play(DataBaseHelper.getInstance(null), "新片", 1000);
            TabActivity tabs = myPage();
            ListView lv = (ListView) tabs.findViewById(R.id.lvData);
            // Position 0 is the header row; tapping it must start no activity.
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            assertNull(shadowOf(tabs).getNextStartedActivity());

            // For this channel and user name, the header button shows the default password dialog
            // with confirm and cancel labels.
            tabs.findViewById(R.id.btnUserHeader).performClick();
            Dialog dialog = shown(MessageDialog.class);
            assertEquals("默认密码:12345678", text(dialog.getWindow(), R.id.umeng_update_content));
            assertEquals("确认", text(dialog.getWindow(), R.id.umeng_update_id_ok));
            assertEquals("取消", text(dialog.getWindow(), R.id.umeng_update_id_cancel));
        } finally {
            Constants.wasu_channel = channel;
        }
    }

    @Test
    public void aFailedSeriesRefreshLeavesTheFavouritesUsable() throws Exception {
        DbUtils db = DataBaseHelper.getInstance(null);
        // Episodes come from collect: 1101 of type 11 gets 110101, 1001 of type 1 keeps 1001.
        db.save(collect("1101", "11", "江南往事"));
        db.save(collect("1001", "1", "山海行"));
        TabActivity tabs = myPage();
        // The connection is cut only now, after the tabs are built, so the favourites screen's
        // series refresh fails.
        setNetwork(-1, 0);
        tabs.findViewById(R.id.layout_fav).performClick();
        HistoryActivity favs = open(tabs, HistoryActivity.class).get();
        idle();
        ListView lv = (ListView) favs.findViewById(R.id.history_listview);
        assertEquals(2, lv.getCount());
        // Row 1 still shows the stored episode 110101, so the failed refresh left that favourite
        // as it was.
        assertEquals("110101", rowText(lv, 1, R.id.local_more_item_text));

        favs.findViewById(R.id.edit).performClick();
        idle();
        // Checks only row 0 through the check box of a freshly built row view. Deleting must then
        // leave one row, with 江南往事 left in the table.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.local_more_item_check).performClick();
        idle();
        favs.findViewById(R.id.btn_select_delete).performClick();
        assertEquals(1, lv.getCount());
        assertEquals("江南往事", db.findFirst(CollectDO.class).name);
    }

    @Test
    public void feedbackIsRefusedWithoutAProblemOrAValidContact() throws Exception {
        TabActivity tabs = myPage();
        clickMenu((ListView) tabs.findViewById(R.id.lvData), "用户反馈");
        FeedbackActivity fb = open(tabs, FeedbackActivity.class).get();
        int before = new FeedbackAgent(fb).getDefaultConversation().getReplyList().size();
        EditText contact = (EditText) fb.findViewById(R.id.contacts_edit);

        // The three refusals come in order: no problem, then no contact, then a contact that is
        // not valid.
        fb.findViewById(R.id.fbSubmitBtn).performClick();
        assertEquals("请选择或写下您要反馈的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.other_problem_eidt)).setText("闪退");
        fb.findViewById(R.id.fbSubmitBtn).performClick();
        assertEquals("请留下您的联系方式", ShadowToast.getTextOfLatestToast());
        contact.setText("abc");
        fb.findViewById(R.id.fbSubmitBtn).performClick();
        assertEquals("请留下您正确的联系方式", ShadowToast.getTextOfLatestToast());

        // After the refused attempts, no reply may have been added and the screen must still be
        // open.
        idle();
        assertEquals(before, new FeedbackAgent(fb).getDefaultConversation().getReplyList().size());
        assertFalse(fb.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The user's preferences that LoginUserActivity writes on a login. */
    private static void login(String id, String name, String vipDays, String vipStatus) {
        // vipDays and vipStatus are stored as strings, as the test callers pass them.
        SharedPreferencesUtils p = SharedPreferencesUtils.getInstance();
        p.put("USERID", id);
        p.put("USERNAME", name);
        p.put("VIP_DAYS", vipDays);
        p.put("VIP_STATUS", vipStatus);
    }

    /**
     * cid and episode both take the name. The play time is time in ms after the epoch, which sets
     * the order of the history.
     */
    private static void play(DbUtils db, String name, long time) throws Exception {
        PlayHistoryDO h = new PlayHistoryDO();
        h.name = name;
        h.cid = h.episode = name;
        h.type = "1";
        h.date_time = new Date(time);
        db.save(h);
    }

    private static CollectDO collect(String cid, String type, String name) {
        CollectDO c = new CollectDO();
        c.cid = cid;
        c.type = type;
        c.name = name;
        // For type "11" the episode is the cid plus "01" (1101 gives 110101); for other types it
        // is the cid itself.
        c.episode = cid + (type.equals("11") ? "01" : "");
        return c;
    }

    private static DownloadingDO downloading(String cid, String process) {
        DownloadingDO d = new DownloadingDO();
        d.cid = cid;
        d.process = process;
        return d;
    }

    private static ActivityController<TabActivity> tabs() {
        // setup runs the activity through create, start and resume, and idle then runs the work it
        // posted.
        ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
        idle();
        return c;
    }

    private static TabActivity myPage() {
        ActivityController<TabActivity> c = tabs();
        myPageOf(c);
        return c.get();
    }

    private static ListView myPageOf(ActivityController<TabActivity> c) {
        // Selects the fourth tab. The pause and resume pair makes the page run its resume path,
        // after the data above was seeded.
        c.get().findViewById(R.id.tab4).performClick();
        idle();
        c.pause().resume();
        idle();
        return (ListView) c.get().findViewById(R.id.lvData);
    }

    private static void clickMenu(ListView lv, String name) {
        // Starts at 1 to skip the header row and takes the first MyItemDO with that exact name. An
        // AssertionError is thrown when no row matches.
        for (int p = 1; p < lv.getCount(); p++) {
            Object o = lv.getItemAtPosition(p);
            if (o instanceof MyItemDO && name.equals(((MyItemDO) o).name)) {
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                return;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    private static Intent started(Activity from) {
        // Consumes the next started intent, so a later call sees the one after it.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", i != null);
        return i;
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent i = started(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Building from the started intent hands its extras to the new activity.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        idle();
        return c;
    }

    /** The extras a list screen hands the player when one of its items is tapped. */
    private static ActivityController<WasuDetailPlayerActivity> openPlayer(Activity from, String category,
            final String id) throws Exception {
        // Puts together the category under DATA and an item with id and info under DETAIL.
        Bundle bd = new Bundle();
        bd.putSerializable("DATA", Constants.getCategory(category, null, null));
        AssetItem item = new AssetItem();
        item.id = id;
        item.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
        bd.putSerializable("DETAIL", item);
        // PushView starts the player; open then checks that the next started intent is for
        // WasuDetailPlayerActivity.
        PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
        ActivityController<WasuDetailPlayerActivity> c = open(from, WasuDetailPlayerActivity.class);
        final DbUtils db = DataBaseHelper.getInstance(null);
        // Waits for a play-history row with a date after the epoch whose episode starts with the
        // id. That row is the sign the player has begun the play.
        waitFor(() -> {
            try {
                return db.count(Selector.from(PlayHistoryDO.class).where("date_time", ">", new Date(0))
                        .and("episode", "like", id + "%")) > 0;
            } catch (DbException e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(20);
        return c;
    }

    private static void leave(ActivityController<WasuDetailPlayerActivity> player) {
        // BACK first, then the rest of the lifecycle, so the player's own exit path runs before it
        // is destroyed.
        back(player.get());
        player.pause().stop().destroy();
        idle();
    }

    private static void back(Activity a) {
        // Only the ACTION_DOWN event is sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String text(Window w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    private static File png(Context c) throws Exception {
        File f = new File(c.getCacheDir(), "album.png");
        // A 300 by 200 solid-colour image is written as PNG to the cache directory and handed back
        // as the picked album image.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
