// Stand-in for umeng's OnlineConfigAgent: fetches the online parameters from the online config server (the stub
// server's host oc.umeng.example), keeps them in the app's preferences and answers from them.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class OnlineConfigAgent {

    private static final String CONFIG_URL = "http://oc.umeng.example/config";
    private static final String PREFS = "umeng_online_config";

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Fetches the parameters (a JSON object of key to value) in the background; a failed fetch keeps the old ones. */
    public void updateOnlineConfig(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    JSONObject params;
                    try (InputStream in = conn.getInputStream()) {
                        params = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    } finally {
                        conn.disconnect();
                    }
                    SharedPreferences.Editor editor = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        editor.putString(key, params.getString(key));
                    }
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Gets an online parameter as fetched: "" for a key the server doesn't give, and before any fetch. */
    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
