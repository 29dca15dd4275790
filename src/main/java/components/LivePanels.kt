/*
 * Three side panels for a live class; each builds or inflates its view when created. The people
 * panel lists the session registry's participants once, when its view is made. The polls panel
 * observes the activity-scoped LiveSessionViewModel and rebuilds its option rows on each update.
 * While the panel is editable, it sends taps on options back to that view model. The course panel
 * shows the activity's title.
 */
package components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.R
import registry.AppSessionRegistry
import viewmodel.LiveSessionViewModel

/** The live class's people panel: everyone in the room, with a raised hand marked. */
class SessionConfig : Fragment() {
    private var handRaiseAccepted = false

    fun setHandRaiseAccepted(accepted: Boolean) {
        handRaiseAccepted = accepted
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Given the id llPeopleList so the list can be looked up by it.
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; id = R.id.llPeopleList }
        // A snapshot taken when the view is made: people who join or leave later appear only when
        // the view is recreated.
        AppSessionRegistry.getInstance().getParticipants().forEach { p ->
            list.addView(TextView(requireContext()).apply { text = if (p.isHandRaised) "✋ ${p.name}" else p.name })
        }
        return list
    }
}

/** The live class's polls panel: the running poll; answers can be changed while it is editable. */
class PollPrefs : Fragment() {
    /**
     * Starts true. When false, rows show results instead of answers, and taps are ignored.
     */
    private var editable = true

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun isEditable(): Boolean = editable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_poll, container, false)

    /** The server's latest poll is fetched; a tap on an option answers it while the poll is editable. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so every fragment of that activity that asks this way gets the
        // same view model and poll data.
        val viewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
        // Bound to the view's lifecycle, so updates stop when the view is destroyed; each update
        // rebuilds the rows.
        viewModel.getPollLiveData().observe(viewLifecycleOwner) { poll -> showPoll(view, viewModel, poll) }
        // Asks for the latest poll; the answer reaches the screen through the observer set above.
        viewModel.fetchPolls()
    }

    private fun showPoll(view: View, viewModel: LiveSessionViewModel, poll: CreatedPollData?) {
        // With no poll, the question shows the no-poll text and the loop below adds no options.
        view.findViewById<TextView>(R.id.tvPollQuestion).text = poll?.question ?: getString(R.string.live_poll_none)
        val options = view.findViewById<LinearLayout>(R.id.llPollOptions)
        // Cleared first, so a repeated update replaces the rows instead of adding to them.
        options.removeAllViews()
        // The most recent submission with this poll's id gives the option index to mark; with no
        // submission, nothing is marked.
        val answer = viewModel.submittedPolls().lastOrNull { it.pollId == poll?.pollId }?.optionIndex
        poll?.optionList?.forEach { option ->
            options.addView(TextView(requireContext()).apply {
                text = when {
                    // Results mode: percent goes through toInt, which drops any fraction, so 66.9
                    // shows as 66.
                    !editable -> getString(R.string.live_poll_result, option.name.orEmpty(), option.text, option.percent.toInt(), option.selection)
                    option.index == answer -> getString(R.string.live_poll_answered, option.text)
                    else -> option.text
                }
                // Raw pixels, not converted from dp.
                setPadding(0, 24, 0, 24)
                // editable is read when the tap happens, so setEditable affects rows already
                // shown; their texts change only on the next rebuild.
                setOnClickListener { if (editable) viewModel.selectPollOption(option) }
            })
        }
    }
}

/** The live class's course panel: the course this class belongs to. */
class CoursePanel : Fragment() {
    /**
     * Reads the activity's title once, when the view is made; with no activity, the text is null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = activity?.title }
}
