package co.valmera.app.data.model.tabs

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel

/**
 * The bottom tabs of the user's home screen, in the order the server gives them.
 */
class BottomTabsResponse : BaseResponseModel() {

    var data: BottomTabsData? = null

    class BottomTabsData {
        var tabs: ArrayList<BottomTabs>? = null
        var subscription: FixedModel? = null
        var isReviewer: Int? = null
    }
}
