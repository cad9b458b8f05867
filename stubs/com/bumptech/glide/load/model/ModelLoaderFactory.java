/** Stand-in for Glide's ModelLoaderFactory: makes the model loader that a module registers. */
package com.bumptech.glide.load.model;

/** Builds the loader once, when it is registered. */
public interface ModelLoaderFactory<T, Y> {

    /** The loader. */
    ModelLoader<T, Y> build();
}
