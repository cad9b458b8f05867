/*
 * Holds only a value class of five read-only properties, exposed to Java as public fields.
 */
package app.cache.provider.model

interface PhotoVersionProvider {
    class PhotoVersion(
        @JvmField val photoId: String,
        @JvmField val fileName: String,
        @JvmField val thumbnailPath: String,
        @JvmField val checksum: String,
        @JvmField val updatedAt: Long,
    )
}
