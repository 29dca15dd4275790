package co.valmera.app.data.model.kycSurvey

/**
 * A survey the student answers: its header and its questions (single-select, multi-select or a
 * text input), with the options already chosen marked selected.
 */
class SurveyResponseData {
    var headerInfo: HeaderInfo? = null
    var questions: ArrayList<Question>? = null

    class HeaderInfo {
        var title: String? = null
        var instruction: String? = null
    }

    class Question {
        var id: String? = null
        var title: String? = null
        /** OnboardingUtils.SelectionType's value. */
        var type: String? = null
        var isRequired: Boolean = false
        var options: ArrayList<Option> = ArrayList()
    }

    class Option {
        var id: String? = null
        var text: String? = null
        var isSelected: Boolean = false
    }
}
