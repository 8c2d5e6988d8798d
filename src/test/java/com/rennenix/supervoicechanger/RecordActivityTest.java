/*
 * Tests RecordActivity under Robolectric and holds static helpers PlayActivityTest imports:
 * opening the screen with an effect name, recording for a set time with both permissions granted,
 * advancing the main looper's clock, and reading VoiceManager's private path and SoundPool by
 * reflection. The tests cover the permission request and its toasts, the record, stop and play
 * cycle with the views it shows and hides, releasing the recorder on back and on destroy, and the
 * next button. Before each test the VoiceManager singleton is cleared, so no state passes between
 * tests.
 */
package com.rennenix.supervoicechanger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.rennenix.supervoicechanger.utils.VoiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void newVoiceManager() {
        // getInstance would otherwise return the VoiceManager an earlier test made, with its
        // recorder, duration and loaded sound.
        ReflectionHelpers.setStaticField(VoiceManager.class, "instance", null);
    }

    static RecordActivity open(String imageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class);
        // setup runs the activity through create, start and resume; no permissions are granted
        // here, so callers grant first where they need recording.
        return Robolectric.buildActivity(RecordActivity.class, intent.putExtra("name_image", imageName)).setup().get();
    }

    /** Opens RecordActivity with both permissions granted and records for the given time. */
    static RecordActivity record(String imageName, long millis) {
        // Granting before opening makes the first mic tap record instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        RecordActivity activity = open(imageName);
        activity.findViewById(R.id.ivMicro).performClick();
        // Idling moves the clock VoiceManager reads with SystemClock.elapsedRealtime, so millis
        // becomes the measured recording length.
        idle(millis);
        activity.findViewById(R.id.ivMicro).performClick();
        return activity;
    }

    static void idle(long millis) {
        // Runs main-looper tasks due within the given time, such as the wave's postDelayed frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String recordingPath(VoiceManager vm) {
        // Fields are read by name, so renaming path or soundPool in VoiceManager breaks both
        // helpers.
        return ReflectionHelpers.getField(vm, "path");
    }

    static SoundPool soundPool(VoiceManager vm) {
        return ReflectionHelpers.getField(vm, "soundPool");
    }

    @Test
    public void micWithoutPermissionsAsksForBothAndToastsTheAnswer() {
        RecordActivity activity = open("ima2");
        // Without permissions the tap only requests both, in this order, and no recording starts,
        // so the label stays invisible.
        activity.findViewById(R.id.ivMicro).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvRecording).getVisibility());

        // The same request is answered three ways: both granted toasts "Permission Granted", one
        // denied toasts "Permission", and an empty result adds no toast, leaving two in all.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, DENIED});
        assertEquals("Permission", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void micRecordsAndStopsThenPlayPlaysTheRecordingPlain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        RecordActivity activity = open("ima2");
        ImageView mic = activity.findViewById(R.id.ivMicro);
        mic.performClick();
        // The recorder is taken from VoiceManager while recording, and this same object is checked
        // after stop.
        ShadowMediaRecorder recorder = recorder(activity);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // While recording the mic shows the stop drawable and both next and play are hidden.
        assertEquals(R.drawable.stop, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRecording).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_play).getVisibility());

        // 1500 ms on the looper clock; the measured duration may differ by 20 ms either way.
        idle(1500);
        mic.performClick();
        // Stop releases the recorder, and the file it wrote is the VoiceManager path that playback
        // loads.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(recordingPath(activity.vm), recorder.getOutputPath());
        int duration = activity.vm.getDuration();
        assertEquals(1500, duration, 20);
        assertEquals(R.drawable.micro, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvRecording).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());

        activity.findViewById(R.id.iv_play).performClick();
        // Play on the record screen makes exactly one playback of that file, at rate 1.0, the
        // unchanged voice.
        assertEquals(1, shadowOf(soundPool(activity.vm)).getPathPlaybacks(recorder.getOutputPath()).size());
        assertEquals(1.0f, shadowOf(soundPool(activity.vm)).getPathPlaybacks(recorder.getOutputPath()).get(0).rate, 0f);

        // After play the next mic tap records again.
        mic.performClick();
        // The recorder is read again because VoiceManager builds a new MediaRecorder for each
        // recording.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRecording).getVisibility());
    }

    @Test
    public void backOrDestroyWhileRecordingStopsTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        RecordActivity activity = open("ima2");
        activity.findViewById(R.id.ivMicro).performClick();
        ShadowMediaRecorder recorder = recorder(activity);
        // Back while recording must stop and release the recorder.
        activity.onBackPressed();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("name_image", "ima2");
        // A second activity covers the other path: destroying it while recording must also release
        // the recorder.
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        controller.get().findViewById(R.id.ivMicro).performClick();
        recorder = recorder(controller.get());
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    private static ShadowMediaRecorder recorder(RecordActivity activity) {
        // VoiceManager sets this field to null after stopping, so this helper only works while a
        // recording is under way.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(activity.vm, "recorder"));
    }

    @Test
    public void nextOpensPlayActivityWithTheSameEffectAndFinishes() {
        // Recording 1000 ms first makes the next button visible before it is tapped.
        RecordActivity activity = record("ima5", 1000);
        activity.findViewById(R.id.next).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ima5", intent.getStringExtra("name_image"));
        // The record screen must finish itself after starting PlayActivity.
        assertTrue(activity.isFinishing());
    }
}
