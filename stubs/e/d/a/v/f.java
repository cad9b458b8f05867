/** Stand-in for Glide's RequestOptions under its renamed name, with the renamed setters the app calls. */
package e.d.a.v;

import com.bumptech.glide.request.RequestOptions;

/** Glide's {@link RequestOptions}; its setters return this type. */
public class f extends RequestOptions {

    /** Options with every value unset. */
    public f() {
    }

    /** sizeMultiplier under its renamed name. */
    public f a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    /** error(resourceId) under its renamed name. */
    public f a(int resourceId) {
        error(resourceId);
        return this;
    }

    /** placeholder(resourceId) under its renamed name. */
    public f b(int resourceId) {
        placeholder(resourceId);
        return this;
    }

    /** apply(options) under its renamed name. */
    public f a(RequestOptions options) {
        apply(options);
        return this;
    }

    @Override
    public f sizeMultiplier(float sizeMultiplier) {
        super.sizeMultiplier(sizeMultiplier);
        return this;
    }

    @Override
    public f centerCrop() {
        super.centerCrop();
        return this;
    }

    @Override
    public f fitCenter() {
        super.fitCenter();
        return this;
    }
}
