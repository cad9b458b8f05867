/** Stand-in for Mobile Vision's Tracker: follows one item across frames; each event does nothing unless overridden. */
package com.google.android.gms.vision;

public class Tracker<T> {

    /** The item of id {@code id} is seen for the first time. */
    public void onNewItem(int id, T item) {
    }

    /** The item is seen again, in {@code detections}. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is not in the last frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone: no more events come. */
    public void onDone() {
    }
}
