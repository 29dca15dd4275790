package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * A message with an icon, a title and a primary button, and optionally a secondary one; either
 * button closes it after telling the listener (with the dialog's type).
 */
public class ConfirmationDialog extends Dialog {

    public interface DialogActionListener {
        void onPrimaryClick(int buttonClicked);

        void onSecondaryClick(int buttonClicked);
    }

    private final int type;
    private final int iconRes;
    private final String title;
    private final String message;
    private final String primaryText;
    private final DialogActionListener listener;
    private final boolean showSecondary;
    private final String secondaryText;

    public ConfirmationDialog(Context context, int type, int iconRes, String title, String message, String primaryText,
                              DialogActionListener listener, boolean showSecondary, String secondaryText, boolean cancelable) {
        super(context);
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.message = message;
        this.primaryText = primaryText;
        this.listener = listener;
        this.showSecondary = showSecondary;
        this.secondaryText = secondaryText;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirmation);
        ((ImageView) findViewById(R.id.iv_dialog_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        Button primary = findViewById(R.id.b_dialog_primary);
        primary.setText(primaryText);
        primary.setOnClickListener(v -> {
            dismiss();
            listener.onPrimaryClick(type);
        });
        Button secondary = findViewById(R.id.b_dialog_secondary);
        secondary.setVisibility(showSecondary ? View.VISIBLE : View.GONE);
        secondary.setText(secondaryText);
        secondary.setOnClickListener(v -> {
            dismiss();
            listener.onSecondaryClick(type);
        });
    }
}
