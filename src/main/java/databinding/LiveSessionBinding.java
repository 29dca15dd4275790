/*
 * Inflates activity_live_session with no parent and fills seventy view fields for the live class
 * screen. It also fills thirty-one include fields, each a nested binding that looks up children
 * only inside its own block. The view model and lifecycle owner sit in public fields that the
 * setters assign, and nothing in this class reads them. It does not implement ViewBinding and has
 * no bind, so inflate is the only way to build it. Several ids occur both at the top level and
 * inside includes, so which view a field gets depends on where its search runs.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import co.valmera.app.R;
import viewmodel.LiveSessionViewModel;

/**
 * The views of the live class screen (layout activity_live_session), bound by hand: each field is
 * the view of the same id; each included block has its own binding over its children.
 */
public final class LiveSessionBinding {

    /**
     * Private. getRoot is the only accessor, and it returns the same object as clRootLayout.
     */
    private final View root;
    /**
     * Public and mutable, unlike the view fields. Setting it, directly or through setViewModel,
     * updates no view, because nothing in this class observes or reads it.
     */
    public LiveSessionViewModel viewModel;
    /**
     * Only stored. Nothing here registers observers with it, so giving an owner changes no view.
     */
    public LifecycleOwner lifecycleOwner;
    /**
     * Not looked up. The constructor casts the root to this type, so the layout's root must be a
     * ConstraintLayout or construction fails with ClassCastException.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout clRootLayout;
    public final android.widget.Button btnExitSession;
    public final android.widget.ImageView chatIcon;
    /**
     * The binding only locates the Chronometer. It counts only after its base is set and start is
     * called, and neither happens here.
     */
    public final android.widget.Chronometer chronometer;
    public final androidx.constraintlayout.widget.ConstraintLayout clCustomToast;
    public final androidx.constraintlayout.widget.ConstraintLayout clLandscapeControls;
    public final android.widget.FrameLayout contentGroup;
    /**
     * Typed as plain View, so any view class under endAnchor satisfies the lookup.
     */
    public final android.view.View endAnchor;
    public final android.widget.FrameLayout fitScreenContainer;
    public final android.widget.FrameLayout flExoPlayer;
    public final android.widget.FrameLayout flLiveActionButtons;
    public final android.widget.FrameLayout flLiveSessionFragment;
    public final android.widget.FrameLayout flOverlay;
    public final android.widget.FrameLayout flPlayerContainer;
    public final android.widget.FrameLayout flVideoContainer;
    public final android.widget.FrameLayout fullScreenContainer;
    /**
     * The lookup casts to ExoPlayer's StyledPlayerView, so the view under hlsPlayerView must be
     * that class. No player is created or attached here, and the same holds for playerView.
     */
    public final com.google.android.exoplayer2.ui.StyledPlayerView hlsPlayerView;
    public final android.widget.ImageView hlsViewNew;
    public final android.widget.ImageView ivBack;
    /**
     * The ivHandRaise id is also looked up in BottomControlsBinding and HandRaiseLayoutBinding. A
     * whole-tree findViewById returns the first match in depth-first child order, so this field
     * may hold the very view inside one of those blocks rather than a separate one.
     */
    public final android.widget.ImageView ivHandRaise;
    public final android.widget.ImageView ivMicOff;
    public final android.widget.ImageView ivOverlay;
    public final android.widget.ImageView ivRoomIndicator;
    public final android.widget.ImageView ivToastIcon;
    public final android.widget.ImageView ivVideoOff;
    public final android.widget.ImageView ivWatermark;
    public final android.widget.LinearLayout layoutBottomControls;
    public final android.widget.LinearLayout llConnecting;
    public final android.widget.LinearLayout llFragmentContainer;
    public final android.widget.LinearLayout llHmsStatus;
    public final android.widget.LinearLayout llLoading;
    public final android.widget.LinearLayout llPlaceholder;
    public final android.widget.LinearLayout llSessionTitle;
    public final android.widget.LinearLayout llStatus;
    public final android.widget.LinearLayout llUserLabel;
    public final android.widget.FrameLayout overlayContainer;
    public final androidx.constraintlayout.widget.ConstraintLayout parentContainer;
    public final androidx.constraintlayout.widget.ConstraintLayout parentLayout;
    public final com.google.android.exoplayer2.ui.StyledPlayerView playerView;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.ProgressBar progressView;
    public final android.widget.FrameLayout raisedHandView;
    /**
     * WebRTC SurfaceViewRenderer fields are only located here. Each must still be initialised with
     * a rendering context before it draws frames, and this binding does not do that.
     */
    public final org.webrtc.SurfaceViewRenderer remoteRenderer;
    public final android.widget.FrameLayout sideMenuContainer;
    public final android.widget.FrameLayout sidePanel;
    public final android.widget.FrameLayout slideDrawer;
    public final org.webrtc.SurfaceViewRenderer surfaceView;
    public final org.webrtc.SurfaceViewRenderer surfaceViewRenderer;
    public final org.webrtc.SurfaceViewRenderer surfaceViewTutor;
    public final android.widget.ImageView thumbnailView;
    public final android.widget.TextView tvConnecting;
    /**
     * Shares its id with HandRaiseLayoutBinding.tvHandRaise, so both fields can hold the same
     * view, and text or visibility set through one then shows in the other.
     */
    public final android.widget.TextView tvHandRaise;
    public final android.widget.TextView tvHmsStatus;
    public final android.widget.TextView tvLoadingMessage;
    public final android.widget.TextView tvPausedStatus;
    public final android.widget.TextView tvPlaceholder;
    public final android.widget.TextView tvRetry;
    /**
     * Same id as ToolbarLayoutBinding.tvSessionTitle. The whole-tree lookup returns that view if
     * it comes first in traversal.
     */
    public final android.widget.TextView tvSessionTitle;
    public final android.widget.TextView tvStatus;
    public final android.widget.TextView tvToastMessage;
    public final android.widget.TextView tvTopBadge;
    public final android.widget.TextView tvTopCenter;
    public final android.widget.TextView tvTopLeft;
    public final android.widget.TextView tvTopRight;
    public final android.widget.TextView tvUserLabel;
    /**
     * Same id as LayoutToolbarBinding.tvViewCourse, so the same first-match rule decides which
     * view this field holds.
     */
    public final android.widget.TextView tvViewCourse;
    public final android.widget.TextView tvWaitingForTutor;
    public final android.widget.FrameLayout videoContainer;
    public final android.widget.ImageView videoPlaceholder;
    public final org.webrtc.SurfaceViewRenderer videoRenderer;
    /**
     * Include fields are never null after construction. A nested binding is always created, though
     * for the four bindings that look up no children, the wrapped root may be null.
     */
    public final AppLinkBannerBinding appLinkBanner;
    public final BannerLayoutBinding bannerLayout;
    public final BottomBarBinding bottomBar;
    public final BottomControlsBinding bottomControls;
    public final ConnectionBannerBinding connectionBanner;
    public final ConstraintBindingBinding constraintBinding;
    public final ContentBinding content;
    public final ContentBindingBinding contentBinding;
    public final ControlsLayoutBinding controlsLayout;
    public final HandRaiseLayoutBinding handRaiseLayout;
    public final LayoutContentBinding layoutContent;
    public final LayoutControlsBinding layoutControls;
    public final LayoutHeaderBinding layoutHeader;
    public final LayoutParticipantsBinding layoutParticipants;
    public final LayoutPlayerBinding layoutPlayer;
    public final LayoutSessionDetailsBinding layoutSessionDetails;
    public final LayoutTimeBarBinding layoutTimeBar;
    public final LayoutToolbarBinding layoutToolbar;
    public final LayoutTutorBriefBinding layoutTutorBrief;
    public final LayoutTutorControlsBinding layoutTutorControls;
    public final LayoutVideoPausedBinding layoutVideoPaused;
    public final LayoutVolumeBinding layoutVolume;
    public final LiveClassLoaderBinding liveClassLoader;
    public final LlLiveSessionPortraitOptionsBinding llLiveSessionPortraitOptions;
    public final PlayerControlsBinding playerControls;
    public final SeekBarIncludeBinding seekBarInclude;
    public final SessionLoaderBinding sessionLoader;
    public final SpeakerControlsBinding speakerControls;
    public final StudentLoaderBinding studentLoader;
    public final ToolbarLayoutBinding toolbarLayout;
    public final VolumeControlBinding volumeControl;

    /**
     * Each top-level lookup walks the tree from root. It returns null for a missing id and throws
     * ClassCastException for a view of another class. Each include lookup must find a
     * LinearLayout. In most nested constructors a missing include throws NullPointerException at
     * the first child lookup. The four nested bindings that look up no children just store a null
     * root.
     */
    private LiveSessionBinding(View root) {
        this.root = root;
        // Casting first means a wrong root type fails before any lookup runs.
        clRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) root;
        btnExitSession = root.findViewById(R.id.btnExitSession);
        chatIcon = root.findViewById(R.id.chatIcon);
        chronometer = root.findViewById(R.id.chronometer);
        clCustomToast = root.findViewById(R.id.clCustomToast);
        clLandscapeControls = root.findViewById(R.id.clLandscapeControls);
        contentGroup = root.findViewById(R.id.contentGroup);
        endAnchor = root.findViewById(R.id.endAnchor);
        fitScreenContainer = root.findViewById(R.id.fitScreenContainer);
        flExoPlayer = root.findViewById(R.id.flExoPlayer);
        flLiveActionButtons = root.findViewById(R.id.flLiveActionButtons);
        flLiveSessionFragment = root.findViewById(R.id.flLiveSessionFragment);
        flOverlay = root.findViewById(R.id.flOverlay);
        flPlayerContainer = root.findViewById(R.id.flPlayerContainer);
        flVideoContainer = root.findViewById(R.id.flVideoContainer);
        fullScreenContainer = root.findViewById(R.id.fullScreenContainer);
        hlsPlayerView = root.findViewById(R.id.hlsPlayerView);
        hlsViewNew = root.findViewById(R.id.hlsViewNew);
        ivBack = root.findViewById(R.id.ivBack);
        ivHandRaise = root.findViewById(R.id.ivHandRaise);
        ivMicOff = root.findViewById(R.id.ivMicOff);
        ivOverlay = root.findViewById(R.id.ivOverlay);
        ivRoomIndicator = root.findViewById(R.id.ivRoomIndicator);
        ivToastIcon = root.findViewById(R.id.ivToastIcon);
        ivVideoOff = root.findViewById(R.id.ivVideoOff);
        ivWatermark = root.findViewById(R.id.ivWatermark);
        layoutBottomControls = root.findViewById(R.id.layoutBottomControls);
        llConnecting = root.findViewById(R.id.llConnecting);
        llFragmentContainer = root.findViewById(R.id.llFragmentContainer);
        llHmsStatus = root.findViewById(R.id.llHmsStatus);
        llLoading = root.findViewById(R.id.llLoading);
        llPlaceholder = root.findViewById(R.id.llPlaceholder);
        llSessionTitle = root.findViewById(R.id.llSessionTitle);
        llStatus = root.findViewById(R.id.llStatus);
        llUserLabel = root.findViewById(R.id.llUserLabel);
        overlayContainer = root.findViewById(R.id.overlayContainer);
        parentContainer = root.findViewById(R.id.parentContainer);
        parentLayout = root.findViewById(R.id.parentLayout);
        playerView = root.findViewById(R.id.playerView);
        progressBar = root.findViewById(R.id.progressBar);
        progressView = root.findViewById(R.id.progressView);
        raisedHandView = root.findViewById(R.id.raisedHandView);
        remoteRenderer = root.findViewById(R.id.remoteRenderer);
        sideMenuContainer = root.findViewById(R.id.sideMenuContainer);
        sidePanel = root.findViewById(R.id.sidePanel);
        slideDrawer = root.findViewById(R.id.slideDrawer);
        surfaceView = root.findViewById(R.id.surfaceView);
        surfaceViewRenderer = root.findViewById(R.id.surfaceViewRenderer);
        surfaceViewTutor = root.findViewById(R.id.surfaceViewTutor);
        thumbnailView = root.findViewById(R.id.thumbnailView);
        tvConnecting = root.findViewById(R.id.tvConnecting);
        tvHandRaise = root.findViewById(R.id.tvHandRaise);
        tvHmsStatus = root.findViewById(R.id.tvHmsStatus);
        tvLoadingMessage = root.findViewById(R.id.tvLoadingMessage);
        tvPausedStatus = root.findViewById(R.id.tvPausedStatus);
        tvPlaceholder = root.findViewById(R.id.tvPlaceholder);
        tvRetry = root.findViewById(R.id.tvRetry);
        tvSessionTitle = root.findViewById(R.id.tvSessionTitle);
        tvStatus = root.findViewById(R.id.tvStatus);
        tvToastMessage = root.findViewById(R.id.tvToastMessage);
        tvTopBadge = root.findViewById(R.id.tvTopBadge);
        tvTopCenter = root.findViewById(R.id.tvTopCenter);
        tvTopLeft = root.findViewById(R.id.tvTopLeft);
        tvTopRight = root.findViewById(R.id.tvTopRight);
        tvUserLabel = root.findViewById(R.id.tvUserLabel);
        tvViewCourse = root.findViewById(R.id.tvViewCourse);
        tvWaitingForTutor = root.findViewById(R.id.tvWaitingForTutor);
        videoContainer = root.findViewById(R.id.videoContainer);
        videoPlaceholder = root.findViewById(R.id.videoPlaceholder);
        videoRenderer = root.findViewById(R.id.videoRenderer);
        // Includes are bound after the top-level fields. Lookups do not change the tree, so this
        // order does not alter any result. A failing include aborts construction after all lookups
        // before it have run.
        appLinkBanner = new AppLinkBannerBinding(root.findViewById(R.id.appLinkBanner));
        bannerLayout = new BannerLayoutBinding(root.findViewById(R.id.bannerLayout));
        bottomBar = new BottomBarBinding(root.findViewById(R.id.bottomBar));
        bottomControls = new BottomControlsBinding(root.findViewById(R.id.bottomControls));
        connectionBanner = new ConnectionBannerBinding(root.findViewById(R.id.connectionBanner));
        constraintBinding = new ConstraintBindingBinding(root.findViewById(R.id.constraintBinding));
        content = new ContentBinding(root.findViewById(R.id.content));
        contentBinding = new ContentBindingBinding(root.findViewById(R.id.contentBinding));
        controlsLayout = new ControlsLayoutBinding(root.findViewById(R.id.controlsLayout));
        handRaiseLayout = new HandRaiseLayoutBinding(root.findViewById(R.id.handRaiseLayout));
        layoutContent = new LayoutContentBinding(root.findViewById(R.id.layoutContent));
        layoutControls = new LayoutControlsBinding(root.findViewById(R.id.layoutControls));
        layoutHeader = new LayoutHeaderBinding(root.findViewById(R.id.layoutHeader));
        layoutParticipants = new LayoutParticipantsBinding(root.findViewById(R.id.layoutParticipants));
        layoutPlayer = new LayoutPlayerBinding(root.findViewById(R.id.layoutPlayer));
        layoutSessionDetails = new LayoutSessionDetailsBinding(root.findViewById(R.id.layoutSessionDetails));
        layoutTimeBar = new LayoutTimeBarBinding(root.findViewById(R.id.layoutTimeBar));
        layoutToolbar = new LayoutToolbarBinding(root.findViewById(R.id.layoutToolbar));
        layoutTutorBrief = new LayoutTutorBriefBinding(root.findViewById(R.id.layoutTutorBrief));
        layoutTutorControls = new LayoutTutorControlsBinding(root.findViewById(R.id.layoutTutorControls));
        layoutVideoPaused = new LayoutVideoPausedBinding(root.findViewById(R.id.layoutVideoPaused));
        layoutVolume = new LayoutVolumeBinding(root.findViewById(R.id.layoutVolume));
        liveClassLoader = new LiveClassLoaderBinding(root.findViewById(R.id.liveClassLoader));
        llLiveSessionPortraitOptions = new LlLiveSessionPortraitOptionsBinding(root.findViewById(R.id.llLiveSessionPortraitOptions));
        playerControls = new PlayerControlsBinding(root.findViewById(R.id.playerControls));
        seekBarInclude = new SeekBarIncludeBinding(root.findViewById(R.id.seekBarInclude));
        sessionLoader = new SessionLoaderBinding(root.findViewById(R.id.sessionLoader));
        speakerControls = new SpeakerControlsBinding(root.findViewById(R.id.speakerControls));
        studentLoader = new StudentLoaderBinding(root.findViewById(R.id.studentLoader));
        toolbarLayout = new ToolbarLayoutBinding(root.findViewById(R.id.toolbarLayout));
        volumeControl = new VolumeControlBinding(root.findViewById(R.id.volumeControl));
    }

    public static LiveSessionBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied at inflation, and
        // the caller must attach getRoot, for example as the activity's content.
        return new LiveSessionBinding(inflater.inflate(R.layout.activity_live_session, null, false));
    }

    /**
     * Returns the inflated root, the same object as clRootLayout but typed as View.
     */
    public View getRoot() {
        return root;
    }

    /**
     * Only assigns the field. Calling it again replaces the model; nothing is unbound or notified.
     */
    public void setViewModel(LiveSessionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Only assigns the field. A null owner is accepted and stored.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    /**
     * Binds the include with id appLinkBanner, which must be a LinearLayout, and finds its close
     * icon, copy and open texts and title inside that block only. Its root field is public, unlike
     * the outer binding's, and getRoot returns the same object.
     */
    public static final class AppLinkBannerBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivLinkClose;
        public final android.widget.TextView tvLinkCopy;
        public final android.widget.TextView tvLinkOpen;
        public final android.widget.TextView tvLinkTitle;
        /**
         * Package-private, so only LiveSessionBinding constructs it. A null root throws
         * NullPointerException at the first lookup, which aborts the outer constructor.
         */
        AppLinkBannerBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivLinkClose = root.findViewById(R.id.ivLinkClose);
            tvLinkCopy = root.findViewById(R.id.tvLinkCopy);
            tvLinkOpen = root.findViewById(R.id.tvLinkOpen);
            tvLinkTitle = root.findViewById(R.id.tvLinkTitle);
        }

        /**
         * Returns the block's root, the parent of every child found above, so hiding it hides them
         * all.
         */
        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the bannerLayout include and its one image, bannerImage. A missing include makes the
     * whole screen binding throw, because the image lookup runs on a null root.
     */
    public static final class BannerLayoutBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView bannerImage;
        BannerLayoutBinding(android.widget.LinearLayout root) {
            this.root = root;
            bannerImage = root.findViewById(R.id.bannerImage);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the bottomBar include and its two tab texts. Both are searched only within that block,
     * so ids of the same name elsewhere on the screen are never picked up.
     */
    public static final class BottomBarBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView tvOtherTab;
        public final android.widget.TextView tvSelectedTab;
        BottomBarBinding(android.widget.LinearLayout root) {
            this.root = root;
            tvOtherTab = root.findViewById(R.id.tvOtherTab);
            tvSelectedTab = root.findViewById(R.id.tvSelectedTab);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the bottomControls include: five view-mode icons, ten further icons and four text
     * tabs, nineteen lookups scoped to this block. ivHandRaise, ivMic and ivCamera also appear in
     * other blocks. The scoped search keeps this block's copies apart, while the outer ivHandRaise
     * field may resolve to the one here.
     */
    public static final class BottomControlsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView btnModeGrid;
        public final android.widget.ImageView btnModeSpeaker;
        public final android.widget.ImageView btnModeSidebar;
        public final android.widget.ImageView btnModeFullScreen;
        public final android.widget.ImageView btnModeAudioOnly;
        public final android.widget.ImageView ivBitrate;
        public final android.widget.ImageView ivCamera;
        public final android.widget.ImageView ivDots;
        public final android.widget.ImageView ivFlipCamera;
        public final android.widget.ImageView ivHandRaise;
        public final android.widget.ImageView ivMic;
        public final android.widget.ImageView ivMore;
        public final android.widget.ImageView ivPlayPause;
        public final android.widget.ImageView ivScreenShare;
        public final android.widget.ImageView ivSpeaker;
        public final android.widget.TextView tvChat;
        public final android.widget.TextView tvDoubts;
        public final android.widget.TextView tvParticipants;
        public final android.widget.TextView tvPolls;
        /**
         * A field is null when its id is not inside root. A view of the wrong class throws
         * ClassCastException, for example a TextView under btnModeGrid.
         */
        BottomControlsBinding(android.widget.LinearLayout root) {
            this.root = root;
            btnModeGrid = root.findViewById(R.id.btnModeGrid);
            btnModeSpeaker = root.findViewById(R.id.btnModeSpeaker);
            btnModeSidebar = root.findViewById(R.id.btnModeSidebar);
            btnModeFullScreen = root.findViewById(R.id.btnModeFullScreen);
            btnModeAudioOnly = root.findViewById(R.id.btnModeAudioOnly);
            ivBitrate = root.findViewById(R.id.ivBitrate);
            ivCamera = root.findViewById(R.id.ivCamera);
            ivDots = root.findViewById(R.id.ivDots);
            ivFlipCamera = root.findViewById(R.id.ivFlipCamera);
            ivHandRaise = root.findViewById(R.id.ivHandRaise);
            ivMic = root.findViewById(R.id.ivMic);
            ivMore = root.findViewById(R.id.ivMore);
            ivPlayPause = root.findViewById(R.id.ivPlayPause);
            ivScreenShare = root.findViewById(R.id.ivScreenShare);
            ivSpeaker = root.findViewById(R.id.ivSpeaker);
            tvChat = root.findViewById(R.id.tvChat);
            tvDoubts = root.findViewById(R.id.tvDoubts);
            tvParticipants = root.findViewById(R.id.tvParticipants);
            tvPolls = root.findViewById(R.id.tvPolls);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the connectionBanner include and its single messageText. Like the other nested
     * bindings, it does not implement ViewBinding, and its getRoot returns the LinearLayout.
     */
    public static final class ConnectionBannerBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView messageText;
        ConnectionBannerBinding(android.widget.LinearLayout root) {
            this.root = root;
            messageText = root.findViewById(R.id.messageText);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the constraintBinding include and its one child, statusView. The include's root must
     * be a LinearLayout, as the constructor's parameter type requires.
     */
    public static final class ConstraintBindingBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView statusView;
        ConstraintBindingBinding(android.widget.LinearLayout root) {
            this.root = root;
            statusView = root.findViewById(R.id.statusView);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the content include: camera and mic icons, and leave, title, live tag, go-live tag and
     * duration texts. tvTitle, tvDuration and tvLiveTag also exist in LayoutHeaderBinding, and
     * ivMic and ivCamera in other blocks. The scoped lookups give each block its own view.
     */
    public static final class ContentBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivCamera;
        public final android.widget.ImageView ivMic;
        public final android.widget.TextView tvLeave;
        public final android.widget.TextView tvTitle;
        public final android.widget.TextView tvLiveTag;
        public final android.widget.TextView tvGoLiveTag;
        public final android.widget.TextView tvDuration;
        ContentBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivCamera = root.findViewById(R.id.ivCamera);
            ivMic = root.findViewById(R.id.ivMic);
            tvLeave = root.findViewById(R.id.tvLeave);
            tvTitle = root.findViewById(R.id.tvTitle);
            tvLiveTag = root.findViewById(R.id.tvLiveTag);
            tvGoLiveTag = root.findViewById(R.id.tvGoLiveTag);
            tvDuration = root.findViewById(R.id.tvDuration);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the contentBinding include and its three icons studentSignalIcon, tutorRotateIcon and
     * tutorSignalView, looked up inside that block.
     */
    public static final class ContentBindingBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView studentSignalIcon;
        public final android.widget.ImageView tutorRotateIcon;
        public final android.widget.ImageView tutorSignalView;
        ContentBindingBinding(android.widget.LinearLayout root) {
            this.root = root;
            studentSignalIcon = root.findViewById(R.id.studentSignalIcon);
            tutorRotateIcon = root.findViewById(R.id.tutorRotateIcon);
            tutorSignalView = root.findViewById(R.id.tutorSignalView);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the controlsLayout include: a micIcon image and a sessionEndWarning text, both found
     * inside the block.
     */
    public static final class ControlsLayoutBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView micIcon;
        public final android.widget.TextView sessionEndWarning;
        ControlsLayoutBinding(android.widget.LinearLayout root) {
            this.root = root;
            micIcon = root.findViewById(R.id.micIcon);
            sessionEndWarning = root.findViewById(R.id.sessionEndWarning);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the handRaiseLayout include. Its ivHandRaise and tvHandRaise share ids with top-level
     * fields of the outer binding. If this block comes first in traversal, both sets of fields
     * point at the same views, so visibility or text set through either affects both.
     */
    public static final class HandRaiseLayoutBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivHandRaise;
        public final android.widget.TextView tvHandRaise;
        HandRaiseLayoutBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivHandRaise = root.findViewById(R.id.ivHandRaise);
            tvHandRaise = root.findViewById(R.id.tvHandRaise);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutContent include: an ExoPlayer DefaultTimeBar and a participant count text.
     * LayoutParticipantsBinding uses the same tvParticipantCount id, and each binding gets the
     * copy inside its own block. The time bar is only located here; nothing feeds it a position or
     * duration.
     */
    public static final class LayoutContentBinding {
        public final android.widget.LinearLayout root;
        public final com.google.android.exoplayer2.ui.DefaultTimeBar timeBar;
        public final android.widget.TextView tvParticipantCount;
        LayoutContentBinding(android.widget.LinearLayout root) {
            this.root = root;
            timeBar = root.findViewById(R.id.timeBar);
            tvParticipantCount = root.findViewById(R.id.tvParticipantCount);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutControls include and its ivQuality image, the block's only lookup.
     */
    public static final class LayoutControlsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivQuality;
        LayoutControlsBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivQuality = root.findViewById(R.id.ivQuality);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutHeader include: six image controls and four texts. tvDuration, tvLiveTag and
     * tvTitle repeat ids from ContentBinding, and tvDuration also repeats one from
     * PlayerControlsBinding. Scoping the search to this root keeps the header's copies distinct.
     */
    public static final class LayoutHeaderBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView btnFullscreen;
        public final android.widget.ImageView btnHandRaise;
        public final android.widget.ImageView ivCameraDisplay;
        public final android.widget.ImageView ivNetworkStatus;
        public final android.widget.ImageView ivRaisedHands;
        public final android.widget.ImageView ivVideoQuality;
        public final android.widget.TextView tvCameraOverlay;
        public final android.widget.TextView tvDuration;
        public final android.widget.TextView tvLiveTag;
        public final android.widget.TextView tvTitle;
        LayoutHeaderBinding(android.widget.LinearLayout root) {
            this.root = root;
            btnFullscreen = root.findViewById(R.id.btnFullscreen);
            btnHandRaise = root.findViewById(R.id.btnHandRaise);
            ivCameraDisplay = root.findViewById(R.id.ivCameraDisplay);
            ivNetworkStatus = root.findViewById(R.id.ivNetworkStatus);
            ivRaisedHands = root.findViewById(R.id.ivRaisedHands);
            ivVideoQuality = root.findViewById(R.id.ivVideoQuality);
            tvCameraOverlay = root.findViewById(R.id.tvCameraOverlay);
            tvDuration = root.findViewById(R.id.tvDuration);
            tvLiveTag = root.findViewById(R.id.tvLiveTag);
            tvTitle = root.findViewById(R.id.tvTitle);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutParticipants include. Its one field shares an id with
     * LayoutContentBinding.tvParticipantCount but is searched for only inside this block.
     */
    public static final class LayoutParticipantsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView tvParticipantCount;
        LayoutParticipantsBinding(android.widget.LinearLayout root) {
            this.root = root;
            tvParticipantCount = root.findViewById(R.id.tvParticipantCount);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutPlayer include: live and player images, and info and position texts, all
     * scoped to that block.
     */
    public static final class LayoutPlayerBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivLive;
        public final android.widget.ImageView ivPlayer;
        public final android.widget.TextView tvInfo;
        public final android.widget.TextView tvPosition;
        LayoutPlayerBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivLive = root.findViewById(R.id.ivLive);
            ivPlayer = root.findViewById(R.id.ivPlayer);
            tvInfo = root.findViewById(R.id.tvInfo);
            tvPosition = root.findViewById(R.id.tvPosition);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutSessionDetails include and its session date text. The view is only found
     * here; no text is set.
     */
    public static final class LayoutSessionDetailsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView tvSessionDate;
        LayoutSessionDetailsBinding(android.widget.LinearLayout root) {
            this.root = root;
            tvSessionDate = root.findViewById(R.id.tvSessionDate);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutTimeBar include and a minimize image. The view under exoProgressTime must be
     * an ExoPlayer DefaultTimeBar or the cast fails.
     */
    public static final class LayoutTimeBarBinding {
        public final android.widget.LinearLayout root;
        public final com.google.android.exoplayer2.ui.DefaultTimeBar exoProgressTime;
        public final android.widget.ImageView ivMinimizePlayer;
        LayoutTimeBarBinding(android.widget.LinearLayout root) {
            this.root = root;
            exoProgressTime = root.findViewById(R.id.exoProgressTime);
            ivMinimizePlayer = root.findViewById(R.id.ivMinimizePlayer);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutToolbar include. Its tvViewCourse id also exists at the top level of the
     * outer binding, whose whole-tree search may land on this same view.
     */
    public static final class LayoutToolbarBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView tvViewCourse;
        LayoutToolbarBinding(android.widget.LinearLayout root) {
            this.root = root;
            tvViewCourse = root.findViewById(R.id.tvViewCourse);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutTutorBrief include: the ivActioIcon image and the action and tutor name
     * texts, all found within the block.
     */
    public static final class LayoutTutorBriefBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivActioIcon;
        public final android.widget.TextView tvAction;
        public final android.widget.TextView tvTutorName;
        LayoutTutorBriefBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivActioIcon = root.findViewById(R.id.ivActioIcon);
            tvAction = root.findViewById(R.id.tvAction);
            tvTutorName = root.findViewById(R.id.tvTutorName);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutTutorControls include: its own ivMic and ivVideo, kept separate from the
     * ivMic copies in three other blocks by the scoped lookups.
     */
    public static final class LayoutTutorControlsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivMic;
        public final android.widget.ImageView ivVideo;
        LayoutTutorControlsBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivMic = root.findViewById(R.id.ivMic);
            ivVideo = root.findViewById(R.id.ivVideo);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutVideoPaused include by its root only, with no child lookups. A missing
     * include therefore does not throw; root and getRoot are null, and the first use of them fails
     * instead.
     */
    public static final class LayoutVideoPausedBinding {
        public final android.widget.LinearLayout root;
        LayoutVideoPausedBinding(android.widget.LinearLayout root) {
            this.root = root;
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the layoutVolume include and its seek bar. The view under seekBar must be an
     * AppCompatSeekBar or a subclass, or the cast fails.
     */
    public static final class LayoutVolumeBinding {
        public final android.widget.LinearLayout root;
        public final androidx.appcompat.widget.AppCompatSeekBar seekBar;
        LayoutVolumeBinding(android.widget.LinearLayout root) {
            this.root = root;
            seekBar = root.findViewById(R.id.seekBar);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the liveClassLoader include: a logo image and cancel, confirm and message texts found
     * within it.
     */
    public static final class LiveClassLoaderBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivBannerLogo;
        public final android.widget.TextView tvBannerCancel;
        public final android.widget.TextView tvBannerConfirm;
        public final android.widget.TextView tvBannerMessage;
        LiveClassLoaderBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivBannerLogo = root.findViewById(R.id.ivBannerLogo);
            tvBannerCancel = root.findViewById(R.id.tvBannerCancel);
            tvBannerConfirm = root.findViewById(R.id.tvBannerConfirm);
            tvBannerMessage = root.findViewById(R.id.tvBannerMessage);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the llLiveSessionPortraitOptions include and its three texts for chat, chat polls and
     * course, looked up inside the block.
     */
    public static final class LlLiveSessionPortraitOptionsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView tvLiveSessionChat;
        public final android.widget.TextView tvLiveSessionChatPolls;
        public final android.widget.TextView tvLiveSessionCourse;
        LlLiveSessionPortraitOptionsBinding(android.widget.LinearLayout root) {
            this.root = root;
            tvLiveSessionChat = root.findViewById(R.id.tvLiveSessionChat);
            tvLiveSessionChatPolls = root.findViewById(R.id.tvLiveSessionChatPolls);
            tvLiveSessionCourse = root.findViewById(R.id.tvLiveSessionCourse);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the playerControls include with seven lookups in this block: mic, seek-back and
     * seek-forward images, and duration, seek-back, go-live and live texts. ivMic and tvDuration
     * repeat ids from other blocks, but here they resolve to this block's views.
     */
    public static final class PlayerControlsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivMic;
        public final android.widget.TextView tvDuration;
        public final android.widget.ImageView ivSeekBack;
        public final android.widget.TextView tvSeekBack;
        public final android.widget.TextView tvGoLive;
        public final android.widget.TextView tvLive;
        public final android.widget.ImageView ivSeekForward;
        PlayerControlsBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivMic = root.findViewById(R.id.ivMic);
            tvDuration = root.findViewById(R.id.tvDuration);
            ivSeekBack = root.findViewById(R.id.ivSeekBack);
            tvSeekBack = root.findViewById(R.id.tvSeekBack);
            tvGoLive = root.findViewById(R.id.tvGoLive);
            tvLive = root.findViewById(R.id.tvLive);
            ivSeekForward = root.findViewById(R.id.ivSeekForward);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Root-only binding of the seekBarInclude include. Nothing inside it is looked up, so callers
     * search getRoot themselves. A missing include leaves root null instead of throwing.
     */
    public static final class SeekBarIncludeBinding {
        public final android.widget.LinearLayout root;
        SeekBarIncludeBinding(android.widget.LinearLayout root) {
            this.root = root;
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Root-only binding of the sessionLoader include. As with the other root-only bindings, a
     * missing id leaves root null.
     */
    public static final class SessionLoaderBinding {
        public final android.widget.LinearLayout root;
        SessionLoaderBinding(android.widget.LinearLayout root) {
            this.root = root;
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the speakerControls include: seven views of mixed classes. anchorView is typed only as
     * View, so any view class fits there. speakerGrid must be a FrameLayout or the cast fails.
     */
    public static final class SpeakerControlsBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivLandscapeOption;
        public final android.widget.TextView tvLabel;
        public final android.widget.TextView viewerCountText;
        public final android.view.View anchorView;
        public final android.widget.ImageView playPauseIcon;
        public final android.widget.FrameLayout speakerGrid;
        public final android.widget.TextView titleText;
        SpeakerControlsBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivLandscapeOption = root.findViewById(R.id.ivLandscapeOption);
            tvLabel = root.findViewById(R.id.tvLabel);
            viewerCountText = root.findViewById(R.id.viewerCountText);
            anchorView = root.findViewById(R.id.anchorView);
            playPauseIcon = root.findViewById(R.id.playPauseIcon);
            speakerGrid = root.findViewById(R.id.speakerGrid);
            titleText = root.findViewById(R.id.titleText);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the studentLoader include: a logo image and a status text, searched for inside this
     * block.
     */
    public static final class StudentLoaderBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.ImageView ivLoaderLogo;
        public final android.widget.TextView tvLoaderStatus;
        StudentLoaderBinding(android.widget.LinearLayout root) {
            this.root = root;
            ivLoaderLogo = root.findViewById(R.id.ivLoaderLogo);
            tvLoaderStatus = root.findViewById(R.id.tvLoaderStatus);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Binds the toolbarLayout include. Its tvSessionTitle shares an id with the outer
     * tvSessionTitle field, which may resolve to this very view.
     */
    public static final class ToolbarLayoutBinding {
        public final android.widget.LinearLayout root;
        public final android.widget.TextView tvSessionTitle;
        ToolbarLayoutBinding(android.widget.LinearLayout root) {
            this.root = root;
            tvSessionTitle = root.findViewById(R.id.tvSessionTitle);
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Root-only binding of the volumeControl include. No children are looked up, and a missing id
     * yields a binding whose root is null.
     */
    public static final class VolumeControlBinding {
        public final android.widget.LinearLayout root;
        VolumeControlBinding(android.widget.LinearLayout root) {
            this.root = root;
        }

        public android.widget.LinearLayout getRoot() {
            return root;
        }
    }
}
