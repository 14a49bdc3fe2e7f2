// Stand-in for the Maihe VAST SDK's VASTView: an empty FrameLayout with no ad to show; initAd reports AdError to the listener on the main thread, as the SDK does when no ad comes.
package com.maihehd.sdk.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class VASTView extends FrameLayout {

    private final VASTViewListener listener;

    public VASTView(Context context, VASTViewListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Requests an ad: there is no ad to play, so AdError is called back on the main thread. */
    public void initAd(int width, int height, String viewMode, int desiredBitrate, String creativeData,
            String environmentVars) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.AdError();
            }
        });
    }

    // the calls below act on a loaded ad; with no ad there is nothing to do

    public void resizeAd(int width, int height, String viewMode) {
    }

    public void startAd() {
    }

    public void stopAd() {
    }

    public void pauseAd() {
    }

    public void resumeAd() {
    }

    public void skipAd() {
    }
}
