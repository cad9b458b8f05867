/** Stand-in for AppCompat's AppCompatActivity: a FragmentActivity; the app calls nothing of its own on it. */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of the app's AppCompat screens: all it needs here is the fragment hosting of
 * {@link FragmentActivity}.
 */
public class AppCompatActivity extends FragmentActivity {
}
