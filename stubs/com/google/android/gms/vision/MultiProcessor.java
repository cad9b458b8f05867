/**
 * Stand-in for Mobile Vision's MultiProcessor: gives each item found a tracker of its own, made by a
 * factory, and tells it when the item is seen again or gone.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                Tracker<T> gone = trackers.valueAt(i);
                trackers.removeAt(i);
                gone.onMissing(detections);
                gone.onDone();
            }
        }
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            tracker.onUpdate(detections, item);
        }
    }

    @Override
    public synchronized void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
    }

    /** Makes the tracker of a newly found item. */
    public interface Factory<T> {
        /** The tracker of {@code item}. */
        Tracker<T> create(T item);
    }

    /** Builds a multi-processor. */
    public static class Builder<T> {
        private final Factory<T> factory;

        /** A processor whose trackers {@code factory} makes. */
        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        /** The processor. */
        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
