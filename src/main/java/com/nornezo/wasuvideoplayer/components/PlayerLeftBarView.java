/*
 * Left-side lock panel: one button toggles a screen-lock flag and swaps its background between
 * locked and unlocked images. Each change is reported to the controller listener through onLock,
 * and the host can read the flag back with getLockScreen.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nornezo.wasuvideoplayer.R;

/*
 * 播放器左边面板(锁屏面板)
 */
public class PlayerLeftBarView extends PlayerBaseView implements View.OnClickListener {


    /*
     * 锁屏按钮
     */
    Button btnLock;

    /*
     * 是否锁屏
     */
    boolean isLockScreen = false;

    public PlayerLeftBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.view_player_left_bar, this, true);
        btnLock = (Button) convertView.findViewById(R.id.btnLock);
    }

    private void initEvent() {
        btnLock.setOnClickListener(this);
    }

    public boolean getLockScreen() {
        return isLockScreen;
    }

    /**
     * Sets the flag explicitly, unlike the toggle in onClick. Both call onLock without a null
     * check, so setControllListener must be called first.
     */
    public void setLockScreen(boolean lockScreen) {
        isLockScreen = lockScreen;
        if (isLockScreen) {
            btnLock.setBackgroundResource(R.drawable.player_port_lock_selector);
        } else {
            btnLock.setBackgroundResource(R.drawable.player_port_unlock_selector);
        }
        mControllListener.onLock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 锁屏
            case R.id.btnLock:
                // Each click flips the flag, so two clicks return to the unlocked look.
                isLockScreen = !isLockScreen;
                if (isLockScreen) {
                    btnLock.setBackgroundResource(R.drawable.player_port_lock_selector);
                } else {
                    btnLock.setBackgroundResource(R.drawable.player_port_unlock_selector);
                }
                mControllListener.onLock();
                break;
        }
    }
}
