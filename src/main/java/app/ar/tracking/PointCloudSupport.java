package app.ar.tracking;

/** Support point cloud tracking */
public interface PointCloudSupport {

	/** Enable/Disable point cloud support */
	enum PointCloudMode {
		/**
		 * Turns point cloud tracking on or off.
		 */
		PT_CLOUD_ENABLE, PT_CLOUD_DISABLE
	}
}
