/*
 * Fills a personal-space header from stored preferences and local database counts, and routes taps
 * on it to other panels. Each constructor runs initView first, which inflates the layout into this
 * view and sets mContext. It then gets dbUtils from DataBaseHelper and calls initData, which
 * registers the click handlers and calls onResume. The owner can call onResume again to refresh
 * the login state, VIP expiry text, download count, new-download tip and favourite count. onClick
 * sends most taps to PanelManage.PushView with a numeric id; the header button may show a dialog
 * instead.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.config.UserVipConfig;
import com.nornezo.wasuvideoplayer.model.CollectDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.TimeTools;
import com.nornezo.wasuvideoplayer.utils.Tools;

/**
 * 个人空间头部
 *
 */
public class SettingHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Assigned in initView and read immediately afterwards by the constructors'
     * DataBaseHelper.getInstance call, so initView has to run first.
     */
    Context mContext;

    Button btnUserHeader;
    RelativeLayout layout_logout;
    Button btnUserLogin;
    Button btnUserRegist;
    ImageView imageAd;

    RelativeLayout layout_login;
    TextView txt_username;
    ImageView img_user_vip;
    TextView txt_time_title;

    LinearLayout layout_down;
    TextView txt_down_count;
    TextView txt_down_name;
    TextView txt_down_tip;

    TextView txt_fav_count;
    RedTipTextView txt_fav_name;
    LinearLayout layout_fav;

    /**
     * Stays null until the constructor assigns it, and onResume queries it, so it must be set
     * before initData runs.
     */
    private DbUtils dbUtils = null;
    public SettingHeaderView(Context context) {
        super(context);
        initView(context);
        // The order is fixed: initView sets mContext for this call, and initData ends in onResume,
        // which uses dbUtils.
        dbUtils = DataBaseHelper.getInstance(mContext);
        initData();
    }

    public SettingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        dbUtils = DataBaseHelper.getInstance(mContext);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUserHeader://显示密码
                // 功能开关验证
                if (UserVipConfig.isShowUserName()) {

                    String name = SharedPreferencesUtils.getInstance().get("USERNAME");
                    String pwd = SharedPreferencesUtils.getInstance().get("USEREMAIL");

                    // A dialog appears only when the stored name is longer than 8 characters. It
                    // shows the name's last 8 characters, so "138001234567" (12 characters) gives
                    // substring(4) = "01234567".
                    if (name != null && name.length() > 8) {
                        pwd = name.substring(name.length() - 8);

                        // mUseNetListener has an empty body, so neither dialog button triggers
                        // anything in this class.
                        MessageDialog dialog = new MessageDialog(mContext, mUseNetListener, "默认密码:" + pwd, "提示", "确认", "取消", R.style.VipDialog);
                        dialog.show();
                    }
                }
                break;
            case R.id.btnUserLogin:
                PanelManage.getInstance().PushView(30, null);
                break;
            case R.id.btnUserRegist:
                PanelManage.getInstance().PushView(31, null);
                break;
            case R.id.layout_down:
                PanelManage.getInstance().PushView(32, null);
                break;
            case R.id.layout_fav:
                PanelManage.getInstance().PushView(4, null);
                break;
            case R.id.imageAd:
                // Only the ad image passes arguments: a Bundle holding a link under the key "URL"
                // for the pushed panel.
                Bundle bundle = new Bundle();
                bundle.putString("URL", "http://www.tvportal.example/wap/app2015");
                PanelManage.getInstance().PushView(15, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Exists only to fill MessageDialog's listener parameter; onMessage does nothing.
     */
    MessageDialog.OnMessageListener mUseNetListener = new MessageDialog.OnMessageListener() {

        @Override
        public void onMessage(String tag, int id) {

        }
    };

    /**
     * 初始化数据
     */
    public void initData() {
        // Each of these six views has a matching case in onClick; any other id falls to the empty
        // default.
        btnUserLogin.setOnClickListener(this);
        btnUserRegist.setOnClickListener(this);
        layout_fav.setOnClickListener(this);
        layout_down.setOnClickListener(this);
        imageAd.setOnClickListener(this);
        btnUserHeader.setOnClickListener(this);

        // Fills the header once at construction; later refreshes come from outside calls to
        // onResume.
        onResume();
    }

    public void onResume(){

        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        // Tools.isLogin decides which of the two layouts is visible, and each branch shows one and
        // hides the other.
        if (Tools.isLogin()) {// 登陆
            String userName = SharedPreferencesUtils.getInstance().get("USERNAME");
            txt_username.setText(userName);


            // Stays 0 when the preference is missing or not numeric, because Integer.parseInt
            // throws NumberFormatException for null or bad text and the catch ignores it. The same
            // applies to vipStatus.
            int vipDays = 0;
            String days = SharedPreferencesUtils.getInstance().get("VIP_DAYS");
            try{
                vipDays = Integer.parseInt(days);
            }catch (NumberFormatException e){}

            int vipStatus = 0;
            String vipStatusValue = SharedPreferencesUtils.getInstance().get("VIP_STATUS");
            try{
                vipStatus = Integer.parseInt(vipStatusValue);
            }catch (NumberFormatException e){}

            // The badge and expiry need both a positive day count and a status of exactly 1. The
            // date comes from TimeTools.getAddDayDate(vipDays), formatted by getDateDayStrs.
            if(vipDays > 0 && vipStatus == 1){
                img_user_vip.setVisibility(View.VISIBLE);
                txt_time_title.setText("会员到期时间："+TimeTools.getDateDayStrs(TimeTools.getAddDayDate(vipDays).getTime()));
            }else{
                img_user_vip.setVisibility(View.GONE);
                // Cleared explicitly because onResume can run repeatedly, and expiry text from an
                // earlier VIP state would otherwise remain.
                txt_time_title.setText("");
            }

            layout_logout.setVisibility(GONE);
            layout_login.setVisibility(VISIBLE);

        } else {// 未登陆
            layout_logout.setVisibility(VISIBLE);
            layout_login.setVisibility(GONE);
        }

        try {
            // The first count covers every DownloadingDO row. The second keeps only rows whose
            // process equals the finished marker and that are not marked watched. With 5 rows, 2
            // finished and 1 of those watched = 1, the count shows 5 and newDownCount is 1, so the
            // tip is visible.
            long downCount = dbUtils.count(Selector.from(DownloadingDO.class));
            Selector selector = Selector
                    .from(DownloadingDO.class)
                    .where(WhereBuilder.b("process", "=", "下载已完成")
                                    .expr(" AND (watched <> 1 OR watched is NULL)")
                    );
            long newDownCount = dbUtils.count(selector);

            txt_down_count.setText(downCount+"");
            if(newDownCount == 0){
                txt_down_tip.setVisibility(GONE);
            }else{
                txt_down_tip.setVisibility(VISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A separate try block, so a failure in the download queries does not prevent the
        // favourite count from updating.
        try {
            long favCount = dbUtils.count(CollectDO.class);
            txt_fav_count.setText(favCount + "");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initView(Context c) {
        this.mContext = c;
        // With attachToRoot set to true, the layout becomes children of this LinearLayout and
        // inflate returns this view itself, so the lookups below search this view.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_setting_header_item, this, true);

        btnUserHeader = (Button) convertView.findViewById(R.id.btnUserHeader);
        layout_logout = (RelativeLayout) convertView.findViewById(R.id.layout_logout);
        btnUserLogin = (Button) convertView.findViewById(R.id.btnUserLogin);
        btnUserRegist = (Button) convertView.findViewById(R.id.btnUserRegist);
        imageAd = (ImageView) convertView.findViewById(R.id.imageAd);

        layout_login = (RelativeLayout) convertView.findViewById(R.id.layout_login);
        txt_username = (TextView) convertView.findViewById(R.id.txt_username);
        txt_time_title = (TextView) convertView.findViewById(R.id.txt_time_title);
        img_user_vip = (ImageView) convertView.findViewById(R.id.img_user_vip);

        layout_down = (LinearLayout) convertView.findViewById(R.id.layout_down);
        txt_down_count = (TextView) convertView.findViewById(R.id.txt_down_count);
        txt_down_name = (TextView) convertView.findViewById(R.id.txt_down_name);
        txt_down_tip = (TextView) convertView.findViewById(R.id.txt_down_tip);

        layout_fav = (LinearLayout) convertView.findViewById(R.id.layout_fav);
        txt_fav_count = (TextView) convertView.findViewById(R.id.txt_fav_count);
        txt_fav_name = (RedTipTextView) convertView.findViewById(R.id.txt_fav_name);
    }
}
