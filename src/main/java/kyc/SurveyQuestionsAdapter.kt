/*
 * Shows the survey's questions in a RecyclerView. For each row it picks a RadioGroup, a set of
 * CheckBoxes or an EditText by the question's type, and reports each change to the
 * SurveyAnswerListener. Single-choice picks are stored in selectedIndices (question id to option
 * index), which the adapter writes itself. selectedOptions is only read here, so check boxes stay
 * checked after rebinding only if the listener's side updates that map. Typed text is kept in the
 * adapter's own typedAnswers, so a recycled text row shows it again.
 */
package kyc

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.utils.OnboardingUtils

/**
 * The survey's questions, one a row: radio buttons for a single choice, check boxes for several,
 * a text field for an input. Each change goes to the listener; the maps hold the choices so far.
 */
class SurveyQuestionsAdapter(
    private val context: Context,
    private val questions: ArrayList<SurveyResponseData.Question>,
    private val listener: SurveyAnswerListener,
    private val selectedOptions: HashMap<String, HashSet<String>>,
    private val selectedIndices: HashMap<String, Int>
) : RecyclerView.Adapter<SurveyQuestionsAdapter.QuestionHolder>() {

    class QuestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_question)
        val radios: RadioGroup = view.findViewById(R.id.rg_options)
        val checks: LinearLayout = view.findViewById(R.id.ll_options)
        val input: EditText = view.findViewById(R.id.et_answer)
        var watcher: TextWatcher? = null
    }

    private val typedAnswers = HashMap<String, String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        QuestionHolder(LayoutInflater.from(context).inflate(R.layout.item_survey_question, parent, false))

    override fun getItemCount() = questions.size

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        val question = questions[position]
        // A question without an id returns here before any reset below runs.
        val id = question.id ?: return
        holder.title.text = if (question.isRequired) "${question.title} *" else question.title
        // The old listener is removed before the buttons are rebuilt. Adding a checked RadioButton
        // to a RadioGroup fires the group's listener, which would record a pick for the question
        // the row showed before.
        holder.radios.setOnCheckedChangeListener(null)
        holder.radios.removeAllViews()
        holder.checks.removeAllViews()
        // For the same reason the previous watcher is detached before setText below, or restoring
        // the text would report it against the old question.
        holder.input.removeTextChangedListener(holder.watcher)
        // All three answer views are hidden first, and the when block shows only the one the type
        // needs.
        holder.radios.visibility = View.GONE
        holder.checks.visibility = View.GONE
        holder.input.visibility = View.GONE
        when (question.type) {
            OnboardingUtils.SelectionType.SINGLE_SELECT.value -> {
                holder.radios.visibility = View.VISIBLE
                question.options.forEachIndexed { index, option ->
                    holder.radios.addView(RadioButton(context).apply {
                        this.id = View.generateViewId()
                        text = option.text
                        // Example: selectedIndices["q1"] = 2 checks the third button. With no
                        // entry, null never equals an index, so no button is checked.
                        isChecked = selectedIndices[id] == index
                    })
                }
                // The listener is set after the buttons are added, so restoring the saved pick is
                // not reported as a new answer. indexOfChild works because the group holds only
                // the option buttons, in option order. The listener receives a one-element set
                // holding that option's id, or an empty string if the id is null.
                holder.radios.setOnCheckedChangeListener { group, checkedId ->
                    val index = group.indexOfChild(group.findViewById(checkedId))
                    selectedIndices[id] = index
                    listener.onAnswerUpdated(id, hashSetOf(question.options[index].id.orEmpty()), null)
                }
            }
            OnboardingUtils.SelectionType.MULTI_SELECT.value -> {
                holder.checks.visibility = View.VISIBLE
                question.options.forEach { option ->
                    holder.checks.addView(CheckBox(context).apply {
                        text = option.text
                        isChecked = selectedOptions[id]?.contains(option.id) == true
                        setOnCheckedChangeListener { _, checked ->
                            val chosen = HashSet(selectedOptions[id] ?: HashSet())
                            if (checked) chosen.add(option.id.orEmpty()) else chosen.remove(option.id)
                            listener.onAnswerUpdated(id, chosen, null)
                        }
                    })
                }
            }
            else -> {
                holder.input.visibility = View.VISIBLE
                // typedAnswers is filled only by the watcher below, so a new adapter starts every
                // text field empty. The text is set before the watcher is attached, so restoring
                // it is not reported.
                holder.input.setText(typedAnswers[id].orEmpty())
                holder.watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // afterTextChanged runs on each edit, so the listener receives the whole
                        // text on every keystroke.
                        typedAnswers[id] = s.toString()
                        listener.onAnswerUpdated(id, null, s.toString())
                    }
                }
                holder.input.addTextChangedListener(holder.watcher)
            }
        }
    }
}
