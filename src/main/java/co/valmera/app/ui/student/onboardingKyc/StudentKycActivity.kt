/*
 * Loads a KYC survey by the id in the intent, shows its questions in a list, and tracks and
 * submits the student's answers. onCreate sets up the view model and both observers before it
 * requests the survey. A successful fetch first seeds the answer maps from preselected options,
 * then builds the adapter. The adapter receives those maps and reports edits back through
 * onAnswerUpdated. That callback keeps the maps and the answered set current, and it enables
 * submit once every required question has an answer.
 */
package co.valmera.app.ui.student.onboardingKyc

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.utils.OnboardingUtils
import databinding.ActivityStudentKycBinding
import kyc.StudentKycViewModel
import kyc.SurveyAnswerListener
import kyc.SurveyQuestionsAdapter
import resource.ApiErrorResource
import extensions.ValueUtils
import extensions.hasText

class StudentKycActivity : BaseActivity(), SurveyAnswerListener
 {

    companion object {
    }

    private lateinit var binding: ActivityStudentKycBinding
    lateinit var viewModel: StudentKycViewModel
    private var adapter: SurveyQuestionsAdapter? = null
    private var surveyData: SurveyResponseData? = null

    // Maps a question id to the ids of its chosen options; each update replaces the whole set for
    // that question.
    private var selectedOptions = HashMap<String, HashSet<String>>()
    // Maps a question id to its free-text answer; only onAnswerUpdated writes it.
    private var textAnswers = HashMap<String, String>()
    // Maps a question id to the position of its preselected option, recorded only for
    // single-select questions.
    private var selectedIndices = HashMap<String, Int>()

    // Submit is enabled only while answeredIds contains every id in this set.
    private var requiredIds = HashSet<String>()
    // Holds the ids of questions that currently have text or at least one selected option.
    private var answeredIds = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBindingAndViewModel()
        setContentView(binding.root)
        // The root stays hidden until the survey arrives; bindSurveyData makes it visible.
        binding.root.visibility = View.GONE
        observeViewModel()
        // This is null when the extra is absent, and it is passed on unchanged.
        val surveyId = intent.getStringExtra("PARAM_SURVEY_ID")
        viewModel.fetchSurvey(surveyId)
    }

    fun observeViewModel(){
        viewModel.getSurveyLiveData().observe(this) {
            when (it.status) {

                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    surveyData = it.data
                    // The maps must exist before binding, because the adapter is constructed with
                    // them.
                    buildAnswerMaps()
                    bindSurveyData()
                }

                ResourceStatus.ERROR -> {
                    hideLoading()
                    // The message is null unless the error is an ApiErrorResource carrying a
                    // retrofit exception.
                    showToast(it.error
                        ?.let { error ->
                            if (error is ApiErrorResource) {
                                error.retrofitException
                                    ?.errorMessage
                            } else null
                        })
                    // A failed fetch leaves nothing to show, so the screen closes.
                    finish()
                }

                ResourceStatus.LOADING -> {
                    showLoading()
                }

                else -> {}
            }
        }

        viewModel.getSubmitLiveData().observe(this){
            when (it.status) {

                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val success = it.data
                    showToast(success?.message)
                    finish()
                }

                ResourceStatus.ERROR -> {
                    hideLoading()
                    showToast(it.error
                        ?.let { error ->
                            if (error is ApiErrorResource) {
                                error.retrofitException
                                    ?.errorMessage
                            } else null
                        })
                    // A 400 response keeps the screen open so the answers can be corrected
                    when(it.error) {
                        is ApiErrorResource -> {
                            // Any other status, for example 500, closes the screen, and so does an
                            // ApiErrorResource with no retrofit exception; non-Api errors close it
                            // as well.
                            if ((it.error as? ApiErrorResource)?.retrofitException != null){
                                if ((it.error as? ApiErrorResource)?.retrofitException?.statusCode != 400){
                                    finish()
                                }
                            } else{
                                finish()
                            }
                        }
                        else -> finish()
                    }
                }

                ResourceStatus.LOADING -> {
                    showLoading()
                }

                else -> {}
            }
        }
    }

    private fun buildAnswerMaps() {
        surveyData?.questions?.forEach { question ->
            val optionIds = HashSet<String>()
            // Required ids are collected even for questions that have no options.
            if (question.isRequired) question.id?.let { requiredIds.add(it) }
            question.options.forEachIndexed { index, it ->
                if (it.isSelected) {
                    it.id?.let { id -> optionIds.add(id) }
                    // If several options arrive preselected on a single-select question, the last
                    // index wins.
                    if (question.type == OnboardingUtils.SelectionType.SINGLE_SELECT.value) {
                        question.id?.let {id -> selectedIndices[id] = index}
                    }
                }
            }
            // Every question with an id gets an entry, which is an empty set when nothing is
            // preselected.
            question.id?.let {selectedOptions[it] = optionIds }
            // Preselected options count as answered, but text questions start unanswered because
            // textAnswers is not seeded.
            if (optionIds.isNotEmpty()) question.id?.let { answeredIds.add(it) }
        }
    }

    private fun setupBindingAndViewModel(){
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[StudentKycViewModel::class.java]
        binding = ActivityStudentKycBinding.inflate(layoutInflater)
    }

    private fun bindSurveyData() {
        binding.root.visibility = View.VISIBLE
        binding.tvTitle.text = surveyData?.headerInfo?.title

        val instruction = surveyData?.headerInfo?.instruction
        if (instruction.isNullOrEmpty()){
            binding.tvInstruction.visibility = View.GONE
        } else {
            binding.tvInstruction.text = instruction
        }

        // The flag is true unless the extra equals "true" exactly (case-sensitive), so a missing
        // extra counts as not blocked.
        binding.ivBack.visibility = ValueUtils.toVisibility(intent.getStringExtra("PARAM_SCREEN_BLOCKED")
                .equals("true", ignoreCase = false).not())

        // The adapter stays null when the survey has no questions list.
        adapter = surveyData?.questions?.let { SurveyQuestionsAdapter(this, it, this, selectedOptions, selectedIndices) }
        binding.rvQuestions.adapter = adapter
        binding.rvQuestions.layoutManager = LinearLayoutManager(this)

        binding.btnSubmit.setOnClickListener {
            // Submit sends both maps along with the survey id, which is read again from the
            // intent.
            viewModel.submitSurvey(selectedOptions, textAnswers, intent.getStringExtra("PARAM_SURVEY_ID"))
        }

        binding.ivBack.setOnClickListener { onBackPressed() }
    }

    override fun onAnswerUpdated(
        questionId: String,
        optionIds: HashSet<String>?,
        textAnswer: String?
    ) {
        // Text takes precedence: when both are given, only textAnswers changes.
        when {
            textAnswer != null -> textAnswers[questionId] = textAnswer
            optionIds != null -> selectedOptions[questionId] = optionIds
        }
        // Example: an empty set with null text removes the id, so clearing a required question
        // disables submit again.
        if (!textAnswer.hasText() && optionIds.isNullOrEmpty()) answeredIds.remove(questionId)
        else answeredIds.add(questionId)
        binding.btnSubmit.isEnabled = answeredIds.containsAll(requiredIds)
    }

    override fun onBackPressed() {
        // When the screen is blocked, back submits the current answers instead of leaving, and the
        // submit observer then decides whether to close.
        if (intent.getStringExtra("PARAM_SCREEN_BLOCKED").equals("true", ignoreCase = false).not()) {
            finish()
        } else {
            viewModel.submitSurvey(selectedOptions, textAnswers, intent.getStringExtra("PARAM_SURVEY_ID"))
        }
    }
}
