/*
 * Kotlin holder for the organisation settings response; data stays null until Gson fills it.
 * OrgSettings gives every property a starting value, so a missing key leaves a usable value.
 * defaultLanguage starts as "en", countryCode as an empty string, the Int switches and counts at
 * 0, and the nullable strings at null.
 */
package co.valmera.app.data.model.splash

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * The organisation's login and locale settings, fetched before anyone logs in.
 */
class OrgSettingsResponse : BaseResponseModel() {

    var data: OrgSettings? = null

    class OrgSettings {
        var defaultLanguage: String = "en"
        var countryCode: String = ""
        var deviceCountry: String? = null
        var countryISO: String? = null
        var countryExt: String? = null
        /**
         * These Ints start at 0 when the key is absent. Nothing here defines which nonzero values
         * the readers expect.
         */
        var loginType: Int = 0
        var toShowAlternateOption: Int = 0
        var isRetryViaCallEnabled: Int = 0
        var isMobileVerificationRequired: Int = 0
        var isParentLoginAvailable: Int = 0
        var isManualOTP: Int = 0
        var guestLoginEnabled: Int = 0
        var isSingleImageEnabled: Int = 0
        var retryOtpCount: Int = 0
        var otpHeading: String? = null
        var otpDescriptionForMobile: String? = null
        var otpDescriptionForEmail: String? = null
        /**
         * Kept as a raw pattern string; it is not compiled or checked here.
         */
        var mobileRegex: String? = null
    }
}
