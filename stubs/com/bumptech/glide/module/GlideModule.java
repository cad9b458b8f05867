/** Stand-in for Glide's GlideModule: an app's module, named in the manifest, that registers its loaders. */
package com.bumptech.glide.module;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * A module declared as {@code <meta-data android:name="<module class>" android:value="GlideModule"/>}
 * in the manifest's application; Glide creates it with its no-argument constructor when it starts.
 */
public interface GlideModule {

    /** Adds the module's components, such as model loaders, to {@code registry}. */
    void registerComponents(Context context, Glide glide, Registry registry);
}
