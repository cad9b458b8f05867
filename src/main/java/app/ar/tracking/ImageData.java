package app.ar.tracking;

import java.nio.ByteBuffer;

/** An image buffer and its size. */
public class ImageData {
	/**
	 * width and height give the size of the image held in buffer.
	 */
	public ByteBuffer buffer;
	public int width;
	public int height;
}
