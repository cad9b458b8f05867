/** Stand-in for AndroidX's FragmentTransaction: only the members this app calls, run by the stand-in FragmentManager. */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of fragment operations (add, replace, remove) run together when committed.
 */
public class FragmentTransaction {

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    private final List<Op> mOps = new ArrayList<>();
    int mEnterAnim;
    int mExitAnim;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Adds a fragment without a container view (its view, if any, is not shown in the activity). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        mOps.add(new Op(OP_ADD, fragment, 0, tag));
        return this;
    }

    /** Adds a fragment whose view goes into the container view with this id. */
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(OP_ADD, fragment, containerViewId, tag));
        return this;
    }

    /** Removes every fragment in the container, then adds this one there. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    /** Removes every fragment in the container, then adds this one there with the tag. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(OP_REPLACE, fragment, containerViewId, tag));
        return this;
    }

    /** Removes the fragment: its view leaves the container and it is destroyed and detached. */
    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment, 0, null));
        return this;
    }

    /** Stores the enter and exit animation resources; views are added and removed without them. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        mEnterAnim = enter;
        mExitAnim = exit;
        return this;
    }

    /**
     * Schedules the transaction on the main looper. Throws IllegalStateException once the host's
     * state is saved (or the host stopped). Returns -1 (there is no back stack).
     */
    public int commit() {
        mManager.enqueue(this, false);
        return -1;
    }

    /** Like {@link #commit} but allowed after the host's state was saved. */
    public int commitAllowingStateLoss() {
        mManager.enqueue(this, true);
        return -1;
    }

    /** Runs the transaction right away, before returning. */
    public void commitNow() {
        mManager.checkStateLoss();
        executeOps();
    }

    /** Applies the operations, in order, to the manager. */
    void executeOps() {
        for (Op op : mOps) {
            switch (op.cmd) {
                case OP_ADD:
                    place(op);
                    break;
                case OP_REPLACE:
                    for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                        if (old.mContainerId == op.containerId && old != op.fragment) {
                            mManager.removeFragment(old);
                        }
                    }
                    if (!mManager.mAdded.contains(op.fragment)) {
                        place(op);
                    }
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(op.fragment);
                    break;
                default:
                    throw new IllegalStateException("Unknown op " + op.cmd);
            }
        }
    }

    private void place(Op op) {
        Fragment f = op.fragment;
        if (op.tag != null) {
            f.mTag = op.tag;
        }
        f.mContainerId = op.containerId;
        mManager.addFragment(f);
    }
}
