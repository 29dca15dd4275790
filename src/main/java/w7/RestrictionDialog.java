/*
 * Shows a notice that the user cannot cancel and reports its closing through one listener.
 * newInstance stores the four strings in the arguments Bundle and turns off cancelling. Both
 * buttons only dismiss the dialog. onDismiss then calls the close listener, so the closing work
 * sits in one place whichever button is tapped. The listener is kept only in a field, as in
 * ConfirmationDialog.
 */
package w7;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user a limit was reached (such as a video's watch time) and closes the screen behind it
 * through its close listener.
 */
public class RestrictionDialog extends DialogFragment {

    public static final String TAG = "RestrictionDialog";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /** Runs when the dialog is closed, by its button or otherwise. */
    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener closeListener;

    public static RestrictionDialog newInstance(String negative, String positive, String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_NEGATIVE, negative);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        RestrictionDialog dialog = new RestrictionDialog();
        dialog.setArguments(args);
        // Back and touches outside the dialog do not close it, so its buttons are the only way
        // out.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> dismiss());
        String negative = args.getString(ARG_NEGATIVE);
        // A null or empty negative label means no second button. For example, newInstance("",
        // "OK", title, message) shows only OK.
        if (negative != null && !negative.isEmpty()) builder.setNegativeButton(negative, (d, which) -> dismiss());
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass's own dismiss handling. It is skipped if no listener has been
        // set.
        if (closeListener != null) closeListener.onClose();
    }
}
