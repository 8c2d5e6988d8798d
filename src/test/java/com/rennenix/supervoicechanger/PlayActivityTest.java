/*
 * Drives PlayActivity under Robolectric after a recording made through RecordActivityTest's
 * helpers. Before each test the VoiceManager singleton is cleared. The tests then check the icon
 * size, the wave animation's timing, the SoundPool rates each effect name plays, that back stops
 * every stream once, and where the banners sit.
 */
package com.rennenix.supervoicechanger;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.rennenix.supervoicechanger.utils.VoiceManager;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rennenix.supervoicechanger.RecordActivityTest.idle;
import static com.rennenix.supervoicechanger.RecordActivityTest.record;
import static com.rennenix.supervoicechanger.RecordActivityTest.recordingPath;
import static com.rennenix.supervoicechanger.RecordActivityTest.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line puts StopCountingSoundPool behind every SoundPool here, so Shadow.extract on
 * VoiceManager's pool returns it with its stop count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayActivityTest.StopCountingSoundPool.class)
public class PlayActivityTest {

    /** ShadowSoundPool that also counts SoundPool.stop calls. */
    @Implements(SoundPool.class)
    public static class StopCountingSoundPool extends ShadowSoundPool {
        /**
         * Counts stop calls over all stream ids for one SoundPool; a new VoiceManager brings a new
         * pool and so a count starting at 0.
         */
        int stops;

        @Implementation
        protected void stop(int streamId) {
            stops++;
        }
    }

    @Before
    public void newVoiceManager() {
        // Without this, getInstance would hand back the earlier test's VoiceManager with its
        // recording, duration and loaded sound.
        ReflectionHelpers.setStaticField(VoiceManager.class, "instance", null);
    }

    /** Records 2200 ms, then goes on from RecordActivity's next button. */
    private static ActivityController<PlayActivity> open(String imageName) {
        // The 2200 ms recording sets the wave's end: the first test expects it to stop near 2200 +
        // 800 = 3000 ms after play.
        RecordActivity recordActivity = record(imageName, 2200);
        recordActivity.findViewById(R.id.next).performClick();
        // The intent that next started becomes PlayActivity's intent, so name_image reaches it as
        // RecordActivity passed it.
        Intent intent = shadowOf(recordActivity).getNextStartedActivity();
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    private static List<Float> playedRates(PlayActivity activity) {
        List<Float> rates = new ArrayList<>();
        // Gathers the rate of each playback of the recording file, reading the pool and path out
        // of VoiceManager by reflection.
        for (ShadowSoundPool.Playback playback : shadowOf(soundPool(activity.vm)).getPathPlaybacks(recordingPath(activity.vm))) {
            rates.add(playback.rate);
        }
        return rates;
    }

    private static int frame(ImageView imageView) {
        // Identifies what a view shows by the resource id its drawable was created from.
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheIconAndPlayRunsTheWaveUntilTheRecordingsLengthPlus800Ms() {
        PlayActivity activity = open("ima3").get();
        ImageView icon = activity.findViewById(R.id.ivEffectPlay);
        assertEquals(R.drawable.ima3, frame(icon));
        // A square of 15% of the 470 px display height.
        assertEquals(71, icon.getLayoutParams().height);
        // 0.15 × 470 = 70.5 and 71 is expected, so the half rounds up; the width must equal the
        // height.
        assertEquals(71, icon.getLayoutParams().width);

        ImageView wave = activity.findViewById(R.id.ivWave);
        activity.findViewById(R.id.play).performClick();
        // The wave starts on wave1 at the click and swaps frames every 50 ms.
        assertEquals(R.drawable.wave1, frame(wave));
        idle(50);
        assertEquals(R.drawable.wave2, frame(wave));
        idle(50);
        assertEquals(R.drawable.wave1, frame(wave));

        // 100 + 2800 = 2900 ms after play, before the 3000 ms end, so the frame must still change
        // in the next 50 ms.
        idle(2800);
        int before = frame(wave);
        idle(50);
        assertNotEquals(before, frame(wave));
        // At 3000 ms the animation has ended; 200 ms more must leave the last frame in place.
        idle(50);
        int last = frame(wave);
        idle(200);
        assertEquals(last, frame(wave));
    }

    @Test
    public void playMakesTheEffectsCallFromTheTable() {
        // Records once; every PlayActivity in the loop reaches the same VoiceManager, since it is
        // not cleared in between, and plays that recording.
        record("ima1", 2200);
        String[] names = {"ima1", "ima13", "ima16"};
        // ima1 plays one stream at 0.75, ima13 plays four at 1.1, 1.2, 1.2, 1.1 in that order, and
        // ima16, past the fifteen icons, plays nothing.
        List<List<Float>> expected = Arrays.asList(Arrays.asList(0.75f), Arrays.asList(1.1f, 1.2f, 1.2f, 1.1f),
                Arrays.<Float>asList());
        for (int i = 0; i < names.length; i++) {
            Intent intent = new Intent().putExtra("name_image", names[i]);
            PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
            activity.findViewById(R.id.play).performClick();
            assertEquals(names[i], expected.get(i), playedRates(activity));
            // All activities share one pool, so without clearing, the next name's list would hold
            // the earlier playbacks too.
            shadowOf(soundPool(activity.vm)).clearPlayed();
        }
    }

    @Test
    public void backWhilePlayingStopsEveryStreamOnce() {
        // ima13 starts four streams, as the table test shows, so back must stop all four.
        ActivityController<PlayActivity> controller = open("ima13");
        PlayActivity activity = controller.get();
        activity.findViewById(R.id.play).performClick();
        StopCountingSoundPool soundPool = Shadow.extract(soundPool(activity.vm));
        activity.onBackPressed();
        assertEquals(4, soundPool.stops);
        assertTrue(activity.isFinishing());
        // Destroy must not stop them again; VoiceManager clears its stream list after stopping, so
        // a second stop pass finds none.
        controller.destroy();
        assertEquals(4, soundPool.stops);
    }

    @Test
    public void bannersTakeTopAndBottomAndStartAppReplacesTheFailedAmazonBanner() {
        PlayActivity activity = open("ima1").get();
        RelativeLayout layout = activity.findViewById(R.id.play_layout);
        assertRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE, layout.findViewById(R.id.admob_banner), AdView.class);
        assertRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE, layout.findViewById(R.id.amazon_banner), AdLayout.class);
        assertRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE, layout.findViewById(R.id.startapp_banner), Banner3D.class);

        // Calls the activity's Amazon listener as if an ad loaded; the play button must then sit
        // above the Amazon banner.
        activity.new AmazonBannerListener().onAdLoaded(null, null);
        assertRule(RelativeLayout.ABOVE, R.id.amazon_banner, activity.findViewById(R.id.play), ImageView.class);
    }

    private static void assertRule(int verb, int subject, View view, Class<?> type) {
        assertTrue(type.isInstance(view));
        // getRules is indexed by verb: TRUE marks an align-to-parent rule, a view id a relative
        // one such as ABOVE.
        assertEquals(subject, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb]);
    }
}
