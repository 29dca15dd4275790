/*
 * Shows a two-button AlertDialog built from four strings. newInstance stores the strings in the
 * fragment's arguments Bundle, so the fragment gets them back after it is recreated.
 * onCreateDialog reads them back. The listener is kept only in a field. A recreated dialog
 * therefore has no listener until setListener is called again, and until then its buttons just
 * close it.
 */
package w7;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import x7.ConfirmationDialogListener;

/**
 * Asks the user to confirm an action: a title, a message and a negative and a positive button.
 */
public class ConfirmationDialog extends DialogFragment {

    public static final String TAG = "ConfirmationDialog";

    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * This field is not in the arguments, so it does not survive the fragment being recreated.
     */
    private ConfirmationDialogListener listener;

    /**
     * The parameters come in the order negative, positive, title, message. The positive label is
     * the second one, not the first.
     */
    public static ConfirmationDialog newInstance(String negative, String positive, String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_NEGATIVE, negative);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmationDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the dialog was created without newInstance.
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> {
                    // AlertDialog buttons dismiss the dialog on their own, so with a null listener
                    // a tap only closes it.
                    if (listener != null) listener.onPositiveClick();
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (d, which) -> {
                    if (listener != null) listener.onNegativeClick();
                })
                .create();
    }
}
