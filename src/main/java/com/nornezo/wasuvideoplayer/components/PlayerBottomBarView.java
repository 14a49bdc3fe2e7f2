/*
 * Drives the bottom control strip: play/pause, next and full-screen buttons, current and total
 * time labels, and a seek bar. The host passes in the player objects through initData, then pushes
 * duration, time, play state, live flag and orientation through the setters, which update the
 * widgets and keep the base fields current. Button clicks go to the delegate as behaviour events
 * and to the controller listener as callbacks. Releasing the seek bar turns its position into a
 * 0..1 fraction for CPlayer.seekTo. setIsLive should come before setOrientation, because the
 * landscape branch reads isLive to decide whether to show the next button.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.WasuDetailPlayerActivity;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.wasuvideoplayer.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

/*
 * 播放器底部面板
 */
public class PlayerBottomBarView extends PlayerBaseView implements View.OnClickListener {

    /*
     * seekBar进度条
     * 用于控制播放进度
     */

    SeekBar seekBarL;
    ImageButton btnPlayL;
    ImageButton btnPlayNext;
    Button btnFullL;
    /*横屏时的当前时间*/
    TextView tvCurrentTimeL;
    /*竖屏时的当前时间*/
    TextView tvLeftCurrentTime;
    /*横屏时的中间竖线标识*/
    TextView tvSp;
    /*视频总时间*/
    TextView tvDurationL;


    /**
     * Both stay null until initData; the seek listener checks mCPlayer only on release.
     */
    private CPlayer mCPlayer = null;
    private CSpecialFeatures mCSpecialPlayer;

    /**
     * Last values from setDuration and setTime; an mDuration of 0 stops progress from being
     * computed and makes a release snap back to 0.
     */
    private long mDuration = 0;
    private long mTime = 0;
    AppBehaviorManagerDelegate abManagerDelegate;

    public PlayerBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // initView must run before initEvent, which attaches listeners to the views it finds.
        initView();
        initEvent();
    }

    private void initView() {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.view_player_bottom_bar, this, true);
        btnPlayL = (ImageButton) convertView.findViewById(R.id.btnPlayL);
        btnPlayNext = (ImageButton) convertView.findViewById(R.id.btnPlayNext);
        tvLeftCurrentTime = (TextView) convertView.findViewById(R.id.tvLeftCurrentTime);
        seekBarL = (SeekBar) convertView.findViewById(R.id.seekBarL);
        tvCurrentTimeL = (TextView) convertView.findViewById(R.id.tvCurrentTimeL);
        tvSp = (TextView) convertView.findViewById(R.id.tvSp);
        tvDurationL = (TextView) convertView.findViewById(R.id.tvDurationL);
        btnFullL = (Button) convertView.findViewById(R.id.btnFullL);
    }

    private void initEvent() {
        btnPlayL.setOnClickListener(this);
        btnPlayNext.setOnClickListener(this);
        btnFullL.setOnClickListener(this);

        seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar); //专为手动调节播放进度所定制
        // Returning false leaves the touch unconsumed, so the SeekBar still handles dragging
        // itself.
        seekBarL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 设置播放器及行为事件处理对象
     */
    public void initData(CPlayer cplayer, CSpecialFeatures cSpecialPlayer, AppBehaviorManagerDelegate controllListener) {
        // Must be called before an autoTest-tagged progress change, because that path calls
        // mCPlayer directly.
        mCPlayer = cplayer;
        mCSpecialPlayer = cSpecialPlayer;
        abManagerDelegate = controllListener;
    }

    /*
     * 根据不同的方向状态,调整不同的界面
     */
    @Override
    public void setOrientation(int mOrientation) {
        // Portrait shows the left time label and the full-screen button. Landscape shows the right
        // time with its separator, hides full-screen, and shows next only for on-demand content.
        // The parameter shadows the field, so the widgets change before super stores the value.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            btnPlayNext.setVisibility(View.GONE);
            tvCurrentTimeL.setVisibility(View.GONE);
            tvSp.setVisibility(View.GONE);
            tvLeftCurrentTime.setVisibility(View.VISIBLE);
            btnFullL.setVisibility(View.VISIBLE);
        } else {
            if (!isLive) {
                btnPlayNext.setVisibility(View.VISIBLE);
            }
            tvCurrentTimeL.setVisibility(View.VISIBLE);
            tvSp.setVisibility(View.VISIBLE);
            tvLeftCurrentTime.setVisibility(View.GONE);
            btnFullL.setVisibility(View.GONE);
        }
        super.setOrientation(mOrientation);
    }

    /*
     * 当播放时，底部栏显示暂停按钮
     * 当播放暂停时，底部栏显示播放按钮
     */
    @Override
    public void setPlayState(WasuDetailPlayerActivity.PLAYING_STATE status) {
        // Any other state leaves the icon as it was, but super still stores it, and onClick reads
        // it there.
        if (status == WasuDetailPlayerActivity.PLAYING_STATE.STARTED) {
            btnPlayL.setImageResource(R.drawable.player_port_pause_selector);

        } else if (status == WasuDetailPlayerActivity.PLAYING_STATE.PAUSED || status == WasuDetailPlayerActivity.PLAYING_STATE.PLAYCOMPLETED) {
            btnPlayL.setImageResource(R.drawable.player_port_play_selector);

        }
        // Stored after the icon update so onClick's branch matches the state just shown.
        super.setPlayState(status);
    }

    /*
     * 设置视频的总时间
     */
    public void setDuration(long time) {
        mDuration = time;
        String timeStr = TimeTools.stringForTime(time);
        tvDurationL.setText(timeStr);
    }

    /*
     * 设置视频目前的播放时间
     */
    public void setTime(long time) {
        mTime = time;
        String timeStr = TimeTools.stringForTime(time);
        tvCurrentTimeL.setText(timeStr);
        tvLeftCurrentTime.setText(timeStr);
        int progress = 0;
        if (!isLive && mDuration > 0) {
            // Scales to 0..100; for example, time 30 with duration 120 gives 3000 / 120 = 25. Live
            // streams and an unknown duration leave the bar at 0.
            progress = (int) (time * 100 / mDuration);
        }
        seekBarL.setProgress(progress);
    }

    /*
     * 是否是直播
     */
    @Override
    public void setIsLive(boolean isLive) {
        if (isLive == true) { // 如果是直播，则进度条不可操作
            seekBarL.setEnabled(false);
            btnPlayNext.setVisibility(View.GONE);  //隐藏
        } else { // 如果不是，则进度条可正常操作
            seekBarL.setEnabled(true);
            btnPlayL.setEnabled(true);
        }
        super.setIsLive(isLive);
    }

    public void setDownloadProgress(int progress) {
        // Passed straight to the bar as secondary progress, so it must use the same scale as the
        // bar's max.
        seekBarL.setSecondaryProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 播放
            case R.id.btnPlayL:
                // On-demand: pause when started, resume when paused, and update the icon at once
                // without waiting for setPlayState. onPlay is called whatever the state.
                if (!isLive()) {
                    if (mPlayState == WasuDetailPlayerActivity.PLAYING_STATE.STARTED) {
                        if (abManagerDelegate != null) {//暂停
                            abManagerDelegate.handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_PAUSE_PLAY, "pause");
                        }
                        btnPlayL.setImageResource(R.drawable.player_port_play_selector);
                    } else if (mPlayState == WasuDetailPlayerActivity.PLAYING_STATE.PAUSED) {
                        if (abManagerDelegate != null) {
                            abManagerDelegate.handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_CONTINUE_PLAY, "continue");
                        }
                        btnPlayL.setImageResource(R.drawable.player_port_pause_selector);
                    }
                    if (mControllListener != null) {
                        mControllListener.onPlay();
                    }
                } else {
                    // Live: the button only resumes a paused stream; a started stream is left
                    // playing and onPlay is not called.
                    if (mPlayState == WasuDetailPlayerActivity.PLAYING_STATE.PAUSED) {
                        if (abManagerDelegate != null) {
                            abManagerDelegate.handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_CONTINUE_PLAY, "continue");
                        }
                        btnPlayL.setImageResource(R.drawable.player_port_pause_selector);
                        if (mControllListener != null) {
                            mControllListener.onPlay();
                        }
                    }
                }

                break;
            // 播放下一个
            case R.id.btnPlayNext:
                if (mControllListener != null) {
                    mControllListener.onPlayNext();
                }
                break;
            // 全屏
            case R.id.btnFullL:
                if (mControllListener != null) {
                    mControllListener.onFullScreen(true);
                }

                break;
        }
        // Fires after each of the three buttons, with an empty string.
        if (mControllListener != null) {
            mControllListener.onClickEvent("");
        }

    }

    private SeekBar.OnSeekBarChangeListener m_listenerSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // 自动测试时通过tag触发跳转
            if (seekBarL != null && seekBarL.getTag() != null
                    && seekBarL.getTag() == "autoTest") {
                seekBarL.setTag(null);
                float nMax = seekBar.getMax();
                float nCurrent = progress;
                float seekPoint = nCurrent / nMax;
                mCPlayer.seekTo(seekPoint);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Live streams ignore the release entirely.
            if (isLive) {
                return;
            }
            seekBarL.setProgress(seekBar.getProgress());

            // With no known duration the thumb snaps back to 0 instead of seeking.
            if (mDuration == 0) {
                seekBarL.setProgress(0);
            } else {
                // Seeks by fraction of the bar; for example, progress 25 of max 100 gives 0.25.
                float nCurrent = seekBar.getProgress();
                float nMax = seekBar.getMax();
                float seekPoint = nCurrent / nMax;
                if (mCPlayer != null) {
                    mCPlayer.seekTo(seekPoint);
                }
            }
        }
    };
}
