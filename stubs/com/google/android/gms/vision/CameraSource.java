/**
 * Stand-in for Mobile Vision's CameraSource: the device's camera, which hands each preview frame to
 * its detector while started. There is no camera here: a test or a ./start step gives the frames
 * through {@link #deliverFrame}, and each started source passes them to its detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraSource {

    /** The sources started and not yet stopped. */
    private static final List<CameraSource> STARTED = new CopyOnWriteArrayList<>();

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * The camera films {@code frame}: each started source hands it to its detector, on the calling
     * thread. Returns whether a started source took it.
     */
    public static boolean deliverFrame(Bitmap frame) {
        for (CameraSource source : STARTED) {
            source.detector.receiveFrame(new Frame.Builder().setBitmap(frame).build());
        }
        return !STARTED.isEmpty();
    }

    /** Opens the camera and starts its preview into {@code surfaceHolder}, sending its frames to the detector. */
    public CameraSource start(SurfaceHolder surfaceHolder) {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
        return this;
    }

    /** Stops the preview and closes the camera: no more frames go to the detector. */
    public void stop() {
        STARTED.remove(this);
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    /** Builds a camera source feeding a detector. */
    public static class Builder {
        private final Detector<?> detector;

        /** A source for {@code context}, sending its frames to {@code detector}. */
        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Asks for a frame rate; the frames here come when given. */
        public Builder setRequestedFps(float fps) {
            return this;
        }

        /** Asks for continuous focus; there is no lens here. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        /** The source. */
        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
