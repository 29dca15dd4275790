/*
 * Captures the generic list type so that Gson can decode nullable States entries.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import com.google.gson.reflect.TypeToken

class AddressStatesTypeToken: TypeToken<List<GetOverviewModel.States?>?>()
