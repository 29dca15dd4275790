package co.valmera.app.data.model.tabs

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * The bottom tabs of the user's home screen, in the order the server gives them.
 */
class BottomTabsResponse : BaseResponseModel() {

    var data: BottomTabsData? = null

    class BottomTabsData {
        var tabs: ArrayList<BottomTabs>? = null
    }
}
