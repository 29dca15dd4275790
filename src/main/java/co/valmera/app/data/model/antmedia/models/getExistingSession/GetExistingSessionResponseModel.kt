package co.valmera.app.data.model.antmedia.models.getExistingSession

import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import com.google.gson.annotations.SerializedName

/** The server's answer when a live session is created or fetched. */
data class GetExistingSessionResponseModel(@SerializedName("data") val existingData: ExistingData = ExistingData())
