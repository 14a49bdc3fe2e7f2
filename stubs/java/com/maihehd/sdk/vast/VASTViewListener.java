// Stand-in for the Maihe VAST SDK's VASTViewListener: the ad events of a VASTView.
package com.maihehd.sdk.vast;

public interface VASTViewListener {

    void AdLoaded();

    void AdStarted();

    void AdStopped();

    void AdSkipped();

    void AdError();

    void AdClickThru(String url, String id, Boolean playerHandles);

    void AdUserClose();

    void AdUserSkip();
}
