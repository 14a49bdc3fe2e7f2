/*
 * Hosts the app's four-tab main screen and runs the startup work that must happen once per launch.
 * onCreate sets up push, reloads saved search history and the switch flag into Constants, prepares
 * the shared player and downloader, wires the tab group, then starts the regional and channel
 * checks. The tab listener, hideFragments, onKeyDown and mainFragment share the index field to
 * know which tab is showing. Push extras arrive through handlePush from onCreate or onNewIntent,
 * and become a detail panel. Several chains of HTTP handlers (region check, user creation,
 * privilege lookup, device IMEI check) may end in a dialog or in GetVipActivity.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;
import com.nornezo.sdk.authcode.MD5;
import com.nornezo.sdk.count.CountHelper;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseContentBean;
import com.nornezo.sdk.models.resp.user.MeizuCheckImeiResp;
import com.nornezo.sdk.models.resp.user.UserLoginResp;
import com.nornezo.sdk.models.resp.user.VipRightResp;
import com.nornezo.wasuvideoplayer.components.MessageDialog;
import com.nornezo.wasuvideoplayer.config.UserVipConfig;
import com.nornezo.wasuvideoplayer.fragment.CategoryFragmentMain;
import com.nornezo.wasuvideoplayer.fragment.LivePagersFragment;
import com.nornezo.wasuvideoplayer.fragment.MySettingFragment;
import com.nornezo.wasuvideoplayer.fragment.RecommnendFragment;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.wasuvideoplayer.services.DownloadAppService;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.PushUtils;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.Util;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.io.File;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class TabActivity extends RootFragmentActivity {
    /**
     * The four tab fragments start null and are created the first time their tab is chosen. After
     * that they are only hidden and shown, not replaced, so each keeps its own state.
     */
    private RecommnendFragment mainFragment;
    private Fragment cateFragment;
    private LivePagersFragment livePagersFragment;
    private Fragment mineFragment;

    private FragmentManager fragmentManager;

    public RadioGroup radioGroup;

    private DbUtils dbUtils = null;

    /**
     * Selected tab, 0 to 3 in the order tab1 to tab4. The tab listener sets it, onKeyDown reads it
     * for exit statistics, and it is passed to mainFragment.
     */
    private int index = 0;

    /**
     * Both are created in initPlayer during onCreate and torn down in onDestroy, which assumes
     * onCreate has run.
     */
    private CPlayer m_cPlayer = null;
    private CDownloader m_cDownloader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tab);

        dbUtils = DataBaseHelper.getInstance(this);


        fragmentManager = getSupportFragmentManager();
        StatisticsTools.sendPgy(this);
        StatisticsTools.updatePgy(this);
        // 注意：Push服务一定要调用这个start方法，否则无法正常运行
        try {
            // The key is read from the manifest meta-data "api_key". Any failure here or in the
            // notification setup is only printed, so startup goes on without push.
            PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(this, "api_key"));
            // 在API 21及以上时，设置 push 通知的icon
            if (Build.VERSION.SDK_INT >= 21) {
                BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder();
                builder.setStatusbarIcon(R.drawable.ic_small_logo);
                builder.setNotificationDefaults(Notification.DEFAULT_ALL);
                PushManager.setDefaultNotificationBuilder(getApplicationContext(), builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both lists are static, so they are cleared before reloading; otherwise a recreated
        // activity would add the saved words a second time.
        Constants.downloads.clear();
        Constants.searchHistoryWords.clear();
        String names = SharedPreferencesUtils.getInstance().get("s_history");
        if (names != null && !names.equals("")) {
            // History is one string joined with "~~". Empty pieces are skipped, so "a~~~~b" splits
            // into "a", "", "b" and only "a" and "b" are kept.
            String[] name = names.split("~~");
            for (String s : name) {
                if (s != null && !s.equals("")) {
                    Constants.searchHistoryWords.add(s);
                }
            }
        }

        String switchType = SharedPreferencesUtils.getInstance().get("isSwitchOn");
        // Any non-empty stored value turns the switch on, whatever its text; only a missing or
        // empty value turns it off.
        if (switchType != null && !switchType.equals("")) {
            Constants.isSwitchOn = true;
        } else {
            Constants.isSwitchOn = false;
        }

        // A WebView is built only to read the platform's default user agent string, which is kept
        // in Constants.ua for later requests.
        Constants.ua = new WebView (this).getSettings().getUserAgentString();

        initPlayer();

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change uses one transaction: hide every fragment that exists, then add
                // if needed and show the chosen one, then commit once.
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                hideFragments(transaction);
                switch (checkedId) {
                    case R.id.tab1:
                        index = 0;
                        StatisticsTools.onEvent(MyApplication.context,
                                "Tuijian");
                        if (mainFragment == null) {
                            mainFragment = new RecommnendFragment();
                            transaction.add(R.id.content, mainFragment);
                        }
                        transaction.show(mainFragment);
                        break;
                    case R.id.tab2:
                        index = 1;
                        StatisticsTools.onEvent(MyApplication.context,
                                "Fenlei");
                        if (cateFragment == null) {
                            cateFragment = new CategoryFragmentMain();
                            transaction.add(R.id.content, cateFragment);
                        }
                        transaction.show(cateFragment);
                        break;
                    case R.id.tab3:
                        index = 2;
                        StatisticsTools.onEvent(MyApplication.context,
                                "Zhibo_tab");
                        if (livePagersFragment == null) {
                            livePagersFragment = LivePagersFragment
                                    .newInstance("");
                            transaction.add(R.id.content, livePagersFragment);
                        } else {
                            // When the live tab is reopened its fragment's onResume is called by
                            // hand, because show/hide alone does not run that lifecycle callback.
                            livePagersFragment.onResume();
                        }
                        transaction.show(livePagersFragment);
                        RadioButton rb = (RadioButton) group
                                .findViewById(R.id.tab3);
                        // The live tab's top drawable is reset to its selector each time the tab
                        // is chosen.
                        rb.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                getResources().getDrawable(
                                        R.drawable.tab_live_selector), null,
                                null);
                        break;
                    case R.id.tab4:
                        index = 3;
                        StatisticsTools.onEvent(MyApplication.context,
                                "Wode");
                        if (mineFragment == null) {
                            mineFragment = new MySettingFragment();
                            transaction.add(R.id.content, mineFragment);
                        }
                        transaction.show(mineFragment);
                        break;

                    default:
                        break;
                }
                // mainFragment is told the new index even when its own tab is not the one chosen,
                // so it knows whether it is visible.
                if (mainFragment != null) {
                    mainFragment.setCurrentTabIndex(index);
                }

                transaction.commit();
            }
        });

        // For channel 10045 the live tab is checked before mainFragment exists. The listener then
        // sets index to 2 and shows the live fragment; the block below still adds mainFragment but
        // hides it because index is not 0.
        if(10045 == Constants.wasu_channel){
            radioGroup.check(R.id.tab3);
        }

        // Makes sure the recommend fragment exists. It is shown only if index is still 0, the
        // default when no tab was pre-selected.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mainFragment == null) {
            mainFragment = new RecommnendFragment();
            transaction.add(R.id.content, mainFragment);
            if (index != 0) {
                transaction.hide(mainFragment);
            }
        }
        transaction.commit();

        //在线更新配置参数
        OnlineConfigAgent.getInstance().updateOnlineConfig( MyApplication.context );
        prepare4UmengUpdate();

        // Handles a push notification that launched the activity; later ones come through
        // onNewIntent.
        handlePush(getIntent());

        //生成安全ID
        Constants.setSecureID(getApplicationContext());
        //监测浙江区域定制应用
        chekZhejiangApp();
        //检测渠道号
        fromChannel();

        // Shows one of three toasts: no network, wifi, or any other connection type. Only wifi
        // counts as true for the count report.
        boolean isWifi = true;
        TANetWorkUtil.netType nettype = TANetWorkUtil.getAPNType(MyApplication.context);
        if (nettype == TANetWorkUtil.netType.noneNet) {
            isWifi = false;
            ShowMessage.showToast(getString(R.string.net_data_loading_error));
        } else if (nettype == TANetWorkUtil.netType.wifi) {
            isWifi = true;
            ShowMessage.showToast(getString(R.string.net_wifi_used_msg));
        } else {
            isWifi = false;
            ShowMessage.showToast(getString(R.string.net_3g_used_msg));
        }
        CountHelper.getInstance(getBaseContext()).sendCount(isWifi);
        // Syncs the user feedback conversation with the feedback service at startup.
        FeedbackAgent agent =  new FeedbackAgent(this);
        agent.sync();
    }

    /**
     * Sets up the shared player and downloader and registers them in CommonFunc so other screens
     * can reach them.
     */
    private void initPlayer() {
        CommonFunc.copyfile(this, "cap.xml", "cap.xml");
        CommonFunc.copyfile(this, "appcfg.xml", "appcfg.xml");
        /*
         * Copy voVidDec.dat from the assets folder
		 */
        CommonFunc.copyfile(this, "voVidDec.dat", "voVidDec.dat");

        CommonFunc
                .setApplicationSharedPreference(PreferenceManager.getDefaultSharedPreferences(this));

        AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);

        // The behavior config is read from the user path under the same name passed to copyfile
        // above, so the copy steps must come first.
        String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";

        abManager.loadCfgFile(filePath);

        // One AppBehaviorManager is shared by the player and the downloader, so both follow the
        // same loaded config.
        m_cPlayer = new CPlayer(this);
        m_cPlayer.setBehavior(abManager);
        CommonFunc.setCPlayer(m_cPlayer);

        File localFile = new File("/sdcard/SamplePlayer");
        File downloadFile = new File("/sdcard/SamplePlayer/Downloader");
        // File.mkdir makes one level only, so the parent folder is created before the Downloader
        // folder inside it.
        if (!localFile.exists())
            localFile.mkdir();
        if (!downloadFile.exists())
            downloadFile.mkdir();

        m_cDownloader = new CDownloader(this);
        m_cDownloader.setBehavior(abManager);
        CommonFunc.setCDownloader(m_cDownloader);
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so this screen does not take keys handed to it as a panel.
        return false;
    }

    /**
     * Hides only the fragments already created; a null one has never been added to the container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (cateFragment != null) {
            transaction.hide(cateFragment);
        }
        if (livePagersFragment != null) {
            transaction.hide(livePagersFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it logs an exit event for the current tab and asks PanelManage
        // to exit. Other keys go to the default handling.
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (index == 0) {
                StatisticsTools.onEvent(MyApplication.context,
                        "tiaochu-zhibo");
            } else if (index == 1) {
                StatisticsTools.onEvent(MyApplication.context,
                        "tiaochu-fenlei");
            } else if (index == 2) {
                StatisticsTools.onEvent(MyApplication.context,
                        "tiaochu-bendiship");
            } else if (index == 3) {
                StatisticsTools.onEvent(MyApplication.context,
                        "tiaochu-wode");
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PanelManage.getInstance().RequestExit();
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    @Override
    public int getPanelID() {
        // Panel ID for this screen in the PanelManage scheme.
        return 1;
    }

    @Override
    protected void onDestroy() {
        m_cPlayer.destroyPlayer();
        m_cDownloader.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePush(intent);
    }

    /**
     * A push is handled only when the extras carry both "notify_type" and "notify_id". Types 0 to
     * 5 each build a detail URL from the id and pick a category; type 0 stores it as "liveurl",
     * the others as "url", and type 4 also passes "name" and "pic". Any other type leaves
     * categoryDO null, so nothing opens.
     */
    private void handlePush(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notify_type") && intent.getExtras().containsKey("notify_id")) {
            int type = intent.getExtras().getInt("notify_type");
            String id = intent.getExtras().getString("notify_id");
            Bundle bd = new Bundle();
            AssetItem item = new AssetItem();
            CategoryDO categoryDO = null;
            switch (type) {
                case 0:
                    String url = "http://clientapi.example/Phone/liveinfo/id/" + id;
                    bd.putString("liveurl", url);
                    categoryDO = Constants.getCategory("直播", null, null);
                    item.info = url;
                    break;
                case 1:
                    item.info = "http://clientapi.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("电影", null, null);
                    break;
                case 2:
                    item.info = "http://clientapi.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("电视剧", null, null);
                    break;
                case 3:
                    item.info = "http://clientapi.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("动漫", null, null);
                    break;
                case 4:
                    bd.putString("name",intent.getExtras().getString("name"));
                    bd.putString("pic",intent.getExtras().getString("pic"));
                    item.info = "http://clientapi.example/Phone/columninfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("综艺", null, null);
                    break;
                case 5:
                    item.info = "http://clientapi.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("资讯", null, null);
                    break;
            }


            // Opens panel 25 with the category under "DATA" and the item, whose info holds the
            // same URL, under "DETAIL".
            if (categoryDO != null) {
                bd.putSerializable("DATA", categoryDO);
                bd.putSerializable("DETAIL", item);
                PanelManage.getInstance().PushView(25, bd);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks in shared state that the app's main screen is open.
        Constants.isAppOpening = true;
    }

    private void prepare4UmengUpdate() {
        // Checks for updates on any network, not only wifi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    /**
     * Global switch for the regional app promotion checked in chekZhejiangApp.
     */
    public static boolean isUnicomRecommend = true;

    private void showUpdateDialog() {
        new MessageDialog(getActivity(), mMessageListener, "非常抱歉，您需要更新应用才能继续使用，是否立即更新。", R.style.AlertDialog).show();
    }

    /**
     * Reply from the forced update dialog: value 0 closes the activity, any other value starts a
     * forced update.
     */
    MessageDialog.OnMessageListener mMessageListener = new MessageDialog.OnMessageListener() {
        @Override
        public void onMessage(String name, int value) {
            if(value == 0) {
                finish();
            } else {
                UmengUpdateAgent.forceUpdate(MyApplication.context);
            }
        }
    };

    /**
     * The network check runs only if all hold: the switch is on, the promotion app is not
     * installed, the "WASUTV_DOWNLOAD" flag is not "1", the IMSI starts with "46001", and the
     * network type is 2 or 3.
     */
    private void chekZhejiangApp() {
        if(isUnicomRecommend) {
            String zhejApp = "com.nornezo.promotionapp";
            if(!Util.isAppInstalled(getApplicationContext(), zhejApp) && !"1".equals(SharedPreferencesUtils.getInstance().get("WASUTV_DOWNLOAD"))) {
                if(!TextUtils.isEmpty(Constants.imsi) && Constants.imsi.startsWith("46001")) {
                    int netType = Util.getNetworkType(getApplicationContext());
                    if(netType == 2 || netType == 3) {
                        checkZhejiangWeb();
                    }
				}
            }
        }
    }

    /**
     * Requests an IP lookup page with browser-like headers and a 30 * 1000 = 30000 ms timeout; the
     * reply goes to zhejResponseHandler.
     */
    private void checkZhejiangWeb() {
        AsyncHttpClient mClient = new AsyncHttpClient();
        mClient.setUserAgent("Mozilla/5.0 (Linux; U; Android 4.3; zh-CN; SM-N9002 Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/10.4.0.558 U3/0.8.0 Mobile Safari/534.30");
        mClient.addHeader("Connection", "keep-alive");
        mClient.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        mClient.addHeader("Accept-Encoding", "gzip,deflate");
        mClient.addHeader("Accept-Language", "zh-CN, en-US");
        mClient.addHeader("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
        mClient.setTimeout(30 * 1000);

        mClient.get("http://m.example/ip?profile=unitedh5_cj", zhejResponseHandler);
    }

    private AsyncHttpResponseHandler zhejResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                String html = new String(responseBody);
                // The user counts as in the region only if the page text has both "ipAddress" and
                // the province name. Failures and empty pages show nothing.
                boolean isZjUser = (!TextUtils.isEmpty(html)) && html.contains("ipAddress") && html.contains("浙江");
                if(isZjUser) {//是浙江用户
                    new MessageDialog(TabActivity.this.getActivity(), mDownZJMessageListener, getString(R.string.zj_download_dialog), "下载","下载","取消", R.style.VipDialog).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Any non-zero reply opens the system airplane mode settings; 0 does nothing.
     */
    MessageDialog.OnMessageListener mUseNetListener = new MessageDialog.OnMessageListener() {
        @Override
        public void onMessage(String name, int value) {
            if (value != 0) {
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                startActivity(intent);
            }
        }
    };

    MessageDialog.OnMessageListener mDownZJMessageListener = new MessageDialog.OnMessageListener() {
        @Override
        public void onMessage(String name, int value) {
            // The flag is set whichever button is pressed, so once answered, chekZhejiangApp will
            // not offer the download again.
            SharedPreferencesUtils.getInstance().put("WASUTV_DOWNLOAD", "1");
            if (value != 0) {
				String appDownUrl = "http://miapp.example:8080/province/dingzhi/MOBILETV.apk";
                // A non-zero reply hands the APK URL, display name and notification id 1019 to
                // DownloadAppService.
                Intent intent = new Intent(getActivity(), DownloadAppService.class);
                intent.putExtra("URL", appDownUrl);
                intent.putExtra("NAME", "手机电视");
                intent.putExtra("NID", 1019);
                startService(intent);
            }
        }
    };

    /******************** 渠道获取微视频会员 *******************/
    private AsyncHttpResponseHandler userResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Parses the auto-registration reply. If it holds user info, the id, name, email and
            // VIP fields are saved and the login is reported to analytics.
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<UserLoginResp>>() {
                }.getType();
                ResponseBean<UserLoginResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    ResponseContentBean<UserLoginResp> contentBean = (ResponseContentBean<UserLoginResp>) resp.getResponse();
                    UserLoginResp userResp = contentBean.getBody();
                    if(userResp != null && userResp.userinfo != null) {
                        SharedPreferencesUtils.getInstance().put("USERID", userResp.userinfo.user_id);
                        SharedPreferencesUtils.getInstance().put("USERNAME", userResp.userinfo.name);
                        SharedPreferencesUtils.getInstance().put("USEREMAIL", userResp.userinfo.email);
                        SharedPreferencesUtils.getInstance().put("VIP_DAYS", userResp.userinfo.vip_days+"");
                        SharedPreferencesUtils.getInstance().put("VIP_STATUS", userResp.userinfo.vip_status+"");
                        //统计用户登录
                        MobclickAgent.onProfileSignIn(userResp.userinfo.user_id);

                        // vip_status 0 goes on to fetch privileges for the new id; any other
                        // status stops here.
                        if (userResp.userinfo.vip_status == 0) {
                            //普通用户
                            getProducts(userResp.userinfo.user_id);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * If UserVipConfig.isShowVip accepts the version from the system property, the VIP flow starts
     * right away; otherwise channel 10024 first checks the device IMEI and starts it only on
     * success.
     */
    private void fromChannel() {
        String version = System.getProperty("ro.yunos.version");
        if (UserVipConfig.isShowVip(version)) {
            showGetVip();
        } else if (10024 == Constants.wasu_channel) {
            checkMeizuImei();
        }
    }

    private void showGetVip() {
        String getVip = SharedPreferencesUtils.getInstance().get("ISGETVIP");
        // A stored "TRUE" under "ISGETVIP" ends the flow at once.
        if ("TRUE".equals(getVip)) {
            return;
        }
        //如果已有用户ID直接获取权益
        if(!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().get("USERID")) && !"0".equals(SharedPreferencesUtils.getInstance().get("USERID")) && SharedPreferencesUtils.getInstance().get("USERID").length() > 0) {
            // A saved user id other than empty or "0" skips registration; otherwise one is created
            // first and the user handler fetches privileges.
            postProducts();
        }
        else {
            //创建用户
            createUserId();
        }
    }

    private void createUserId() {
        // Registers a user with the device IMEI as uuid; the reply goes to userResponseHandler.
        UserLoginReq reqBean = new UserLoginReq();
        reqBean.uuid = Constants.imei;
        HttpDataClient.post("http://uc.example/member/index.php/App/Register/auto", getBaseContext(), HttpHelper.createRequest(reqBean), userResponseHandler, true);
    }

    private void postProducts() {
        // The Handler is created on the calling thread and runs the lookup 2000 ms later with the
        // id read again at that time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                getProducts(SharedPreferencesUtils.getInstance().get("USERID"));
            }
        }, 2000);
    }

    private void getProducts(String user_id) {
        // The privilege request carries the IMEI, user id, version name derived from the system
        // property, and the channel number as a decimal string.
        UserLoginReq reqBean = new UserLoginReq();
        reqBean.uuid = Constants.imei;
        reqBean.user_id = user_id;
        String version = System.getProperty("ro.yunos.version");
        version = UserVipConfig.getVersionName(version);
        reqBean.os_version = version;
        reqBean.channel = Constants.wasu_channel+"";
        HttpDataClient.post("http://uc.example/member/index.php/App/Privilege/getInfo", getBaseContext(), HttpHelper.createRequest(reqBean), productsResponseHandler, true);
    }

    private AsyncHttpResponseHandler productsResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<VipRightResp>>() {
                }.getType();
                ResponseBean<VipRightResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    VipRightResp productsResp = resp.getResponse().getBody();
                    if(productsResp != null) {
                        // Only vip_status 0 or 1 saves the new VIP values and opens GetVipActivity
                        // with the whole response as "DATA"; other statuses show nothing.
                        if(productsResp.vip_status == 0 || productsResp.vip_status == 1) {
                            SharedPreferencesUtils.getInstance().put("VIP_DAYS", productsResp.vip_days+"");
                            SharedPreferencesUtils.getInstance().put("VIP_STATUS", productsResp.vip_status+"");
                            Intent intent2Player = new Intent(getApplicationContext(), GetVipActivity.class);
                            intent2Player.putExtra("DATA", productsResp);
                            startActivity(intent2Player);
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
        }
    };

    /******************** 魅族获取微视频会员 *******************/
    private void checkMeizuImei() {
        // The sign is the MD5 of IMEI, developer id and developer key joined in that order, sent
        // with the IMEI and id as query values.
        String url = "http://developer.meizu.com/api/check_imei?imei="+Constants.imei+"&id="+Constants.MEIZU_DEV_ID+"&sign="+ MD5.getMD5(Constants.imei + Constants.MEIZU_DEV_ID + Constants.MEIZU_DEV_KEY);
        HttpDataClient.get(url, null, checkMeiZuImeiResponseHandler);
    }

    private AsyncHttpResponseHandler checkMeiZuImeiResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<MeizuCheckImeiResp>() {
                }.getType();
                Gson gson = new Gson();
                MeizuCheckImeiResp body = gson.fromJson(new String(responseBody), type);
                // The device counts as eligible only for code 200 and a value equal to "TRUE" in
                // any letter case; then the same VIP flow as showGetVip runs.
                if(body != null && body.code == 200 && body.value != null && "TRUE".equals(body.value.toUpperCase())) {
                    //已激活会员
                    showGetVip();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
        }
    };
}
