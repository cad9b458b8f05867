/**
 * Stand-in for Mobile Vision's Detector: finds items in each frame and hands them to its processor.
 * Items are keyed by an id that stays the same while the same item is seen.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    /** The items found in {@code frame}, by id. */
    public abstract SparseArray<T> detect(Frame frame);

    /** Finds the items of {@code frame} and hands them to the processor, if any. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<>(items));
        }
    }

    /** The processor given the items found. */
    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Whether the detector can work: always here. */
    public boolean isOperational() {
        return true;
    }

    /** Releases the processor. */
    public void release() {
        Processor<T> current = processor;
        processor = null;
        if (current != null) {
            current.release();
        }
    }

    /** Takes the items found in each frame. */
    public interface Processor<T> {
        /** The items found in one frame. */
        void receiveDetections(Detections<T> detections);

        /** The detector is released. */
        void release();
    }

    /** The items found in one frame. */
    public static class Detections<T> {
        private final SparseArray<T> items;

        /** The found {@code items}, by id. */
        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        /** The items, by id. */
        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
