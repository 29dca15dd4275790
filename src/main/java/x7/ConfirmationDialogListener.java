package x7;

/**
 * The two answers of a {@link w7.ConfirmationDialog}.
 */
public interface ConfirmationDialogListener {

    void onPositiveClick();

    void onNegativeClick();
}
