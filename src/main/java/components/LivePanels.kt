package components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import registry.AppSessionRegistry

/** The live class's people panel: everyone in the room, with a raised hand marked. */
class SessionConfig : Fragment() {
    private var handRaiseAccepted = false

    fun setHandRaiseAccepted(accepted: Boolean) {
        handRaiseAccepted = accepted
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; id = R.id.llPeopleList }
        AppSessionRegistry.getInstance().getParticipants().forEach { p ->
            list.addView(TextView(requireContext()).apply { text = if (p.isHandRaised) "✋ ${p.name}" else p.name })
        }
        return list
    }
}

/** The live class's polls panel: the running poll; answers can be changed while it is editable. */
class PollPrefs : Fragment() {
    private var editable = true

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun isEditable(): Boolean = editable
}

/** The live class's course panel: the course this class belongs to. */
class CoursePanel : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = activity?.title }
}
