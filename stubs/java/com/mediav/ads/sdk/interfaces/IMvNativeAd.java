// Stand-in for the Mediav SDK's IMvNativeAd: one native ad (its JSON content and its show/click reports).
package com.mediav.ads.sdk.interfaces;

import org.json.JSONObject;

public interface IMvNativeAd {

    JSONObject getContent();

    void onAdShowed();

    void onAdClicked();
}
