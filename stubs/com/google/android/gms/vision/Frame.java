/** Stand-in for Mobile Vision's Frame: one image from the camera, as a bitmap. */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    private Frame() {
    }

    /** The frame's image. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Builds a frame. */
    public static class Builder {
        private final Frame frame = new Frame();

        /** The frame's image. */
        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /** The frame. */
        public Frame build() {
            return frame;
        }
    }
}
