package co.valmera.app.data.model.kycSurvey

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * The server's answer with a survey: "data".
 */
class SurveyResponse : BaseResponseModel() {
    var data: SurveyResponseData? = null
}
