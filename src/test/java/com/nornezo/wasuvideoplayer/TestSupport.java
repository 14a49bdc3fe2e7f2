package com.nornezo.wasuvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the screen tests share: running the main looper, waiting, finding views and texts, the network. */
final class TestSupport {

    static final long TIMEOUT_MS = 15000;

    private TestSupport() {
    }

    /** Runs the main looper, with the app's own timers due in the next 100 ms. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (answers arrive on background threads) until the condition holds, at most 15 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 15 s");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The shown view with this id (pages of a ViewPager share ids). */
    static View find(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The visible texts under v, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collectTexts(v, out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The text of one view in a row of a list or grid, as its adapter draws the row. */
    static String rowText(AdapterView<?> list, int row, int id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return ((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The text of one view in every row of a list or grid, as its adapter draws them. */
    static List<String> rowTexts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(rowText(list, i, id));
        return out;
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The device's network: the active one of this type and subtype, or none for -1; wifi and mobile data
     * each connected only when active. Android's change broadcast is not sent.
     */
    static void setNetwork(int type, int subtype) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, 0, type);
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, subtype, type);
        // the active one first: setting none clears the per-type infos
        cm.setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi
                : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private static NetworkInfo networkInfo(int type, int subtype, int active) {
        boolean on = type == active;
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The shown dialog of this class, or null. */
    static Dialog shown(Class<? extends Dialog> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    /** The body of a URL, as UTF-8 text. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
