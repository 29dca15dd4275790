/*
 * Builds the live class's settings panel as a fragment that carries the class's flags in its
 * arguments. create stores them in a Bundle, and the fragment reads them back in onCreateView to
 * draw one text row per feature.
 */
package b4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The live class's settings panel: which features this class has and the camera in use. */
object SettingsDialogFactory {

    @JvmStatic
    fun create(
        chat: Boolean, polls: Boolean, recording: Boolean, fullScreen: Boolean, isStudent: Boolean,
        liveEnabled: Boolean, cameraFacing: Int, inSession: Boolean
    ): Fragment = SettingsFragment().apply {
        // Keeping the values in arguments rather than in fields lets the fragment get them back
        // after the system recreates it.
        arguments = Bundle().apply {
            putBoolean("chat", chat); putBoolean("polls", polls); putBoolean("recording", recording)
            putBoolean("isStudent", isStudent); putBoolean("live", liveEnabled); putInt("camera", cameraFacing)
            putBoolean("inSession", inSession)
        }
    }

    class SettingsFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val args = requireArguments()
            val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
            // Each row reads, for example, "Chat: on" or "Polls: off".
            fun row(label: String, on: Boolean) = list.addView(TextView(requireContext()).apply { text = "$label: ${if (on) "on" else "off"}" })
            row("Chat", args.getBoolean("chat"))
            row("Polls", args.getBoolean("polls"))
            row("Recording", args.getBoolean("recording"))
            // Only non-students see the camera row, which reads on when the stored facing is 1.
            if (!args.getBoolean("isStudent")) row("Front camera", args.getInt("camera") == 1)
            return list
        }
    }
}
