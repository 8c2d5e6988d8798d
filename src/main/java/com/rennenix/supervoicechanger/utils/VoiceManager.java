package com.rennenix.supervoicechanger.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone to a file on external storage and plays that recording through
 * SoundPool, where the rate changes pitch and speed together. One instance serves the whole app,
 * so the recording made in RecordActivity is the one PlayActivity plays.
 */
public class VoiceManager {
    private static final String TAG = "VoiceManager";
    private static final int MAX_STREAMS = 4;

    private static VoiceManager instance;

    private final String path;
    private final SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    private final List<Integer> streams = new ArrayList<>();
    private MediaRecorder recorder;
    private long recordStart;
    private int duration;
    private int soundId;

    private VoiceManager(Context context) {
        path = new File(context.getExternalFilesDir(null), "voice.3gp").getAbsolutePath();
    }

    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager(context);
        }
        return instance;
    }

    public void grabar() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            Log.e(TAG, "Recording could not start", e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops the recording under way and loads it for playback. With none under way the last
     * recording stays as it is.
     */
    public void detener() {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        duration = (int) (SystemClock.elapsedRealtime() - recordStart);
        soundPool.unload(soundId);
        soundId = soundPool.load(path, 1);
    }

    /** Length of the last recording in milliseconds, 0 before any. */
    public int getDuration() {
        return duration;
    }

    public void reproducir(float rate) {
        play(rate, 1.0f);
    }

    /** Plays the recording as two streams at once, one at each rate. */
    public void reproducir2(float rate1, float rate2, float volume) {
        play(rate1, volume);
        play(rate2, volume);
    }

    public void detenerReproduccion() {
        for (int streamId : streams) {
            soundPool.stop(streamId);
        }
        streams.clear();
    }

    private void play(float rate, float volume) {
        streams.add(soundPool.play(soundId, volume, volume, 1, 0, rate));
    }
}
