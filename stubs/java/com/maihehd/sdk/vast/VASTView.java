// Stand-in for the Maihe VAST SDK's VASTView: initAd requests the VAST document that creativeData names (off the main thread) and reports on the main thread AdLoaded when it holds an ad (after calling its Impression URL), AdError when it holds none or cannot be had; startAd reports AdStarted and, for a linear ad, AdStopped once its Duration has run. It plays no media: the view stays empty.
package com.maihehd.sdk.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VASTView extends FrameLayout {

    private static final Pattern DURATION = Pattern.compile("<Duration>(\\d+):(\\d+):(\\d+)");
    private static final Pattern IMPRESSION = Pattern.compile("<Impression>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)");

    private final VASTViewListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** 线性广告的时长（毫秒），非线性广告为 0 */
    private volatile long durationMs = 0;

    private final Runnable stopped = new Runnable() {
        @Override
        public void run() {
            listener.AdStopped();
        }
    };

    public VASTView(Context context, VASTViewListener listener) {
        super(context);
        this.listener = listener;
    }

    /** 请求广告：VAST 中有广告时回调 AdLoaded，没有广告或请求失败时回调 AdError，都在主线程。 */
    public void initAd(int width, int height, String viewMode, int desiredBitrate, final String creativeData,
            String environmentVars) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String vast = fetch(creativeData);
                if (vast == null || !vast.contains("<Ad ")) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.AdError();
                        }
                    });
                    return;
                }
                Matcher d = DURATION.matcher(vast);
                durationMs = d.find() ? (Long.parseLong(d.group(1)) * 3600 + Long.parseLong(d.group(2)) * 60
                        + Long.parseLong(d.group(3))) * 1000 : 0;
                Matcher imp = IMPRESSION.matcher(vast);
                if (imp.find()) {
                    fetch(imp.group(1));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.AdLoaded();
                    }
                });
            }
        }, "vast").start();
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public void resizeAd(int width, int height, String viewMode) {
    }

    /** 开始播放：线性广告在时长到后回调 AdStopped */
    public void startAd() {
        if (listener == null) {
            return;
        }
        listener.AdStarted();
        if (durationMs > 0) {
            main.postDelayed(stopped, durationMs);
        }
    }

    public void stopAd() {
        main.removeCallbacks(stopped);
    }

    public void pauseAd() {
    }

    public void resumeAd() {
    }

    public void skipAd() {
        main.removeCallbacks(stopped);
        if (listener != null) {
            listener.AdSkipped();
        }
    }
}
