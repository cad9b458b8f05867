/** Stand-in for AndroidX's MultiDexApplication: a plain Application, as nothing needs extra dex files on the JVM. */
package androidx.multidex;

import android.app.Application;

/**
 * Application base class; the real one installs secondary dex files on old devices, which has no
 * counterpart here.
 */
public class MultiDexApplication extends Application {
}
