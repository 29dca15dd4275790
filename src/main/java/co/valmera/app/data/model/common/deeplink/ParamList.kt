package co.valmera.app.data.model.common.deeplink

/** The entity a live class belongs to, as a deeplink or a screen hands it on (Gson JSON). */
class ParamList {
    var entityName: String? = null
    var entityType: String? = null
    var rejoin: Boolean = false
    var sessionId: Int? = null
    var entityIds: List<Int>? = null
}
