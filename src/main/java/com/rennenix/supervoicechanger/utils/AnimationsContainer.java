package com.rennenix.supervoicechanger.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a sequence of drawables on an ImageView, each for its interval in milliseconds, in the
 * order they were added, looping back to the first when asked to.
 */
public class AnimationsContainer {
    private final ImageView imageView;
    private final boolean loop;
    private final List<Integer> frames = new ArrayList<>();
    private final List<Integer> intervals = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            show(index + 1);
        }
    };

    public AnimationsContainer(ImageView imageView, boolean loop) {
        this.imageView = imageView;
        this.loop = loop;
    }

    public void addAllFrames(int[] resIds, int interval) {
        for (int resId : resIds) {
            frames.add(resId);
            intervals.add(interval);
        }
    }

    /** Starts from the first frame, also when already running. */
    public void start() {
        stop();
        show(0);
    }

    public void stop() {
        handler.removeCallbacks(nextFrame);
    }

    private void show(int frame) {
        if (frame == frames.size()) {
            if (!loop) {
                return;
            }
            frame = 0;
        }
        index = frame;
        imageView.setImageResource(frames.get(frame));
        handler.postDelayed(nextFrame, intervals.get(frame));
    }
}
