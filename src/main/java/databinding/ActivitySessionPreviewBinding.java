/*
 * Inflates activity_session_preview into a FrameLayout root and looks up the camera preview, close
 * icon, title, camera and mic toggles and pickers, the private chat texts and switch, and the
 * go-live button. The nested binding wraps the included block found under
 * includeTutorVideoDisabledLayout and looks up its two children only inside that block. Only
 * inflate exists, so this binding cannot wrap a view inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_session_preview: the pre-live preview's camera view, toggles,
 * device pickers and go-live button; the included layout_tutor_video_disabled has its own binding.
 */
public final class ActivitySessionPreviewBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final PreviewView previewView;
    public final ImageView ivClose;
    public final TextView tvTitle;
    public final ImageButton btnEnableCamera;
    public final ImageButton btnEnableMic;
    public final Spinner cameraListSpinner;
    public final Spinner micListSpinner;
    public final TextView tvCustomisations;
    public final TextView tvPrivateChat;
    public final TextView tvPrivateChatDescription;
    public final SwitchCompat switchPrivateChat;
    public final Button goLiveBtn;
    public final LayoutTutorVideoDisabledBinding includeTutorVideoDisabledLayout;

    private ActivitySessionPreviewBinding(FrameLayout rootView) {
        this.rootView = rootView;
        previewView = rootView.findViewById(R.id.previewView);
        ivClose = rootView.findViewById(R.id.ivClose);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        btnEnableCamera = rootView.findViewById(R.id.btnEnableCamera);
        btnEnableMic = rootView.findViewById(R.id.btnEnableMic);
        cameraListSpinner = rootView.findViewById(R.id.cameraListSpinner);
        micListSpinner = rootView.findViewById(R.id.micListSpinner);
        tvCustomisations = rootView.findViewById(R.id.tvCustomisations);
        tvPrivateChat = rootView.findViewById(R.id.tvPrivateChat);
        tvPrivateChatDescription = rootView.findViewById(R.id.tvPrivateChatDescription);
        switchPrivateChat = rootView.findViewById(R.id.switchPrivateChat);
        goLiveBtn = rootView.findViewById(R.id.goLiveBtn);
        // The include's root must be a LinearLayout. If the id is missing, the nested constructor
        // receives null and throws NullPointerException on its first lookup, so the whole binding
        // fails to build.
        includeTutorVideoDisabledLayout = new LayoutTutorVideoDisabledBinding(
                rootView.findViewById(R.id.includeTutorVideoDisabledLayout));
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySessionPreviewBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException unless the layout's root is a FrameLayout. With no
        // parent, the root's layout_ attributes are not applied at inflation.
        return new ActivitySessionPreviewBinding((FrameLayout) inflater.inflate(R.layout.activity_session_preview, null, false));
    }

    /** The shown-when-the-camera-is-off block: the tutor's picture and what is turned off. */
    public static final class LayoutTutorVideoDisabledBinding {
        private final LinearLayout root;
        public final ImageView cameraOffImageIv;
        public final TextView tvVideoMicStatus;

        /**
         * Package-private, so only the outer binding constructs it. Lookups are scoped to root, so
         * ids that appear elsewhere in the preview layout are never picked up here.
         */
        LayoutTutorVideoDisabledBinding(LinearLayout root) {
            this.root = root;
            cameraOffImageIv = root.findViewById(R.id.cameraOffImageIv);
            tvVideoMicStatus = root.findViewById(R.id.tvVideoMicStatus);
        }

        /**
         * This class does not implement ViewBinding. getRoot returns the include's LinearLayout,
         * the same object the constructor received.
         */
        public LinearLayout getRoot() {
            return root;
        }
    }
}
