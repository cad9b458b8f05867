/** Stand-in for Glide's ModelLoader: turns a model of the app into data that Glide can read. */
package com.bumptech.glide.load.model;

/**
 * Gives the data of a model. Here the data is itself a model the stand-in loads (a File, Uri,
 * String ...), instead of the real Glide's data fetcher.
 */
public interface ModelLoader<Model, Data> {

    /** The data of {@code model} for a target of {@code width} x {@code height}; null if it has none. Runs on Glide's threads. */
    Data buildLoadData(Model model, int width, int height);
}
