/*
 * Shows a one-time gesture guide image over the player, with separate portrait and landscape
 * images. Flags read from SharedPreferences decide which orientation still needs its guide. The
 * first touch hides the view and stores the flag for the current orientation so that guide is not
 * shown again.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

/*
 * 播放器操作引导界面
 * 在播放器首次播放时显示对应的引导操作
 */
public class PlayerGuideView extends PlayerBaseView {


    ImageView imgv_guide;

    /*
     * 是否已显示过操作引导信息
     * 1 表示已显示过
     */
    int mPortGuide = 0;
    /**
     * Each stays 0 until its guide is dismissed; initData loads them before initEvent checks them.
     */
    int mLandGuide = 0;

    public PlayerGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        // initData must come before initEvent, which installs the touch listener only while a
        // guide is still unseen.
        initData();
        initEvent();
    }

    private void initView() {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.view_player_guide, this, true);
        imgv_guide = (ImageView) convertView.findViewById(R.id.imgv_guide);

    }

    private void initEvent() {
        if (mPortGuide == 0 || mLandGuide == 0) {
            this.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The flag recorded follows mOrientation at touch time; any value other than
                    // portrait, including the initial 0, counts as landscape.
                    v.setVisibility(View.GONE);
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        SharedPreferencesUtils.getInstance().put("play_guide_portguide", 1);
                        mPortGuide = 1;
                    } else {
                        SharedPreferencesUtils.getInstance().put("play_guide_landguide", 1);
                        mLandGuide = 1;
                    }
                    // Returning false leaves the touch unconsumed.
                    return false;
                }
            });
        }

    }

    private void initData() {
        // The casts assume the stored values are Integers, as the touch listener writes them.
        mLandGuide = (Integer) SharedPreferencesUtils.getInstance().get("play_guide_landguide", 0);
        mPortGuide = (Integer) SharedPreferencesUtils.getInstance().get("play_guide_portguide", 0);
    }

    /*
     * 根据不同的方向状态,调整不同的界面
     */
    @Override
    public void setOrientation(int mOrientation) {
        // Stores the orientation directly without calling super, then shows the view only if that
        // orientation's guide is unseen.
        this.mOrientation = mOrientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (mPortGuide == 0) {
                this.setVisibility(View.VISIBLE);
                imgv_guide.setImageResource(R.drawable.port_guide);
            } else {
                this.setVisibility(View.GONE);
            }
        } else {
            if (mLandGuide == 0) {
                this.setVisibility(View.VISIBLE);
                imgv_guide.setImageResource(R.drawable.player_land_guide);
            } else {
                this.setVisibility(View.GONE);
            }
        }
    }
}
