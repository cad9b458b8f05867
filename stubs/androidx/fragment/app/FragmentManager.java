/** Stand-in for AndroidX's FragmentManager: only the members this app calls, a small manager of its own. */
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fragments of an activity (or of a parent fragment), runs the transactions on them and
 * moves them through their lifecycle in step with the host.
 */
public class FragmentManager {

    private static final String FRAGMENTS_KEY = "fragments";

    final FragmentActivity mActivity;
    final Fragment mParent;
    final List<Fragment> mAdded = new ArrayList<>();
    private final List<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExecPosted;
    int mCurState = Fragment.INITIALIZING;
    boolean mStateSaved;

    private final Runnable mExecPending = new Runnable() {
        @Override
        public void run() {
            mExecPosted = false;
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    /** The fragments added to this manager, in the order they were added. */
    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    /** Starts a transaction on this manager's fragments; nothing happens until it is committed. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The last added fragment whose container has this id, or null. */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    /** The last added fragment with this tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    /** Runs the committed transactions that are still waiting; true if there were any. */
    public boolean executePendingTransactions() {
        boolean didSomething = false;
        while (!mPending.isEmpty()) {
            FragmentTransaction transaction = mPending.remove(0);
            transaction.executeOps();
            didSomething = true;
        }
        return didSomething;
    }

    /** The activity the fragments live in: the own one, or the parent fragment's. */
    FragmentActivity host() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    /** Finds a container: in the activity's views, or in the parent fragment's view. */
    ViewGroup findContainer(int id) {
        View found;
        if (mParent != null) {
            found = mParent.mView != null ? mParent.mView.findViewById(id) : null;
        } else {
            found = mActivity.findViewById(id);
        }
        return found instanceof ViewGroup ? (ViewGroup) found : null;
    }

    /** Queues a committed transaction and posts its run to the main looper. */
    void enqueue(FragmentTransaction transaction, boolean allowStateLoss) {
        if (!allowStateLoss) {
            checkStateLoss();
        }
        mPending.add(transaction);
        if (!mExecPosted) {
            mExecPosted = true;
            mHandler.post(mExecPending);
        }
    }

    /** Throws as the real manager does when the state was already saved (or the host stopped). */
    void checkStateLoss() {
        if (mStateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
    }

    /** Adds a fragment and brings it to this manager's state. */
    void addFragment(Fragment fragment) {
        mAdded.add(fragment);
        fragment.mAdded = true;
        fragment.mFragmentManager = this;
        fragment.moveToState(mCurState);
    }

    /** Removes a fragment and takes it all the way down (view, destroy, detach). */
    void removeFragment(Fragment fragment) {
        if (!mAdded.remove(fragment)) {
            return;
        }
        fragment.moveToState(Fragment.INITIALIZING);
        fragment.mAdded = false;
        fragment.mFragmentManager = null;
    }

    /** Sets the host's state and moves every added fragment to it. */
    void dispatchState(int state) {
        if (state > mCurState) {
            mStateSaved = false;
        } else if (state == Fragment.VIEW_CREATED && mCurState > state) {
            mStateSaved = true;
        }
        mCurState = state;
        List<Fragment> fragments = new ArrayList<>(mAdded);
        if (state == Fragment.INITIALIZING) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                fragments.get(i).moveToState(state);
            }
        } else {
            for (Fragment f : fragments) {
                f.moveToState(state);
            }
        }
    }

    /** Saves every added fragment (class, tag, container, arguments, own state) into a bundle. */
    Bundle saveAllState() {
        executePendingTransactions();
        mStateSaved = true;
        ArrayList<Bundle> records = new ArrayList<>();
        for (Fragment f : mAdded) {
            Bundle record = new Bundle();
            record.putString("class", f.getClass().getName());
            record.putString("tag", f.mTag);
            record.putInt("containerId", f.mContainerId);
            record.putBundle("arguments", f.mArguments);
            record.putBundle("state", f.performSaveState());
            records.add(record);
        }
        Bundle out = new Bundle();
        out.putParcelableArrayList(FRAGMENTS_KEY, records);
        return out;
    }

    /** Makes the saved fragments again (no-argument constructor) and adds them back. */
    void restoreAllState(Bundle saved) {
        ArrayList<Bundle> records = saved.getParcelableArrayList(FRAGMENTS_KEY);
        if (records == null) {
            return;
        }
        for (Bundle record : records) {
            Fragment f = instantiate(record.getString("class"));
            ClassLoader loader = f.getClass().getClassLoader();
            Bundle args = record.getBundle("arguments");
            if (args != null) {
                args.setClassLoader(loader);
            }
            Bundle state = record.getBundle("state");
            if (state != null) {
                state.setClassLoader(loader);
            }
            f.mTag = record.getString("tag");
            f.mContainerId = record.getInt("containerId");
            f.mArguments = args;
            f.mSavedFragmentState = state;
            f.mAdded = true;
            f.mFragmentManager = this;
            mAdded.add(f);
        }
    }

    private Fragment instantiate(String className) {
        try {
            ClassLoader loader = host() != null ? host().getClassLoader() : getClass().getClassLoader();
            Class<?> clazz = Class.forName(className, true, loader);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Fragment) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to instantiate fragment " + className
                    + ": make sure it has a public no-argument constructor", e);
        }
    }
}
