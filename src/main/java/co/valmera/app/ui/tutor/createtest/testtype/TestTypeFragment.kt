/*
 * Edits the test's name, type, and result and SMS flags, starting from the test in the arguments
 * or a new one. The type radio starts from a fixed type when one is given, else from the test's
 * own type, and is locked when updating. Each change of a radio or checkbox goes to the host at
 * once; Next checks the name, writes every value onto the test and hands it over through
 * onTestSelected.
 */
package co.valmera.app.ui.tutor.createtest.testtype

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.OnboardingUtils

/**
 * The wizard's first step: the test's name and type (online, offline or practice), whether its
 * results come at a set time, and the SMS it sends. Next hands the test to the host.
 */
class TestTypeFragment : BaseFragment() {

    interface TestTypeListener {
        fun onTestTypeChanged(type: Int)
        fun onResultCheckChanged(value: Int)
        fun onResultSmsChanged(enabled: Boolean)
        fun onSendSmsChanged(sendSms: Boolean)
        fun onBatchSelected(batch: BatchBaseModel)
        fun onTestSelected(test: TestBaseModel)
    }

    private val listener get() = activity as TestTypeListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_test_type, container, false)

    override fun onViewCreated(view: View) {
        val args = requireArguments()
        // A missing test is replaced with a new TestBaseModel, so every field below starts from
        // its defaults.
        val test = args.getParcelable<TestBaseModel>(ARG_TEST)?.copy() ?: TestBaseModel()
        // The batch is used only for its shown name.
        args.getParcelable<BatchBaseModel>(ARG_BATCH)?.let { view.findViewById<TextView>(R.id.tv_batch_name).text = it.name }
        val name = view.findViewById<EditText>(R.id.et_test_name).apply { setText(test.testName) }
        val types = view.findViewById<RadioGroup>(R.id.rg_test_type)
        // -1 means no fixed type was given; it is also what an absent argument reads as.
        val fixedType = args.getInt(ARG_TEST_TYPE, -1)
        val type = if (fixedType != -1) fixedType else test.testType
        // A type that is neither offline nor practice shows as online.
        types.check(when (type) {
            OnboardingUtils.TestMode.Offline.value -> R.id.rb_offline
            OnboardingUtils.TestMode.Practice.value -> R.id.rb_practice
            else -> R.id.rb_online
        })
        // When updating, every type button is disabled, so the type cannot change.
        for (i in 0 until types.childCount) types.getChildAt(i).isEnabled = !args.getBoolean(ARG_UPDATING)
        // The change listener is set after the first check(), so that check reports nothing by
        // itself; the line below reports it when it differs from the test's type.
        types.setOnCheckedChangeListener { _, _ -> listener.onTestTypeChanged(checkedType(types)) }
        // A new test starts as online: the host hears of it as of any change of type.
        if (checkedType(types) != test.testType) listener.onTestTypeChanged(checkedType(types))
        val resultCheck = view.findViewById<CheckBox>(R.id.cb_result_check)
        // Only YES checks the box; NO or an unset value leaves it clear.
        resultCheck.isChecked = test.resultCheck == OnboardingUtils.TriState.YES.value
        // Each listener is attached after its box is set, so restoring the state reports nothing.
        resultCheck.setOnCheckedChangeListener { _, checked -> listener.onResultCheckChanged(triState(checked)) }
        val resultSms = view.findViewById<CheckBox>(R.id.cb_result_sms)
        resultSms.isChecked = test.resultSMS == 1
        resultSms.setOnCheckedChangeListener { _, checked -> listener.onResultSmsChanged(checked) }
        val sendSms = view.findViewById<CheckBox>(R.id.cb_send_sms)
        // A null sendSMS shows unchecked.
        sendSms.isChecked = test.sendSMS == true
        sendSms.setOnCheckedChangeListener { _, checked -> listener.onSendSmsChanged(checked) }

        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            // A whitespace-only name is refused; a valid one is stored trimmed.
            if (name.text.isBlank()) {
                name.error = getString(R.string.field_required)
                return@setOnClickListener
            }
            test.testName = name.text.toString().trim()
            // The values go onto the test only here, even though each change was already reported
            // on its own.
            test.testType = checkedType(types)
            test.resultCheck = triState(resultCheck.isChecked)
            test.resultSMS = if (resultSms.isChecked) 1 else 0
            test.sendSMS = sendSms.isChecked
            hideKeyboard()
            listener.onTestSelected(test)
        }
    }

    /**
     * With nothing checked the id is -1, which reads as online.
     */
    private fun checkedType(types: RadioGroup) = when (types.checkedRadioButtonId) {
        R.id.rb_offline -> OnboardingUtils.TestMode.Offline.value
        R.id.rb_practice -> OnboardingUtils.TestMode.Practice.value
        else -> OnboardingUtils.TestMode.Online.value
    }

    private fun triState(checked: Boolean) =
        if (checked) OnboardingUtils.TriState.YES.value else OnboardingUtils.TriState.NO.value

    companion object {
        const val TAG = "TestTypeFragment"
        private const val ARG_TEST = "arg_test"
        private const val ARG_BATCH = "arg_batch"
        private const val ARG_UPDATING = "arg_updating"
        private const val ARG_TEST_TYPE = "arg_test_type"

        /**
         * The test so far, the batch it is for (the wizard's own; batches are not offered to
         * change it), isUpdating (the type stays as it is) and a type to start with (-1: the
         * test's own, online for a new test).
         */
        @JvmStatic
        fun newInstance(test: TestBaseModel?, batches: ArrayList<BatchBaseModel>?, selectedBatch: BatchBaseModel?,
                        isUpdating: Boolean, testType: Int) = TestTypeFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_TEST, test)
                putParcelable(ARG_BATCH, selectedBatch)
                putBoolean(ARG_UPDATING, isUpdating)
                putInt(ARG_TEST_TYPE, testType)
            }
        }
    }
}
