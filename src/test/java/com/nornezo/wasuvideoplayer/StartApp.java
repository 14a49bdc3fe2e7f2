package com.nornezo.wasuvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command: does what Android and the user do when the app is started from the launcher, and
 * nothing more. It starts the stub server, launches the launcher activity the manifest names, lets the
 * looper and the app's timers run, follows each activity the app itself starts, and for each screen prints
 * its class and visible texts and saves a picture as target/start-NN-NAME.png. First start: the guide, left
 * through its own button on its last page, then the tabs; second start in the same process: straight to
 * the tabs. On the tabs the user scrolls the home feed and taps each tab. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static int shot = 0;
    private final List<ActivityController<?>> open = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("=== first start");
        Activity tabs = launch();
        showTabs(tabs);
        // the user leaves the app; Android destroys its activities, the process stays
        for (ActivityController<?> c : open) {
            c.pause().stop().destroy();
        }
        open.clear();
        System.out.println("=== second start");
        tabs = launch();
        showTabs(tabs);
    }

    /** The launcher's tap on the app's icon; follows the app's own activities until the main tabs. */
    private Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity a = open(launcher);
        while (!(a instanceof TabActivity)) {
            if (a instanceof GuideActivity) {
                ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i);
                    run(1);
                    show(a, "guide-page" + (i + 1));
                }
                System.out.println("  (tap: " + ((TextView) a.findViewById(R.id.btnDownload)).getText() + ")");
                a.findViewById(R.id.btnDownload).performClick();
            }
            Intent next = null;
            int s = 0;
            for (; s < 30 && next == null; s++) {
                run(1);
                next = shadowOf(a).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError(a.getClass().getSimpleName() + " started no activity");
            }
            System.out.println("  (" + a.getClass().getSimpleName() + " started "
                    + next.getComponent().getShortClassName() + " within " + s + " s)");
            if (a.isFinishing()) {
                // Android destroys a finished activity once the next one shows
                ActivityController<?> done = open.remove(open.size() - 1).pause();
                a = open(next);
                done.stop().destroy();
            } else {
                a = open(next);
            }
        }
        return a;
    }

    /** Starts the activity an intent names, as Android does, and shows it once its start-up work is in. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        Activity a = c.get();
        run(2);
        show(a, cls.getSimpleName());
        return a;
    }

    private void showTabs(Activity tabs) throws Exception {
        // the user scrolls the home feed down, a screen at a time
        ListView feed = (ListView) tabs.findViewById(R.id.listview_recomm);
        for (int page = 2; page <= 6 && feed.canScrollList(1); page++) {
            feed.scrollListBy(feed.getHeight() * 3 / 4);
            run(1);
            show(tabs, "TabActivity-feed" + page);
        }
        feed.setSelection(0);
        RadioGroup group = (RadioGroup) tabs.findViewById(R.id.rg_tab);
        for (int i = 1; i < group.getChildCount(); i++) {
            group.getChildAt(i).performClick();
            run(2);
            show(tabs, "TabActivity-tab" + (i + 1));
        }
        group.getChildAt(0).performClick();
        run(1);
    }

    /** Lets the main looper and the app's timers run for about the given seconds of real time. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target", String.format("start-%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- " + a.getClass().getName() + " (" + name + ")");
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (String t : texts) {
            System.out.println("  " + t);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        System.out.println("  picture: " + f.getPath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
