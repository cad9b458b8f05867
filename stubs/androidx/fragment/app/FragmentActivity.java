/** Stand-in for AndroidX's FragmentActivity: only the members this app calls, on the platform's Activity. */
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that hosts fragments: its lifecycle moves the fragments of its
 * {@link #getSupportFragmentManager() manager}, and its saved state keeps them.
 */
public class FragmentActivity extends Activity {

    private static final String FRAGMENTS_STATE_KEY = "androidx:fragments";

    private final FragmentManager mFragments = new FragmentManager(this, null);

    /** The manager of this activity's fragments. */
    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle saved = savedInstanceState != null ? savedInstanceState.getBundle(FRAGMENTS_STATE_KEY) : null;
        if (saved != null) {
            mFragments.restoreAllState(saved);
        }
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.mStateSaved = false;
        mFragments.executePendingTransactions();
        mFragments.dispatchState(Fragment.VIEW_CREATED);
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.mStateSaved = false;
        mFragments.executePendingTransactions();
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchState(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchState(Fragment.INITIALIZING);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(FRAGMENTS_STATE_KEY, mFragments.saveAllState());
    }
}
