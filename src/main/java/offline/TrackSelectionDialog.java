/*
 * Builds a checkbox dialog with one row for each renderer that has at least one track group and is
 * of video, audio or text type. create walks the renderers once and records, for each listed one,
 * its index, a label and whether the given parameters already disable it. onCreateDialog turns
 * those records into checked states, and the checkbox callback updates the disabled list as the
 * user taps. Callers then ask isRendererDisabled for each renderer index and getOverrides, which
 * always answers an empty list. OK runs the supplied click listener; Cancel only closes, and every
 * dismissal runs the dismiss listener.
 */
package offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Asks which kinds of tracks of a video (video, audio, text) to download. Each kind the video has
 * is listed checked; unchecking one leaves it out. The kept kinds download with the default track
 * choice.
 */
public class TrackSelectionDialog extends DialogFragment {

    public static final String TAG = "TrackSelectionDialog";

    @StringRes
    private int titleId;
    /**
     * rendererIndices and rendererNames run in parallel: row i of the dialog is renderer
     * rendererIndices.get(i), labelled rendererNames.get(i).
     */
    private final List<Integer> rendererIndices = new ArrayList<>();
    private final List<String> rendererNames = new ArrayList<>();
    /**
     * Holds renderer indices, not row positions. For example, with video at renderer 0, an empty
     * renderer 1 and audio at renderer 2, unchecking the second row adds 2.
     */
    private final List<Integer> disabledRenderers = new ArrayList<>();
    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public static TrackSelectionDialog create(@StringRes int titleId, MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                              DefaultTrackSelector.Parameters parameters, boolean allowAdaptiveSelections,
                                              boolean allowMultipleOverrides, DialogInterface.OnClickListener onClickListener,
                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.titleId = titleId;
        dialog.onClickListener = onClickListener;
        dialog.onDismissListener = onDismissListener;
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (showTabForRenderer(mappedTrackInfo, i)) {
                dialog.rendererIndices.add(i);
                dialog.rendererNames.add(rendererName(mappedTrackInfo.getRendererType(i)));
                if (parameters.getRendererDisabled(i)) dialog.disabledRenderers.add(i);
            }
        }
        return dialog;
    }

    /** True when the video has a track of a kind this dialog lists. */
    public static boolean hasContent(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (showTabForRenderer(mappedTrackInfo, i)) return true;
        }
        return false;
    }

    private static boolean showTabForRenderer(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        // A renderer with no track groups is left out whatever its type.
        if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) return false;
        int type = mappedTrackInfo.getRendererType(rendererIndex);
        return type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT;
    }

    private static String rendererName(int type) {
        // Only the three listed types reach here, so anything that is not video or audio is text.
        return type == C.TRACK_TYPE_VIDEO ? "Video" : type == C.TRACK_TYPE_AUDIO ? "Audio" : "Text";
    }

    public boolean isRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    /** The kept kinds download with the default choice of tracks, so there are no overrides. */
    public List<DefaultTrackSelector.SelectionOverride> getOverrides(int rendererIndex) {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean[] checked = new boolean[rendererIndices.size()];
        // A row starts checked unless its renderer is already disabled.
        for (int i = 0; i < checked.length; i++) checked[i] = !disabledRenderers.contains(rendererIndices.get(i));
        return new AlertDialog.Builder(requireContext())
                .setTitle(titleId)
                .setMultiChoiceItems(rendererNames.toArray(new String[0]), checked, (d, which, isChecked) -> {
                    // which is the row position, so it is mapped back to the renderer index first.
                    // Passing an Integer object makes remove take the remove(Object) overload
                    // rather than removing by position.
                    Integer renderer = rendererIndices.get(which);
                    // The contains check keeps a renderer from being listed twice.
                    if (isChecked) disabledRenderers.remove(renderer);
                    else if (!disabledRenderers.contains(renderer)) disabledRenderers.add(renderer);
                })
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismiss listener is optional and runs after the fragment's own dismissal handling.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
