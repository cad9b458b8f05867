/** Stand-in for Glide's Glide class under its renamed name: static a(...)/c(...) are Glide.with(...). */
package e.d.a;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Glide, with its renamed entry points. */
public class c extends Glide {

    /** Creates an instance with its own thread pool and memory cache. */
    protected c(Context context) {
        super(context);
    }

    /** Glide.with(activity). */
    public static RequestManager a(Activity activity) {
        return Glide.with(activity);
    }

    /** Glide.with(fragment). */
    public static RequestManager a(Fragment fragment) {
        return Glide.with(fragment);
    }

    /** Glide.with(context). */
    public static RequestManager c(Context context) {
        return Glide.with(context);
    }
}
