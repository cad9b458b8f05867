/** Stand-in for Glide's Registry: the model loaders that the app's modules register. */
package com.bumptech.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Model loaders by model class, tried in order before the stand-in's own models. */
public class Registry {

    private final List<Object[]> loaders = new CopyOnWriteArrayList<>();

    /** Puts the loader that {@code factory} builds for {@code modelClass} first. */
    public <Model, Data> Registry prepend(Class<Model> modelClass, Class<Data> dataClass,
            ModelLoaderFactory<Model, Data> factory) {
        loaders.add(0, new Object[] {modelClass, factory.build()});
        return this;
    }

    /** The first loader registered for a class of {@code model}, or null. */
    @SuppressWarnings("unchecked")
    ModelLoader<Object, ?> loaderFor(Object model) {
        for (Object[] entry : loaders) {
            if (((Class<?>) entry[0]).isInstance(model)) {
                return (ModelLoader<Object, ?>) entry[1];
            }
        }
        return null;
    }
}
