package com.talrerel.osmose.android.util.recycler

/**
 * What an adapter of the app's lists tells about its data.
 */
interface AbstractAdapter {

    /** Told when an adapter's data has arrived and is shown. */
    interface AdapterDataListener {
        /** The data is shown. */
        fun onDataReady()
    }
}
