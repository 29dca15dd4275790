package co.valmera.app.data.model.liveClasses

/** The server's answer when a live class ends. */
data class EndLiveClassResponseModel(val data: Data? = null) {
    data class Data(val shareabilityDialog: Boolean = false)
}

/** The course a live class belongs to. */
data class LiveCourseDetails(val metaData: MetaData? = null, val details: Details? = null) {
    data class MetaData(val id: Int = 0)
    data class Details(val name: String? = null, val description: String? = null, val imageUrl: String? = null)
}

/** The course offered during a live session. */
data class LiveSessionCourseDetails(val data: Data = Data()) {
    data class Data(val course: LiveCourseDetails? = null)
}
