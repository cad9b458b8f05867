/**
 * Stand-in for the pixmaps the 3D engine captures (gdx's Pixmap over native memory): a Pixmap
 * whose RGBA8888 pixels are a Java buffer copied from a bitmap of the 3D view, so that it needs no
 * gdx natives. getPixels, getWidth, getHeight and getFormat work; dispose drops the buffer.
 */
package com.talrerel.osmose.visualization.gdxengine.capture.result;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A pixmap holding a copy of a bitmap. */
public class ViewPixmap extends Pixmap {
    /** The bitmap the pixels were copied from. */
    public final Bitmap bitmap;
    private boolean disposed;

    private ViewPixmap(Gdx2DPixmap pixels, Bitmap bitmap) {
        super(pixels);
        this.bitmap = bitmap;
    }

    /** A pixmap of the pixels of [bitmap], in RGBA8888. */
    public static ViewPixmap of(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int c : argb) {
            buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        buffer.flip();
        long[] nativeData = {0L, width, height, Gdx2DPixmap.GDX2D_FORMAT_RGBA8888};
        return new ViewPixmap(new Gdx2DPixmap(buffer, nativeData), bitmap);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
