/** Stand-in for AndroidX's Fragment: only the members this app calls, on the platform's views and activity. */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of an activity's screen with its own lifecycle, driven by the {@link FragmentManager}
 * it is added to, in step with its host {@link FragmentActivity} (or its parent fragment).
 */
public class Fragment {

    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int VIEW_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    /** Key under which the child manager's state is kept inside the fragment's saved state. */
    static final String CHILD_STATE_KEY = "androidx:childFragments";

    int mState = INITIALIZING;
    Bundle mArguments;
    Bundle mSavedFragmentState;
    String mTag;
    int mContainerId;
    boolean mAdded;
    boolean mDetachedFromHost;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    ViewGroup mContainer;
    View mView;

    /** Fragments are made with their no-argument constructor, also when they are restored. */
    public Fragment() {
    }

    /** Stores the arguments; they are kept with the fragment and given back when it is restored. */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /** The arguments given with {@link #setArguments}, or null. */
    public Bundle getArguments() {
        return mArguments;
    }

    /** The arguments; throws IllegalStateException when none were set. */
    public final Bundle requireArguments() {
        if (mArguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        return mArguments;
    }

    /** The host activity while attached, else null. */
    public Context getContext() {
        return mHost;
    }

    /** The host activity; throws IllegalStateException when not attached. */
    public final Context requireContext() {
        return requireActivity();
    }

    /** The host activity while attached, else null. */
    public final FragmentActivity getActivity() {
        return mHost;
    }

    /** The host activity; throws IllegalStateException when not attached. */
    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    /** The host's resources; throws IllegalStateException when not attached. */
    public final Resources getResources() {
        return requireContext().getResources();
    }

    /** A string from the host's resources. */
    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    /** The tag given when the fragment was added, or null. */
    public final String getTag() {
        return mTag;
    }

    /** The id of the container view the fragment was added to, or 0. */
    public final int getId() {
        return mContainerId;
    }

    /** The root view made by {@link #onCreateView}, while it exists. */
    public View getView() {
        return mView;
    }

    /** The manager this fragment is added to, or null. */
    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /** The manager this fragment is added to; throws IllegalStateException when there is none. */
    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return mFragmentManager;
    }

    /** The manager for fragments placed inside this one; their containers are looked up in this view. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mCurState = mState;
        }
        return mChildFragmentManager;
    }

    /** The fragment whose child manager holds this one, or null. */
    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    /** True while added to a manager and attached to its activity. */
    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    /** True while the fragment is resumed. */
    public final boolean isResumed() {
        return mState == RESUMED;
    }

    /** True once the fragment has been detached from its activity (after {@link #onDetach}). */
    public final boolean isDetached() {
        return mDetachedFromHost;
    }

    /** Starts an activity from the host activity. */
    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    /** Called when the fragment is attached to its activity. */
    public void onAttach(Context context) {
    }

    /** Called once attached, with the state saved by {@link #onSaveInstanceState} when restored. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Returns the fragment's view; the container is its future parent and must not be attached to. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called right after {@link #onCreateView} returned a view, before it is shown. */
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** Called when the fragment becomes visible, with its host's onStart. */
    public void onStart() {
    }

    /** Called when the fragment becomes active, with its host's resume. */
    public void onResume() {
    }

    /** Called when the fragment stops being active, with its host's onPause. */
    public void onPause() {
    }

    /** Called when the fragment stops being visible, with its host's onStop. */
    public void onStop() {
    }

    /** Called before the view is taken out of its container; {@link #getView} still returns it. */
    public void onDestroyView() {
    }

    /** Called when the fragment is no longer used. */
    public void onDestroy() {
    }

    /** Called when the fragment is detached from its activity. */
    public void onDetach() {
    }

    /** Saves state; the bundle comes back to onCreate, onCreateView and onViewCreated when restored. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Makes the view; DialogFragment puts it into its dialog instead. */
    View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    /** Collects the state to keep: the fragment's own, and its children's. */
    Bundle performSaveState() {
        if (mState < CREATED) {
            return mSavedFragmentState;
        }
        Bundle state = new Bundle();
        onSaveInstanceState(state);
        if (mChildFragmentManager != null) {
            state.putBundle(CHILD_STATE_KEY, mChildFragmentManager.saveAllState());
        }
        return state;
    }

    /** Moves this fragment up or down, one step at a time, to the given state. */
    void moveToState(int target) {
        while (mState < target) {
            stepUp();
        }
        while (mState > target) {
            stepDown();
        }
    }

    private void stepUp() {
        switch (mState) {
            case INITIALIZING:
                mHost = mFragmentManager.host();
                mParentFragment = mFragmentManager.mParent;
                mDetachedFromHost = false;
                mState = ATTACHED;
                onAttach(mHost);
                break;
            case ATTACHED:
                if (mSavedFragmentState != null && mSavedFragmentState.containsKey(CHILD_STATE_KEY)) {
                    getChildFragmentManager().restoreAllState(mSavedFragmentState.getBundle(CHILD_STATE_KEY));
                }
                mState = CREATED;
                onCreate(mSavedFragmentState);
                break;
            case CREATED:
                ViewGroup container = null;
                if (mContainerId != 0) {
                    container = mFragmentManager.findContainer(mContainerId);
                    if (container == null) {
                        throw new IllegalArgumentException("No view found for id 0x"
                                + Integer.toHexString(mContainerId) + " for fragment " + this);
                    }
                }
                mContainer = container;
                LayoutInflater inflater = LayoutInflater.from(mHost);
                View view = performCreateView(inflater, container, mSavedFragmentState);
                mView = view;
                if (view != null) {
                    if (container != null) {
                        container.addView(view);
                    }
                    onViewCreated(view, mSavedFragmentState);
                }
                mSavedFragmentState = null;
                mState = VIEW_CREATED;
                break;
            case VIEW_CREATED:
                mState = STARTED;
                onStart();
                break;
            case STARTED:
                mState = RESUMED;
                onResume();
                break;
            default:
                throw new IllegalStateException("Unknown state " + mState);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchState(mState);
        }
    }

    private void stepDown() {
        switch (mState) {
            case RESUMED:
                dispatchChildren(STARTED);
                mState = STARTED;
                onPause();
                break;
            case STARTED:
                dispatchChildren(VIEW_CREATED);
                mState = VIEW_CREATED;
                onStop();
                break;
            case VIEW_CREATED:
                dispatchChildren(CREATED);
                mState = CREATED;
                onDestroyView();
                if (mView != null && mContainer != null) {
                    mContainer.removeView(mView);
                }
                mView = null;
                mContainer = null;
                break;
            case CREATED:
                dispatchChildren(INITIALIZING);
                mState = ATTACHED;
                onDestroy();
                break;
            case ATTACHED:
                mState = INITIALIZING;
                onDetach();
                mChildFragmentManager = null;
                mHost = null;
                mParentFragment = null;
                mDetachedFromHost = true;
                break;
            default:
                throw new IllegalStateException("Unknown state " + mState);
        }
    }

    private void dispatchChildren(int state) {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchState(state);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mTag != null ? " tag=" + mTag : "") + "}";
    }
}
