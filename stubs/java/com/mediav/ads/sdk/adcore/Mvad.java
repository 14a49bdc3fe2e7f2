// Stand-in for the Mediav SDK's Mvad: its native ad loader finds no ads; loadAds() reports onNativeAdLoadFailed() on the main thread.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;

public class Mvad {

    public static IMvNativeAdLoader initNativeAdLoader(Activity activity, String adSpaceId,
            final IMvNativeAdListener listener, boolean isTest) {
        return new IMvNativeAdLoader() {
            /** 加载广告：没有广告，在主线程回调加载失败。 */
            @Override
            public void loadAds() {
                if (listener == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeAdLoadFailed();
                    }
                });
            }
        };
    }
}
