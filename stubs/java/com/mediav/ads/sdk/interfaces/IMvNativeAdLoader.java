// Stand-in for the Mediav SDK's IMvNativeAdLoader: loads the native ads of one ad space.
package com.mediav.ads.sdk.interfaces;

public interface IMvNativeAdLoader {

    void loadAds();
}
