package events

import co.valmera.app.utils.OnboardingUtils

/**
 * Tells the video player on the screen to pause, resume or stop, sent on the app's bus.
 */
class PlayerActionEvent(val action: OnboardingUtils.PlayerAction, val data: Any?)
