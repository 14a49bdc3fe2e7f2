// Stand-in for the Mediav SDK's Mvad: its native ad loader asks the ad server (http://delivery.adserver.example/d/mvad/<ad space>) for the space's ads on a background thread and reports them (or onNativeAdLoadFailed() when there are none) on the main thread; each ad's show and click are reported to the URLs the server gives.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mvad {

    static final String AD_SERVER = "http://delivery.adserver.example/d/mvad/";

    public static IMvNativeAdLoader initNativeAdLoader(Activity activity, final String adSpaceId,
            final IMvNativeAdListener listener, boolean isTest) {
        return new IMvNativeAdLoader() {
            /** 加载广告：向广告服务器取该广告位的广告，在主线程回调。 */
            @Override
            public void loadAds() {
                if (listener == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<IMvNativeAd> ads = new ArrayList<IMvNativeAd>();
                        try {
                            JSONArray arr = new JSONArray(get(AD_SERVER + URLEncoder.encode(adSpaceId, "UTF-8")));
                            for (int i = 0; i < arr.length(); i++) {
                                ads.add(new NativeAd(arr.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                            ads.clear();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (ads.isEmpty()) {
                                    listener.onNativeAdLoadFailed();
                                } else {
                                    listener.onNativeAdLoadSucceeded(ads);
                                }
                            }
                        });
                    }
                }, "mvad").start();
            }
        };
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return bo.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** 一条原生广告：内容为服务器给的 JSON，展示与点击各报告一次到其 imp / clk 地址。 */
    static class NativeAd implements IMvNativeAd {
        final JSONObject content;

        NativeAd(JSONObject content) {
            this.content = content;
        }

        @Override
        public JSONObject getContent() {
            return content;
        }

        @Override
        public void onAdShowed() {
            report(content.optString("imp"));
        }

        @Override
        public void onAdClicked() {
            report(content.optString("clk"));
        }

        private static void report(final String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        get(url);
                    } catch (Exception ignored) {
                    }
                }
            }, "mvad-report").start();
        }
    }
}
