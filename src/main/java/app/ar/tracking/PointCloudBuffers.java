/*
 * Holds the raw byte buffers that describe one point cloud.
 */
package app.ar.tracking;

import java.nio.ByteBuffer;

/** The point cloud buffers */
public class PointCloudBuffers {

	public ByteBuffer positions;
	public ByteBuffer ids;
	public ByteBuffer confidences;
	public ByteBuffer normals;
}
