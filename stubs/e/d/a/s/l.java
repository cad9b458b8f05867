/** Stand-in for Glide's RequestManagerRetriever under its renamed name: only its factory interface, which the app implements. */
package e.d.a.s;

import android.content.Context;
import e.d.a.c;

/** Glide's RequestManagerRetriever. */
public final class l {

    private l() {
    }

    /** Glide's RequestManagerFactory: builds the request manager of a screen. */
    public interface b {

        /** A request manager for {@code glide}, ending with {@code lifecycle}. */
        e.d.a.m a(c glide, h lifecycle, m treeNode, Context context);
    }
}
