// Stand-in for the Mediav SDK's IMvNativeAdListener: the result of a native ad load.
package com.mediav.ads.sdk.interfaces;

import java.util.ArrayList;

public interface IMvNativeAdListener {

    void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds);

    void onNativeAdLoadFailed();
}
