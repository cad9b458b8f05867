/** Stand-in for AndroidX's DialogFragment: only the members this app's dialogs use, on the platform's Dialog. */
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment shown as a dialog: {@link #onCreateDialog} makes the dialog when the fragment makes
 * its view, it is shown on start, hidden on stop and closed with the view. Closing the dialog
 * removes the fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private static final String CANCELABLE_KEY = "android:cancelable";

    private boolean mCancelable = true;
    private Dialog mDialog;
    private boolean mDismissed;
    private boolean mViewDestroyed;

    /** Adds this fragment to the manager under the tag; the dialog shows once the transaction runs. */
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /** Closes the dialog and removes the fragment (throws once the host's state is saved). */
    public void dismiss() {
        dismissInternal(false);
    }

    /** Closes the dialog and removes the fragment, also after the host's state was saved. */
    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }

    private void dismissInternal(boolean allowStateLoss) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        if (mFragmentManager != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction().remove(this);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    /** Whether back presses and outside touches cancel the dialog. */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /** Whether back presses and outside touches cancel the dialog. */
    public boolean isCancelable() {
        return mCancelable;
    }

    /** The dialog while the fragment has its view, else null. */
    public Dialog getDialog() {
        return mDialog;
    }

    /** Makes the dialog; by default a plain Dialog on the host activity. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    /** Called when the dialog is cancelled (back press, outside touch). */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** Called when the dialog closes; removes the fragment unless its view is already gone. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            dismissInternal(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCancelable = savedInstanceState.getBoolean(CANCELABLE_KEY, mCancelable);
        }
    }

    @Override
    View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewDestroyed = false;
        mDialog = onCreateDialog(savedInstanceState);
        mDialog.setCancelable(mCancelable);
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
        View view = onCreateView(inflater, null, savedInstanceState);
        if (view != null) {
            mDialog.setContentView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            if (!mDismissed) {
                onDismiss(mDialog);
            }
            mDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CANCELABLE_KEY, mCancelable);
    }
}
