// Stand-in for the Mediav SDK's Mvad: no ad server is reached, so its native ad loader finds no ads and loadAds() reports onNativeAdLoadFailed() on the main thread; only a test's own call (setAds) may hand in ads for an ad space.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mvad {

    private static final Map<String, List<IMvNativeAd>> ADS = new HashMap<String, List<IMvNativeAd>>();

    /** For tests only: puts ads into an ad space (null empties it). */
    public static void setAds(String adSpaceId, List<IMvNativeAd> ads) {
        if (ads == null) {
            ADS.remove(adSpaceId);
        } else {
            ADS.put(adSpaceId, ads);
        }
    }

    public static IMvNativeAdLoader initNativeAdLoader(Activity activity, final String adSpaceId,
            final IMvNativeAdListener listener, boolean isTest) {
        return new IMvNativeAdLoader() {
            /** Loads ads: calls back on the main thread; with no ads, reports that loading failed. */
            @Override
            public void loadAds() {
                if (listener == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<IMvNativeAd> ads = ADS.get(adSpaceId);
                        if (ads == null || ads.isEmpty()) {
                            listener.onNativeAdLoadFailed();
                        } else {
                            listener.onNativeAdLoadSucceeded(new ArrayList<IMvNativeAd>(ads));
                        }
                    }
                });
            }
        };
    }
}
