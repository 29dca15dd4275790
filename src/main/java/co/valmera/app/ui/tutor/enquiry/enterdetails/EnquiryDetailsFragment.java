/*
 * Shows an enquiry form built from the fragment arguments, checks it, and passes the filled
 * enquiry to the host activity. newInstance packs the enquiry, the prefill strings and two flags
 * into a Bundle. onViewCreated binds the views, fills them from the enquiry and then from the
 * prefill strings. save reads the same arguments again, rejects a blank name or mobile and a
 * malformed follow-up date, and copies every field onto the enquiry from the arguments (or a new
 * one). The follow-up date goes both ways through the same yyyy-MM-dd pattern in the device's
 * default time zone, so a saved day shows as the same day.
 */
package co.valmera.app.ui.tutor.enquiry.enterdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.valmera.app.R;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.ui.base.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The enquiry form: name and mobile (both required), subject, source, status, notes and the next
 * follow-up (its type and date, yyyy-MM-dd). Save hands the filled enquiry to the host.
 */
public class EnquiryDetailsFragment extends BaseFragment {

    public static final String TAG = "EnquiryDetailsFragment";

    /** The host of the form: it gets the enquiry once the form accepts it. */
    public interface EnquiryDetailsListener {
        void onEnquirySaved(Enquiry enquiry);
    }

    /**
     * Argument keys shared by newInstance, onViewCreated and save; all three must use the same key
     * for a value to get through.
     */
    private static final String ARG_ENQUIRY = "arg_enquiry";
    private static final String ARG_IS_NEW = "arg_is_new";
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_MOBILE = "arg_mobile";
    private static final String ARG_SHOW_SMS = "arg_show_sms";

    /**
     * Bound in onViewCreated; save reads them, so it can only run once the view exists, which the
     * Save button's listener ensures.
     */
    private EditText etName, etMobile, etSubject, etSource, etNotes, etFollowUpDate;
    private Spinner spStatus, spFollowUpType;
    private CheckBox cbSendSms;

    /**
     * enquiry: the one to edit, or null for a new one; isNew: a new enquiry is stamped with the
     * time of saving; name and mobile prefill the form; showSendSms offers the SMS to the enquirer.
     */
    public static EnquiryDetailsFragment newInstance(Enquiry enquiry, boolean isNew, String name, String mobile, boolean showSendSms) {
        Bundle args = new Bundle();
        // A null enquiry is stored as null; onViewCreated then leaves the fields empty and save
        // creates a fresh Enquiry.
        args.putParcelable(ARG_ENQUIRY, enquiry);
        args.putBoolean(ARG_IS_NEW, isNew);
        args.putString(ARG_NAME, name);
        args.putString(ARG_MOBILE, mobile);
        args.putBoolean(ARG_SHOW_SMS, showSendSms);
        EnquiryDetailsFragment fragment = new EnquiryDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enquiry_details, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        etName = view.findViewById(R.id.et_name);
        etMobile = view.findViewById(R.id.et_mobile);
        etSubject = view.findViewById(R.id.et_subject);
        etSource = view.findViewById(R.id.et_source);
        etNotes = view.findViewById(R.id.et_notes);
        etFollowUpDate = view.findViewById(R.id.et_follow_up_date);
        spStatus = view.findViewById(R.id.sp_status);
        spFollowUpType = view.findViewById(R.id.sp_follow_up_type);
        cbSendSms = view.findViewById(R.id.cb_send_sms);

        Bundle args = requireArguments();
        Enquiry enquiry = args.getParcelable(ARG_ENQUIRY);
        if (enquiry != null) {
            etName.setText(enquiry.getName());
            etMobile.setText(enquiry.getMobile());
            etSubject.setText(enquiry.getSubject());
            etSource.setText(enquiry.getSource());
            etNotes.setText(enquiry.getNotes());
            // The status spinner is matched by text; an unknown or null status keeps the spinner's
            // current item.
            select(spStatus, enquiry.getStatus());
            Long followUpAt = enquiry.getRecentFollowUpTime();
            // Date and type are shown only when a follow-up time exists. The time is formatted as
            // a calendar day in the default time zone, in the same pattern save parses.
            if (followUpAt != null) {
                etFollowUpDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(followUpAt)));
                select(spFollowUpType, enquiry.getRecentFollowUpType());
            }
        }
        // The prefill values are applied after the enquiry's own values, so a non-null name or
        // mobile argument replaces what the enquiry held.
        if (args.getString(ARG_NAME) != null) etName.setText(args.getString(ARG_NAME));
        if (args.getString(ARG_MOBILE) != null) etMobile.setText(args.getString(ARG_MOBILE));
        // When hidden, the box is ignored by save, which checks visibility before reading the
        // tick.
        cbSendSms.setVisibility(args.getBoolean(ARG_SHOW_SMS) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed first, so input made only of spaces counts as empty and gets the required-field
        // error.
        String name = etName.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        Long followUpAt = null;
        // Every check runs before the early return, so all bad fields show their errors together
        // rather than one per tap.
        boolean valid = true;
        if (name.isEmpty()) {
            etName.setError(getString(R.string.field_required));
            valid = false;
        }
        if (mobile.isEmpty()) {
            etMobile.setError(getString(R.string.field_required));
            valid = false;
        }
        String date = etFollowUpDate.getText().toString().trim();
        // An empty date field is allowed and means no follow-up; only typed text is parsed.
        if (!date.isEmpty()) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Strict parsing rejects out-of-range parts, such as a month of 13, instead of
                // rolling them into the next year.
                format.setLenient(false);
                // The parsed day is midnight in the default time zone, stored as epoch
                // milliseconds.
                followUpAt = format.parse(date).getTime();
            } catch (ParseException e) {
                etFollowUpDate.setError(getString(R.string.enter_date_as_yyyy_mm_dd));
                valid = false;
            }
        }
        if (!valid) return;

        Bundle args = requireArguments();
        Enquiry enquiry = args.getParcelable(ARG_ENQUIRY);
        // Edits go onto the enquiry from the arguments; without one, a new Enquiry is filled.
        if (enquiry == null) enquiry = new Enquiry();
        enquiry.setName(name);
        enquiry.setMobile(mobile);
        // Optional fields go through text(), so a blank field is stored as null, not "".
        enquiry.setSubject(text(etSubject));
        enquiry.setSource(text(etSource));
        enquiry.setStatus(String.valueOf(spStatus.getSelectedItem()));
        enquiry.setNotes(text(etNotes));
        // The type is kept only with a date. An emptied date field stores null for both type and
        // time, which clears an earlier follow-up.
        enquiry.setRecentFollowUpType(followUpAt == null ? null : String.valueOf(spFollowUpType.getSelectedItem()));
        enquiry.setRecentFollowUpTime(followUpAt);
        // Only a new enquiry gets a creation time; editing keeps the existing one.
        if (args.getBoolean(ARG_IS_NEW)) enquiry.setCreatedAt(System.currentTimeMillis());
        // True only when the box was offered and ticked.
        enquiry.setSendSms(cbSendSms.getVisibility() == View.VISIBLE && cbSendSms.isChecked());
        hideKeyboard();
        // A host that does not implement the listener gets nothing: the form is checked and the
        // keyboard hidden, but the enquiry is dropped.
        if (getActivity() instanceof EnquiryDetailsListener) {
            ((EnquiryDetailsListener) getActivity()).onEnquirySaved(enquiry);
        }
    }

    /**
     * Trims the field and returns null when the result is empty.
     */
    private static String text(EditText field) {
        String value = field.getText().toString().trim();
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Selects the first adapter item whose String.valueOf text equals value. A null value, a
     * missing adapter or no match leaves the selection unchanged.
     */
    private static void select(Spinner spinner, String value) {
        if (value == null || spinner.getAdapter() == null) return;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
