/** Stand-in for Glide's Lifecycle under its renamed name. */
package e.d.a.s;

import com.bumptech.glide.manager.Lifecycle;

/** Glide's {@link Lifecycle}. */
public interface h extends Lifecycle {
}
