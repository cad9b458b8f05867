/** Stand-in for AppCompat's AlertDialog: only the members this app calls, on the platform's AlertDialog. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * An alert dialog (title, content, buttons); all of its behaviour is the platform's
 * {@link android.app.AlertDialog}.
 */
public class AlertDialog extends android.app.AlertDialog {

    /** Creates an empty alert dialog on the context's dialog theme. */
    protected AlertDialog(Context context) {
        super(context);
    }

    /** Collects what the dialog shows, then makes it with {@link #create()}. */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemsListener;

        /** Starts a dialog for this context (an activity, to be shown). */
        public Builder(Context context) {
            mContext = context;
        }

        /** Sets the title. */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /** Sets the message. */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /** Sets a custom content view. */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** Adds the positive button; clicking it calls the listener, then closes the dialog. */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /** Adds the negative button; clicking it calls the listener, then closes the dialog. */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Shows a list of choices with one checked (-1 for none); a click checks the row and
         * calls the listener with its position, without closing the dialog.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemsListener = listener;
            return this;
        }

        /** Makes the dialog (not shown yet). */
        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            View list = null;
            if (mItems != null) {
                ListView listView = new ListView(mContext);
                listView.setAdapter(new ArrayAdapter<>(mContext,
                        android.R.layout.simple_list_item_single_choice, android.R.id.text1, mItems));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) {
                    listView.setItemChecked(mCheckedItem, true);
                }
                final DialogInterface.OnClickListener itemsListener = mItemsListener;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, position);
                        }
                    }
                });
                list = listView;
            }
            if (list != null && mView != null) {
                LinearLayout both = new LinearLayout(mContext);
                both.setOrientation(LinearLayout.VERTICAL);
                both.addView(list);
                both.addView(mView);
                dialog.setView(both);
            } else if (list != null) {
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}
