/*
 * Unit test of CPlayer on a plain Robolectric Activity that opens one URL and seeks twice, once by
 * milliseconds and once by fraction. The listener's callbacks arrive through the main looper, so
 * the test idles it after each call and then reads the list of recorded events. It checks the open
 * event, the length from the left and right positions, and the position each seek lands on.
 */
package com.nornezo.wasuvideoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CPlayer;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPUtils.voSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPlayerTest {

    /** What the player screen receives through CPlayer.APPUIEventListener. */
    private final List<String> events = new ArrayList<>();

    private final CPlayer.APPUIEventListener screen = new CPlayer.APPUIEventListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID nID, int nParam1, int nParam2, Object pObj) {
            // Recorded as the event name and its first parameter, e.g. "APP_UI_EVENT_SEEK_COMPLETE
            // 2160000".
            events.add(nID + " " + nParam1);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID nID, int nParam1, int nParam2, Object pObj) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    @Test
    public void openedUrlSeeksBackToTheSavedMillisecondPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CPlayer player = new CPlayer(activity);
        player.setUIListener(screen);
        player.setPlayView(new voSurfaceView(activity));
        // The test sets the listener and the view first, then creates the player, then sets the
        // URL and starts.
        player.createPlayer();
        player.setPlayerURL("http://api.vodservice.example/media/1001_700.mp4");
        assertEquals(VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, player.start());
        // The open event is posted rather than sent from start(), so idling the main looper is
        // what delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("APP_UI_EVENT_OPEN_FINISHED 0", events.get(0));
        // The media spans 5400000 ms, which is 90 minutes, from the left to the right position.
        assertEquals(5400000, player.getRightPosition() - player.getLeftPosition());

        player.seekTo(2160000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("APP_UI_EVENT_SEEK_COMPLETE 2160000", events.get(events.size() - 1));
        assertEquals(2160000, player.getCurrentPosition());

        // the fraction form the seek bar uses: a quarter of 0..5400000
        player.seekTo(0.25f);
        shadowOf(Looper.getMainLooper()).idle();
        // The fraction is taken over the 0..5400000 span: 0.25 × 5400000 = 1350000 ms.
        assertEquals("APP_UI_EVENT_SEEK_COMPLETE 1350000", events.get(events.size() - 1));
        player.destroyPlayer();
    }
}
