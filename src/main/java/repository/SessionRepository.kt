/*
 * Takes the activity-scoped LiveSessionViewModel, so chat state is shared across the activity
 * rather than owned by this view. The message list is rebuilt on every chat update, and messages
 * are requested once the observer is registered. Send trims the input, ignores blank text, and
 * clears the box only after handing the text over.
 */
package repository

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import viewmodel.LiveSessionViewModel

/** The live class's chat panel: the session's messages from the server, and a box to send one. */
class SessionRepository : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
        val list = view.findViewById<LinearLayout>(R.id.llChatMessages)
        viewModel.getChatLiveData().observe(viewLifecycleOwner) { messages ->
            list.removeAllViews()
            messages.forEach { m ->
                list.addView(TextView(requireContext()).apply { text = getString(R.string.live_chat_line, m.user.name, m.message) })
            }
            // The empty label shows only when the latest update holds no messages.
            view.findViewById<View>(R.id.tvNoChatMessages).visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
        }
        val input = view.findViewById<EditText>(R.id.etChatMessage)
        view.findViewById<View>(R.id.tvSendMessage).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                viewModel.sendChatMessage(text)
                // Only sent text clears the box; whitespace-only input is left as typed.
                input.setText("")
            }
        }
        viewModel.loadChatMessages()
    }
}
