/*
 * Holds app-wide static state for the video player: fixed strings, screen metrics, device
 * identifiers, shared download lists, HTTP clients and storage paths, plus a catalogue of 21
 * content categories built once when the class loads. The static block fills categoryMainList in
 * display order, and getCategory looks entries up in it by name, cid or type_name. setSecureID
 * lets values from the online configuration replace the two secure IDs at runtime. Every field is
 * static, so all callers read and write the same instances.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.nornezo.sdk.models.item.IpInfo;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * APP常量
 *
 */
public class Constants {

    public static final String CLIENT_SRC_NAME = "wasu.cn";
    /**
     * Starts empty, so readers see "" until some code assigns the version name.
     */
    public static String versionName = ""; // APP的版本名
    public static final String REAL_PACKAGE_NAME = "com.nornezo.wasuvideoplayer";
    public static final String USER_AGENT_NAME = "wasutv_player1.1"; // 播放器UA
    public static final String USER_AGENT_KEY = "User-Agent"; // UA Key
    public static final String EXITING_TXT = "再按一次退出";
    public static final String KEY_Preference = "wasu_player_key";
    public static final String SHARE_DESCRIPTOR = "com.umeng.share";
    public static final String LOGIN_DESCRIPTOR = "com.umeng.login";
    /**
     * Screen metrics start at zero, so any code that reads them before they are assigned gets 0
     * and must not divide by them.
     */
    public static int screen_width = 0;
    public static int screen_height = 0;
    public static float density = 0;
    public static float scaledDensity = 0;
    public static boolean isAppOpening = false;

    /**
     * One shared list for the whole app; every caller gets the same ArrayList instance, and
     * ArrayList does no locking of its own.
     */
    public static List<Download> downloads = new ArrayList<Download>();

    public static boolean should_pause = false; // 是否暂停缓存

    public static List<FileDownloader> fileDownloaders = new ArrayList<FileDownloader>();

    public static boolean isSwitchOn = false;

    /**
     * Must stay declared above the static block, because Java runs static initializers in source
     * order and the block adds to this list.
     */
    public static List<CategoryDO> categoryMainList = new ArrayList<CategoryDO>();

    static {
        // 电视剧
        CategoryDO cd = new CategoryDO();
        // Each entry gets its own new CategoryDO, and its index equals its position in the list (0
        // here, 20 for the last entry), so inserting or reordering entries means renumbering every
        // later index as well.
        cd.name = "电视剧";
        cd.iconId = R.drawable.column_icon_tv;
        cd.iconId_y = R.drawable.column_icon_tv;
        cd.cid = "11";
        cd.type_name = "dsj";
        cd.statisticName = "dianshiju";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 0;
        categoryMainList.add(cd);

        // 电影
        cd = new CategoryDO();
        cd.name = "电影";
        cd.iconId = R.drawable.column_icon_film_n;
        cd.iconId_y = R.drawable.column_icon_film_n;
        cd.cid = "1";
        cd.type_name = "dy";
        cd.statisticName = "dianying";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 1;
        categoryMainList.add(cd);

        // 片花
        cd = new CategoryDO();
        cd.name = "片花";
        cd.iconId = R.drawable.column_icon_pianhua_n;
        cd.iconId_y = R.drawable.column_icon_pianhua_n;
        cd.cid = "220";
        cd.type_name = "ph";
        cd.statisticName = "pianhua";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 2;
        categoryMainList.add(cd);

        // 付费
        cd = new CategoryDO();
        cd.name = "付费";
        cd.iconId = R.drawable.column_icon_chargefilm_n;
        cd.iconId_y = R.drawable.column_icon_chargefilm_n;
        // This cid "1" is shared with the 电影 entry. getCategory returns the first match, so a
        // lookup by cid "1" yields 电影 at index 1, and this entry is found only by name "付费" or
        // type_name "sfdy".
        cd.cid = "1";
        cd.type_name = "sfdy";
        cd.statisticName = "sfdy";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 3;
        // isCharge is set only on this entry; all other entries keep whatever default CategoryDO
        // gives them.
        cd.isCharge = 1;
        categoryMainList.add(cd);

        // 动漫
        cd = new CategoryDO();
        cd.name = "动漫";
        cd.iconId = R.drawable.column_icon_cartoon;
        cd.iconId_y = R.drawable.column_icon_cartoon;
        cd.cid = "19";
        cd.type_name = "dm";
        cd.statisticName = "dongman";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 4;
        categoryMainList.add(cd);

        // 综艺栏目
        cd = new CategoryDO();
        cd.name = "综艺";
        cd.iconId = R.drawable.zongyi;
        cd.iconId_y = R.drawable.zongyi;
        cd.cid = "37";
        cd.type_name = "zy";
        cd.statisticName = "zongyi";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 5;
        categoryMainList.add(cd);

        // 直播
        cd = new CategoryDO();
        cd.name = "直播";
        cd.iconId = R.drawable.zhibo;
        cd.iconId_y = R.drawable.zhibo;
        // Unlike every other entry, no cid is assigned here, and show_type 3 is used by this entry
        // alone.
        cd.type_name = "zb";
        cd.statisticName = "zhibo";
        cd.show_type = 3;
        cd.show_list_type = 3;
        cd.index = 6;
        categoryMainList.add(cd);

        // 纪录片
        cd = new CategoryDO();
        cd.name = "纪录片";
        cd.iconId = R.drawable.jilupian;
        cd.iconId_y = R.drawable.jilupian;
        cd.cid = "86";
        cd.type_name = "jlp";
        cd.statisticName = "jilupian";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 7;
        categoryMainList.add(cd);

        // 原创节目
        cd = new CategoryDO();
        cd.name = "原创";
        cd.iconId = R.drawable.yuanchuang;
        cd.iconId_y = R.drawable.yuanchuang;
        cd.cid = "91";
        cd.type_name = "yc";
        cd.statisticName = "yuanchuang";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 8;
        categoryMainList.add(cd);

        // 资讯
        cd = new CategoryDO();
        cd.name = "资讯";
        cd.iconId = R.drawable.zixun;
        cd.iconId_y = R.drawable.zixun;
        cd.cid = "22";
        cd.type_name = "zx";
        cd.statisticName = "zixun";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 9;
        categoryMainList.add(cd);

        // 娱乐
        cd = new CategoryDO();
        cd.name = "娱乐";
        cd.iconId = R.drawable.yule;
        cd.iconId_y = R.drawable.yule;
        cd.cid = "26";
        cd.type_name = "yl";
        cd.statisticName = "yule";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 10;
        categoryMainList.add(cd);

        // 体育
        cd = new CategoryDO();
        cd.name = "体育";
        cd.iconId = R.drawable.tiyu;
        cd.iconId_y = R.drawable.tiyu;
        cd.cid = "32";
        cd.type_name = "ty";
        cd.statisticName = "tiyu";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 11;
        categoryMainList.add(cd);

        // 综合
        cd = new CategoryDO();
        cd.name = "综合";
        cd.iconId = R.drawable.column_icon_zonghe_n;
        cd.iconId_y = R.drawable.column_icon_zonghe_n;
        cd.cid = "48";
        cd.type_name = "zh";
        cd.statisticName = "zonghe";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 12;
        categoryMainList.add(cd);

        // 微秀
        cd = new CategoryDO();
        cd.name = "微秀";
        cd.iconId = R.drawable.weixiu;
        cd.iconId_y = R.drawable.weixiu;
        cd.cid = "60";
        cd.type_name = "wx";
        cd.statisticName = "weixiu";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 13;
        categoryMainList.add(cd);

        // 生活
        cd = new CategoryDO();
        cd.name = "生活";
        cd.iconId = R.drawable.shenghuo;
        cd.iconId_y = R.drawable.shenghuo;
        cd.cid = "137";
        cd.type_name = "sh";
        cd.statisticName = "shenghuo";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 14;
        categoryMainList.add(cd);

        // 教育
        cd = new CategoryDO();
        cd.name = "教育";
        cd.iconId = R.drawable.column_icon_jiaoyu_n;
        cd.iconId_y = R.drawable.column_icon_jiaoyu_n;
        cd.cid = "160";
        cd.type_name = "jy";
        cd.statisticName = "jiaoyu";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 15;
        categoryMainList.add(cd);

        // 汽车
        cd = new CategoryDO();
        cd.name = "汽车";
        cd.iconId = R.drawable.qiche;
        cd.iconId_y = R.drawable.qiche;
        cd.type_name = "qc";
        cd.statisticName = "qiche";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.cid = "102";
        cd.index = 16;
        categoryMainList.add(cd);

        // 旅游
        cd = new CategoryDO();
        cd.name = "旅游";
        cd.iconId = R.drawable.lvyou;
        cd.iconId_y = R.drawable.lvyou;
        cd.cid = "55";
        cd.type_name = "ly";
        cd.statisticName = "lvyou";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 17;
        categoryMainList.add(cd);

        // TVB
        cd = new CategoryDO();
        cd.name = "TVB";
        cd.iconId = R.drawable.column_icon_tvb_n;
        cd.iconId_y = R.drawable.column_icon_tvb_n;
        cd.cid = "221";
        cd.type_name = "tvb";
        cd.statisticName = "tvb";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 18;
        categoryMainList.add(cd);

        // 3D
        cd = new CategoryDO();
        cd.name = "3D";
        cd.iconId = R.drawable.column_icon_3d_n;
        cd.iconId_y = R.drawable.column_icon_3d_n;
        cd.cid = "232";
        cd.type_name = "3d";
        cd.statisticName = "3d";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 19;
        categoryMainList.add(cd);

        // 风尚
        cd = new CategoryDO();
        cd.name = "风尚";
        cd.iconId = R.drawable.column_icon_fs_n;
        cd.iconId_y = R.drawable.column_icon_fs_n;
        cd.cid = "300";
        cd.type_name = "fs";
        cd.statisticName = "fs";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 20;
        categoryMainList.add(cd);

    }

    /**
     * Scans categoryMainList in order and returns the first entry whose name, cid or type_name
     * equals the matching non-null argument. Any single hit is enough, because the arguments are
     * not cross-checked against each other. Example: getCategory("动漫", "11", null) returns 电视剧,
     * because index 0 matches cid "11" before 动漫 at index 4 is reached. Null arguments are
     * skipped, and the result is null when all three are null or nothing matches.
     */
    public static CategoryDO getCategory(String name, String cid, String type_name) {
        CategoryDO cdo = null;
        for (Iterator<CategoryDO> it = categoryMainList.iterator(); it.hasNext();) {
            cdo = it.next();
            if ((name != null && name.equals(cdo.name))
                    || (cid != null && cid.equals(cdo.cid))
                    || (type_name != null && type_name.equals(cdo.type_name))) {
                return cdo;
            }
        }
        return null;
    }

    // ****************************** Start:APP缓存目录 ******************************
    // 创建HttpUtils
    public static HttpUtils httpUtils = new HttpUtils(30 * 1000,
            Constants.USER_AGENT_NAME);
    /**
     * Holds only a relative path with no storage root prefixed, unlike mAppDir below.
     */
    public static String downloadDefaultDir = "/wasu/download/"; // APP下载文件的目录
    /**
     * Uses the same 30 * 1000 = 30000 timeout as httpUtils above, but is built without the player
     * user agent string.
     */
    public static HttpUtils mAppHttpUtils = new HttpUtils(30 * 1000);
    /**
     * Evaluated once when the class loads, so it captures the external storage root at that
     * moment, giving <root>/wasu/apps/, and does not follow later changes.
     */
    public static String mAppDir = Environment.getExternalStorageDirectory()
            .toString() + "/wasu/apps/";

    // ****************************** End:APP缓存目录 ********************************
    // ****************************** Start:搜索 ******************************
    public static ArrayList<String> searchHistoryWords = new ArrayList<String>();

    // ****************************** End:搜索 ********************************

    // ****************************** Start:设备信息
    // ******************************
    public static String androidId = "";
    /**
     * Device fields start as empty strings (mIpInfo as null), so readers get "" or null until the
     * fields are assigned.
     */
    public static String ua = "";
    public static String imei = "";
    public static String imsi = "";
    public static String mac = "";
    public static int wasu_channel = 10000;
    public static IpInfo mIpInfo = null;
    /**
     * These two values stay as they are unless setSecureID finds non-empty values for them in the
     * online configuration.
     */
    public static String SecureLIVEID = "SECURE_LIVE_ID_PLACEHOLDER";
    public static String SecureID = "SECURE_ID_PLACEHOLDER";
    // ****************************** End:设备信息 ********************************
    // ****************************** Start:推送 ********************************
    public static String MEIZU_DEV_ID = "MEIZU_DEV_ID_PLACEHOLDER";
    public static String MEIZU_DEV_KEY = "MEIZU_DEV_KEY_PLACEHOLDER";
    // ****************************** End:推送 ********************************

    /**
     * 初始化友盟接口参数
     *
     * @param context
     */
    public static void setSecureID(Context context) {
        // Both keys are fetched before either field changes. Each field is replaced only when its
        // own key returns non-empty text, so a missing or empty key keeps the current value,
        // whether that is the default or one set by an earlier call.
        String id = OnlineConfigAgent.getInstance().getConfigParams(context, "SecureID");
        String livId = OnlineConfigAgent.getInstance().getConfigParams(context, "SecureLIVEID");
        if (!TextUtils.isEmpty(id)) {
            SecureID = id;
        }
        if (!TextUtils.isEmpty(livId)) {
            SecureLIVEID = livId;
        }
    }

}
