/** Stand-in for Glide's DataSource: where a loaded image came from. */
package com.bumptech.glide.load;

/** Where the data of a loaded image came from. */
public enum DataSource {
    /** A file, asset, resource or content URI on the device. */
    LOCAL,
    /** Downloaded from a URL. */
    REMOTE,
    /** Downloaded earlier and read back from the disk cache. */
    DATA_DISK_CACHE,
    /** Decoded earlier and taken from the memory cache. */
    MEMORY_CACHE
}
