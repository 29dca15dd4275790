/*
 * Finds each view of the bulk-upload error list once, when the binding is built, and exposes them
 * as final fields; inflate is the only way to get a binding, because the constructor is private.
 */
package v3;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout student_error_list_info: the bulk-upload error list.
 */
public final class StudentErrorListInfoBinding implements ViewBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final TextView tvHeader;
    public final TextView tvErrorCount;
    public final RecyclerView rvErrors;
    public final View footerDivider;
    public final TextView tvFooterDescription;
    public final Button btnCta;

    /**
     * Every lookup runs against this root alone, so an id missing from the layout leaves its field
     * null instead of failing here.
     */
    private StudentErrorListInfoBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        tvHeader = rootView.findViewById(R.id.tvHeader);
        tvErrorCount = rootView.findViewById(R.id.tvErrorCount);
        rvErrors = rootView.findViewById(R.id.rvErrors);
        footerDivider = rootView.findViewById(R.id.footerDivider);
        tvFooterDescription = rootView.findViewById(R.id.tvFooterDescription);
        btnCta = rootView.findViewById(R.id.btnCta);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static StudentErrorListInfoBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must add getRoot() to its own
        // container or window.
        return new StudentErrorListInfoBinding(inflater.inflate(R.layout.student_error_list_info, null, false));
    }
}
