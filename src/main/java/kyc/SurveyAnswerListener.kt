package kyc

/**
 * Told of each change to an answer: the chosen option ids, or the typed text.
 */
interface SurveyAnswerListener {
    fun onAnswerUpdated(questionId: String, optionIds: HashSet<String>?, textAnswer: String?)
}
