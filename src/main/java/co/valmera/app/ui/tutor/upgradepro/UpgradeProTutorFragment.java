package co.valmera.app.ui.tutor.upgradepro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.valmera.app.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The upgrade-to-pro sheet a batch owner without premium sees instead of a premium action. This
 * build sells no plan, so the sheet only tells and closes.
 */
public class UpgradeProTutorFragment extends BottomSheetDialogFragment {

    public static final String TAG = "UpgradeProTutorFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_pro_tutor, container, false);
        view.findViewById(R.id.btn_dismiss).setOnClickListener(v -> dismiss());
        return view;
    }
}
