package requests

/** The live session of an entity (a batch or a course) that is started or ended. */
data class EndLiveClassRequest(val entityName: String?, val sessionId: Int)
