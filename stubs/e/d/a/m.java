/** Stand-in for Glide's RequestManager under its renamed name, the base of the app's own request manager. */
package e.d.a;

import android.content.Context;
import com.bumptech.glide.RequestManager;
import e.d.a.s.h;

/** Glide's {@link RequestManager}; its renamed load and clear methods a(model)/a(view) are inherited. */
public class m extends RequestManager {

    /** A manager whose loads end with {@code lifecycle}. */
    public m(c glide, h lifecycle, e.d.a.s.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
