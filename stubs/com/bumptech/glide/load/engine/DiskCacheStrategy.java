/** Stand-in for Glide's DiskCacheStrategy: whether downloaded data is kept on disk. */
package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.DataSource;

/** Whether the data of a load is written to the disk cache. */
public final class DiskCacheStrategy {

    /** Nothing is written to or read from the disk cache. */
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false);

    /** The default: downloaded data is kept on disk, local data is not copied. */
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true);

    private final boolean cachesRemoteData;

    private DiskCacheStrategy(boolean cachesRemoteData) {
        this.cachesRemoteData = cachesRemoteData;
    }

    /** Whether data that came from {@code source} is written to, and read from, the disk cache. */
    public boolean isDataCacheable(DataSource source) {
        return cachesRemoteData && source == DataSource.REMOTE;
    }
}
