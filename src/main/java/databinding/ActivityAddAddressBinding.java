/*
 * Inflates activity_add_address with no parent and looks up its toolbar, address inputs, default
 * checkbox and save button once, so callers read fields instead of repeating lookups. Both inflate
 * and bind end in the private constructor, and bind also accepts a view inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_add_address.
 */
public final class ActivityAddAddressBinding implements ViewBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final EditText line1;
    public final EditText line2;
    public final EditText line3;
    public final EditText line4;
    public final EditText city;
    public final View stateField;
    public final EditText state;
    public final EditText pincode;
    public final EditText landmark;
    public final CheckBox defaultCheckbox;
    public final Button saveButton;

    /**
     * Each lookup searches the whole tree under root and returns null when the id is absent, so a
     * field can be null if the layout lacks that id. A view of another class throws
     * ClassCastException on assignment.
     */
    private ActivityAddAddressBinding(View root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        line1 = root.findViewById(R.id.line1);
        line2 = root.findViewById(R.id.line2);
        line3 = root.findViewById(R.id.line3);
        line4 = root.findViewById(R.id.line4);
        city = root.findViewById(R.id.city);
        stateField = root.findViewById(R.id.state_field);
        state = root.findViewById(R.id.state);
        pincode = root.findViewById(R.id.pincode);
        landmark = root.findViewById(R.id.landmark);
        defaultCheckbox = root.findViewById(R.id.default_checkbox);
        saveButton = root.findViewById(R.id.save_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityAddAddressBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes are not applied until the view is
        // attached somewhere.
        return bind(inflater.inflate(R.layout.activity_add_address, null, false));
    }

    public static ActivityAddAddressBinding bind(View rootView) {
        return new ActivityAddAddressBinding(rootView);
    }
}
